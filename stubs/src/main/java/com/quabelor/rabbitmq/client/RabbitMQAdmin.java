/*
 * Stand-in for the RabbitMQ client library (rabbitmq.client): reads the broker's
 * state through its HTTP management API (Spring's RestTemplate, so HTTP errors arrive as
 * HttpClientErrorException).
 */
package com.quabelor.rabbitmq.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class RabbitMQAdmin {

    private final String managementUrl;
    private final String vhost;
    private final String username;
    private final String password;
    private final RestTemplate restTemplate = new RestTemplate();

    public RabbitMQAdmin(String managementUrl, String vhost, String username, String password) {
        this.managementUrl = managementUrl.endsWith("/") ? managementUrl : managementUrl + "/";
        this.vhost = vhost;
        this.username = username;
        this.password = password;
    }

    /**
     * The names of the queues of the virtual host.
     */
    public List<String> getQueueNames() throws RabbitMQAdminException {
        URI uri = URI.create(managementUrl + "api/queues/"
                + URLEncoder.encode(vhost, StandardCharsets.UTF_8).replace("+", "%20") + "?columns=name");
        HttpHeaders headers = new HttpHeaders();
        headers.set(HttpHeaders.AUTHORIZATION, "Basic " + Base64.getEncoder()
                .encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8)));
        try {
            String body = restTemplate.exchange(uri, HttpMethod.GET, new HttpEntity<Void>(headers), String.class).getBody();
            List<String> names = new ArrayList<>();
            for (JsonElement queue : JsonParser.parseString(body).getAsJsonArray()) {
                names.add(queue.getAsJsonObject().get("name").getAsString());
            }
            return names;
        } catch (RestClientException | IllegalStateException e) {
            throw new RabbitMQAdminException("Could not list the queues of vhost " + vhost + " at " + managementUrl, e);
        }
    }
}
