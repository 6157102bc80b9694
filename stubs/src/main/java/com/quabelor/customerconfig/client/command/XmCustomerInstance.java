/*
 * Stand-in for the customer config service client library (customerconfig.client): the instance a
 * customer runs on, with its attributes (e.g. the database replication group).
 */
package com.quabelor.customerconfig.client.command;

import java.util.HashMap;
import java.util.Map;

public class XmCustomerInstance {

    private String instance;
    private Map<String, String> attributes = new HashMap<>();

    public String getInstance() {
        return instance;
    }

    public Map<String, String> getAttributes() {
        return attributes == null ? new HashMap<>() : attributes;
    }
}
