package com.quabelor.reb.client.panel;

import com.mitebex.apex.model.Contribution;
import com.quabelor.reb.helper.AbstractModelWithUuid;
import com.quabelor.reb.helper.GwtFriendlyUuid;
import com.quabelor.revisions.AuditServiceRevisionableChangeCaptureObjectGWTSafe;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Define a response choice. */
public class ResponseChoice extends AbstractModelWithUuid implements AuditServiceRevisionableChangeCaptureObjectGWTSafe
{
    /**
     * Used both as the default code and as a prefix test, so "en-US" and "en-GB" rows also count
     * as English defaults.
     */
    public static final String LANGUAGE_CODE_EN = "en";
    public static final String DEFAULT_LANGUAGE_CODE = LANGUAGE_CODE_EN;

    private Long integrationId;

    public Long getIntegrationId()
    {
        return integrationId;
    }

    public void setIntegrationId(Long integrationId)
    {
        this.integrationId = integrationId;
    }

    private static final long serialVersionUID = -3354620494395531443L;

    public static enum Field
    {
        TEXT_RESPONSE, VOICE_PROMPT, DESCRIPTION
    };

    /** The origin type of this response choice. */
    private ResponseChoiceOriginType originType = ResponseChoiceOriginType.USER;
    /** If this response choice be considered a joining conference. */
    private boolean isJoinConference;
    /** The collection of internationalized response choices. */
    private Set<InternationalizedResponseChoice> internationalizedChoices;
    /**
     * The default language code for the text response. This will be the language that the text response is in if there are no i18n rows.
     */
    private String textResponseLanguageCode;
    /**
     * The default language code for the description. This will be the language that the description is in if there are no i18n rows.
     */
    private String descriptionLanguageCode;
    /** The default language code for the voice prompt. This will be the language that the voice prompt is in if there are no i18n rows. */
    private String voicePromptLanguageCode;
    /** The phrase that can be used by app servers processing this response. */
    private String recordingPhrase;

    /**
     * Whether a recording is in progress for this response choice.
     */
    private boolean isRecordingInProgress;

    /**
     * The url to redirect to upon a response.
     */
    private String redirectUrl;

    private boolean allowComments;

    private GwtFriendlyUuid orgUuid;
    private GwtFriendlyUuid updatedByUuid;

    /**
     * @param enableFillCount
     *            true to default to having action = COUNT_RESPONSE, false to default to RECORD_RESPONSE.
     */
    public ResponseChoice(boolean enableFillCount)
    {
        // Fields are assigned here rather than at declaration; the four text fields and language
        // codes start non-null so the fallback lookups always have a value to return.
        super();
        textResponse = "";
        voicePrompt = "";
        // -1 marks a choice with no digit assigned yet.
        digit = -1;
        order = UNINITIALIZED_ORDER;
        contribution = null;
        isJoinConference = false;
        internationalizedChoices = new HashSet<InternationalizedResponseChoice>();
        textResponseLanguageCode = DEFAULT_LANGUAGE_CODE;
        descriptionLanguageCode = DEFAULT_LANGUAGE_CODE;
        voicePromptLanguageCode = DEFAULT_LANGUAGE_CODE;
        recordingPhrase = "";
        // The flag picks only the initial action; setAction can change it afterwards.
        if (enableFillCount)
        {
            action = ResponseChoiceAction.COUNT_RESPONSE;
        }
        else
        {
            action = ResponseChoiceAction.RECORD_RESPONSE;
        }

        redirectUrl = "";
        allowComments = true;
    }

    /** Create a ResponseChoice and sets fields to their default values. */
    public ResponseChoice()
    {
        // The no-argument form starts with RECORD_RESPONSE, not COUNT_RESPONSE.
        this(false);
    }

    /**
     * Replaces the set with a plain HashSet holding the same elements, dropping whatever set
     * implementation was there before; a null set is left null.
     */
    public void cleanCollections()
    {
        if (internationalizedChoices != null)
        {
            Set<InternationalizedResponseChoice> newSet = new HashSet<InternationalizedResponseChoice>(internationalizedChoices);
            internationalizedChoices = newSet;
        }
    }

    /**
     * Get a map of the most appropriate translations based on the user locale, site default locale and fall back to the response choice's defaults.
     * 
     * @param preferedLanguageCode
     *            the user's locale
     * @param siteLanguageCode
     *            the site's default locale
     * @return the map of Choice objects, each containing a value and language code.
     */
    public Map<Field, Choice> getPreferedChoicesWithFallback(String preferedLanguageCode, String siteLanguageCode)
    {
        // Always holds exactly three entries, one per Field, so callers can call getValue on each
        // without a null check on the map lookup.
        final Map<Field, Choice> choices = new HashMap<Field, Choice>();

        InternationalizedResponseChoice preferedChoice = null;
        InternationalizedResponseChoice siteChoice = null;
        InternationalizedResponseChoice defaultChoice = null;

        Choice defaultTextResponseChoice = new Choice(textResponse, textResponseLanguageCode);
        Choice defaultVoicePromptChoice = new Choice(voicePrompt, voicePromptLanguageCode);
        Choice defaultDescriptionChoice = new Choice(description, descriptionLanguageCode);

        if (internationalizedChoices != null)
        {
            for (InternationalizedResponseChoice rci : internationalizedChoices)
            {
                // When several rows start with "en", the last one seen in iteration order wins;
                // HashSet order is unspecified, so the pick between them is not stable.
                if (rci.getLanguageCode() != null && rci.getLanguageCode().startsWith(LANGUAGE_CODE_EN))
                {
                    defaultChoice = rci;
                }
                // Matching is exact apart from case: "en-us" matches "EN-US" but not "en".
                if (rci.getLanguageCode() != null && siteLanguageCode != null && rci.getLanguageCode().equalsIgnoreCase(siteLanguageCode))
                {
                    siteChoice = rci;
                }
                if (rci.getLanguageCode() != null && preferedLanguageCode != null && rci.getLanguageCode().equalsIgnoreCase(preferedLanguageCode))
                {
                    preferedChoice = rci;
                }

                // Unlike the checks above, this line assumes a non-null language code once the
                // text is non-blank; a blank text skips the call.
                if (rci.getTextResponse() != null && rci.getTextResponse().trim().length() > 0 && rci.getLanguageCode().startsWith(LANGUAGE_CODE_EN))
                {
                    defaultTextResponseChoice = new Choice(rci.getTextResponse(), rci.getLanguageCode());
                }

                if (rci.getVoicePrompt() != null && rci.getVoicePrompt().trim().length() > 0 && rci.getLanguageCode().startsWith(LANGUAGE_CODE_EN))
                {
                    defaultVoicePromptChoice = new Choice(rci.getVoicePrompt(), rci.getLanguageCode());
                }
                if (rci.getDescription() != null && rci.getDescription().trim().length() > 0 && rci.getLanguageCode().startsWith(LANGUAGE_CODE_EN))
                {
                    defaultDescriptionChoice = new Choice(rci.getDescription(), rci.getLanguageCode());
                }
            }
        }

        // Order per field is preferred row, then site row, then English row; a row whose value for
        // this field is blank is skipped, so each field may come from a different language.
        Choice textResponseChoice = getPreferedChoiceWithFallback(Field.TEXT_RESPONSE, preferedChoice, siteChoice, defaultChoice);
        Choice voicePromptChoice = getPreferedChoiceWithFallback(Field.VOICE_PROMPT, preferedChoice, siteChoice, defaultChoice);
        Choice descriptionChoice = getPreferedChoiceWithFallback(Field.DESCRIPTION, preferedChoice, siteChoice, defaultChoice);

        // Falls back to the English row's non-blank value if any, otherwise to this object's own
        // value and language code, which may be blank.
        if (textResponseChoice == null)
        {
            textResponseChoice = defaultTextResponseChoice;
        }

        if (voicePromptChoice == null)
        {
            voicePromptChoice = defaultVoicePromptChoice;
        }
        if (descriptionChoice == null)
        {
            descriptionChoice = defaultDescriptionChoice;
        }

        choices.put(Field.TEXT_RESPONSE, textResponseChoice);
        choices.put(Field.VOICE_PROMPT, voicePromptChoice);
        choices.put(Field.DESCRIPTION, descriptionChoice);

        return choices;
    }

    /**
     * Allow the UI to set the default values of the textResponse, voicePrompt, and description based on the users preferred language code.
     * 
     * @param preferredLanguageCode
     *            the user's preferred language code
     * @param siteLanguageCode
     *            the site's default language code
     */
    public void setDefaultResponseChoiceFields(String preferredLanguageCode, String siteLanguageCode)
    {
        // The own values are blanked first so the fallback chain does not pick up the values being
        // replaced; if no row has a non-blank value the fields end up empty in English.
        textResponse = "";
        voicePrompt = "";
        description = "";

        textResponseLanguageCode = DEFAULT_LANGUAGE_CODE;
        voicePromptLanguageCode = DEFAULT_LANGUAGE_CODE;
        descriptionLanguageCode = DEFAULT_LANGUAGE_CODE;

        Map<Field, Choice> choices = getPreferedChoicesWithFallback(preferredLanguageCode, siteLanguageCode);
        textResponse = choices.get(Field.TEXT_RESPONSE).getValue();
        voicePrompt = choices.get(Field.VOICE_PROMPT).getValue();
        description = choices.get(Field.DESCRIPTION).getValue();

        textResponseLanguageCode = choices.get(Field.TEXT_RESPONSE).getLanguageCode();
        voicePromptLanguageCode = choices.get(Field.VOICE_PROMPT).getLanguageCode();
        descriptionLanguageCode = choices.get(Field.DESCRIPTION).getLanguageCode();
    }

    /**
     * Get the translations for the selected field, including the default value. If the availableLanguages list does not contain the language code
     * associated with the default field's language, then the preferredLanguageCode will be used.
     * 
     * @param field
     *            of type Field
     * @param preferredLanguageCode
     *            the user's preferred language code
     * @param availableLanguages
     *            the available language codes
     * @return the translations keyed by language code.
     */
    public Map<String, String> getTranslationsForField(Field field, String preferredLanguageCode, Set<String> availableLanguages)
    {
        // Keys are language codes; a second row with the same code overwrites the first, and a
        // null code becomes a null key.
        final Map<String, String> translations = new HashMap<String, String>();

        boolean useDefaultResponse = true;

        if (internationalizedChoices != null)
        {
            for (InternationalizedResponseChoice rci : internationalizedChoices)
            {
                switch (field)
                {
                case TEXT_RESPONSE:
                    // Blank and null values are still put in the map, so every row's language
                    // appears even when empty.
                    translations.put(rci.getLanguageCode(), rci.getTextResponse());
                    if (rci.getTextResponse() != null && rci.getTextResponse().trim().length() > 0)
                    {
                        // One non-blank translation in any language is enough to leave out this
                        // object's own value.
                        useDefaultResponse = false;
                    }
                    break;
                case VOICE_PROMPT:
                    translations.put(rci.getLanguageCode(), rci.getVoicePrompt());
                    if (rci.getVoicePrompt() != null && rci.getVoicePrompt().trim().length() > 0)
                    {
                        useDefaultResponse = false;
                    }
                    break;
                case DESCRIPTION:
                    translations.put(rci.getLanguageCode(), rci.getDescription());
                    if (rci.getDescription() != null && rci.getDescription().trim().length() > 0)
                    {
                        useDefaultResponse = false;
                    }
                    break;
                default:
                    break;
                }
            }
        }

        String fallbackLanguage = DEFAULT_LANGUAGE_CODE;
        // A null or all-whitespace preferred code falls back to "en".
        if (preferredLanguageCode != null && preferredLanguageCode.trim().length() > 0)
        {
            fallbackLanguage = preferredLanguageCode;
        }
        addDefaultTranslationForField(translations, field, useDefaultResponse, fallbackLanguage, availableLanguages);

        return translations;
    }

    /** {@inheritDoc} */
    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder();
        sb.append("ResponseChoice");
        sb.append("{id=").append(getUuid());
        sb.append(",textResponse=").append(textResponse);
        sb.append(",voicePrompt=").append(voicePrompt);
        sb.append(",digit=").append(digit);
        sb.append(",contribution=").append(contribution);
        sb.append(",action=").append(action);
        sb.append(",order=").append(order);
        sb.append(",description=").append(description);
        sb.append(",isJoinConference=").append(isJoinConference);
        sb.append(",redirectUrl=").append(redirectUrl);
        sb.append(",allowComments=").append(allowComments);
        sb.append('}');

        sb.append("\ninternationalizedChoices: \n");
        // Throws NullPointerException when the set has been set to null.
        for (InternationalizedResponseChoice c : internationalizedChoices)
        {
            sb.append(c.toString()).append("\n");
        }
        return sb.toString();
    }

    /**
     * Returns the first non-empty value among the preferred, site and default choices, or null if none has one.
     * 
     * @param field
     *            one of: TEXT_RESPONSE, VOICE_PROMPT, or DESCRIPTION
     * @param preferedChoice
     *            the choice in user's preferred locale
     * @param siteChoice
     *            the choice in site's saved locale
     * @param defaultChoice
     *            the choice in en locale
     * @return the most appropriate choice
     */
    private Choice getPreferedChoiceWithFallback(Field field, InternationalizedResponseChoice preferedChoice, InternationalizedResponseChoice siteChoice,
        InternationalizedResponseChoice defaultChoice)
    {
        Choice choice = getInternationalizedChoice(field, preferedChoice);
        // Each level is tried only if the one before it gave no non-blank value, including when
        // that level had no row at all.
        if (choice == null)
        {
            choice = getInternationalizedChoice(field, siteChoice);
        }
        if (choice == null)
        {
            choice = getInternationalizedChoice(field, defaultChoice);
        }
        return choice;
    }

    /**
     * Returns null if field is empty.
     * 
     * @param field
     *            one of: TEXT_RESPONSE, VOICE_PROMPT, or DESCRIPTION
     * @param internationalizedChoice
     *            the choice to read the field from
     * @return the field's value and language code, or null
     */
    private Choice getInternationalizedChoice(Field field, InternationalizedResponseChoice internationalizedChoice)
    {
        Choice choice = null;
        if (internationalizedChoice != null)
        {
            switch (field)
            {
            case TEXT_RESPONSE:
                // Whitespace-only counts as empty, so "  " is treated like null.
                if (internationalizedChoice.getTextResponse() != null && internationalizedChoice.getTextResponse().trim().length() > 0)
                {
                    choice = new Choice(internationalizedChoice.getTextResponse(), internationalizedChoice.getLanguageCode());
                }
                break;
            case VOICE_PROMPT:
                if (internationalizedChoice.getVoicePrompt() != null && internationalizedChoice.getVoicePrompt().trim().length() > 0)
                {
                    choice = new Choice(internationalizedChoice.getVoicePrompt(), internationalizedChoice.getLanguageCode());
                }
                break;
            case DESCRIPTION:
                if (internationalizedChoice.getDescription() != null && internationalizedChoice.getDescription().trim().length() > 0)
                {
                    choice = new Choice(internationalizedChoice.getDescription(), internationalizedChoice.getLanguageCode());
                }
                break;
            default:
                break;
            }
        }
        return choice;
    }

    /**
     * Add the default translation to the translations map based on the field passed in.
     * 
     * @param translations
     *            to add the text to.
     * @param field
     *            to fetch
     * @param useDefault
     *            should we use default?
     * @param fallbackLanguage
     *            language to fall back on
     * @param availableLanguages
     *            the available language codes.
     */
    private void addDefaultTranslationForField(Map<String, String> translations, Field field, boolean useDefault, String fallbackLanguage,
        Set<String> availableLanguages)
    {
        // When a translation exists, the map is left untouched and this object's own value is not
        // added.
        if (useDefault)
        {
            String translation = "";
            String translationLanguageCode = null;
            switch (field)
            {
            case TEXT_RESPONSE:
                translation = getTextResponse();
                translationLanguageCode = getTextResponseLanguageCode();
                break;
            case VOICE_PROMPT:
                translation = getVoicePrompt();
                translationLanguageCode = getVoicePromptLanguageCode();
                break;
            case DESCRIPTION:
                translation = getDescription();
                translationLanguageCode = getDescriptionLanguageCode();
                break;
            default:
                break;
            }
            // The stored language code is used only when it is in availableLanguages; otherwise
            // the value is filed under the fallback. Example: code "fr", available {"en","de"},
            // preferred "de" gives key "de".
            String languageCode = fallbackLanguage;
            if (availableLanguages != null && translationLanguageCode != null && availableLanguages.contains(translationLanguageCode))
            {
                languageCode = translationLanguageCode;
            }
            // May overwrite a translation already stored under the same key, though with
            // useDefault true all such entries are blank.
            translations.put(languageCode, translation);
        }
    }

    /**
     * Text of this response choice.
     */
    private String textResponse;

    /** Prompt that is spoken when this response choice is associated with a voice notification. */
    private String voicePrompt;

    /** Digit that is associated with this response choice. */
    private int digit;

    /** Contribution that is associated with the response choice. */
    private Contribution contribution;

    /** Action executed as a result of text response. */
    private ResponseChoiceAction action;

    /** the ordering of the response choices. */
    private int order;
    /**
     * Marks an order not yet set; the constructor starts every choice at -1.
     */
    private static final int UNINITIALIZED_ORDER = -1;

    /** Presentation associated with this response choice. */
    private Presentation presentation;

    /** Description of what the response means. */
    private String description;

    /**
     * @return textResponse value
     */
    public String getTextResponse()
    {
        return textResponse;
    }

    /**
     * @param textResponse
     *            sets textResponse
     */
    public void setTextResponse(String textResponse)
    {
        this.textResponse = textResponse;
    }

    /**
     * @return voice prompt spoken
     */
    public String getVoicePrompt()
    {
        return voicePrompt;
    }

    /**
     * @param voicePrompt
     *            voice prompt spoken
     */
    public void setVoicePrompt(String voicePrompt)
    {
        this.voicePrompt = voicePrompt;
    }

    /**
     * @return response digit
     */
    public int getDigit()
    {
        return digit;
    }

    /**
     * Set the digit to associate with this response
     * 
     * @param digit
     *            response digit
     */
    public void setDigit(int digit)
    {
        this.digit = digit;
    }

    /**
     * @return contribution associated with this response.
     */
    public Contribution getContribution()
    {
        return contribution;
    }

    /**
     * @param contribution
     *            the contribution.
     */
    public void setContribution(Contribution contribution)
    {
        this.contribution = contribution;
    }

    /**
     * @return presentation assigned to response
     */
    public Presentation getPresentation()
    {
        return presentation;
    }

    /**
     * @param presentation
     *            response presentation
     */
    public void setPresentation(Presentation presentation)
    {
        this.presentation = presentation;
    }

    /**
     * @return ordering of response choices.
     */
    public int getOrder()
    {
        return order;
    }

    /**
     * @param order
     *            the ordering.
     */
    public void setOrder(int order)
    {
        this.order = order;
    }

    /**
     * @return action.
     */
    public ResponseChoiceAction getAction()
    {
        return action;
    }

    /**
     * @param action
     *            the action.
     */
    public void setAction(ResponseChoiceAction action)
    {
        this.action = action;
    }

    /**
     * @return description.
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * @param description
     *            the description.
     */
    public void setDescription(String description)
    {
        this.description = description;
    }

    public ResponseChoiceOriginType getOriginType()
    {
        return originType;
    }

    public void setOriginType(ResponseChoiceOriginType originType)
    {
        this.originType = originType;
    }

    public boolean isJoinConference()
    {
        return this.isJoinConference;
    }

    /**
     * A null argument throws NullPointerException when unboxed into the primitive field.
     */
    public void setIsJoinConference(Boolean joinConference)
    {
        this.isJoinConference = joinConference;
    }

    public Set<InternationalizedResponseChoice> getInternationalizedChoices()
    {
        // The live set is returned, so callers' changes alter this object.
        return internationalizedChoices;
    }

    public void setInternationalizedChoices(Set<InternationalizedResponseChoice> internationalizedChoices)
    {
        this.internationalizedChoices = internationalizedChoices;
    }

    /**
     * The default language code for the voice prompt. This will be the language that the voice prompt is in if there are no i18n rows.
     * 
     * @return the default language code
     */
    public String getVoicePromptLanguageCode()
    {
        return voicePromptLanguageCode;
    }

    /**
     * Set the default language code for the voice prompt. This will be the language that the voice prompt is in if there are no i18n rows.
     * 
     * @param voicePromptLanguageCode
     */
    public void setVoicePromptLanguageCode(String voicePromptLanguageCode)
    {
        this.voicePromptLanguageCode = voicePromptLanguageCode;
    }

    /**
     * The default language code for the text response. This will be the language that the text response is in if there are no i18n rows.
     * 
     * @return the default language code
     */
    public String getTextResponseLanguageCode()
    {
        return textResponseLanguageCode;
    }

    /**
     * Set the default language code for the text response. This will be the language that the text response is in if there are no i18n rows.
     * 
     * @param textResponseLanguageCode
     */
    public void setTextResponseLanguageCode(String textResponseLanguageCode)
    {
        this.textResponseLanguageCode = textResponseLanguageCode;
    }

    /**
     * The default language code for the description text. This will be the language that the description is in if there are no i18n rows.
     * 
     * @return the default language code
     */
    public String getDescriptionLanguageCode()
    {
        return descriptionLanguageCode;
    }

    /**
     * Set the default language code for the description text. This will be the language that the description is in if there are no i18n rows.
     * 
     * @param descriptionLanguageCode
     */
    public void setDescriptionLanguageCode(String descriptionLanguageCode)
    {
        this.descriptionLanguageCode = descriptionLanguageCode;
    }

    /**
     * Returns the phrase that can be used by app servers processing this response.
     * 
     * @return the phrase that can be used by app servers processing this response.
     */
    public String getRecordingPhrase()
    {
        return recordingPhrase;
    }

    /**
     * Set the phrase for this response choice that can be used by app servers processing this response.
     * 
     * @param recordingPhrase
     *            the phrase for this response choice that can be used by app servers processing this response.
     */
    public void setRecordingPhrase(String recordingPhrase)
    {
        this.recordingPhrase = recordingPhrase;
    }

    /**
     * @return true if a recording is in progress, false otherwise.
     */
    public boolean isRecordingInProgress()
    {
        return isRecordingInProgress;
    }

    /**
     * @param isRecordingInProgress
     *            true if a recording is in progress, false otherwise.
     */
    public void setRecordingInProgress(boolean isRecordingInProgress)
    {
        this.isRecordingInProgress = isRecordingInProgress;
    }

    public String getRedirectUrl()
    {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl)
    {
        this.redirectUrl = redirectUrl;
    }

    public boolean isAllowComments()
    {
        return allowComments;
    }

    public void setAllowComments(boolean enabled)
    {
        this.allowComments = enabled;
    }

    @Override
    public GwtFriendlyUuid getOrgUuid()
    {
        return orgUuid;
    }

    @Override
    public void setOrgUuid(GwtFriendlyUuid organizationUuid)
    {
        this.orgUuid = organizationUuid;

    }

    @Override
    public GwtFriendlyUuid getUpdatedByUuid()
    {
        return updatedByUuid;
    }

    @Override
    public void setUpdatedByUuid(GwtFriendlyUuid updatedByUuid)
    {
        this.updatedByUuid = updatedByUuid;
    }

    public GwtFriendlyUuid getResponseChoiceUuid()
    {
        // Returns the inherited UUID; RuntimeResponseChoice overrides this to return a separately
        // stored UUID.
        return getUuid();
    }

}
