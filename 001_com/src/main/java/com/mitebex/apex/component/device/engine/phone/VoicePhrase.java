/*
 * Pairs a phrase text with its language name and defines when two such pairs are equal. The texts
 * must match ignoring case, and the languages must match ignoring case after spaces and
 * URL-encoded spaces are turned into underscores. Both fields pass through
 * NullUtil.nullCleanString on every write.
 */
package com.mitebex.apex.component.device.engine.phone;

import com.quabelor.reb.helper.NullUtil;

public class VoicePhrase {

    private String value;
    private String language;


    /**
     * Single and double percent-encoded forms of a space, which simplifiedString turns into "_".
     */
    private static String HTMLSpaceEncode = "%20";
    private static String HTMLSpaceDoubleEncode = "%2520";


    public VoicePhrase(String value, String language) {
        this.value = NullUtil.nullCleanString(value);
        this.language = NullUtil.nullCleanString(language);
    }
    public String getValue() {
        return value;
    }
    public void setValue(String value) {
        this.value = NullUtil.nullCleanString(value);
    }
    public String getLanguage() {
        return language;
    }
    public void setLanguage(String language) {
        this.language = NullUtil.nullCleanString(language);
    }

  @Override
    public boolean equals(Object obj) {
        if (obj == this){
            return true;
        }else {
            if (obj == null) {
                return false;
            } else if (obj instanceof VoicePhrase) {
                boolean result = false;
                VoicePhrase cmpVoicePhrase = (VoicePhrase) obj;

                String cmpValue = cmpVoicePhrase.getValue();

                // Two null texts count as equal; when only one side is null, equalsIgnoreCase
                // returns false.
                if (cmpValue == null && this.value == null) {
                     result = true;
                } else if (cmpValue != null) {
                    result = cmpValue.equalsIgnoreCase(this.value);
                } else if (this.value != null) {
                    result = this.value.equalsIgnoreCase(cmpValue);
                }

                // The language is checked only once the text has matched, so "Hello" with "English
                // UK" equals "HELLO" with "english%20uk".
                if (result) {
                    String cmpLanguage = simplifiedString(cmpVoicePhrase.getLanguage());
                    String normalizedThisLanguage = simplifiedString(this.language);

                    if (cmpLanguage == null && normalizedThisLanguage == null){
                        result &= true;
                    }
                    else if  (cmpLanguage != null) {
                         result &= cmpLanguage.equalsIgnoreCase(normalizedThisLanguage);
                    } else if (normalizedThisLanguage != null) {
                         result &= normalizedThisLanguage.equalsIgnoreCase(cmpLanguage);
                    }
                }

                return result;

            } else {
                return false;
            }
        }
    }

    /**
     * Replaces spaces first, then "%2520", then "%20", each with "_"; for example "English%2520UK"
     * becomes "English_UK".
     */
    private String simplifiedString(String phrase) {
        return phrase != null ? phrase.replace(" ", "_").replace(HTMLSpaceDoubleEncode, "_").replace(HTMLSpaceEncode, "_") : null;
    }

    /**
     * Hashes the concatenation of the stored text and language strings.
     */
    @Override
    public int hashCode() {
        return (value + language).hashCode();
    }
}
