package com.quabelor.reb.client.panel;

/**
 * Shared constants for the UI elements of the ResponseChoice class.
 */
public interface ResponseChoiceConstants
{
    /** The field ID for the digit in the response choice. */
    String FIELD_ID_DIGIT = "rcDigitId";

    /** The field ID for the text response. */
    String FIELD_ID_TEXT_RESPONSE = "rcTextResponseId";

    /** The field ID for the voice prompt. */
    String FIELD_ID_VOICE_PROMPT = "rcVoicePromptId";

    /** The field ID for the email description. */
    String FIELD_ID_DESCRIPTION = "rcEmailDescriptionId";

    /** The field ID for the text response translation. */
    String FIELD_ID_TEXT_RESPONSE_TRANSLATION = "rcTextResponseTranslationId";

    /** The field ID for the voice prompt translation. */
    String FIELD_ID_VOICE_PROMPT_TRANSLATION = "rcVoicePromptTranslationId";

    /** The field ID for the description translation. */
    String FIELD_ID_DESCRIPTION_TRANSLATION = "rcEmailDescriptionTranslationId";

    /** The field ID for the options. */
    String FIELD_ID_OPTIONS = "rcOptions";

    /** The field ID for the join conference association. */
    String FIELD_ID_JOIN_CONFERENCE = "rcJoinConferenceId";

    /** The field ID for the API. */
    String FIELD_ID_API = "rcApi";
}
