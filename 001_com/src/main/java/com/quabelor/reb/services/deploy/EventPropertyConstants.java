/*
 * Writes the event start date, start time and event id entries of a token map, keyed by
 * lower-cased event.* names, and tests templates for event-property tokens. Each public add method
 * for email, SMS or voice picks a locale from the presentation and recipient. A shared step then
 * converts the start instant to the recipient's time zone and formats it with patterns chosen per
 * channel. Callers pass in a mutable map that these methods write into, replacing earlier values
 * under the same keys.
 */
package com.quabelor.reb.services.deploy;

import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Recipient;
import com.quabelor.reb.client.panel.EmailTemplate;
import com.quabelor.reb.client.panel.InternationalizedVoiceScriptStep;
import com.quabelor.reb.client.panel.Presentation;
import com.quabelor.reb.client.panel.SmsTemplate;
import com.quabelor.reb.client.panel.VoiceScriptStep;
import com.quabelor.reb.client.panel.VoiceScriptStepType;
import com.quabelor.reb.helper.NullUtil;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang3.LocaleUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Class containing constants that are used as map entry keys when replacing event properties content.
 */
public class EventPropertyConstants{

	/**
	 * Prefix shared by the event property keys. Keys are stored lower-cased, so event.startDate is
	 * written into the maps as event.startdate.
	 */
	public static final String PREFIX = "event.";
	
	/**
	 * The property holding the date the event started.
	 */
	public static final String EVENT_START_DATE = PREFIX+"startDate";
	
	/**
	 * The property holding the time of day the event started.
	 */
	public static final String EVENT_START_TIME = PREFIX+"startTime";

	public static final String EVENT_EVENT_ID = PREFIX + "eventID";

	/**
	 * The token opening ${event. that marks an event property inside message text.
	 */
	private static final String EVENT_PROPERTY_PREFIX = "${" + PREFIX;
	
	/**
	 * Email and SMS use these two fixed patterns, applied with the chosen locale so that month and
	 * AM/PM names are localized; zzz gives the short zone name.
	 */
	static DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("MMM d, yyyy");
	static DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("h:mm a zzz");
	/**
	 * Voice uses the locale's medium date style, and zzzz prints the full zone name instead of the
	 * abbreviation.
	 */
	static DateTimeFormatter DATE_FORMAT_VOICE = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM);
	static DateTimeFormatter TIME_FORMAT_VOICE = DateTimeFormatter.ofPattern("h:mm a zzzz");
	
	private enum MessageTemplateType {
		EMAIL, SMS, VOICE
	}
	
	/**
	 * True when ${event. occurs anywhere in the message, after NullUtil cleans the input.
	 */
	public static boolean isMessageTemplateWithEventProperties(String message) {
	  return (NullUtil.nullCleanString(message).indexOf(EVENT_PROPERTY_PREFIX) >= 0);
	}
	
	/**
	 * Returns true at the first step of type PLAY_EVENT_PROPERTY. An empty list gives false, and a
	 * null list throws NullPointerException.
	 */
	public static boolean isVoiceScriptStepsWithEventProperties(List<VoiceScriptStep> voiceScriptSteps) {
		for (VoiceScriptStep voiceScriptStep : voiceScriptSteps) {
			if (VoiceScriptStepType.PLAY_EVENT_PROPERTY.equals(voiceScriptStep.getVoiceScriptStepType())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Stores the id under event.eventid as a decimal string, replacing any earlier value.
	 */
	public static void addEventIdProperty(long eventId, Map<String, String> eventProperties) {
		eventProperties.put(EVENT_EVENT_ID.toLowerCase(), Long.toString(eventId));
	}

	/**
	 * This overload and the SMS and voice ones choose the locale from the presentation; the
	 * overload below takes the locale directly.
	 */
	public static void addEventPropertiesForEmail(Presentation presentation, Recipient recipient, Date eventStart, Map<String, String> eventProperties) {
		addEventProperties(MessageTemplateType.EMAIL, recipient, chooseEmailPresentationLocale(presentation, recipient), eventStart, eventProperties);
	}
	
	public static void addEventPropertiesForEmail(Recipient recipient, Date eventStart, Map<String, String> eventProperties, Locale locale) {
		addEventProperties(MessageTemplateType.EMAIL, recipient, locale, eventStart, eventProperties);
	}
	
	public static void addEventPropertiesForSms(Presentation presentation, Recipient recipient, Date eventStart, Map<String, String> eventProperties) {
		addEventProperties(MessageTemplateType.SMS, recipient, chooseSmsPresentationLocale(presentation, recipient), eventStart, eventProperties);
	}
	
	public static void addEventPropertiesForVoice(Presentation presentation, Recipient recipient, Date eventStart, Map<String, String> eventProperties) {
		addEventProperties(MessageTemplateType.VOICE, recipient, chooseVoicePresentationLocale(presentation, recipient), eventStart, eventProperties);
	}
	
	/**
	 * Without a person behind the recipient, the time falls back to GMT; otherwise the person's
	 * preferred time zone is used, so the same instant can show a different date for recipients in
	 * different zones. VOICE uses the voice formatters, and every other type (EMAIL and SMS) uses
	 * the fixed ones.
	 */
	private static void addEventProperties(MessageTemplateType templateType, Recipient recipient, Locale locale, Date eventStart, Map<String, String> eventProperties) {
		final Person person = ApplicationMessageUtil.getPersonFromRecipient(recipient);
		final TimeZone timeZone = person == null ? TimeZone.getTimeZone("GMT"): person.getPreferredTimezone().getTimeZone();
		
		// eventStart must be non-null, because toInstant on null throws NullPointerException.
		ZonedDateTime zonedDate = ZonedDateTime.ofInstant(eventStart.toInstant(), timeZone.toZoneId());
		
		String date, time;
		switch(templateType) {
		  case VOICE:
			date = DATE_FORMAT_VOICE.withLocale(locale).format(zonedDate);
			time = TIME_FORMAT_VOICE.withLocale(locale).format(zonedDate);
			break;
		  default:
			date = DATE_FORMAT.withLocale(locale).format(zonedDate);
			time = TIME_FORMAT.withLocale(locale).format(zonedDate);
			break;
		}

		eventProperties.put(EVENT_START_DATE.toLowerCase(), date);
		eventProperties.put(EVENT_START_TIME.toLowerCase(), time);
	}

    /**
     * Tries the recipient's language codes in order and returns the language code stored on the
     * first voice script the presentation has for one of them. Failing that, it uses the first
     * script set that has any steps. With no presentation or no match, it returns English.
     */
    private static Locale chooseVoicePresentationLocale(Presentation presentation, Recipient recipient) {
        if (presentation != null) {
            final List<String> preferredLangCodes = ApplicationMessageUtil.getRecipientVoiceLanguageCodeWithFallback(recipient);
            
            for (String langCode : preferredLangCodes) {
                InternationalizedVoiceScriptStep voiceInternationalizedVoiceScriptStep = presentation.getVoiceScriptSteps(langCode);
                if (voiceInternationalizedVoiceScriptStep != null) {
                    return toLocale(voiceInternationalizedVoiceScriptStep.getLanguageCode());
                }
            }
            
            for (InternationalizedVoiceScriptStep internationalizedVoiceScriptStep : presentation.getVoiceScriptSteps()) {
                if (!internationalizedVoiceScriptStep.getVoiceScriptSteps().isEmpty()) {
                	return toLocale(internationalizedVoiceScriptStep.getLanguageCode());
                }
            }
        }
        
        return Locale.ENGLISH;
    }
    
    /**
     * Follows the same order as the voice choice, but a language counts only if its email text is
     * non-empty, and the locale comes from the requested code itself. The preference list still
     * comes from the recipient voice language lookup.
     */
    private static Locale chooseEmailPresentationLocale(Presentation presentation, Recipient recipient) {
        if (presentation != null) {
            final List<String> preferredLangCodes = ApplicationMessageUtil.getRecipientVoiceLanguageCodeWithFallback(recipient);
            
            for (String langCode : preferredLangCodes) {
                if (StringUtils.isNotEmpty(presentation.getEmail(langCode))) {
                    return toLocale(langCode);
                }
            }
            
            for (EmailTemplate emailTemplate : presentation.getEmailTemplates()) {
                if (!emailTemplate.getEmail().isEmpty()) {
                	return toLocale(emailTemplate.getLanguageCode());
                }
            }
        }
        
        return Locale.ENGLISH;
    }
    
    /**
     * The SMS counterpart of the email choice, testing each language for non-empty SMS text.
     */
    private static Locale chooseSmsPresentationLocale(Presentation presentation, Recipient recipient) {
        if (presentation != null) {
            final List<String> preferredLangCodes = ApplicationMessageUtil.getRecipientVoiceLanguageCodeWithFallback(recipient);
            
            for (String langCode : preferredLangCodes) {
                if (StringUtils.isNotEmpty(presentation.getSms(langCode))) {
                  return toLocale(langCode);
                }
            }
            
            for (SmsTemplate smsTemplate : presentation.getSmsTemplates()) {
                if (!smsTemplate.getSms().isEmpty()) {
                	return toLocale(smsTemplate.getLanguageCode());
                }
            }
        }
        
        return Locale.ENGLISH;
    }
    
    /**
     * LocaleUtils parses codes such as fr or fr_CA into a Locale and throws
     * IllegalArgumentException for a malformed code.
     */
    private static Locale toLocale(String langCode) {
    	return LocaleUtils.toLocale(langCode);
    }
}
