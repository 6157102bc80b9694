/*
 * Stand-in for the customer config service client library (customerconfig.client): calls the
 * customer config service over HTTP with JSON bodies (java.net.http and Gson). Resources:
 * customers, customers/{id}, customers/{id}/config[/{key}], customers/{id}/instance,
 * customers/{id}/inventory, hostnames, hostnames/{hostname}[/prefix]. A 2xx answer is success; a
 * 404 on a read is "not there"; other answers and transport failures are thrown.
 */
package com.quabelor.customerconfig.client;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quabelor.customerconfig.client.command.XmCustomerInstance;
import com.quabelor.customerconfig.client.domain.customer.CustomerSummary;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class CustomerConfigClientImpl implements CustomerConfigClient {

    private static final Gson GSON = new Gson();

    private final String baseUrl;
    private final String userAgent;
    private final HttpClient httpClient = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    public CustomerConfigClientImpl(CustomerConfigClientProperties properties) {
        String url = properties.getServiceURL();
        this.baseUrl = (url.endsWith("/") ? url.substring(0, url.length() - 1) : url) + ":" + properties.getServicePort() + "/";
        this.userAgent = properties.getUserAgentService() + "/" + properties.getUserAgentServiceVersion();
    }

    @Override
    public XmCustomerInstance getCustomerInstance(String requestId, String customerId) {
        HttpResponse<String> response = send("GET", "customers/" + encode(customerId) + "/instance", null, requestId);
        return response.statusCode() == 404 ? null : GSON.fromJson(checked(response).body(), XmCustomerInstance.class);
    }

    @Override
    public Map<String, String> getAllValuesForCustomer(String customerId) {
        HttpResponse<String> response = send("GET", "customers/" + encode(customerId) + "/config", null, null);
        if (response.statusCode() == 404) {
            return new HashMap<>();
        }
        return GSON.fromJson(checked(response).body(), new TypeToken<Map<String, String>>() { }.getType());
    }

    @Override
    public Optional<String> getValueForCustomer(String customerId, String key) {
        HttpResponse<String> response = send("GET", configPath(customerId, key), null, null);
        if (response.statusCode() == 404) {
            return Optional.empty();
        }
        Map<String, String> body = GSON.fromJson(checked(response).body(), new TypeToken<Map<String, String>>() { }.getType());
        return Optional.ofNullable(body.get("value"));
    }

    @Override
    public void setValueForCustomer(String customerId, String key, String value) {
        checked(send("PUT", configPath(customerId, key), json("value", value), null));
    }

    @Override
    public void setValuesForCustomer(String customerId, List<Map.Entry<String, String>> keyValuePairs) {
        Map<String, String> values = new LinkedHashMap<>();
        keyValuePairs.forEach(e -> values.put(e.getKey(), e.getValue()));
        checked(send("PUT", "customers/" + encode(customerId) + "/config", GSON.toJson(values), null));
    }

    @Override
    public boolean deleteKeyForCustomer(String customerId, String key) {
        return succeeded(send("DELETE", configPath(customerId, key), null, null));
    }

    @Override
    public boolean deleteKeysForCustomer(String customerId, Collection<String> keys) {
        boolean allDeleted = true;
        for (String key : keys) {
            allDeleted &= deleteKeyForCustomer(customerId, key);
        }
        return allDeleted;
    }

    @Override
    public boolean registerNewCustomer(String customerId, String region, String envType, String hostnamePrefix,
            String envName) {
        return succeeded(send("POST", "customers", json("customerId", customerId, "region", region, "envType", envType,
                "hostnamePrefix", hostnamePrefix, "envName", envName), null));
    }

    @Override
    public boolean deleteCustomer(String customerId) {
        return succeeded(send("DELETE", "customers/" + encode(customerId), null, null));
    }

    @Override
    public boolean updateInventory(String customerId, String region, String envType, String customerName,
            String hostnamePrefix) {
        return succeeded(send("PATCH", "customers/" + encode(customerId) + "/inventory", json("region", region,
                "envType", envType, "customerName", customerName, "hostnamePrefix", hostnamePrefix), null));
    }

    @Override
    public boolean mapCustomerToInstance(String customerId, String envType, String instance) {
        return succeeded(send("PUT", "customers/" + encode(customerId) + "/instance",
                json("envType", envType, "instance", instance), null));
    }

    @Override
    public boolean deleteCustomerToInstanceMapping(String customerId) {
        return succeeded(send("DELETE", "customers/" + encode(customerId) + "/instance", null, null));
    }

    @Override
    public boolean createHostname(String customerId, String hostname, String targetHostname, String recordType) {
        return succeeded(send("POST", "hostnames", json("customerId", customerId, "hostname", hostname,
                "targetHostname", targetHostname, "recordType", recordType), null));
    }

    @Override
    public boolean deleteHostname(String hostname) {
        return succeeded(send("DELETE", "hostnames/" + encode(hostname), null, null));
    }

    @Override
    public boolean updateHostnamePrefix(String hostname, String newHostnamePrefix) {
        return succeeded(send("PUT", "hostnames/" + encode(hostname) + "/prefix", json("prefix", newHostnamePrefix), null));
    }

    @Override
    public List<CustomerSummary> getCustomerSummaries() {
        return GSON.fromJson(checked(send("GET", "customers", null, null)).body(),
                new TypeToken<List<CustomerSummary>>() { }.getType());
    }

    private String configPath(String customerId, String key) {
        return "customers/" + encode(customerId) + "/config/" + encode(key);
    }

    private static String encode(String part) {
        return URLEncoder.encode(part, StandardCharsets.UTF_8).replace("+", "%20");
    }

    // Only the pairs whose value is not null.
    private static String json(String... namesAndValues) {
        Map<String, String> body = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            if (namesAndValues[i + 1] != null) {
                body.put(namesAndValues[i], namesAndValues[i + 1]);
            }
        }
        return GSON.toJson(body);
    }

    private HttpResponse<String> send(String method, String path, String body, String requestId) {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(baseUrl + path))
                .timeout(Duration.ofSeconds(30))
                .header("User-Agent", userAgent)
                .header("Accept", "application/json")
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        if (body != null) {
            request.header("Content-Type", "application/json");
        }
        if (requestId != null) {
            request.header("X-Request-Id", requestId);
        }
        try {
            return httpClient.send(request.build(), HttpResponse.BodyHandlers.ofString());
        } catch (IOException e) {
            throw new IllegalStateException("Customer config service unreachable: " + method + " " + path, e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted: " + method + " " + path, e);
        }
    }

    private static HttpResponse<String> checked(HttpResponse<String> response) {
        if (!succeeded(response)) {
            throw new IllegalStateException("Customer config service answered " + response.statusCode() + " to "
                    + response.request().method() + " " + response.uri() + ": " + response.body());
        }
        return response;
    }

    private static boolean succeeded(HttpResponse<String> response) {
        return response.statusCode() / 100 == 2;
    }
}
