/*
 * Turns four string settings into a CustomerConfigClientProperties object and can wrap that object
 * in a CustomerConfigClientImpl. customerConfigClient delegates to customerConfigClientProperties.
 * That method always sets the user-agent fields, applies the URL and port only when they are
 * non-null, and logs the result at debug level before returning it.
 */
package com.quabelor.customerconfig;

import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.log.StructuredArgument;
import com.quabelor.customerconfig.client.CustomerConfigClient;
import com.quabelor.customerconfig.client.CustomerConfigClientImpl;
import com.quabelor.customerconfig.client.CustomerConfigClientProperties;

/**
 * Builds {@link CustomerConfigClient} instances using supplied properties.
 */
public class CustomerConfigClientFactory {
    private final static FormattedLogging LOGGER = FormattedLogging.getLogger(CustomerConfigClientFactory.class);

    public static CustomerConfigClientProperties customerConfigClientProperties(String serviceURL,
                                                                                             String servicePort,
                                                                                             String userAgentService,
                                                                                             String userAgentServiceVersion) {
        CustomerConfigClientProperties properties = new CustomerConfigClientProperties();
        properties.setUserAgentService(userAgentService);
        properties.setUserAgentServiceVersion(userAgentServiceVersion);

        if (serviceURL != null) {
            properties.setServiceURL(serviceURL);
        }

        if (servicePort != null) {
            // Integer.parseInt throws NumberFormatException on a non-numeric port such as "80a". A
            // null port skips this call, so the properties object keeps whatever port it already
            // held.
            properties.setServicePort(Integer.parseInt(servicePort));
        }

        logProperties(properties);

        return properties;
    }

    public static CustomerConfigClient customerConfigClient(String serviceURL,
                                                            String servicePort,
                                                            String userAgentService,
                                                            String userAgentServiceVersion) throws Exception {
        // The method declares Exception, so checked failures from building the client reach the
        // caller. A bad port string fails earlier, with an unchecked NumberFormatException from
        // the properties step.
        return new CustomerConfigClientImpl(customerConfigClientProperties(serviceURL,
                servicePort,
                userAgentService,
                userAgentServiceVersion));
    }

    private static void logProperties(CustomerConfigClientProperties properties) {
        // Returning early avoids building the four StructuredArgument values when debug output is
        // off.
        if (!LOGGER.isDebugEnabled()) {
            return;
        }

        LOGGER.debug("customerConfigClientProperties",
                StructuredArgument.v("serviceURL", properties.getServiceURL()),
                StructuredArgument.v("servicePort", properties.getServicePort()),
                StructuredArgument.v("userAgentService", properties.getUserAgentService()),
                StructuredArgument.v("userAgentServiceVersion", properties.getUserAgentServiceVersion()));
    }
}
