/*
 * Sends one notification callback as a JSON POST through the HTTP client base class, which calls
 * the overrides here for the request, any redirect request, the credentials and the result.
 * Message, URL and body are fixed at construction, so a redirect re-posts the same body to the new
 * location.
 */
package com.mitebex.apex.component.b2c;

import com.mitebex.apex.component.httpclient.HttpClientTransportBase;
import com.mitebex.apex.model.messaging.b2c.NotificationCallbackMessage;
import com.quabelor.metrics.Metrics;

import java.io.UnsupportedEncodingException;

import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

/**
 * Posts the JSON body of one notification callback to its URL, with the callback's Basic
 * credentials when it asks for them. This class is not thread safe. Each job needs a new instance.
 */
public class CallbackTransport extends HttpClientTransportBase {

  private final NotificationCallbackMessage message;
  private final String url;
  private final String body;

  public CallbackTransport(Metrics metrics, NotificationCallbackMessage message, String url, String body) {
    super(metrics);
    this.message = message;
    this.url = url;
    this.body = body;
  }

  @Override
  protected Credentials getCredentials() {
    // Basic credentials come from the message only when it asks for auth; null means no
    // credentials are offered.
    return message.isAuthRequired() ? new UsernamePasswordCredentials(message.getAuthUser(), message.getAuthPass()) : null;
  }

  @Override
  protected HttpPost getHttpRequestMethod() throws UnsupportedEncodingException {
    return createRequest(url);
  }

  @Override
  protected HttpPost getHttpRedirectRequestMethod(String location) throws UnsupportedEncodingException {
    // A redirect builds a fresh POST with the same JSON body, so the body is sent again rather
    // than dropped.
    return createRequest(location);
  }

  @Override
  protected CommunicationStatus constructRequestResult(int returnCode, String response, String contentType) {
    // The content type plays no part; the outcome is built from the status code and response text
    // alone.
    return CommunicationStatus.convertHttpStatus(returnCode, response);
  }

  private HttpPost createRequest(String location) {
    logDebug(LogMessages.CALLBACK_POST_BODY, location, body);
    HttpPost request = new HttpPost(location);
    request.setEntity(new StringEntity(body, ContentType.APPLICATION_JSON));
    return request;
  }
}
