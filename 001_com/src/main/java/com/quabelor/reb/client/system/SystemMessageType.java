/*
 * Enumerates system message types, pairing each with a form name and an engine name, and builds
 * SYSTEM_PANELS, a nested map of built-in message text keyed by type, then language code, then
 * field key. createMap builds the map once, during class initialization, by walking values(). It
 * fills entries only for DEVICE_VALIDATION, FORGOT_MY_PASSWORD and SUPERVISOR_RESET. A lookup such
 * as SYSTEM_PANELS.get(type).get(lang).get(field) can return null at any level for a type,
 * language or field that was not filled.
 */
package com.quabelor.reb.client.system;

import java.util.HashMap;
import java.util.Map;

/**
 * <b> Description: </b>
 * 
 *      Enumerates system message types. Each type pairs a Form Model name with a Common Model engine name.
 */
public enum SystemMessageType {

	DEVICE_VALIDATION("Device Validation", "System Event"),
	FORGOT_MY_PASSWORD("Forgot My Password", "System Event"),
	FORGOT_MY_PASSWORDV2("Forgot My PasswordV2", "System Event"),
	/**
	 * EPIC_NOTIFICATION is the only constant whose engine name is not "System Event".
	 */
	EPIC_NOTIFICATION("quabeLor EPIC Synchronization", "quabeLor Data Synchronization"),
	ON_CALL_START_SHIFT("On-Call Reminder Start Shift", "System Event"),
	SUPERVISOR_RESET("Supervisor Reset", "System Event"),
	SUPERVISOR_RESET_V2("Supervisor Reset V2", "System Event"),
	TEMP_REPLACEMENT("Temporary Replacement", "System Event"),
	TEMP_REPLACEMENT_SUP("Temporary Replacement to Supervisors", "System Event"),
	/**
	 * Form names are not unique. TEMP_REPLACEMENT, TEMP_REPLACE_V2 and TEMP_REPLACE_V3 all use
	 * "Temporary Replacement", and the three matching SUP constants share another name, so a
	 * lookup by form name cannot tell these constants apart.
	 */
	TEMP_REPLACE_V2("Temporary Replacement", "System Event"),
	TEMP_REPLACE_SUP_V2("Temporary Replacement to Supervisors", "System Event"),
	TEMP_REPLACE_V3("Temporary Replacement", "System Event"),
	TEMP_REPLACE_SUP_V3("Temporary Replacement to Supervisors", "System Event"),
	TEMP_REPLACE_ABS_V3("Temporary Absence to Supervisors", "System Event"),
	TEMP_REPLACE_GAP_V3("Coverage Gap Warning to Supervisors", "System Event"),
	SYSTEM_MESSAGE("System Message", "System Event");
	
	/** Form Model System Message Type name */
	private final String formName;

	/** Common Model System Message Type name */
	private final String engineName;
	
	/**
	 * Private constructor which keeps the Form and Common Model names of each constant as a pair.
	 * 
	 * @param anFormName
	 *            name from Form Model
	 * @param anEnumName
	 *            name from Common Model
	 */
	private SystemMessageType(final String anFormName, final String anEnumName) {
		// Both fields are final and set only here, so each constant's two names stay fixed for the
		// life of the program.
		formName = anFormName;
		engineName = anEnumName;
	}

	/**
	 * @return friendly name for a system message type from the Form Model
	 */
	public String getFormName() {
		
		return formName;
	}

	/**
	 * @return name for a system message type from the Common Model
	 */
	public String getEngineName() {
		
		return engineName;
	}
		
	/** Verbatim content of message types by languages. Keyed by message type, then language, then field.*/
	public static final Map<SystemMessageType, Map<String, Map<String, String>>> SYSTEM_PANELS = createMap();
	
	/** Language key */
	public static final String EN =  "en";
	/**
	 * Language codes form the second level of SYSTEM_PANELS. Only "en" and "fr" are filled, so any
	 * other code finds no entry.
	 */
	public static final String FR =  "fr";
	
	/** Field keys */
	public static final String EMAIL = 		"email";
	/**
	 * These keys, like EN and FR, are compile-time constants, so createMap sees their values even
	 * though it runs from the SYSTEM_PANELS initializer declared above them. If one of them were
	 * computed at run time instead, createMap would store that field under a null key.
	 */
	public static final String EMAIL_SUBJ = "emailSubj";
	public static final String SMS = 		"sms";
	/**
	 * Only DEVICE_VALIDATION fills this key; for the two password types, a lookup of RESP_CHOICE
	 * returns null.
	 */
	public static final String RESP_CHOICE ="respChoice";
	
	/**
	 * @return Map generated programatically.
	 */

	private static Map<SystemMessageType, Map<String, Map<String, String>>> createMap() {
		
		// Every level is a plain HashMap. When the loop ends, this outer map holds three keys, one
		// for each handled case.
		final Map<SystemMessageType, Map<String, Map<String, String>>> result = new HashMap<SystemMessageType, Map<String, Map<String, String>>> ();
		
		// values() is complete at this point because an enum's constants are initialized before
		// any static field declared after them, including SYSTEM_PANELS, whose initializer calls
		// this method.
		for (final SystemMessageType type : SystemMessageType.values()) {
			
			// Each case builds its own language maps. Types that fall through to default get no
			// key at all, not an empty map.
			switch (type) {
				
				case DEVICE_VALIDATION : {
				
					final Map<String, Map<String, String>> typeLangContent = new HashMap<String, Map<String, String>>();
					
					// The inner map is stored before it is filled. Because the map is held by
					// reference, the later puts still show up under this type.
					result.put(type, typeLangContent);
					
					Map<String, String> enContent = new HashMap<String, String>();
					
					typeLangContent.put(EN, enContent);
					
					// The HTML body is stored as one literal. The French body below differs only
					// in the heading and paragraph text, so any layout change has to be made in
					// both.
					enContent.put(EMAIL, "<html xmlns=\"http://www.w3.org/1999/xhtml\"> <head> <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"> <style> .validate-option { font-family: Helvetica, Arial, Sans-serif; font-size: 18px; color: #616161; padding-left: 80px; padding-right: 80px; } </style> <title>Verify your device</title> </head> <body style=\"-ms-text-size-adjust: 100%; -webkit-text-size-adjust: 100%; margin: 0; padding: 0; width: 100%;\"> <table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" class=\"background-table\" width=\"100%\" style=\"border: 0; border-collapse: collapse; font-family: Helvetica, Arial, Sans-serif; line-height: 100%; margin: 0; mso-table-lspace: 0pt; mso-table-rspace: 0pt; padding: 0; text-align: left;\"> <tr> <td style=\"border: 0; border-collapse: collapse; \"> <table width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\" align=\"center\" style=\"border: 0; border-collapse: collapse; mso-table-lspace: 0pt; mso-table-rspace: 0pt; text-align: left;\"> <tr class=\"header-row\" style=\"border-bottom: 1px solid #bcbcbc; border-top: 10px solid #bcbcbc;\"> <td width=\"100%\" valign=\"top\" class=\"logo\" style=\"border: 0; border-collapse: collapse; padding-bottom: 20px; padding-left: 40px; padding-top: 20px;\"> <img src=\"http://assets.example/email-images/logo.gif\" alt=\"quabeLor\" style=\"-ms-interpolation-mode: bicubic; outline: none; text-decoration: none;\"> </td> </tr> </table> <table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" align=\"center\" style=\"border: 0; border-collapse: collapse; mso-table-lspace: 0pt; mso-table-rspace: 0pt; text-align: left;\"> <tr> <td width=\"90%\" valign=\"top\" class=\"main-content\" style=\"border: 0; border-collapse: collapse; color: #616161; font-size: 18px; padding-left: 80px; padding-right: 80px; padding-top: 25px;\"> <h3 style=\"line-height: 25px; margin: 1em 0;\">Validate your device</h3> <p style=\"line-height: 25px; margin: 1em 0;\">Please confirm that you can receive notifications from quabeLor by clicking the link below. </p> </td> </tr> </table> </td> </tr> </table> </body> </html>");
					
					enContent.put(EMAIL_SUBJ, "Validate your device");
					
					// This SMS text has no ${...} placeholders, unlike the SMS texts of the two
					// password types.
					enContent.put(SMS, "This is a test message from quabeLor to validate this device.");
					
					enContent.put(RESP_CHOICE, "Validate");
					
					// French content uses the same four field keys as English, so the two language
					// entries for this type mirror each other.
					Map<String, String> frContent = new HashMap<String, String>();
					
					typeLangContent.put(FR, frContent);
					
					frContent.put(EMAIL, "<html xmlns=\"http://www.w3.org/1999/xhtml\"> <head> <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"> <style> .validate-option { font-family: Helvetica, Arial, Sans-serif; font-size: 18px; color: #616161; padding-left: 80px; padding-right: 80px; } </style> <title>Verify your device</title> </head> <body style=\"-ms-text-size-adjust: 100%; -webkit-text-size-adjust: 100%; margin: 0; padding: 0; width: 100%;\"> <table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" class=\"background-table\" width=\"100%\" style=\"border: 0; border-collapse: collapse; font-family: Helvetica, Arial, Sans-serif; line-height: 100%; margin: 0; mso-table-lspace: 0pt; mso-table-rspace: 0pt; padding: 0; text-align: left;\"> <tr> <td style=\"border: 0; border-collapse: collapse; \"> <table width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\" align=\"center\" style=\"border: 0; border-collapse: collapse; mso-table-lspace: 0pt; mso-table-rspace: 0pt; text-align: left;\"> <tr class=\"header-row\" style=\"border-bottom: 1px solid #bcbcbc; border-top: 10px solid #bcbcbc;\"> <td width=\"100%\" valign=\"top\" class=\"logo\" style=\"border: 0; border-collapse: collapse; padding-bottom: 20px; padding-left: 40px; padding-top: 20px;\"> <img src=\"http://assets.example/email-images/logo.gif\" alt=\"quabeLor\" style=\"-ms-interpolation-mode: bicubic; outline: none; text-decoration: none;\"> </td> </tr> </table> <table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" align=\"center\" style=\"border: 0; border-collapse: collapse; mso-table-lspace: 0pt; mso-table-rspace: 0pt; text-align: left;\"> <tr> <td width=\"90%\" valign=\"top\" class=\"main-content\" style=\"border: 0; border-collapse: collapse; color: #616161; font-size: 18px; padding-left: 80px; padding-right: 80px; padding-top: 25px;\"> <h3 style=\"line-height: 25px; margin: 1em 0;\">Validez votre périphérique</h3> <p style=\"line-height: 25px; margin: 1em 0;\">Veuillez confirmer que vous pouvez recevoir des notifications de quabeLor en cliquant sur le lien ci-dessous.</p> </td> </tr> </table> </td> </tr> </table> </body> </html>");
					
					frContent.put(EMAIL_SUBJ, "Validez votre périphérique");
					
					frContent.put(SMS, "C''est un message de test de quabeLor pour valider votre périphérique.");
					
					frContent.put(RESP_CHOICE, "Valider");
			
					// Without this break, execution would fall into the FORGOT_MY_PASSWORD body
					// with type still set to DEVICE_VALIDATION. That body would then replace this
					// entry with the password-reset text.
					break;
					
				}
				
				case FORGOT_MY_PASSWORD : {
					
					final Map<String, Map<String, String>> typeLangContent = new HashMap<String, Map<String, String>>();
					
					result.put(type, typeLangContent);
					
					Map<String, String> enContent = new HashMap<String, String>();
					
					typeLangContent.put(EN, enContent);
					
					// The ${...} placeholders are stored as written; this map does no
					// substitution.
					enContent.put(EMAIL, "Hello ${person.firstName} ${person.lastName},<br><br><div>To reset your quabeLor password, click the following link:</div><br><div><a href='${d6e16c51-3fa5-4f68-ad80-55c1a8c80e29}' target='_top'>${d6e16c51-3fa5-4f68-ad80-55c1a8c80e29}</a></div><div><br></div><div>If the above link does not work, you can enter the following token manually on the quabeLor password reset page:</div><div>${ee3ba884-8c3b-43cc-8f93-27a081d05844}</div><div><br></div><div>Note that the URL and reset token will expire in ${d2c9df52-4d4f-4b94-987a-cfc637fd4224} minutes; if you do not respond in time, you will need to reset your password again.</div><div><br></div><div>If you did not request a password reset, you can ignore this message.</div>");
					
					enContent.put(EMAIL_SUBJ, "Password reset request");
					
					// This type fills only EMAIL, EMAIL_SUBJ and SMS, three fields for each
					// language.
					enContent.put(SMS, "quabeLor password reset token: ${f622e22c-1dc8-43ed-8cff-f57d13f4aba5}");
					
					Map<String, String> frContent = new HashMap<String, String>();
					
					typeLangContent.put(FR, frContent);
					
					// The French email reuses exactly the placeholder tokens of the English one,
					// so a token renamed in one language has to be renamed in the other.
					frContent.put(EMAIL, "Bonjour ${person.firstName} ${person.lastName},<br><br><div>Pour réinitialiser votre mot de passe quabeLor, veuillez cliquer sur le lien suivant :</div><br><div><a href='${d6e16c51-3fa5-4f68-ad80-55c1a8c80e29}' target='_top'>${d6e16c51-3fa5-4f68-ad80-55c1a8c80e29}</a></div><div><br></div><div>Si ce lien ne fonctionne pas, vous pouvez entrer manuellement le code suivant sur la page de réinitialisation du mot de passe de quabeLor :</div><div>${ee3ba884-8c3b-43cc-8f93-27a081d05844}</div><div><br></div><div>Ce lien et ce code sont valables ${d2c9df52-4d4f-4b94-987a-cfc637fd4224} minutes.  Si vous ne répondez pas á temps, vous devrez réinitialiser á nouveau votre mot de passe.</div><div><br></div><div>Si vous n''avez pas demandé une réinitialisation de votre mot de passe, vous pouvez ignorer ce message.</div>");
					
					frContent.put(EMAIL_SUBJ, "Demande de réinitialisation de mot de passe");
					
					frContent.put(SMS, "Code de réinitialisation du mot de passe quabeLor : ${f622e22c-1dc8-43ed-8cff-f57d13f4aba5}");
							
					// This break stops execution from falling into SUPERVISOR_RESET, which would
					// overwrite this type's entry.
					break;
					
				}
				
				// Only this constant is filled. SUPERVISOR_RESET_V2 and FORGOT_MY_PASSWORDV2 reach
				// default and get no entry.
				case SUPERVISOR_RESET : {
					
					final Map<String, Map<String, String>> typeLangContent = new HashMap<String, Map<String, String>>();
					
					result.put(type, typeLangContent);
					
					Map<String, String> enContent = new HashMap<String, String>();
					
					typeLangContent.put(EN, enContent);
					
					enContent.put(EMAIL, "Hello ${person.firstName} ${person.lastName},<div><br></div><div>${a0148ef3-f601-44e6-a0c9-41788cea8913} ${5432b1c9-85cd-400a-9eb3-f5ef59ce4fd6} attempted to reset their password, but cannot be contacted by quabeLor. Please reset the password for this User, and then inform them of the change and their new password.</div>"); 
					
					// Unlike the other types' subjects, this one carries placeholders, the same
					// two tokens that name the user in the body.
					enContent.put(EMAIL_SUBJ, "Password reset request for ${a0148ef3-f601-44e6-a0c9-41788cea8913} ${5432b1c9-85cd-400a-9eb3-f5ef59ce4fd6}"); 
					
					enContent.put(SMS, "Please reset the quabeLor password for ${a0148ef3-f601-44e6-a0c9-41788cea8913} ${5432b1c9-85cd-400a-9eb3-f5ef59ce4fd6} and then inform them of the change.");
					
					Map<String, String> frContent = new HashMap<String, String>();
					
					typeLangContent.put(FR, frContent);
					
					frContent.put(EMAIL, "Bonjour ${person.firstName} ${person.lastName},<div><br></div><div>${a0148ef3-f601-44e6-a0c9-41788cea8913} ${5432b1c9-85cd-400a-9eb3-f5ef59ce4fd6} a essayé de réinitialiser son mot de passe, mais n''a pas pu être contacté par quabeLor.  Veuillez réinitialiser le mot de passe de cet utilisateur, et ensuite l''informer du changement et lui communiquer son nouveau mot de passe.</div>");
					
					frContent.put(EMAIL_SUBJ, "Demande de réinitialisation du mot de passe de ${a0148ef3-f601-44e6-a0c9-41788cea8913} ${5432b1c9-85cd-400a-9eb3-f5ef59ce4fd6}");
					
					// The French SMS keeps the same two tokens as the English SMS, in the same
					// order.
					frContent.put(SMS, "Pourriez-vous svp réinitialiser le mot de passe quabeLor de ${a0148ef3-f601-44e6-a0c9-41788cea8913} ${5432b1c9-85cd-400a-9eb3-f5ef59ce4fd6} et ensuite informer la personne concernée ?");
							
					break;
					
				}
				
				// The other 13 of the 16 constants land here and add nothing to result.
				default : {				
				}
				
			}
			
		}
		
		// SYSTEM_PANELS is assigned this map as returned.
		return result;	

	}

}
