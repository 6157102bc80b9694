/*
 * Holds one SMS message text for a language and presentation. The text is kept within a fixed
 * length. The class also supplies an ordering of templates by their inherited id. Text entering
 * through either the constructor or setSms is cleaned with NullUtil and cut to at most 2000
 * characters, and getSms cleans it again on the way out.
 */
package com.quabelor.reb.client.panel;

import com.quabelor.reb.helper.AbstractModelWithUuid;
import com.quabelor.reb.helper.NullUtil;

public class SmsTemplate extends AbstractModelWithUuid implements Comparable<SmsTemplate> {

    private static final long serialVersionUID = 7243082365855626198L;
    private static final int MAX_LENGTH_VARCHAR2 = 2000;
    private static final int MAX_LENGTH_SMS = 2000;

    private String languageCode = null;

    private String sms = "";

    private Long orgLanguageId = null;

    private Long presentationId = null;

    public SmsTemplate() {
    }

    /**
     * The presentation must be non-null because only its id is kept, read here once.
     */
    public SmsTemplate(Long orgLanguageId, String languageCode, String smsMessage, Presentation presentation) {
        this.languageCode = languageCode;
        this.setSms(smsMessage);
        this.presentationId = presentation.getId();
        this.orgLanguageId = orgLanguageId;
    }

    /**
     * Keeps the first length characters. A 2500-character string comes back as its first 2000,
     * while shorter strings are returned unchanged. The argument must be non-null.
     */
    private static String enforceStringLength(String str, int length) {
        if (str.length() > length) {
            return str.substring(0, length);
        }
        return str;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String lang) {
        this.languageCode = lang;
    }

    public String getSms() {
        return NullUtil.nullCleanString(sms);
    }

    public void setSms(String sms) {
        String notNullSms = NullUtil.nullCleanString(sms);
        this.sms = enforceStringLength(notNullSms, MAX_LENGTH_VARCHAR2);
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
    public int compareTo(SmsTemplate o) {
        // Ordering delegates to the ids' own compareTo, so both templates need an id before
        // sorting.
        return this.getId().compareTo(o.getId());
    }

}
