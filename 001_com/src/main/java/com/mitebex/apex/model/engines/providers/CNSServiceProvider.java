package com.mitebex.apex.model.engines.providers;

import com.mitebex.apex.component.MessageProtocol;

/**
 * The provider that hands notifications to the cloud notification service (CNS) at its URL; CNS reports delivery,
 * responses and status back to the callback URL, and names the sending user service provider.
 */
public class CNSServiceProvider extends HttpClientDefaultServiceProvider {

    private static final long serialVersionUID = 5208117935741608263L;

    private String callbackUrl;

    private String userServiceProviderName;

    public CNSServiceProvider() {
        super();
        setProtocolCategory(MessageProtocol.XCLOUD);
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public String getUserServiceProviderName() {
        return userServiceProviderName;
    }

    public void setUserServiceProviderName(String userServiceProviderName) {
        this.userServiceProviderName = userServiceProviderName;
    }
}
