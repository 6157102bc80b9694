/*
 * Stand-in for the customer config service (not in the tree), which the client
 * com.quabelor.customerconfig.client.CustomerConfigClientImpl calls: JSON over HTTP on 127.0.0.1
 * under customers (registration, per-customer settings, instance mapping, inventory) and hostnames.
 * It keeps what it is given in one JSON file of its store folder; it registers no DNS records.
 */
package com.quabelor.customerconfig.server;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class CustomerConfigServer {

    private static final Gson GSON = new Gson();
    private static final Type STRING_MAP = new TypeToken<Map<String, String>>() { }.getType();

    /** What the service keeps: customers by id and hostnames by name. */
    static class Store {
        Map<String, Customer> customers = new LinkedHashMap<>();
        Map<String, Hostname> hostnames = new LinkedHashMap<>();
    }

    static class Customer {
        String customerId;
        Map<String, String> inventory = new LinkedHashMap<>();
        Map<String, String> config = new LinkedHashMap<>();
        String instance;
        Map<String, String> attributes = new LinkedHashMap<>();
    }

    static class Hostname {
        String customerId;
        String hostname;
        String targetHostname;
        String recordType;
    }

    private final HttpServer server;
    private final File storeFile;
    private final Store store;

    public CustomerConfigServer(int port, File storeDir) throws IOException {
        storeDir.mkdirs();
        storeFile = new File(storeDir, "customer-config.json");
        store = storeFile.exists()
                ? GSON.fromJson(new String(Files.readAllBytes(storeFile.toPath()), StandardCharsets.UTF_8), Store.class)
                : new Store();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/customers", this::customers);
        server.createContext("/hostnames", this::hostnames);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * Usage: port store-folder
     */
    public static void main(String[] args) throws IOException {
        CustomerConfigServer s = new CustomerConfigServer(Integer.parseInt(args[0]), new File(args[1]));
        s.start();
        System.out.println("Customer config stand-in listening on http://127.0.0.1:" + s.getPort() + "/");
    }

    // customers, customers/{id}, customers/{id}/config[/{key}], customers/{id}/instance, customers/{id}/inventory
    private void customers(HttpExchange exchange) throws IOException {
        String[] path = path(exchange);
        String method = exchange.getRequestMethod();
        try {
            synchronized (store) {
                if (path.length == 1) {
                    if ("GET".equals(method)) {
                        List<Map<String, Object>> summaries = new ArrayList<>();
                        for (Customer customer : store.customers.values()) {
                            Map<String, Object> summary = new LinkedHashMap<>();
                            summary.put("customerId", customer.customerId);
                            summary.put("hostnames", hostnamesOf(customer.customerId));
                            summaries.add(summary);
                        }
                        answer(exchange, 200, GSON.toJson(summaries));
                    } else if ("POST".equals(method)) {
                        Map<String, String> body = body(exchange);
                        String customerId = body.remove("customerId");
                        if (customerId == null) {
                            answer(exchange, 400, "customerId expected");
                        } else if (store.customers.containsKey(customerId)) {
                            answer(exchange, 409, "Customer " + customerId + " is registered already");
                        } else {
                            Customer customer = new Customer();
                            customer.customerId = customerId;
                            customer.inventory.putAll(body);
                            store.customers.put(customerId, customer);
                            changed(exchange, 201);
                        }
                    } else {
                        answer(exchange, 405, method + " not allowed");
                    }
                    return;
                }
                Customer customer = store.customers.get(path[1]);
                if (customer == null) {
                    answer(exchange, 404, "No customer " + path[1]);
                    return;
                }
                String resource = path.length > 2 ? path[2] : "";
                if (path.length == 2 && "DELETE".equals(method)) {
                    store.customers.remove(customer.customerId);
                    store.hostnames.values().removeIf(h -> h.customerId.equals(customer.customerId));
                    changed(exchange, 204);
                } else if ("config".equals(resource)) {
                    config(exchange, method, customer, path.length > 3 ? path[3] : null);
                } else if ("instance".equals(resource) && path.length == 3) {
                    if ("GET".equals(method)) {
                        if (customer.instance == null) {
                            answer(exchange, 404, "Customer " + customer.customerId + " is mapped to no instance");
                        } else {
                            Map<String, Object> instance = new LinkedHashMap<>();
                            instance.put("instance", customer.instance);
                            instance.put("attributes", customer.attributes);
                            answer(exchange, 200, GSON.toJson(instance));
                        }
                    } else if ("PUT".equals(method)) {
                        Map<String, String> body = body(exchange);
                        customer.instance = body.remove("instance");
                        customer.attributes = body;
                        changed(exchange, 204);
                    } else if ("DELETE".equals(method)) {
                        customer.instance = null;
                        customer.attributes = new LinkedHashMap<>();
                        changed(exchange, 204);
                    } else {
                        answer(exchange, 405, method + " not allowed");
                    }
                } else if ("inventory".equals(resource) && path.length == 3 && "PATCH".equals(method)) {
                    customer.inventory.putAll(body(exchange));
                    changed(exchange, 204);
                } else {
                    answer(exchange, 404, "No resource " + exchange.getRequestURI().getPath());
                }
            }
        } catch (JsonSyntaxException e) {
            answer(exchange, 400, "JSON object of strings expected: " + e.getMessage());
        }
    }

    private void config(HttpExchange exchange, String method, Customer customer, String key) throws IOException {
        if (key == null) {
            if ("GET".equals(method)) {
                answer(exchange, 200, GSON.toJson(customer.config));
            } else if ("PUT".equals(method)) {
                customer.config.putAll(body(exchange));
                changed(exchange, 204);
            } else {
                answer(exchange, 405, method + " not allowed");
            }
        } else if ("GET".equals(method)) {
            if (customer.config.containsKey(key)) {
                Map<String, String> value = new LinkedHashMap<>();
                value.put("value", customer.config.get(key));
                answer(exchange, 200, GSON.toJson(value));
            } else {
                answer(exchange, 404, "No " + key + " for customer " + customer.customerId);
            }
        } else if ("PUT".equals(method)) {
            customer.config.put(key, body(exchange).get("value"));
            changed(exchange, 204);
        } else if ("DELETE".equals(method)) {
            if (customer.config.remove(key) == null) {
                answer(exchange, 404, "No " + key + " for customer " + customer.customerId);
            } else {
                changed(exchange, 204);
            }
        } else {
            answer(exchange, 405, method + " not allowed");
        }
    }

    // hostnames, hostnames/{hostname}, hostnames/{hostname}/prefix
    private void hostnames(HttpExchange exchange) throws IOException {
        String[] path = path(exchange);
        String method = exchange.getRequestMethod();
        try {
            synchronized (store) {
                if (path.length == 1 && "POST".equals(method)) {
                    Map<String, String> body = body(exchange);
                    Hostname hostname = new Hostname();
                    hostname.customerId = body.get("customerId");
                    hostname.hostname = body.get("hostname") == null ? null : body.get("hostname").toLowerCase();
                    hostname.targetHostname = body.get("targetHostname");
                    hostname.recordType = body.get("recordType");
                    if (hostname.hostname == null || !store.customers.containsKey(hostname.customerId)) {
                        answer(exchange, 400, "hostname and the id of a registered customer expected");
                    } else if (store.hostnames.containsKey(hostname.hostname)) {
                        answer(exchange, 409, "Hostname " + hostname.hostname + " is taken");
                    } else {
                        store.hostnames.put(hostname.hostname, hostname);
                        changed(exchange, 201);
                    }
                    return;
                }
                Hostname hostname = path.length > 1 ? store.hostnames.get(path[1].toLowerCase()) : null;
                if (hostname == null) {
                    answer(exchange, 404, "No hostname " + exchange.getRequestURI().getPath());
                } else if (path.length == 2 && "DELETE".equals(method)) {
                    store.hostnames.remove(hostname.hostname);
                    changed(exchange, 204);
                } else if (path.length == 3 && "prefix".equals(path[2]) && "PUT".equals(method)) {
                    // the prefix is the first label: foo.example.com with prefix bar becomes bar.example.com
                    String prefix = body(exchange).get("prefix");
                    String renamed = prefix.toLowerCase() + hostname.hostname.substring(hostname.hostname.indexOf('.'));
                    store.hostnames.remove(hostname.hostname);
                    hostname.hostname = renamed;
                    store.hostnames.put(renamed, hostname);
                    changed(exchange, 204);
                } else {
                    answer(exchange, 405, method + " not allowed on " + exchange.getRequestURI().getPath());
                }
            }
        } catch (JsonSyntaxException e) {
            answer(exchange, 400, "JSON object of strings expected: " + e.getMessage());
        }
    }

    private List<String> hostnamesOf(String customerId) {
        List<String> names = new ArrayList<>();
        store.hostnames.values().stream().filter(h -> h.customerId.equals(customerId)).forEach(h -> names.add(h.hostname));
        return names;
    }

    /** Keeps the store, then answers without a body. */
    private void changed(HttpExchange exchange, int status) throws IOException {
        Files.write(storeFile.toPath(), GSON.toJson(store).getBytes(StandardCharsets.UTF_8));
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    private static String[] path(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getRawPath().replaceAll("^/+|/+$", "").split("/");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = URLDecoder.decode(parts[i], "UTF-8");
        }
        return parts;
    }

    private static Map<String, String> body(HttpExchange exchange) throws IOException {
        Map<String, String> body = GSON.fromJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), STRING_MAP);
        return body == null ? new LinkedHashMap<>() : body;
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", status / 100 == 2 ? "application/json" : "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
