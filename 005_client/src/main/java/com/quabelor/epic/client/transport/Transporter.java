/*
 * Uploads a file to a quabeLor web service through a RESTEasy client proxy built on an Apache
 * HttpClient. startJob must run first. It builds the HTTP client, adding proxy, proxy
 * authentication and HTTPS handling from the constructor settings, creates the transportClient
 * proxy at the base URL plus /rest/, and asks the server to start a job. transport then reuses
 * that proxy to send the stream with the same credentials, company, data type, local time zone and
 * client version. A non-200 reply, or a 200 reply with an unexpected body, becomes an IOException
 * whose message names the configuration value to check.
 */
package com.quabelor.epic.client.transport;

import com.mitebex.foundation.log.FormattedLogging;
import com.quabelor.epic.client.transport.rest.TransportClient;
import com.quabelor.epic.util.EpicVersionUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.TimeZone;

import javax.net.ssl.SSLContext;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpHost;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.jboss.resteasy.client.ClientResponse;
import org.jboss.resteasy.client.ProxyFactory;
import org.jboss.resteasy.client.core.executors.ApacheHttpClient4Executor;

/**
 * This class uses the Apache Client API to post an upload request to a quabeLor.
 * It reads a ZIP file as input.
 */
public class Transporter {

   private static final FormattedLogging LOGGER = FormattedLogging.getLogger(Transporter.class);
   private static final String REST_RESOURCE_PATH = "/rest/";

   /**
    * Set only by startJob, so transport must be called after startJob on the same instance.
    */
   private TransportClient transportClient;
   private final String baseUrl;
   private final String username;
   private final String password;
   private final String companyName;
   private final String dataType;
   private final String proxyServerName;
   /**
    * Kept as text and parsed only when a proxy is used, so a bad value surfaces as an IOException
    * from startJob.
    */
   private final String proxyPort;
   private final String proxyUsername;
   private final String proxyPassword;
   private final String proxyNtlmDomain;

   public Transporter(String baseUrl,
                      String username,
                      String password,
                      String companyName,
                      String dataType,
                      String proxyServerName,
                      String proxyPort,
                      String proxyUsername,
                      String proxyPassword,
                      String proxyNtlmDomain) {
      this.baseUrl = baseUrl;
      this.username = username;
      this.password = password;
      this.companyName = companyName;
      this.dataType = dataType;
      this.proxyServerName = proxyServerName;
      this.proxyPort = proxyPort;
      this.proxyUsername = proxyUsername;
      this.proxyPassword = proxyPassword;
      this.proxyNtlmDomain = proxyNtlmDomain;
   }

   /**
    * Sends the stream under fileName to the job started by startJob. This method does not close
    * the stream itself.
    */
   public void transport(final InputStream inputStream, final String fileName) throws IOException {

      LOGGER.info("Uploading data to quabeLor");

      // The default zone ID of this JVM, such as Europe/Berlin, is sent so the server knows the
      // client's local time zone.
      String timeZone = TimeZone.getDefault().getID();

      try {

         ClientResponse<String> response = transportClient.uploadFileSecure(inputStream,
                 username,
                 password,
                 companyName,
                 timeZone,
                 dataType,
                 fileName,
                 EpicVersionUtil.getEpicVersion());

         processResponse(response);
      } catch (RuntimeException e) {
         // A RuntimeException caused by IllegalArgumentException or IllegalStateException becomes
         // an IOException with a hint about the web server URL. Any other runtime failure is
         // rethrown unchanged.
         if (e.getCause() instanceof IllegalArgumentException
                 || e.getCause() instanceof IllegalStateException) {
            throw new IOException(e.getCause() + ". This may be due to an invalid web server URL in your conf/transport.properties file; "
                    + "check the file to ensure that the correct URL has been specified.");
         } else {
            throw e;
         }
      }

   }

   /**
    * Points the builder at proxyServerName:proxyPort. When proxyUsername is not blank it adds
    * proxy authentication: NTLM when a domain is set, otherwise username and password through the
    * basic configurer.
    */
   private void enableProxy(final EpicHttpClientBuilder clientBuilder) throws IOException {
      LOGGER.info("Proxying through " + this.proxyServerName + ":" + this.proxyPort);
      
      // A port that is not an integer, such as 80a or an empty value, makes parseInt throw, and
      // that is reported as an IOException.
      int proxyPortNumber = -1;
      try {
         proxyPortNumber = Integer.parseInt(this.proxyPort);
      } catch (NumberFormatException e) {
         throw new IOException(this.proxyPort + " is an invalid proxy port; must be an integer between 1 and 65535 (usually 8080)");
      }
      
      HttpHost proxy = new HttpHost(this.proxyServerName, proxyPortNumber);
      clientBuilder.withProxy(proxy);
      
      if (proxyRequiresAuthentication()) {
         
         if (isProxyNtlm()) {

            LOGGER.info("Username/password/domain authentication for NTLM proxy enabled");
            
            // The third parameter to the constructor is the workstation, which the client
            // does not know, so the empty string is passed.
            final NTCredentials ntlmCredentials = new NTCredentials(
                    this.proxyUsername,
                    this.proxyPassword, 
                    "", // workstation -- intentionally the empty string
                    this.proxyNtlmDomain);
            clientBuilder.withProxyAuth(EpicProxyAuthNtlmConfigurer.create(ntlmCredentials));
            
         } else { 

            LOGGER.info("Username/password authentication for proxy enabled");

            final UsernamePasswordCredentials basicCredentials = new UsernamePasswordCredentials(
                    this.proxyUsername,
                    this.proxyPassword);
            clientBuilder.withProxyAuth(EpicProxyAuthBasicConfigurer.create(basicCredentials));
         }
      }
   }

   /**
    * A 200 reply whose body is exactly OK is accepted silently. A 200 body starting with Your
    * upload will be processed. is logged. Any other 200 body raises an IOException, and every
    * other status goes to throwsIOException.
    */
   private void processResponse(ClientResponse<String> response) throws IOException {

      String responseString = response.getEntity();
      int status = response.getStatus();
      if (status == 200) {
         if (!"OK".equals(responseString)) {

            if (!(responseString.startsWith("Your upload will be processed."))) {
               throw new IOException("Server returned response '"
                       + responseString
                       + ", when 200 (OK) expected'.");
            } else {
               LOGGER.info(responseString);
            }
         }
      } else {
         throwsIOException(response.getStatus(), response.getEntity());
      }
   }


   /**
    * Builds the HTTP client and REST proxy, stores the proxy for later transport calls, and asks
    * the server to start a job. On 200 the response body is returned as is.
    */
   public String startJob() throws IOException {
      
      String timeZone = TimeZone.getDefault().getID();
      HttpClient client = createHttpClientBuilder().build();
      this.transportClient =
              ProxyFactory.create(TransportClient.class, baseUrl + REST_RESOURCE_PATH, new ApacheHttpClient4Executor(client));

      ClientResponse<String> response = transportClient.startJobSecure(this.username,
              this.password,
              this.companyName,
              timeZone,
              this.dataType,
              EpicVersionUtil.getEpicVersion());
      if (response.getStatus() == 200) {
         return response.getEntity();
      }

      // throwsIOException always throws, so the return below is never reached and only completes
      // the method for the language.
      throwsIOException(response.getStatus(), response.getEntity());
      return null;
   }

   /**
    * Package-private, so the builder can be obtained without starting a job. Proxy setup runs only
    * when proxyServerName is not blank. new URL throws MalformedURLException, an IOException, for
    * a malformed baseUrl. The HTTPS step runs only when the protocol is https, in any letter case.
    */
   EpicHttpClientBuilder createHttpClientBuilder() throws IOException {
      EpicHttpClientBuilder clientBuilder = EpicHttpClientBuilder.create();

      if (isProxyUsed()) {
         enableProxy(clientBuilder);
      }
      if (new URL(baseUrl).getProtocol().equalsIgnoreCase("https")) {
         enableSSL(clientBuilder);
      }
      return clientBuilder;
   }

   /**
    * Always throws, and the status picks the hint. 403 and 502 point to the web service
    * credentials, 407 points to the proxy username and password, and any other code, such as 500,
    * gets the plain message. The server body is quoted in every case.
    */
   private void throwsIOException(int status, String responseString) throws IOException {
      if (status == 403 || status == 502) { // bad password or user name or some other user related issue
         throw new IOException("Server returned HTTP code " + status + ", when 200 (OK) expected.\n"
                 + "This may be due to invalid web service credentials in your conf/transport.properties file;\n"
                 + "check the file to ensure that the proper credentials have been specified.\n"
                 + "The message from the server was '" + responseString + "'");
      } else if (status == 407) { // proxy authentication required

         throw new IOException("Server returned HTTP code " + status 
                 + ", when 200 (OK) expected. \n"
                 + "Client configured to use a proxy that requires authentication; \n"
                 + "ensure that the PROXY_USERNAME and PROXY_PASSWORD values \n"
                 + "have been uncommented and specified correctly in the "
                 + "conf/transport.properties file. \n"
                 + "The message from the server was '" + responseString + "'");

      } else {
          throw new IOException("Server returned HTTP code " + status + ", when 200 (OK) expected. \n"
                 + "The message from the server was '" + responseString + "'");
      }

   }

   /**
    * Checks that SSLContext.getDefault succeeds. A missing algorithm and any other failure each
    * become an IOException.
    */
   private void enableSSL(final EpicHttpClientBuilder builder) throws IOException {
      try {
         SSLContext.getDefault();
      } catch (NoSuchAlgorithmException e) {
         throw new IOException(e.getCause() + "SSLContext algorithm not available: SSL");
      } catch (Exception e) {
         throw new IOException(e.getCause() + "SSLContext can't be initialized: SSL");
      }
   }

   /**
    * Blank means null, empty or only whitespace, so a proxy name of spaces leaves the proxy off.
    */
   private boolean isProxyUsed(){
      return !StringUtils.isBlank(this.proxyServerName); 
   }
   
   /**
    * The same blank rule applies here: proxy authentication needs a non-blank username, and NTLM
    * also needs a non-blank domain.
    */
   private boolean proxyRequiresAuthentication() {
      return !StringUtils.isBlank(this.proxyUsername); 
   }
   
   private boolean isProxyNtlm() {
      return !StringUtils.isBlank(this.proxyNtlmDomain);
   }
}
