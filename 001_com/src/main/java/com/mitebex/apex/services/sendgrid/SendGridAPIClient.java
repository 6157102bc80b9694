/*
 * Manages SendGrid inbound-parse webhooks over the v1 HTTP API: add, list and delete. Each call
 * opens its own default HTTP client in try-with-resources and POSTs a URL-encoded form to base URL
 * plus endpoint path. The form starts with api_user and api_key, and endpoint fields follow.
 * Jackson parses the replies. On add and delete, an IOException, including Jackson parse errors,
 * which extend it, becomes a SendGridResponse carrying the message; listing logs the error and
 * returns an empty list.
 */
package com.mitebex.apex.services.sendgrid;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.mitebex.foundation.log.FormattedLogging;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;

public class SendGridAPIClient {

    private final static FormattedLogging LOGGER = FormattedLogging.getLogger(SendGridAPIClient.class);

    private final String sendGridUsername;

    private final String sendGridPassword;

    /**
     * Despite its name, this holds the base URL with scheme, such as SENDGRID_V1_API_URL, and
     * every endpoint path is appended to it directly.
     */
    private final String sendGridHostname;

    static final String SENDGRID_V1_API_URL = "https://api.sendgrid.com";

    static final String SENDGRID_PARSE_SET = "/api/parse.set.json";

    static final String SENDGRID_PARSE_GET = "/api/parse.get.json";

    static final String SENDGRID_PARSE_DELETE = "/api/parse.delete.json";

    static final String SENDGRID_API_USER_PARAM = "api_user";

    static final String SENDGRID_API_KEY_PARAM = "api_key";

    static final String SENDGRID_HOSTNAME_PARAM = "hostname";

    static final String SENDGRID_CALLBACK_URL_PARAM = "url";

    /**
     * Sent as "1" or "0", not as true or false.
     */
    static final String SENDGRID_SPAM_CHECK_PARAM = "spam_check";

    /**
     * Package-private constructor that takes the base URL explicitly; the public constructor
     * delegates here with SENDGRID_V1_API_URL.
     */
    SendGridAPIClient(String sendGridHostname, String sendGridUsername, String sendGridPassword) {
        this.sendGridUsername = sendGridUsername;
        this.sendGridPassword = sendGridPassword;
        this.sendGridHostname = sendGridHostname;
    }

    public SendGridAPIClient(String sendGridUsername, String sendGridPassword) {
        this(SENDGRID_V1_API_URL, sendGridUsername, sendGridPassword);
    }

    /**
     * Sends the credentials plus the hostname to the delete endpoint. Failures come back as a
     * response holding a SendGridError rather than as an exception, so callers must check
     * isSuccess.
     */
    public SendGridResponse deleteInboundWebhook(String hostname) {
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            HttpPost deleteHostnameRequest = new HttpPost(sendGridHostname + SENDGRID_PARSE_DELETE);
            deleteHostnameRequest.setEntity(createDeleteFormEntity(hostname));

            CloseableHttpResponse httpPostResponse = httpClient.execute(deleteHostnameRequest);

            return parseSendGridResponse(httpPostResponse.getEntity());
        }
        catch (IOException ex) {
            return new SendGridResponse(new SendGridError(ex.getMessage()));
        }
    }

    /**
     * Unpacks the helper's webhook into hostname rule, callback URL and spam flag; postRawMessage
     * is not sent.
     */
    public SendGridResponse addInboundWebhook(SendGridParseWebhookHelper.SendGridParseWebhook parseWebhook) {
        return addInboundWebhook(parseWebhook.getHostnameRule(), parseWebhook.getCallbackUrl(), parseWebhook.isSpamCheck());
    }

    public SendGridResponse addInboundWebhook(String hostname, String callbackUrl, boolean spamCheck) {
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            HttpPost post = new HttpPost(sendGridHostname + SENDGRID_PARSE_SET);
            post.setEntity(createPostFormEntity(hostname, callbackUrl, spamCheck));

            CloseableHttpResponse httpPostResponse = httpClient.execute(post);

            return parseSendGridResponse(httpPostResponse.getEntity());
        }
        catch (IOException ex) {
            return new SendGridResponse(new SendGridError(ex.getMessage()));
        }
    }

    /**
     * Also uses POST, with only the credentials as form fields. An empty list can mean either that
     * no webhooks exist or that the request failed; only the log tells these apart.
     */
    public List<SendGridWebhookEntry> getInboundWebhooks() {

        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            HttpPost get = new HttpPost(sendGridHostname + SENDGRID_PARSE_GET);

            get.setEntity(new UrlEncodedFormEntity(createAuthenticationFormParams()));

            CloseableHttpResponse httpPostResponse = httpClient.execute(get);

            return parseSendGridEntriesResponse(httpPostResponse.getEntity());
        }
        catch (IOException ex) {
            LOGGER.error("Failed to Fetch webhooks for user " + sendGridUsername, ex);

            return Collections.emptyList();
        }
    }

    /**
     * Returns a new mutable ArrayList so the webhook and delete builders can append to it;
     * api_user always comes before api_key.
     */
    List<NameValuePair> createAuthenticationFormParams() {
        List<NameValuePair> formparams = new ArrayList<>();
        formparams.add(new BasicNameValuePair(SENDGRID_API_USER_PARAM, sendGridUsername));
        formparams.add(new BasicNameValuePair(SENDGRID_API_KEY_PARAM, sendGridPassword));

        return formparams;
    }

    /**
     * Example: hostname "*.h", callback c and spamCheck true give the pairs api_user, api_key,
     * hostname=*.h, url=c, spam_check=1, in that order.
     */
    List<NameValuePair> createWebhookFormParams(String hostName, String callbackUrl, boolean spamCheck) {
        List<NameValuePair> formparams = createAuthenticationFormParams();

        formparams.add(new BasicNameValuePair(SENDGRID_HOSTNAME_PARAM, hostName));
        formparams.add(new BasicNameValuePair(SENDGRID_CALLBACK_URL_PARAM, callbackUrl));
        formparams.add(new BasicNameValuePair(SENDGRID_SPAM_CHECK_PARAM, spamCheck ? "1" : "0"));

        return formparams;
    }

    /**
     * UnsupportedEncodingException is an IOException, so the caller's catch turns it into an error
     * response.
     */
    private UrlEncodedFormEntity createPostFormEntity(String hostname, String callbackUrl, boolean spamCheck) throws UnsupportedEncodingException {
        List<NameValuePair> formparams = createWebhookFormParams(hostname, callbackUrl, spamCheck);

        return new UrlEncodedFormEntity(formparams);
    }

    private UrlEncodedFormEntity createDeleteFormEntity(String hostname) throws UnsupportedEncodingException {
        List<NameValuePair> formparams = createAuthenticationFormParams();

        formparams.add(new BasicNameValuePair(SENDGRID_HOSTNAME_PARAM, hostname));

        return new UrlEncodedFormEntity(formparams);
    }

    /**
     * Maps the JSON reply onto SendGridResponse through its no-argument constructor and setters; a
     * new ObjectMapper is built for each call.
     */
    private SendGridResponse parseSendGridResponse(HttpEntity getEntityResponse) throws IOException {
        ObjectMapper objectMapper = new ObjectMapper();
        return objectMapper.readValue(getEntityResponse.getContent(), SendGridResponse.class);
    }

    private List<SendGridWebhookEntry> parseSendGridEntriesResponse(HttpEntity getEntityResponse) throws IOException {
        ObjectMapper objectMapper = new ObjectMapper();

        // The anonymous TypeReference keeps the generic element type, so entries bind as
        // SendGridWebhookEntry and not as maps; the reader's root name is set to "parse".
        ObjectReader reader = objectMapper.reader(new TypeReference<List<SendGridWebhookEntry>>() {
        }).withRootName("parse");

        List<SendGridWebhookEntry> sendGridWebhookEntries = reader.<List<SendGridWebhookEntry>>readValue(getEntityResponse.getContent());

        // A null read result becomes an empty list, so callers never get null; the cast is needed
        // because defaultIfNull infers a wider type from its two arguments.
        return (List<SendGridWebhookEntry>) ObjectUtils.defaultIfNull(sendGridWebhookEntries, Collections.emptyList());
    }
}
