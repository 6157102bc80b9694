/*
 * Builds expiry reminder alerts for one person from the expiry dates of all active licenses
 * fetched through the injected LicenseDAO, which must be set before createAlerts runs.
 * getLicenseExpiryList collects, merges and sorts those dates; createAlerts then makes a partial
 * alert for each earlier date and a full alert for the latest one. Both alert kinds open 60 days
 * before their date and close on it, and their text comes from a resource bundle in the person's
 * preferred language, with the date formatted in.
 */
package com.mitebex.apex.model.alert;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.dao.LicenseDAO;
import com.mitebex.apex.licensing.License;
import com.mitebex.apex.model.Person;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This Alert generator creates notifications about the license expiry.
 * Each Alert is active from 60 days before an expiry date until that date.
 * Expiry dates less than <code>DAY_IN_MS</code> apart count as one; every expiry date
 * but the latest gets a partial Alert, the latest gets a full one.
 */
public class LicenseExpiringAlertGenerator implements AlertGenerator {
	private static final long DAY_IN_MS = 24 * 60 * 60 * 1000;
	/**
	 * Computed in long arithmetic because DAY_IN_MS is long, so 30 days gives 2,592,000,000 ms
	 * without int overflow.
	 */
	private static final long MONTH_IN_MS = 30 * DAY_IN_MS;
	/**
	 * 5,184,000,000 ms, or 60 days, subtracted from an expiry date to get the activation date.
	 */
	private static final long ALERT_DURATION = 2 * MONTH_IN_MS;
	
	private static final String[] TEXTS = { decode(""), decode("") };
	private static final String PARTIAL_LICENSE_EXPIRY_CONTENT;
	private static final String LICENSE_EXPIRY_CONTENT;
	private static final String LICENSE_EXPIRING_ALERT_GENERATOR;
	private static final String ACTIONS;
	
	private LicenseDAO licenseDAO;
	static {
		LICENSE_EXPIRING_ALERT_GENERATOR = decode("");
		ACTIONS = decode("");
		LICENSE_EXPIRY_CONTENT = decode("");
		PARTIAL_LICENSE_EXPIRY_CONTENT = decode("");
	}
	
	/**
	 * Reverses the XOR encoding of a stored string.
	 */
	private static String decode(String encoded) {
		// XORs each char with one of five key values chosen by its index modulo 5, so the key
		// repeats every five chars; the result is interned.
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 77;
					break;
				case 1:
					key = 92;
					break;
				case 2:
					key = 38;
					break;
				case 3:
					key = 7;
					break;
				default:
					key = 124;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
	public void setLicenseDAO(LicenseDAO licenseDAO) {
		this.licenseDAO = licenseDAO;
	}
	
	public List<Alert> createAlerts(Person target, AlertGeneratorRule rule) {
		List<Alert> result = new ArrayList<Alert>();
		
		// Sorted ascending, so the last element is the latest expiry.
		List<Date> expiryList = getLicenseExpiryList();
		
		// With no dated license, no alerts are made and no bundle is loaded.
		if (!expiryList.isEmpty()) {
			// The language description becomes the Locale language for the bundle lookup.
			String language = target.getPreferredLanguage().getLanguage().getDescription();
			ResourceBundle messages = ResourceBundle.getBundle(LicenseExpiringAlertGenerator.TEXTS[0],
					new Locale(language));

			// All dates but the latest; a single date yields no partial alerts.
			List<Date> partials = expiryList.size() > 1 ? expiryList.subList(0, expiryList.size() - 1) : Collections.<Date>emptyList();
			for (Date expiryDate : partials) {
				result.add(createPartialExpiry(expiryDate, target, rule, messages));
				
				// When GeneratorRuleCondition.z is true, only the first partial alert is created.
				if ( GeneratorRuleCondition.z ){
					break;
				}
			}
			
			result.add(createLastExpiry(expiryList.get(expiryList.size() - 1), target, rule, messages));
		}
		
		if (AlarmPointObject.z) {
			GeneratorRuleCondition.z = !GeneratorRuleCondition.z;
		}
		
		return result;
	}
	
	private List<Date> getLicenseExpiryList() {
		Collection<License> licenses = licenseDAO.getAllActiveLicenses();
		
		List<Date> dates = new ArrayList<Date>(licenses.size());
		
		for (License license : licenses) {
			Date expiry = license.getExpiry();
			
			// Licenses without an expiry add no date.
			if (expiry == null) {
				if (GeneratorRuleCondition.z){
					break;
				}
				else {
					continue;
				}
			}
			
			boolean add = true;
			
			// Compares only against dates already kept, so for expiries at A, A+20h and A+40h,
			// A+20h is dropped but A+40h is kept because it is 40h from A.
			for (Date date : dates) {				
				if (Math.abs(date.getTime() - expiry.getTime()) < DAY_IN_MS){
					add = false;
					
					if ( GeneratorRuleCondition.z ){
						break;
					}
				}
			}
			
			if (add) {
				dates.add(expiry);
			}
			
			if ( GeneratorRuleCondition.z ){
				break;
			}
		}
		
		// Sorting happens after merging, so which of two close dates survives depends on DAO
		// order, not on date order.
		Collections.sort(dates);
		
		return dates;
	}
	
	private Alert createPartialExpiry(Date expiryDate, Person target,
			AlertGeneratorRule rule, ResourceBundle messages) {
		
		Alert alert = new Alert();
		
		DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, messages.getLocale());
		
		// The placeholder TEXTS[1] is matched as a regular expression by replaceAll.
		alert.setContent(messages.getString(PARTIAL_LICENSE_EXPIRY_CONTENT).replaceAll(TEXTS[1], format.format(expiryDate)));
		alert.setActions(ACTIONS);
		alert.setActivationDate(new Date(expiryDate.getTime() - ALERT_DURATION));
		alert.setExpirationDate(expiryDate);
		alert.setGeneratorBeanName(LICENSE_EXPIRING_ALERT_GENERATOR);
		// Both alert kinds use the rule's license hash as instance key.
		alert.setInstanceKey(rule.getLicenseHash());
		alert.setUserId(target.getId());
		
		return alert;
	}
	
	private Alert createLastExpiry(Date expiryDate, Person target,
			AlertGeneratorRule rule, ResourceBundle messages) {
		
		Alert alert = new Alert();
		
		DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, messages.getLocale());
		// Only the full alert formats its date in the person's preferred time zone.
		format.setTimeZone(target.getPreferredTimezone().getTimeZone());
		
		alert.setContent(messages.getString(LICENSE_EXPIRY_CONTENT).replaceAll(TEXTS[1], format.format(expiryDate)));
		alert.setActions(ACTIONS);
		alert.setActivationDate(new Date(expiryDate.getTime() - ALERT_DURATION));
		alert.setExpirationDate(new Date(expiryDate.getTime()));
		alert.setGeneratorBeanName(LICENSE_EXPIRING_ALERT_GENERATOR);
		alert.setInstanceKey(rule.getLicenseHash());
		alert.setUserId(target.getId());
		
		return alert;
	}
}
