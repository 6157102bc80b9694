/*
 * Maps between locale code strings and voice language display names, and also gives a resource-set
 * name variant. The static block fills the code-to-name map, then inverts it, so the two maps stay
 * one-to-one while every name is distinct. Plain lookups return null for unknown input, while the
 * two WithFallback methods fall back to English.
 */
package com.mitebex.apex.component.device.engine.phone;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.model.resource.ResourceSetType;
import com.quabelor.reb.helper.NullUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class VoiceLanguages extends AlarmPointObject {

	public static final String ENGLISH = "English";
	public static final String ENGLISH_GB = "English UK";
	public static final String FRENCH = "French";
	public static final String GERMAN = "German";
	public static final String ITALIAN = "Italian";
	public static final String SPANISH = "Spanish";
	public static final String CANTONESE = "Cantonese";
	public static final String JAPANESE = "Japanese";
	public static final String KOREAN = "Korean";
	public static final String MANDARIN = "Mandarin";
	public static final String RUSSIAN = "Russian";
	public static final String BRAZILIAN_PORTUGUESE = "Brazilian Portuguese";

	/**
	 * Keys are Locale.toString() forms such as "en", "en_GB" or "zh_HK"; case-insensitive ordering
	 * lets "EN_gb" find English UK.
	 */
	private static final Map<String, String> CODE_TO_VOICE_LANGUAGE = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	/**
	 * Name lookups ignore case as well, so "english uk" yields "en_GB".
	 */
	private static final Map<String, String> VOICE_LANGUAGE_TO_CODE = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	//Maps voice language names to resource set names where the two differ
	private static final Map<String, String> VOICE_LANGUAG_TO_RESRC_LANGE = new HashMap<String, String>();

	static {
		CODE_TO_VOICE_LANGUAGE.put(Locale.ENGLISH.toString(), ENGLISH);
		CODE_TO_VOICE_LANGUAGE.put(Locale.UK.toString(), ENGLISH_GB);
		CODE_TO_VOICE_LANGUAGE.put(Locale.FRENCH.toString(), FRENCH);
		CODE_TO_VOICE_LANGUAGE.put(Locale.GERMAN.toString(), GERMAN);
		CODE_TO_VOICE_LANGUAGE.put(Locale.ITALIAN.toString(), ITALIAN);
		// Spanish and Russian have no Locale constant, so they are built from language codes;
		// toString() joins language and country with an underscore, as in "zh_HK" or "pt_BR".
		CODE_TO_VOICE_LANGUAGE.put(new Locale("es", "", "").toString(), SPANISH);
		CODE_TO_VOICE_LANGUAGE.put(new Locale("zh", "HK","").toString(), CANTONESE);
		CODE_TO_VOICE_LANGUAGE.put(Locale.JAPANESE.toString(), JAPANESE);
		CODE_TO_VOICE_LANGUAGE.put(Locale.KOREAN.toString(), KOREAN);
		CODE_TO_VOICE_LANGUAGE.put(Locale.SIMPLIFIED_CHINESE.toString(), MANDARIN);
		CODE_TO_VOICE_LANGUAGE.put(new Locale("ru", "", "").toString(), RUSSIAN);
		CODE_TO_VOICE_LANGUAGE.put(new Locale("pt", "BR", "").toString(), BRAZILIAN_PORTUGUESE);

		// Runs after all twelve puts, so the reverse map covers every language.
		for(Map.Entry<String, String> entry : CODE_TO_VOICE_LANGUAGE.entrySet()) {
			VOICE_LANGUAGE_TO_CODE.put(entry.getValue(), entry.getKey());
		}

		VOICE_LANGUAG_TO_RESRC_LANGE.put(ENGLISH_GB, ResourceSetType.ENGLISH_GB.name());
		VOICE_LANGUAG_TO_RESRC_LANGE.put(BRAZILIAN_PORTUGUESE, ResourceSetType.BRAZILIAN_PORTUGUESE.name());
	}

	public static String getVoiceLanguageFromCode(String code) {
		return CODE_TO_VOICE_LANGUAGE.get(NullUtil.nullSafeToString(code));
	}

	public static String getVoiceLanguageFromCodeForResource(String code) {
		String lang = getVoiceLanguageFromCode(code);
		// Only English UK and Brazilian Portuguese have a differing resource set name; "fr" yields
		// "French" unchanged, and an unknown code yields null because no null key is stored.
		return VOICE_LANGUAG_TO_RESRC_LANGE.containsKey(lang) ? VOICE_LANGUAG_TO_RESRC_LANGE.get(lang) : lang;
	}

	public static String getCodeFromVoiceLanguageWithFallback(String voiceLanguage) {
		String code = VOICE_LANGUAGE_TO_CODE.get(NullUtil.nullSafeToString(voiceLanguage));
		// An unrecognised name gives "en".
		if(code == null) {
			code = Locale.ENGLISH.toString();
		}
		return code;
	}

	public static String getVoiceLanguageNameFromCodeWithFallback(String languageCode) {
		String voiceLanguage = getVoiceLanguageFromCode(languageCode);
		if(voiceLanguage == null) voiceLanguage = ENGLISH;
		return voiceLanguage;
	}

}
