package com.quabelor.reb.client.panel;

// This is a self documenting class. We can add more types if necessary to
// support new types.
public enum VoiceScriptStepType {

    /**
     * The numbers are persisted, so existing ones must not be changed or reused; a new type needs
     * a new unique value.
     */
    BASE(0), PLAY_PHRASE(1), PLAY_PROPERTY(2), PLAY_PERSON_PROPERTY(3),
    PLAY_OTHER_PROPERTY(4), PROMPT_INPUT(5), PLAY_EVENT_PROPERTY(6);

    private int dbValue;

    VoiceScriptStepType(int dbValue) {
        this.dbValue = dbValue;
    }

    public int getDbValue() {
        return this.dbValue;
    }

    /**
     * Linear scan of values(); any number without a constant throws a RuntimeException.
     */
    public static VoiceScriptStepType createFromDbValue(int dbValue) {

        for (VoiceScriptStepType candidateValue : VoiceScriptStepType.values()) {

            if (candidateValue.getDbValue() == dbValue) {

                return candidateValue;
            }
        }

        throw new RuntimeException("dbValue does not map to VoiceScripStepType possible value");
    }
}
