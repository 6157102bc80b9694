/*
 * Carries the URL of the node whose request failed from a client to its listeners.
 */
package com.mitebex.apex.dao.nosql.esclient;

public class ESConnectionFailureEvent {
    private final String serverURL;

    public ESConnectionFailureEvent(String serverURL) {
        this.serverURL = serverURL;
    }

    public String getServerURL() {
        return serverURL;
    }

}
