/*
 * Holds one word and its substitution text for a given organisation and organisation language,
 * with a language code and an order position. Entries sort by their inherited id, and toString
 * prints every field for debugging.
 */
package com.quabelor.reb.client.common;

import com.quabelor.reb.helper.AbstractModelWithUuid;
import com.quabelor.reb.helper.NullUtil;

public class DictionaryEntry extends AbstractModelWithUuid implements Comparable<DictionaryEntry> {

    private static final long serialVersionUID = -3354620494395531443L;

    /**
     * languageCode starts null, while word and substitution start as empty strings; because the
     * setters accept null, toString routes all three through NullUtil.nullCleanString.
     */
    private String languageCode = null;

    private String substitution = "";

    private String word = "";

    private long orgLanguageId;

    private long orgId;

    /**
     * Stays -1 until setOrder is called; compareTo ignores it, so sorting a collection of entries
     * does not follow this value.
     */
    private int order = -1;

    public DictionaryEntry() {
    }

    /**
     * The subject argument becomes the substitution, and both text values go through their
     * setters.
     */
    public DictionaryEntry(final long orgId, final long orgLanguageId, final String languageCode, final String subject, final String word) {
        this.languageCode = languageCode;
        this.orgLanguageId = orgLanguageId;
        this.orgId = orgId;
        setSubstitution(subject);
        setWord(word);
    }

    public String getLanguageCode() {
        return this.languageCode;
    }

    public void setLanguageCode(final String lang) {
        this.languageCode = lang;
    }

    public String getWord() {
        return this.word;
    }

    public void setWord(final String word) {
        this.word = word;
    }

    public String getSubstitution() {
        return this.substitution;
    }

    public void setSubstitution(final String substitution) {
        this.substitution = substitution;
    }

    public long getOrgLanguageId() {
        return this.orgLanguageId;
    }

    public void setOrgLanguageId(final long orgLanguageId) {
        this.orgLanguageId = orgLanguageId;
    }

    public long getOrgId() {
        return this.orgId;
    }

    public void setOrgId(final long orgId) {
        this.orgId = orgId;
    }

    public int getOrder() {
        return this.order;
    }

    public void setOrder(final int order) {
        this.order = order;
    }

    /**
     * Compares only getId() of both entries, so sorted order follows the id and two entries with
     * equal ids compare as 0 even if their words differ.
     */
    @Override
    public int compareTo(final DictionaryEntry o) {
        return getId().compareTo(o.getId());
    }

    @Override
    public String toString() {
        // Unlike the device models, the header here is fixed and does not include the id.
        final StringBuilder result = new StringBuilder("\nDictionaryEntry: \n");
        result.append("orgId: ").append(this.orgId).append("\n");
        result.append("orgLanguageId: ").append(this.orgLanguageId).append("\n");
        result.append("languageCode: ").append(NullUtil.nullCleanString(this.languageCode)).append("\n");
        result.append("word: ").append(NullUtil.nullCleanString(this.word)).append("\n");
        result.append("substitution: ").append(NullUtil.nullCleanString(this.substitution)).append("\n");
        result.append("order: ").append(this.order).append("\n");
        return result.toString();
    }
}
