/*
 * Carries a recorded phrase for voice notifications with the organization, domain and language it
 * belongs to, plus the type and id of what it is recorded for. The four-argument constructor fills
 * phrase, organization, domain and language. The id and the dependency fields stay at their
 * defaults, 0 and null, until they are set through the accessors.
 */
package com.mitebex.apex.model.messaging;

/**
 * A phrase that is recorded for voice notifications of an organization, in one domain and language, and what it is recorded for.
 */
public class VoiceMessageImpl implements VoiceMessage {

    private static final long serialVersionUID = 753605134723677616L;

    private long id;
    private String phrase;
    private long orgId;
    private String domain;
    private String language;
    /**
     * Together with dependencyId, identifies what the phrase is recorded for; both stay unset
     * (null and 0) after either constructor.
     */
    private String dependencyType;
    private long dependencyId;

    /**
     * Leaves every field at its default, for callers that fill the bean through its setters.
     */
    public VoiceMessageImpl() {
    }

    public VoiceMessageImpl(String phrase, long orgId, String domain, String language) {
        this.phrase = phrase;
        this.orgId = orgId;
        this.domain = domain;
        this.language = language;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPhrase() {
        return phrase;
    }

    public void setPhrase(String phrase) {
        this.phrase = phrase;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getDependencyType() {
        return dependencyType;
    }

    public void setDependencyType(String dependencyType) {
        this.dependencyType = dependencyType;
    }

    public long getDependencyId() {
        return dependencyId;
    }

    public void setDependencyId(long dependencyId) {
        this.dependencyId = dependencyId;
    }
}
