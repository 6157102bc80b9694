package com.quabelor.reb.client.scenario;

import com.quabelor.reb.helper.AbstractModelWithUuid;

/**
 * Text of a scenario property value in one language.
 */
public class RebScenarioTranslation extends AbstractModelWithUuid {
    private static final long serialVersionUID = 1L;
    private String languageCode;
    private String textValue;

    /**
     * [ Default Constructor ]
     */
    public RebScenarioTranslation() {
        super();
    }

    /**
     * [ Constructor ]
     * @param languageCode String
     * @param textValue String
     */
    public RebScenarioTranslation(String languageCode, String textValue) {
        this.languageCode = languageCode;
        this.textValue = textValue;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getTextValue() {
        return textValue;
    }
}
