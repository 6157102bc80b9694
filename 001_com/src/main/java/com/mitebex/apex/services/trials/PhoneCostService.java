package com.mitebex.apex.services.trials;

/**
 * Declares a check of a phone number's call cost against an organization's limit.
 */
public interface PhoneCostService {

	boolean isPhoneCostCheaperThanLimit(long orgId, String number,String countryCode);

}
