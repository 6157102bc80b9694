/*
 * Holds one configured response as a serializable bean, with an all-fields constructor, a
 * no-argument one and plain accessors. Fields can be null, since the id and digit are wrapper
 * types, and compareTo handles a null digit and a null full text without throwing.
 */
package com.mitebex.apex.model;

import java.io.Serializable;

/**
 * A response that recipients of an event domain's notifications can give: its full and short text, the phone
 * digit that selects it, and how it counts towards the event's result. Responses are ordered by digit, then by
 * full text.
 */
public class ResponseConfiguration implements Serializable, Comparable<ResponseConfiguration> {

    private static final long serialVersionUID = -1851129420667283125L;

    private Long id;
    private EventDomain domain;
    private String fullText;
    private String shortText;
    private Integer digit;
    private Contribution contribution;

    public ResponseConfiguration() {
    }

    public ResponseConfiguration(Long id, EventDomain domain, String fullText, String shortText, Integer digit,
            Contribution contribution) {
        this.id = id;
        this.domain = domain;
        this.fullText = fullText;
        this.shortText = shortText;
        this.digit = digit;
        this.contribution = contribution;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public EventDomain getDomain() {
        return domain;
    }

    public void setDomain(EventDomain domain) {
        this.domain = domain;
    }

    public String getFullText() {
        return fullText;
    }

    public void setFullText(String fullText) {
        this.fullText = fullText;
    }

    public String getShortText() {
        return shortText;
    }

    public void setShortText(String shortText) {
        this.shortText = shortText;
    }

    public Integer getDigit() {
        return digit;
    }

    public void setDigit(Integer digit) {
        this.digit = digit;
    }

    public Contribution getContribution() {
        return contribution;
    }

    public void setContribution(Contribution contribution) {
        this.contribution = contribution;
    }

    /**
     * Three cases: both digits set and different, ordered by digit; exactly one set, the one with
     * a digit comes first; otherwise, with equal digits or both missing, ordered by full text.
     */
    @Override
    public int compareTo(ResponseConfiguration other) {
        if (digit != null && other.digit != null && !digit.equals(other.digit)) {
            return digit.compareTo(other.digit);
        }
        // The XOR is true when exactly one digit is null. If this has 2 and the other has none,
        // the result is -1 and this comes first.
        if (digit == null ^ other.digit == null) {
            return digit == null ? 1 : -1;
        }
        // String.valueOf turns a null text into "null", so a missing full text sorts as that word
        // instead of throwing.
        return String.valueOf(fullText).compareTo(String.valueOf(other.fullText));
    }
}
