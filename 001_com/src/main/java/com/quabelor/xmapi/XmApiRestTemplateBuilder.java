package com.quabelor.xmapi;

import javax.annotation.Nonnull;

import lombok.NonNull;

import org.apache.http.HeaderElement;
import org.apache.http.HeaderElementIterator;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicHeaderElementIterator;
import org.apache.http.protocol.HTTP;
import org.springframework.http.client.BufferingClientHttpRequestFactory;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.security.oauth2.client.OAuth2RestTemplate;
import org.springframework.security.oauth2.client.token.grant.client.ClientCredentialsResourceDetails;
import org.springframework.security.oauth2.common.AuthenticationScheme;

/**
 * Used to generate a {@link OAuth2RestTemplate} pre-configured for connecting to a single reverse proxy.
 */
class XmApiRestTemplateBuilder {

  /**
   * Created on the first build() and reused by later build() calls on the same builder, so
   * timeouts changed after that first build have no effect on it.
   */
  private ClientHttpRequestFactory httpRequestFactory;
  private int connectionTimeoutMillis;
  private int socketTimeoutMillis;
  private int keepAliveTimeMillis;

  // host name of the organization
  private String orgHostName;

  // base URL of the reverse proxy, including the API path
  private String xmApiBaseUrl;


  private String clientIdForXmApi;

  private String secretForXmApi;

  /**
   * Pool handed in by the caller and shared by every client built with it, so its total and
   * per-route limits apply across all templates that share it.
   */
  private PoolingHttpClientConnectionManager httpClientConnectionManager;

  /**
   * Set the time limit, in milliseconds, for creating a connection with an HTTP reverse proxy server.
   *
   * @param connectionTimeoutMillis max time to attempt to connect
   * @return this
   */
  XmApiRestTemplateBuilder setConnectionTimeoutMillis(int connectionTimeoutMillis) {
    this.connectionTimeoutMillis = connectionTimeoutMillis;
    return this;
  }

  /**
   * Set the socket timeout, in milliseconds, for the HTTP connections.
   *
   * @param socketTimeoutMillis socket timeout in millis
   * @return this
   */
  XmApiRestTemplateBuilder setSocketTimeoutMillis(int socketTimeoutMillis) {
    this.socketTimeoutMillis = socketTimeoutMillis;
    return this;
  }

  /**
   * See {@link org.apache.http.impl.client.HttpClientBuilder#setKeepAliveStrategy}
   *
   * @param keepAliveTimeMillis keep-alive time in millis used when the response gives no timeout
   * @return this
   */
  XmApiRestTemplateBuilder setKeepAliveTimeMillis(int keepAliveTimeMillis) {
    this.keepAliveTimeMillis = keepAliveTimeMillis;
    return this;
  }

  /**
   * Sets the organization host name.
   *
   * @param orgHostName the org host name to connect to
   * @return this
   */
  XmApiRestTemplateBuilder setOrgHostName(@NonNull String orgHostName) {
    this.orgHostName = orgHostName;
    return this;
  }

  /**
   * Set the client id that is used for authenticating requests to the quabeLor API.
   *
   * @param clientId Client id used to authenticate with quabeLor
   * @return this
   */
  XmApiRestTemplateBuilder setClientIdForXmApi(String clientId) {
    this.clientIdForXmApi = clientId;
    return this;
  }

  /**
   * Sets the client secret that is used for authenticating requests to the quabeLor API.
   *
   * @param secretForXmApi Client secret used to authenticate with quabeLor
   * @return this
   */
  XmApiRestTemplateBuilder setSecretForXmApi(String secretForXmApi) {
    this.secretForXmApi = secretForXmApi;
    return this;
  }

  /**
   * Sets the quabeLor api url that contains the contextual piece such as /api/xm/1 as well as how the server is going to be accessed.
   *
   * @param pattern base URL of the reverse proxy
   * @return this
   */
  XmApiRestTemplateBuilder setXmApiBaseUrl(@NonNull String pattern) {
    this.xmApiBaseUrl = pattern;
    return this;
  }

  /**
   * Set a specific connection manager for the http client.
   *
   * @param httpClientConnectionManager The http connection manager
   * @return this
   */
  XmApiRestTemplateBuilder setConnectionManager(@NonNull PoolingHttpClientConnectionManager httpClientConnectionManager) {
    this.httpClientConnectionManager = httpClientConnectionManager;
    return this;
  }

  /**
   * Builds the RestTemplate
   *
   * @return the newly built RestTemplate
   */
  OAuth2RestTemplate build() {
    // orgHostName is required here, although the template itself is built only from the base URL,
    // the client id and the secret.
    if (orgHostName == null) {
      throw new IllegalStateException("orgHostName may not be null");
    }
    if (xmApiBaseUrl == null) {
      throw new IllegalStateException("xmApiUrlPattern may not be null");
    }

    // Client id and secret are not checked; null values go into the resource details as they are.
    OAuth2RestTemplate template = new OAuth2RestTemplate(oAuth2ResourceDetails(xmApiBaseUrl, clientIdForXmApi, secretForXmApi));
    template.setRequestFactory(getHttpRequestFactory());
    return template;
  }

  /**
   * Build and configure the HttpRequestFactory
   *
   * @return a request factory for the RestTemplate
   */
  private ClientHttpRequestFactory getHttpRequestFactory() {
    if (httpRequestFactory == null) {
      // Checked only when the factory is first built; zero or negative timeouts are rejected.
      if (connectionTimeoutMillis <= 0 || socketTimeoutMillis <= 0) {
        throw new IllegalStateException("connectionTimeoutMillis and socketTimeoutMillis must both be greater than 0");
      }
      // The buffering wrapper keeps each request and response body in memory so it can be read
      // more than once.
      httpRequestFactory =
          new BufferingClientHttpRequestFactory(
              new HttpComponentsClientHttpRequestFactory(baseHttpClient(connectionTimeoutMillis, socketTimeoutMillis)));
    }

    return httpRequestFactory;

  }

  /**
   * Base configuration for the socket connections.
   *
   * @param socketTimeout socket timeout in millis
   * @param connectionTimeout connection timeout in millis
   * @return request config
   */
  private RequestConfig requestConfig(int socketTimeout, int connectionTimeout) {
    // Parameters are socket timeout first, then connection timeout, the reverse of baseHttpClient,
    // so arguments must be passed by meaning and not by position.
    return
        RequestConfig.custom()
            .setConnectTimeout(connectionTimeout)
            .setSocketTimeout(socketTimeout)
            .build();
  }

  /**
   * Builds the base http client.
   *
   * @param connectionTimeoutMillis time to wait for proxy connection in millis
   * @param socketTimeoutMillis socket timeout in millis
   * @return The newly configured http client
   */
  private CloseableHttpClient baseHttpClient(int connectionTimeoutMillis, int socketTimeoutMillis) {
    HttpClientBuilder builder = HttpClients.custom();

    builder.setConnectionManager(httpClientConnectionManager);
    builder.setDefaultRequestConfig(requestConfig(socketTimeoutMillis, connectionTimeoutMillis));
    builder.setKeepAliveStrategy(getConnectionKeepAliveStrategy(keepAliveTimeMillis));
    return builder.build();
  }

  /**
   * Creates the resource details.
   *
   * @param xmApiBaseUrl       the base URL of the reverse proxy
   * @param clientIdForXmApi   the client ID
   * @param secretForXmApi     the secret
   * @return the resource details suitable for OAuth2RestTemplate
   */
  @Nonnull
  private static ClientCredentialsResourceDetails oAuth2ResourceDetails(String xmApiBaseUrl,
                                                                        String clientIdForXmApi,
                                                                        String secretForXmApi) {
    ClientCredentialsResourceDetails resource = new ClientCredentialsResourceDetails();

    resource.setAccessTokenUri(xmApiBaseUrl + "/oauth2/token");
    resource.setClientId(clientIdForXmApi);
    resource.setClientSecret(secretForXmApi);
    // The form scheme sends the client id and secret as form fields in the token request body, not
    // in an Authorization header.
    resource.setClientAuthenticationScheme(AuthenticationScheme.form);
    resource.setGrantType("client_credentials");
    return resource;
  }

  /**
   * An customized keep-alive strategy for the http client.
   *
   * @param keepAliveTimeMillis number of millis to keep alive for
   * @return keep alive strategy for the http client
   */
  private static ConnectionKeepAliveStrategy getConnectionKeepAliveStrategy(long keepAliveTimeMillis) {
    // A header "Keep-Alive: timeout=5, max=100" gives 5 * 1000 = 5000 ms. The first "timeout"
    // element wins, and a non-numeric value makes parseLong throw NumberFormatException.
    return (response, context) -> {
      // Honor 'keep-alive' header
      HeaderElementIterator it = new BasicHeaderElementIterator(
          response.headerIterator(HTTP.CONN_KEEP_ALIVE));
      while (it.hasNext()) {
        HeaderElement he = it.nextElement();
        String param = he.getName();
        String value = he.getValue();
        if (value != null && param.equalsIgnoreCase("timeout")) {
          return Long.parseLong(value) * 1000;
        }
      }

      // Used when the response has no Keep-Alive header or the header has no timeout with a value.
      return keepAliveTimeMillis;
    };
  }
}
