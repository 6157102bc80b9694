/*
 * Serializable value for one spoken phrase, holding its text, an interpret-as string, an optional
 * language and an optional PropertyBaseType. SayAsConverter writes the first three as XML
 * attributes and element text; propertyBaseType is neither written nor read by it. The shorter
 * constructors chain down to the four-argument one, which is the only place the text is cleaned.
 */
package com.quabelor.reb.helper.xstream.voice;

import com.mitebex.apex.component.device.engine.phone.PlayType;
import com.quabelor.reb.client.properties.PropertyBaseType;

import javax.annotation.Nonnull;

public class SayAs extends AbstractVoiceBase {
    private static final long serialVersionUID = 1L;
    private String interpretAs;
    private String value;
    private String language;
    private PropertyBaseType propertyBaseType;

    public SayAs() {
    }

    public SayAs(String interpretAs, String value) {
        this(interpretAs, value, null);
    }

    public SayAs(String interpretAs, String value, String language) {
        this(interpretAs, value, language, null);
    }

    /**
     * Replaces each character in the Unicode \p{C} class (controls, format marks and the like)
     * with one space, so "a\tb" becomes "a b" and the length is unchanged; a null value stays
     * null.
     */
    public SayAs(String interpretAs, String value, String language, PropertyBaseType dynamicType) {
        this.interpretAs = interpretAs;
        this.value = value == null ? null : value.replaceAll("\\p{C}", " ");
        this.language = language;
        this.propertyBaseType = dynamicType;
    }

    public String getInterpretAs() {
        return interpretAs;
    }

    public void setInterpretAs(String interpretAs) {
        this.interpretAs = interpretAs;
    }

    public String getValue() {
        return value;
    }

    /**
     * Stores the text as given, without the character replacement the constructors apply.
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * True for null, empty or whitespace-only text.
     */
    public boolean isEmpty() {
        return this.value == null || this.value.trim().isEmpty();
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public PropertyBaseType getPropertyBaseType() {
        return propertyBaseType;
    }

    public void setPropertyBaseType(PropertyBaseType propertyBaseType) {
        this.propertyBaseType = propertyBaseType;
    }

    /**
     * Uses the PlayType's name() as the interpretAs string and goes through the cleaning
     * three-argument constructor.
     */
    public static SayAs from(@Nonnull PlayType promptPlayTypes, @Nonnull String prompt,
                      @Nonnull String language) {
        return new SayAs(promptPlayTypes.name(), prompt, language);
    }
}
