/*
 * Stand-in for the customer config service client library (customerconfig.client): a customer as
 * listed by the customer config service, with its hostnames.
 */
package com.quabelor.customerconfig.client.domain.customer;

import java.util.ArrayList;
import java.util.List;

public class CustomerSummary {

    private String customerId;
    private List<String> hostnames = new ArrayList<>();

    public String getCustomerId() {
        return customerId;
    }

    public List<String> getHostnames() {
        return hostnames == null ? new ArrayList<>() : hostnames;
    }
}
