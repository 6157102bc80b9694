package com.quabelor.xmapi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.NonNull;

import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.springframework.security.oauth2.client.OAuth2RestTemplate;

/**
 * Caches and instantiates {@link OAuth2RestTemplate} organizations, based on the organizations host name.
 * Also contains common configuration for all created {@link OAuth2RestTemplate} across organizations.
 *
 */
public class XmApiRestTemplateCache {
  /**
   * Every organization's template authenticates with these same client credentials.
   */
  private static final String ONDEMAND_CLIENT_ID = "YOUR_CLIENT_ID";
  private static final String ONDEMAND_CLIENT_SECRET = "YOUR_CLIENT_SECRET";

  private String xmApiUrlPattern;
  /**
   * Timeouts and keep-alive time are read each time a template is created, so changes apply only
   * to organizations first requested afterwards.
   */
  private int socketTimeoutMillis = 60000;
  private int connectionTimeoutMillis = 60000;
  private int maxConnections = 50;
  private int maxConnectionsPerRoute = 30;
  private int xmApiPort;
  private int xmApiProxyKeepAliveTime = 30_000;

  private PoolingHttpClientConnectionManager httpClientConnectionManager;

  /**
   * Keyed by lower-cased host name; entries are never removed.
   */
  private Map<String, OAuth2RestTemplate> cache = new ConcurrentHashMap<>();

  public XmApiRestTemplateCache() {
  }

  /**
   * Must run before the first getTemplateForOrg call, because the builder's setConnectionManager
   * rejects null. Pool limits are read only here, so later setMaxConnections or
   * setMaxConnectionsPerRoute calls do not change them.
   */
  public void initial() {
    httpClientConnectionManager =
        new PoolingHttpClientConnectionManager(getConnectionSocketFactory());
    httpClientConnectionManager.setMaxTotal(maxConnections);
    httpClientConnectionManager.setDefaultMaxPerRoute(maxConnectionsPerRoute);
  }

  /**
   * Retrieves a Spring OAuth2RestTemplate tagged with a specific organization hostname.
   * Templates are cached per organization hostname.
   *
   * @param orgHostName The hostname of the organization
   * @return an authenticating RestTemplate for the organization
   */
  @NonNull
  public OAuth2RestTemplate getTemplateForOrg(@NonNull String orgHostName) {
    // Lower-casing means "Org.Example" and "org.example" share one template; ConcurrentHashMap
    // builds it at most once per key.
    return cache.computeIfAbsent(orgHostName.toLowerCase(), this::initializeRestTemplate);
  }

  public String getAbsoluteURL(String host, String path) {
    return String.format(xmApiUrlPattern, xmApiPort == 443 ? "https" : "http", host + ":" + xmApiPort) + path;
  }

  /**
   * Instantiates a new instance of an authenticated Spring RestTemplate targetted for a specific
   * organization.
   *
   * @param orgHostName The hostname of the organization
   * @return an authenticating RestTemplate for the organization
   */
  @NonNull
  private OAuth2RestTemplate initializeRestTemplate(@NonNull String orgHostName) {
    XmApiRestTemplateBuilder builder = new XmApiRestTemplateBuilder();
    builder
        .setConnectionTimeoutMillis(connectionTimeoutMillis)
        .setClientIdForXmApi(ONDEMAND_CLIENT_ID)
        .setSecretForXmApi(ONDEMAND_CLIENT_SECRET)
        .setOrgHostName(orgHostName)
        .setSocketTimeoutMillis(socketTimeoutMillis)
        .setKeepAliveTimeMillis(xmApiProxyKeepAliveTime)
        .setXmApiBaseUrl(getAbsoluteURL(orgHostName, ""))
        .setConnectionManager(httpClientConnectionManager)
    ;

    return builder.build();
  }

  /**
   * Registers exactly the two schemes getAbsoluteURL can produce.
   */
  private Registry<ConnectionSocketFactory> getConnectionSocketFactory() {
    final RegistryBuilder<ConnectionSocketFactory> builder = RegistryBuilder.create();
    return builder
        .register("http", PlainConnectionSocketFactory.getSocketFactory())
        .register("https", SSLConnectionSocketFactory.getSocketFactory())
        .build();

  }

  /**
   * Configurable format of the connection to reverse proxies.
   *
   * @param xmApiUrlPattern format taking the scheme and then host:port, eg "%s://%s/api/xm/1";
   *                        the scheme is https when the port is 443 and http otherwise
   */
  public void setXmApiUrlPattern(String xmApiUrlPattern) {
    this.xmApiUrlPattern = xmApiUrlPattern;
  }

  /**
   * Configures the timeout for open sockets for all HTTP connections.
   *
   * @param socketTimeoutMillis The socket timeout, in milliseconds
   */
  public void setSocketTimeoutMillis(int socketTimeoutMillis) {
    this.socketTimeoutMillis = socketTimeoutMillis;
  }

  /**
   * Configures the timeout for connecting to a Proxy for all HTTP connections.
   *
   * @param connectionTimeoutMillis The connection timeout, in milliseconds
   */
  public void setConnectionTimeoutMillis(int connectionTimeoutMillis) {
    this.connectionTimeoutMillis = connectionTimeoutMillis;
  }

  public void setMaxConnections(int maxConnections) {
    this.maxConnections = maxConnections;
  }

  public void setMaxConnectionsPerRoute(int maxConnectionsPerRoute) {
    this.maxConnectionsPerRoute = maxConnectionsPerRoute;
  }

  public void setXmApiPort(int xmApiPort) {
    this.xmApiPort = xmApiPort;
  }

  public void setXmApiProxyKeepAliveTime(int xmApiProxyKeepAliveTime) {
    this.xmApiProxyKeepAliveTime = xmApiProxyKeepAliveTime;
  }
}
