/*
 * A serializable value paired with a language code. The two-argument constructor and both setters
 * pass their input through NullUtil.nullCleanString, so values enter the same way whichever route
 * is used.
 */
package com.quabelor.reb.client.panel;

import com.quabelor.reb.helper.NullUtil;

import java.io.Serializable;

public class Choice implements Serializable {

    private static final long serialVersionUID = 6715824439435797475L;

    private String value;
    private String languageCode;

    /**
     * Leaves both fields unset, skipping the cleaning applied by the other entry points.
     */
    public Choice() {
    }

    public Choice(final String value, final String languageCode) {
        this.value = NullUtil.nullCleanString(value);
        this.languageCode = NullUtil.nullCleanString(languageCode);
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(final String value) {
        this.value = NullUtil.nullCleanString(value);
    }

    public String getLanguageCode() {
        return this.languageCode;
    }

    public void setLanguageCode(final String languageCode) {
        this.languageCode = NullUtil.nullCleanString(languageCode);
    }

}
