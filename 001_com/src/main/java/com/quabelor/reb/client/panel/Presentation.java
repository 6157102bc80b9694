package com.quabelor.reb.client.panel;

import com.quabelor.reb.helper.AbstractModelWithId;
import com.quabelor.reb.helper.NullUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Represents a REB presentation which languages (multi-language
 * translation) to be used when sending a REB.
 *
 */
public class Presentation extends AbstractModelWithId {

    /**
     * Voice steps and response choices are copied on read; the ForUpdate getters hand out the live
     * collections.
     */
    private static final long serialVersionUID = -2796940276226058949L;
    /** Set of all InternationalizedVoiceScriptSteps.  */
    private Set<InternationalizedVoiceScriptStep> voiceScriptSteps;
    /** List of ResponseChoices. */
    private List<ResponseChoice> responseChoices;
    /** Set of EmailTemplates. */
    private Set<EmailTemplate> emailTemplates;
    /** Set of SmsTemplates. */
    private Set<SmsTemplate> smsTemplates = new HashSet<SmsTemplate>();

    public Presentation() {
        emailTemplates = new HashSet<EmailTemplate>();
        voiceScriptSteps = new HashSet<InternationalizedVoiceScriptStep>();
        responseChoices = new ArrayList<ResponseChoice>();
    }

    /**
     * Does this presentation have any response choices?
     * @return true if has response choices; otherwise false.
     */
    public boolean hasResponseChoices() {

        // Guards null because setResponseChoices stores whatever it is given.
        return responseChoices != null && !responseChoices.isEmpty();
    }

    /**
     * Get all SmsTemplates.
     * @return set of SmsTemplates.
     */
    public Set<SmsTemplate> getSmsTemplates() {
        return smsTemplates;
    }

    /**
     * set SmsTemplates.
     * @param smsTemplates set of templates.
     */
    public void setSmsTemplates(Set<SmsTemplate> smsTemplates) {
        this.smsTemplates = smsTemplates;
    }

    /**
     * Get all EmailTemplates.
     * @return set of EmailTemplates.
     */
    public Set<EmailTemplate> getEmailTemplates() {
        return emailTemplates;
    }

    /**
     * set EmailTemplates.
     * @param emailTemplates Set of EmailTemplate.
     */
    public void setEmailTemplates(Set<EmailTemplate> emailTemplates) {
        this.emailTemplates = emailTemplates;
    }

    /**
     * Get count of undefined voice languages.
     * @param supportedLanguages list of languages supported.
     * @return count of undefined languages.
     */
    public int countUndefinedVoiceLanguage(Collection<String> supportedLanguages) {

        // flanguages only copies olanguages, so the count equals olanguages.size().
        Set<String> flanguages = new HashSet<String>();
        Set<String> clanguages = new HashSet<String>();

        for (InternationalizedVoiceScriptStep step : getVoiceScriptSteps()) {

            // A language whose step list is empty counts as undefined.
            if (!step.getVoiceScriptSteps().isEmpty()) {
                clanguages.add(step.getLanguageCode());
            }
        }

        // languages that are missing voice script steps...
        Set<String> olanguages = new HashSet<String>(supportedLanguages);
        // Example: supported {en, fr, de}, defined {en} gives 2; defined codes outside the
        // supported list do not lower the count.
        olanguages.removeAll(clanguages);

        flanguages.addAll(olanguages);

        return flanguages.size();
    }

    /**
     * Does this have any voice script steps?
     * @return true if any; otherwise, false.
     */
    public boolean hasVoiceScriptSteps() {

        // True only if some language has a non-empty step list; empty entries do not count.
        for (InternationalizedVoiceScriptStep istep : getVoiceScriptSteps()) {

            if (!istep.getVoiceScriptSteps().isEmpty()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Get the steps for given locale.
     * @param langCode language code
     * @return InternationalizedVoiceScriptStep
     */
    public InternationalizedVoiceScriptStep getVoiceScriptSteps(String langCode) {

        for (InternationalizedVoiceScriptStep curr : getVoiceScriptSteps()) {

            // Case-insensitive, unlike the email and SMS lookups; an entry with no steps is
            // skipped as if absent.
            if (curr.getLanguageCode().equalsIgnoreCase(langCode) && !curr.getVoiceScriptSteps().isEmpty()) {
                return curr;
            }
        }

        return null;

    }

    /**
     * Set of all voice script stpes.
     * @return Set of all voice script steps.
     */
    public Set<InternationalizedVoiceScriptStep> getVoiceScriptSteps() {

        // Copy, so adding to the result leaves this presentation unchanged; use
        // getVoiceScriptStepsForUpdate to edit.
        return new HashSet<InternationalizedVoiceScriptStep>(voiceScriptSteps);
    }

    /**
     * set voice script steps.
     * @param voiceScriptSteps all voice script steps.
     */
    public void setVoiceScriptSteps(Set<InternationalizedVoiceScriptStep> voiceScriptSteps) {

        NullUtil.assertNotNull(voiceScriptSteps, "voiceScriptSteps");

        // Copied, so later changes to the caller's set do not reach this object.
        this.voiceScriptSteps = new HashSet<InternationalizedVoiceScriptStep>(voiceScriptSteps);
    }

    /**
     * Set of all voice script stpes.
     * @return Set of all voice script steps.
     */
    public Set<InternationalizedVoiceScriptStep> getVoiceScriptStepsForUpdate() {

        return voiceScriptSteps;
    }

    /**
     * List of all reponse choices.
     * @return List of all response choices.
     */
    public List<ResponseChoice> getResponseChoices() {

        // Copy; throws if setResponseChoices stored null.
        return new ArrayList<ResponseChoice>(responseChoices);
    }

    /**
     * set REsponse Choices.
     * @param responseChoices all response choices.
     */
    public void setResponseChoices(List<ResponseChoice> responseChoices) {

        // Stored as given, null included, unlike setVoiceScriptSteps.
        this.responseChoices = responseChoices;
    }

    /**
     * List of all reponse choices.
     * @return List of all response choices.
     */
    public List<ResponseChoice> getResponseChoicesForUpdate() {

        return responseChoices;
    }

    /**
     * Adds a ResponseChoice to this Presentation.
     *
     * @param position the position of the ResponseChoice
     *
     * @param responseChoice the ResponseChoice
     */
    public void addResponseChoice(int position, ResponseChoice responseChoice) {

        // Out-of-range positions append instead of throwing; for 3 choices, position 7 or -1
        // becomes 3.
        final boolean positionIllegal = (position < 0 || position > responseChoices.size());

        position = positionIllegal ? responseChoices.size() : position;

        // Back-link is set before insertion so the choice points at this presentation once in the
        // list.
        responseChoice.setPresentation(this);

        responseChoices.add(position, responseChoice);
    }

    /**
     * removes ResponseChoice from this Presentation.
     *
     * @param responseChoice the ResponseChoice
     */
    public void removeResponseChoice(ResponseChoice responseChoice) {

        // The back-link is cleared even when the choice is not in the list.
        responseChoice.setPresentation(null);

        responseChoices.remove(responseChoice);
    }

    /**
     * Fetch the email subject for given locale.
     *
     * @param code the language code
     * @return email subject for given language code.
     */
    public String getEmailSubject(String code) {

        EmailTemplate found = findEmailTemplateForLanguage(code);

        // Missing language yields an empty string, not null.
        return found != null ? found.getEmailSubject() : "";
    }

    /**
     * Fetch the email body for given locale.
     *
     * @param code the language code
     *
     * @return the email body.
     */
    public String getEmail(String code) {

        EmailTemplate found = findEmailTemplateForLanguage(code);
        return found != null ? found.getEmail() : "";
    }

    /**
     * Fetch the sms template for given locale.
     *
     * @param code the language code
     *
     * @return sms template for given langauge code.
     */
    public String getSms(String code) {

        SmsTemplate found = findSmsTemplateForLanguage(code);

        return found != null ? found.getSms() : "";
    }

    /**
     * save or update email text for given language code.
     *
     * @param orgLanguageId the code representing a language for the org
     * @param languageCode the language code
     * @param emailSubject email subject
     * @param emailMessage email message body
     */
    public void saveOrUpdateEmail(Long orgLanguageId, String languageCode, String emailSubject, String emailMessage) {

        EmailTemplate emailTemplate = findEmailTemplateForLanguage(languageCode);

        // One template per exact language code; a second save overwrites text but keeps the first
        // orgLanguageId.
        if (emailTemplate == null) {
            emailTemplates.add(new EmailTemplate(orgLanguageId, languageCode, emailSubject, emailMessage, this));
        } else {
            emailTemplate.setEmail(emailMessage);
            emailTemplate.setEmailSubject(emailSubject);
        }
    }

    /**
     * save or update sms template for given language code.
     *
     * @param orgLanguageId the code representing a language for the org
     * @param languageCode the code representing a language
     * @param sms sms template text
     */
    public void saveOrUpdateSms(Long orgLanguageId, String languageCode, String sms) {

        SmsTemplate template = findSmsTemplateForLanguage(languageCode);

        // Update keeps the existing orgLanguageId; only the text changes.
        if (template == null) {
            smsTemplates.add(new SmsTemplate(orgLanguageId, languageCode, sms, this));
        } else {
            template.setSms(sms);
        }
    }

    /**
     * Replaces the collections with plain copies.
     */
    public void cleanCollections() {

        // Each choice's own collections are cleaned before the list itself is copied.
        if (responseChoices != null) {
            for (ResponseChoice rc : responseChoices) {
                rc.cleanCollections();
            }

            responseChoices = new ArrayList<ResponseChoice>(responseChoices);
        }

        if (voiceScriptSteps != null) {
            voiceScriptSteps = new HashSet<InternationalizedVoiceScriptStep>(voiceScriptSteps);
        }

        if (emailTemplates != null) {
            emailTemplates = new HashSet<EmailTemplate>(emailTemplates);
        }

        if (smsTemplates != null) {
            smsTemplates = new HashSet<SmsTemplate>(smsTemplates);
        }
    }

    /**
     * Finds the EmailTemplate for a given language code.
     *
     * @param languageCode the language code
     *
     * @return the EmailTemplate or null if not found.
     */
    private EmailTemplate findEmailTemplateForLanguage(String languageCode) {
        for (EmailTemplate curr : emailTemplates) {

            // Exact, case-sensitive match; a template with a null code throws here.
            if (curr.getLanguageCode().equals(languageCode)) {
                return curr;
            }
        }

        return null;
    }
    /**
     * Finds the SMSTemplate for a given language code.
     * @param languageCode the language code
     * @return the SmsTemplate or null if not found.
     */
    private SmsTemplate findSmsTemplateForLanguage(String languageCode) {

        for (SmsTemplate curr : smsTemplates) {

            if (curr.getLanguageCode().equals(languageCode)) {
                return curr;
            }
        }

        return null;
    }

    /**
     * Add a SMS template.
     *
     * @param smsTemplate the sms template to add.
     */
    public void addSMSTemplate(SmsTemplate smsTemplate) {
        // Adds directly, with no check for an existing template of the same language.
        smsTemplates.add(smsTemplate);
    }

    /**
     * add an email template.
     *
     * @param emailTemplate the email template to add
     */
    public void addEmailTemplate(EmailTemplate emailTemplate) {

        emailTemplates.add(emailTemplate);
    }
}
