/*
 * Decides whether an outbound voice call to a phone number is priced at or below an organization's
 * configured limit. isPhoneCostCheaperThanLimit reads the limit from company constants and strips
 * the number down to diallable characters. It then asks the Twilio pricing API for the current
 * outbound call price, using that organization's own account SID and token. Prices above the limit
 * are logged, and a pricing API error counts as within the limit.
 */
package com.mitebex.apex.services.trials;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.mitebex.apex.services.LogMessages;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.ConstantKey;
import com.mitebex.foundation.FoundationObject;
import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.log.StructuredArgument;
import com.twilio.exception.ApiException;
import com.twilio.http.TwilioRestClient;
import com.twilio.type.PhoneNumber;

public class PhoneCostServiceImpl implements PhoneCostService {

	/**
	 * Used when the organization has no VIRAL_TRIAL_PHONE_COST_LIMIT constant; it is compared
	 * directly with the price Twilio returns.
	 */
	public static final double DEFAULT_PHONE_COST_LIMIT = 0.05;

	private static final FormattedLogging logger = FormattedLogging.getLogger(PhoneCostServiceImpl.class);

	private CompanyConstantService companyConstantService;

    public void setCompanyConstantService(CompanyConstantService companyConstantService) {
        this.companyConstantService = companyConstantService;
    }

	double getPhoneCostLimit(long orgId) {
		double dblLimit = DEFAULT_PHONE_COST_LIMIT;
		String limit = companyConstantService.getConstantValue(orgId, ConstantKey.VIRAL_TRIAL_PHONE_COST_LIMIT);
		if (limit != null) {
			// A non-numeric stored value makes Double.parseDouble throw NumberFormatException,
			// which neither this method nor its caller catches.
			dblLimit = Double.parseDouble(limit);
		}
		return dblLimit;
	}

	double getTwilioCost(long orgId, String normalizedPhoneNumber) {
		String accountSID = companyConstantService.getConstantValue(orgId, ConstantKey.TWILIOACCOUNTSID);
		String authToken = companyConstantService.getConstantValue(orgId, ConstantKey.TWILIOACCOUNTTOKEN);
		// A new client is built for each lookup so that each organization's own credentials are
		// used.
		TwilioRestClient client = new TwilioRestClient.Builder(accountSID, authToken).build();
		com.twilio.rest.pricing.v1.voice.Number voiceNumber = com.twilio.rest.pricing.v1.voice.Number
				.fetcher(new PhoneNumber(normalizedPhoneNumber)).fetch(client);
		return voiceNumber.getOutboundCallPrice().getCurrentPrice();
	}

	String normalizeNumber(String phoneNumber) {
		// Keeps only characters diallable on a keypad (digits, +, * and #), so "+1 (555) 010-0199"
		// becomes "+15550100199".
		return PhoneNumberUtil.normalizeDiallableCharsOnly(phoneNumber);
	}



	@Override
	public boolean isPhoneCostCheaperThanLimit(long orgId, String phoneNumber,String countryCode) {
		double limit = getPhoneCostLimit(orgId);

		String formattedPhoneNumber = normalizeNumber(phoneNumber);
		try {
			double cost = getTwilioCost(orgId, formattedPhoneNumber);
			// Equality counts as cheap: with the default 0.05 limit, a price of 0.05 passes and
			// 0.051 does not.
			boolean isCheap = cost <= limit;
			if( ! isCheap ) {
				// countryCode is used only in this log entry and plays no part in the price
				// lookup.
				logger.info(LogMessages.TWILIO_COST_EXCEED_LIMIT,
					StructuredArgument.v("orgId", orgId),
					StructuredArgument.v("number", formattedPhoneNumber),
					StructuredArgument.v("cost", cost),
					StructuredArgument.v("countryCode", countryCode)
				);
			}
			return isCheap;
		}catch( ApiException e ) {
			logger.error(FoundationObject.logString(LogMessages.TWILIO_API_EXCEPTION, e.getMessage(), formattedPhoneNumber));
			// An ApiException reports the number as within the limit, so the caller can proceed.
			return true;
		}
	}
}
