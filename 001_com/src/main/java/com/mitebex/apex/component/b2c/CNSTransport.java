/*
 * Posts a notification form as JSON to a CNS endpoint on top of HttpClientTransportBase.
 * sendMessage stores its arguments in fields and then calls the base postHttpRequest. The base
 * class calls back into getHttpRequestMethod or getHttpRedirectRequestMethod to build the request.
 * It then calls constructRequestResult, which turns the HTTP code and body into a
 * CommunicationStatus carrying a CnsRestApiResult, and logs the outcome per notification id.
 * Because each send overwrites the fields, one instance handles one send at a time.
 */
package com.mitebex.apex.component.b2c;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.mitebex.apex.component.httpclient.HttpClientTransportBase;
import com.quabelor.reb.services.deploy.ApplicationMessageUtil;
import com.quabelor.rest.CNSCreateNotificationForm;
import com.quabelor.rest.CnsNotificationContent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.auth.Credentials;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

/**
 * This class is not thread safe. Each thread needs to have a new instance.
 */
public class CNSTransport extends HttpClientTransportBase {

  /**
   * A single Gson instance, used both to serialize outgoing forms and to parse response bodies.
   */
  private static final Gson GSON = new GsonBuilder().create();

  /**
   * Each pattern must match the whole trimmed body, and group 3 captures the non-empty quoted
   * value. For example, {"code":400,"details":"bad id"} yields "bad id". "details" is tried before
   * "message". Because . does not cross line breaks, a multi-line body does not match.
   */
  private static final Pattern[] MESSAGE_PATTERNS = {
    Pattern.compile("\\{.*\"details\"(\\s)*:(\\s)*\"(([^\"])+)\".*\\}"),
    Pattern.compile("\\{.*\"message\"(\\s)*:(\\s)*\"(([^\"])+)\".*\\}")
  };

  private String cnsUrl;

  private String apiKey;

  private String clientId;

  private String remoteCnsUrl;

  private CNSCreateNotificationForm notificationForm;

  public CommunicationStatus sendMessage(String cnsUrl, String apiKey, String clientId,
      CNSCreateNotificationForm notificationForm, String remoteCnsUrl) throws UnsupportedEncodingException, IOException {

    // These fields must be set before postHttpRequest, because createRequest reads them when the
    // base class builds the request.
    this.cnsUrl = cnsUrl;
    this.apiKey = apiKey;
    this.clientId = clientId;
    this.notificationForm = notificationForm;
    this.remoteCnsUrl = remoteCnsUrl;

    return postHttpRequest();
  }

  /**
   * Extracts readable text from a response. An HTML page becomes its visible body text through
   * Jsoup. Otherwise the first non-blank details or message value is used. If neither applies, the
   * original untrimmed response is returned, which is null for a null response.
   */
  String getResponseText(String response) {
    if (response != null) {
      String tresponse = response.trim();
      // Only a body that starts with "<html>", in any case, counts as HTML.
      if (tresponse.toLowerCase().startsWith("<html>")) {
        return ApplicationMessageUtil.JsoupXHTMLParse(response).body().text();
      } else {
        for (Pattern pattern : MESSAGE_PATTERNS) {
          Matcher m = pattern.matcher(tresponse);
          String message = m.matches() ? m.group(3) : null;
          if (StringUtils.isNotBlank(message))
            return message;
        }
      }
    }
    return response;
  }

  @Override
  protected Credentials getCredentials() {
    // No HTTP credentials are supplied. Authentication travels in the api_key and app_id headers
    // that createRequest adds.
    return null;
  }

  @Override
  protected HttpPost getHttpRequestMethod() throws UnsupportedEncodingException {
    return createRequest(cnsUrl);
  }

  @Override
  protected HttpPost getHttpRedirectRequestMethod(String location) throws UnsupportedEncodingException {
    // A redirect builds a complete new request for the new location, with the same JSON body and
    // headers.
    return createRequest(location);
  }

  @Override
  protected CommunicationStatus constructRequestResult(final int returnCode, final String response, String contentType) {
    String r = getResponseText(response).trim();
    CommunicationStatus status = CommunicationStatus.convertHttpStatus(returnCode, r);
    // The JSON parse runs only when the extracted text still looks like an object, that is, when
    // no details or message value was pulled out. The parse reads the raw response, not r.
    if (r.startsWith("{") && r.endsWith("}")) {
      try {
        CnsRestApiResult result = GSON.fromJson(response, CnsRestApiResult.class);
        status.setUserData(result);
      } catch (JsonSyntaxException e) {
        // If the body is not valid JSON, the code falls back to a synthesized result, just as it
        // does for non-JSON text.
        status.setUserData(createCnsRestApiResult(status, r));
      }
    } else {
      status.setUserData(createCnsRestApiResult(status, r));
    }

    List<Long> ntfnIds = getNtfnIds();

    // Success follows CommunicationStatus.isSuccess, so both 200 and 202 are logged as delivered.
    if (status.isSuccess()) {
      logInfo(LogMessages.NOTIFICATION_DELIVER, getNotificationForm().getEventId(), StringUtils.join(ntfnIds, ", "));
    } else {
      logError(LogMessages.NOTIFICATION_FAILED_DELIVER, getNotificationForm().getEventId(),
          StringUtils.join(ntfnIds, ", "), returnCode, response);
    }
    return status;
  }

  /**
   * Creates one entry per notification content, all sharing the same message and code. For
   * example, contents with ids 7 and 8 after an HTTP 500 produce two entries, each with systemCode
   * 500.
   */
  private CnsRestApiResult createCnsRestApiResult(final CommunicationStatus status, String responseText) {
    CnsRestApiResult result = new CnsRestApiResult();
    result.setB2bEventId(getNotificationForm().getEventId());
    for (CnsNotificationContent c : getNotificationForm().getContents()) {
      CnsRestApiResultEntry entry = new CnsRestApiResultEntry();
      entry.setSystemMessage(responseText);
      entry.setNtfnId(c.getNotificationId());
      entry.setSystemCode(status.getStatusCode());
      result.getEntries().add(entry);
    }

    return result;
  }

  protected CNSCreateNotificationForm getNotificationForm() {
    return notificationForm;
  }

  private List<Long> getNtfnIds() {
    List<Long> ntfnIds = new ArrayList<>(getNotificationForm().getContents().size());
    for (CnsNotificationContent c : getNotificationForm().getContents()) {
      ntfnIds.add(c.getNotificationId());
    }
    return ntfnIds;
  }

  /**
   * The form is serialized again on every call, so the first post and any redirect send the same
   * body.
   */
  private HttpPost createRequest(final String location) throws UnsupportedEncodingException {
    final String message = GSON.toJson(getNotificationForm());
    logDebug(LogMessages.CNS_POST_BODY, message);
    final HttpPost request = new HttpPost(location);
    final StringEntity requestEntity = new StringEntity(message, ContentType.APPLICATION_JSON);
    request.setEntity(requestEntity);

    request.addHeader("api_key", apiKey);
    request.addHeader("app_id", clientId);
    // The forward header is sent only when a remote CNS URL was given.
    if (remoteCnsUrl != null) {
      request.addHeader("X-CNS-Forward-To", remoteCnsUrl);
    }

    return request;
  }

}
