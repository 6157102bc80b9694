/*
 * Builds the two values SendGrid's inbound parse needs. The first is a wildcard hostname rule. The
 * second is an https callback URL with the username and password embedded as user info, followed
 * by a fixed REST path. buildSendGridParseWebhook combines both into an immutable holder that has
 * spam checking on, for SendGridAPIClient to send.
 */
package com.mitebex.apex.services.sendgrid;

import org.apache.commons.lang3.StringUtils;

public final class SendGridParseWebhookHelper {

    // Path appended to the host in the callback URL given to SendGrid
    private static final String PATH = "/rest-integration/sendgrid/initiate";

    /**
     * Both builders validate their arguments before the holder is created, so an empty hostname
     * throws even though it is checked twice.
     */
    public static SendGridParseWebhook buildSendGridParseWebhook(String username, String password, String irisHostname) {
        return new SendGridParseWebhook(buildHostnameRule(irisHostname), buildCallbackUrl(username, password, irisHostname));
    }

    /**
     * Example: "h" gives "*.h"; null or "" throws IllegalArgumentException.
     */
    public static String buildHostnameRule(String irisHostname) {

        if (StringUtils.isEmpty(irisHostname)) {
            throw new IllegalArgumentException("hostname is empty or null");
        }

        return "*." + irisHostname;
    }

    public static String buildCallbackUrl(String username, String password, String irisHostname) {

        if (StringUtils.isEmpty(username)) {
            throw new IllegalArgumentException("username is empty or null");
        }

        if (StringUtils.isEmpty(password)) {
            throw new IllegalArgumentException("password is empty or null");
        }

        if (StringUtils.isEmpty(irisHostname)) {
            throw new IllegalArgumentException("hostname is empty or null");
        }

        return String.format("https://%s:%s@%s%s", username, password, irisHostname, PATH);
    }

    /**
     * Only buildSendGridParseWebhook can create this holder, because its constructor is private.
     */
    public static class SendGridParseWebhook {

        final String hostnameRule;

        final String callbackUrl;

        /**
         * Fixed to true; there is no constructor argument to change it.
         */
        final boolean spamCheck = true;

        final boolean postRawMessage = false;

        private SendGridParseWebhook(String hostnameRule, String callbackUrl) {
            this.hostnameRule = hostnameRule;
            this.callbackUrl = callbackUrl;
        }

        public String getHostnameRule() {
            return hostnameRule;
        }

        public String getCallbackUrl() {
            return callbackUrl;
        }

        public boolean isSpamCheck() {
            return spamCheck;
        }
    }
}
