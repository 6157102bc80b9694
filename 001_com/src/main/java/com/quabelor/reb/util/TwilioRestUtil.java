/*
 * Declares static call, conference and sub-account helpers whose methods all throw
 * NotImplementedException with the same message without reading any argument. No method returns a
 * value, and null or empty arguments change nothing. The APIVERSION constant is the only member
 * that can be used without an exception. No state is shared and call order does not matter, since
 * every call fails the same way.
 */
package com.quabelor.reb.util;

import com.mitebex.apex.services.view.CompanyConstantService;
import com.quabelor.reb.client.admin.SubAccountInfoDTO;

import org.apache.commons.lang3.NotImplementedException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TwilioRestUtil {

    /**
     * A fixed string; nothing in this class reads it.
     */
    public static final String APIVERSION = "2010-04-01";

    public static String lookupConferenceSid(String bridgeNumber, CompanyConstantService companyConstantService, long orgId) {

        // NotImplementedException is unchecked, so callers compile without a catch or throws
        // clause and find out only at runtime.
        throw new NotImplementedException("Twilio client not supported");
    }

    public static NodeList getConfParticipantsFromTwilio(String bridgeNumber, String conferenceSid,
                                                         CompanyConstantService companyConstantService, long orgId) {

        throw new NotImplementedException("Twilio client not supported");
    }

    /**
     * Although TwilioCallInfo is the declared return type, no instance is ever built here.
     */
    public static TwilioCallInfo getCallInfoFromTwilio(String callUID, CompanyConstantService companyConstantService, long orgId) {

        throw new NotImplementedException("Twilio client not supported");
    }

    public static String getNodeFirstValue(Node parentNode, String nodeName) {

        throw new NotImplementedException("Twilio client not supported");
    }

    public static boolean closeSubAccount(SubAccountInfoDTO subAccountInfoDTO, CompanyConstantService companyConstantService, long orgId) {

        throw new NotImplementedException("Twilio client not supported");
    }

    /**
     * Like the other methods this never returns, so a caller never receives a null or any value
     * from the Boolean wrapper return type.
     */
    public static Boolean sendToggleMute(String conferenceSID, String callSID, boolean mute, CompanyConstantService companyConstantService, long orgId) {

        throw new NotImplementedException("Twilio client not supported");
    }

    public static boolean endCall(String callSID, CompanyConstantService companyConstantService) {

        throw new NotImplementedException("Twilio client not supported");
    }

    /**
     * Void methods throw too, so a call that looks like a fire-and-forget action still stops the
     * caller's flow.
     */
    public static void createCall(String transferUrl, String phoneNumber, String fromNumber, CompanyConstantService companyConstantService) {

        throw new NotImplementedException("Twilio client not supported");
    }

    public static void redirectCall(String callSid, String transferUrl, CompanyConstantService companyConstantService) {

        throw new NotImplementedException("Twilio client not supported");
    }

    public static Boolean disconnectCall(String conferenceSID, String callSID, CompanyConstantService companyConstantService,
                                         long orgId) {

        throw new NotImplementedException("Twilio client not supported");
    }

    public static boolean isAccountActive(String accountSid, String accountToken) {

        throw new NotImplementedException("Twilio client not supported");
    }

    public static String extractBridgeNumber(String conferenceBridgeName) {

        throw new NotImplementedException("Twilio client not supported");
    }

    public static String extractBridgeName(String conferenceBridgeName) {

        throw new NotImplementedException("Twilio client not supported");
    }
}
