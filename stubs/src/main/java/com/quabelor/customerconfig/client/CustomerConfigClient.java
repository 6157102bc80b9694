/*
 * Stand-in for the customer config service client library (customerconfig.client): the calls the
 * server makes on the customer config service (per-customer settings, customer-to-instance
 * mapping, hostnames, inventory).
 */
package com.quabelor.customerconfig.client;

import com.quabelor.customerconfig.client.command.XmCustomerInstance;
import com.quabelor.customerconfig.client.domain.customer.CustomerSummary;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public interface CustomerConfigClient {

    XmCustomerInstance getCustomerInstance(String requestId, String customerId);

    Map<String, String> getAllValuesForCustomer(String customerId);

    Optional<String> getValueForCustomer(String customerId, String key);

    void setValueForCustomer(String customerId, String key, String value);

    void setValuesForCustomer(String customerId, List<Map.Entry<String, String>> keyValuePairs);

    boolean deleteKeyForCustomer(String customerId, String key);

    boolean deleteKeysForCustomer(String customerId, Collection<String> keys);

    boolean registerNewCustomer(String customerId, String region, String envType, String hostnamePrefix, String envName);

    boolean deleteCustomer(String customerId);

    boolean updateInventory(String customerId, String region, String envType, String customerName, String hostnamePrefix);

    boolean mapCustomerToInstance(String customerId, String envType, String instance);

    boolean deleteCustomerToInstanceMapping(String customerId);

    boolean createHostname(String customerId, String hostname, String targetHostname, String recordType);

    boolean deleteHostname(String hostname);

    boolean updateHostnamePrefix(String hostname, String newHostnamePrefix);

    List<CustomerSummary> getCustomerSummaries();
}
