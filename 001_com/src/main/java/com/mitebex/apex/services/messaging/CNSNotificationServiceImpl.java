package com.mitebex.apex.services.messaging;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.component.b2c.CNSTransport;
import com.mitebex.apex.component.b2c.CommunicationStatus;
import com.mitebex.apex.component.httpclient.HttpMultiThreadClientFactory;
import com.mitebex.apex.model.engines.providers.CNSServiceProvider;
import com.quabelor.rest.CNSCreateNotificationForm;

import java.io.IOException;
import java.net.URL;

import org.apache.commons.lang.StringUtils;

/**
 * Service responsible for sending CNS events through the CNS transport.
 */
public class CNSNotificationServiceImpl extends AlarmPointObject implements CNSNotificationService {
   /** Handles all the Http connection pooling. */
    HttpMultiThreadClientFactory cnsHttpClientFactory;

    /**
     * {@inheritDoc}
     */
    @Override
    public CommunicationStatus processCNSEvent(final CNSCreateNotificationForm notificationMessage, final String clientId,
        final String apiKey, CNSServiceProvider cnsServiceProvider) throws IOException {

        // A new transport is made on each call, but all of them share the injected client factory
        // and so its connection pool.
        CNSTransport cnsSender = new CNSTransport();
        cnsSender.setHttpClientFactory(cnsHttpClientFactory);

        String afterCnsUrl = null;
        String url = cnsServiceProvider.getUrl();

        // With no proxy, afterCnsUrl stays null and the message goes straight to the provider URL.
        if (!StringUtils.isBlank(cnsServiceProvider.getProxyUrl())) {
            // there is a proxy setup, lets grab the path
            String path = new URL(url).getPath();

            // lets figure out the remote url
            afterCnsUrl = getBaseUrl(url);

            // append the same path to the proxy url.
            String proxyUrl = cnsServiceProvider.getProxyUrl();

            // Drops one trailing slash so that joining it to the path, which starts with "/", does
            // not give a double slash.
            if (proxyUrl.endsWith("/")) {
                proxyUrl = proxyUrl.substring(0, proxyUrl.length() - 1);
            }
            url = proxyUrl + path;
        }

        return cnsSender.sendMessage(url, apiKey, clientId, notificationMessage, afterCnsUrl);
    }

    /**
     * Retrieves the base url of the form: protocol://server:port of the given url. e.g. p://h:port/path/params/moreparams would return:
     * p://h:port Example https://server.example/app/api will be returned as https://server.example
     *
     * @param url The full url.
     * @return The extracted base url.
     */
    private String getBaseUrl(final String url) {
        // A blank URL gives "" rather than an exception.
        if (StringUtils.isBlank(url)) {
            return "";
        }
        // lets get the server.
        int doubleslash = url.indexOf("//");
        // With no "//", the search for the host starts at index 0, so the text before the first
        // "/" is returned.
        doubleslash = doubleslash >= 0 ? doubleslash + 2 : 0;

        //search for the next / for the path.
        int end = url.indexOf("/", doubleslash);
        // With no path, the whole URL is returned unchanged.
        end = end >= 0 ? end : url.length();

        return url.substring(0, end);

    }

    /**
     * @param cnsHttpClientFactory the cnsHttpClientFactory to inject
     */
    public void setCnsHttpClientFactory(HttpMultiThreadClientFactory cnsHttpClientFactory) {
        this.cnsHttpClientFactory = cnsHttpClientFactory;
    }

}
