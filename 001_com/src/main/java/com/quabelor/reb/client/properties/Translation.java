/*
 * Holds one text value paired with its language as a serializable value, copyable through a
 * constructor and rendered as language=value.
 */
package com.quabelor.reb.client.properties;

import java.io.Serializable;

public class Translation implements Serializable {
    private static final long serialVersionUID = -5760217821295995634L;
    private String language;
    private String translation;

    protected Translation() {
    }

    public Translation(String language, String translation) {
        this.language = language;
        this.translation = translation;
    }

    /**
     * Copies both fields of the given instance, so a null argument throws NullPointerException.
     */
    public Translation(Translation original) {
        this(original.language, original.translation);
    }

    public String getLanguage() {
        return language;
    }

    public String getValue() {
        return translation;
    }

    @Override
    public String toString() {
        // Joins the two fields with an equals sign, so language "en" and value "Hello" give
        // "en=Hello".
        return new StringBuilder(this.language).append("=").append(this.translation).toString();
    }

}
