/*
 * Sends login and response events to Totango without blocking the caller. TotangoParameterFactory
 * turns each event into form parameters, or into null when the organization has no service ID or
 * the event should not be tracked. Non-null parameters are handed to a named worker pool, which
 * POSTs them to the pixel URL. Errors on the worker are only logged. setCompanyConstantService
 * must be called before any tracking call, because it supplies the factory's constant lookup.
 */
package com.quabelor.reb.services.analytics;

import com.mitebex.apex.component.httpclient.HttpMultiThreadClientFactory;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.SecurityAuditType;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.thread.NamedThreadPool;
import com.mitebex.foundation.thread.NamedThreadPoolImpl;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;

/**
 * Basic implementation using http-client.
 */
public class TotangoServiceImpl implements TotangoService {

    // The log to write all information to.
    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(TotangoServiceImpl.class);

    // Thread pool
    private final NamedThreadPool threadPool = new NamedThreadPoolImpl();

    private final HttpMultiThreadClientFactory httpClientFactory;
    /**
     * Private to this service and configured only through setCompanyConstantService.
     */
    private final TotangoParameterFactory totangoParameterFactory = new TotangoParameterFactory();

    /**
     * numberThread sets the size of the worker pool that carries every outgoing request.
     */
    public TotangoServiceImpl(final HttpMultiThreadClientFactory httpClientFactory, final int numberThread) {
        this.httpClientFactory = httpClientFactory;
        threadPool.setPoolName("totango_service_worker");
        threadPool.setPoolSize(numberThread);
    }

    /**
     * The service-ID lookup happens on the calling thread, so the constant service must be set
     * before the first tracking call.
     */
    public void setCompanyConstantService(final CompanyConstantService companyConstantService) {
        totangoParameterFactory.setCompanyConstantService(companyConstantService);
    }

    @Override
    public void trackLoginEvent(final Organization organization, final Person user, final SecurityAuditType type) {
        // Setup
        final NameValuePair[] params = totangoParameterFactory.createLoginParameters(organization, user, type);
        // A null result means nothing should be tracked, such as a missing or "NA" service ID, an
        // unauthenticated user or a non-login audit type.
        if (params == null) {
            return;
        }
        // Push it off to another thread
        sendHttpRequest(params, "user login action");
    }

    @Override
    public void trackResponseEvent(final Organization organization, final Person user, final String deviceType) {
        // Setup
        final NameValuePair[] params = totangoParameterFactory.createResponseParameters(organization, user, deviceType);
        if (params == null) {
            return;
        }
        // Push it off to another thread
        sendHttpRequest(params, "user response action");
    }

    /**
     * Uses shutdownNow on the worker pool, so queued requests may be dropped without being sent.
     */
    public void stop() {
        threadPool.shutdownNow();
    }

    /**
     * Returns as soon as the task is queued. Any exception thrown while sending is caught on the
     * worker and logged with the action name, so it never reaches the caller.
     */
    @Override
    public void sendHttpRequest(final NameValuePair[] params, final String action) {
        // Push it off to another thread
        threadPool.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    sendHttpRequestInternal(params, action);
                } catch (final Exception ex) {
                    LOGGER.error("Unable to send request to Totango: " + action, ex);
                }
            }
        });
    }

    /**
     * Posts to the Totango service with the given values. Logs any errors.
     */
    private void sendHttpRequestInternal(final NameValuePair[] params, final String action) {
        try {
            final HttpPost httpPost = new HttpPost(TotangoParameterFactory.TOTANGO_PIXEL_URL);
            // The parameters are sent as a UTF-8 form-encoded body, not as query-string values.
            final UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(Arrays.asList(params), "UTF-8");
            httpPost.setEntity(formEntity);
            // The client comes from the shared factory and is not closed here; only the response
            // is closed, by try-with-resources.
            final CloseableHttpClient httpClient = httpClientFactory.getHttpClient();
            try (CloseableHttpResponse httpResponse = httpClient.execute(httpPost)) {
                final int responseCode = httpResponse.getStatusLine().getStatusCode();
                // Any status other than 200 is only logged as a warning; the request is not
                // retried.
                if (responseCode != 200) {
                    LOGGER.warn("Did not receive a 200 OK response from Totango for a " + action + ". Response Code: " + responseCode + "  Request: " + TotangoParameterFactory.TOTANGO_PIXEL_URL);
                }
            }
        } catch (final MalformedURLException e) {
            LOGGER.error("Unable to log " + action + ", bad URL created: " + TotangoParameterFactory.TOTANGO_PIXEL_URL, e);
        } catch (final IOException e) {
            LOGGER.error("Unable to connect to host and log " + action, e);
        }
    }
}
