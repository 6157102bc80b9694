package com.mitebex.apex.services.sendgrid;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One inbound parse webhook as listed by SendGrid: the hostname whose mail is parsed, the URL the
 * parsed mail is posted to, and whether spam checking is on.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SendGridWebhookEntry {

    private String hostname;

    private String url;

    @JsonProperty("spam_check")
    private boolean spamCheck;

    public String getHostname() {
        return this.hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isSpamCheck() {
        return this.spamCheck;
    }

    public void setSpamCheck(boolean spamCheck) {
        this.spamCheck = spamCheck;
    }
}
