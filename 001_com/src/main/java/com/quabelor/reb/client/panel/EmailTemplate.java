/*
 * An email template for one language and presentation, identified through AbstractModelWithUuid.
 * Subject and body pass through NullUtil.nullCleanString both when set and when read, and the
 * subject is also cut down by enforceStringLength. Templates order themselves by getId().
 */
package com.quabelor.reb.client.panel;

import com.quabelor.reb.helper.AbstractModelWithUuid;
import com.quabelor.reb.helper.NullUtil;

public class EmailTemplate extends AbstractModelWithUuid implements Comparable<EmailTemplate> {

    private static final long serialVersionUID = -7836861553783291801L;

    private static final int MAX_LENGTH_VARCHAR2 = 2000;
    private static final int MAX_LENGTH_EMAIL_SUBJECT = 2000;

    /**
     * The language code is stored as given, without the cleaning applied to subject and body.
     */
    private String languageCode = null;

    private String emailSubject = "";
    private String email = "";
    private Long orgLanguageId = null;
    private Long presentationId = null;

    /**
     * Default Constructor
     */
    public EmailTemplate() {
        super();
    }

    /**
     * Exists for convenience to create a new EmailTemplate entity. Guards
     * the email subject length.
     */
    public EmailTemplate(Long orgLanguageId, String languageCode, String subject, String email, Presentation presentation) {
        super();
        // Runs through the setters, so the constructor cleans and caps the subject the same way
        // later updates do.
        setEmailSubject(subject);
        setEmail(email);
        this.presentationId = presentation.getId();
        this.languageCode = languageCode;
        this.orgLanguageId = orgLanguageId;
    }

    /**
     * Returns the value unchanged when its length is within the limit; value must be non-null,
     * which setEmailSubject ensures by cleaning first.
     */
    private static String enforceStringLength(String value, int length) {
        value = value.length() > length ? value.substring(0, length - 1) : value;
        return value;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String lang) {
        languageCode = lang;
    }

    /**
     * The cleaning is applied again on read, so any stored value passes through nullCleanString
     * before it is returned.
     */
    public String getEmail() {
        return NullUtil.nullCleanString(email);
    }

    public void setEmail(String email) {
        this.email = NullUtil.nullCleanString(email);
    }

    public String getEmailSubject() {
        return NullUtil.nullCleanString(emailSubject);
    }

    public void setEmailSubject(String emailSubject) {
        String notNullEmailSubject = NullUtil.nullCleanString(emailSubject);
        this.emailSubject = enforceStringLength(notNullEmailSubject, MAX_LENGTH_EMAIL_SUBJECT);
    }

    public Long getOrgLanguageId() {
        return orgLanguageId;
    }

    public void setOrgLanguageId(Long orgLanguageId) {
        this.orgLanguageId = orgLanguageId;
    }

    public long getPresentationId() {
        return presentationId;
    }

    public void setPresentationId(long presentationId) {
        this.presentationId = presentationId;
    }

    @Override
    public int compareTo(EmailTemplate o) {
        // The ordering depends entirely on getId() from the superclass, so both templates need ids
        // before they can be compared.
        return getId().compareTo(o.getId());
    }
}
