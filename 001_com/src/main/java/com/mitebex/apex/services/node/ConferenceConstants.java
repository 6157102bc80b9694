/*
 * String constants for account credentials, per-provider maximum-participant settings and toll and
 * toll-free numbers, plus a sync count of 10 and a not-supported label.
 */
package com.mitebex.apex.services.node;

public interface ConferenceConstants {
    String CONST_ACCOUNT_SID = "TWILIOACCOUNTSID";
    String CONST_AUTH_TOKEN = "TWILIOACCOUNTTOKEN";
    String TWILIO_CONF_MAX_PARTICIPANTS = "TWILIO_CONF_MAX_PARTICIPANTS";
    String PLIVO_CONF_MAX_PARTICIPANTS = "PLIVO_CONF_MAX_PARTICIPANTS";
    String CONST_TOLLFREE_NUMBER = "CONFERENCEUSTOLLFREENUMBER";
    String CONST_TOLL_NUMBER = "CONFERENCEUSTOLLNUMBER";
    int MAXIMUM_PARTICIPANTS_SYNCHED = 10;
    String VIRAL_TRIAL_CALL_IN_NOT_SUPPORTED = "Not Supported";
}
