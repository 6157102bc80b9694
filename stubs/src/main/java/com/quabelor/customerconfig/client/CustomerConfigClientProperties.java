/*
 * Stand-in for the customer config service client library (customerconfig.client): where the customer
 * config service is and how the client names itself to it.
 */
package com.quabelor.customerconfig.client;

public class CustomerConfigClientProperties {

    private String serviceURL = "http://localhost";
    private int servicePort = 8080;
    private String userAgentService;
    private String userAgentServiceVersion;

    public String getServiceURL() {
        return serviceURL;
    }

    public void setServiceURL(String serviceURL) {
        this.serviceURL = serviceURL;
    }

    public int getServicePort() {
        return servicePort;
    }

    public void setServicePort(int servicePort) {
        this.servicePort = servicePort;
    }

    public String getUserAgentService() {
        return userAgentService;
    }

    public void setUserAgentService(String userAgentService) {
        this.userAgentService = userAgentService;
    }

    public String getUserAgentServiceVersion() {
        return userAgentServiceVersion;
    }

    public void setUserAgentServiceVersion(String userAgentServiceVersion) {
        this.userAgentServiceVersion = userAgentServiceVersion;
    }
}
