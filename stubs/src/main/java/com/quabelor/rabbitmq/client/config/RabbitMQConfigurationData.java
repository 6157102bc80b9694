/*
 * Stand-in for the RabbitMQ client library (rabbitmq.client): where and as whom
 * to connect to a RabbitMQ broker.
 */
package com.quabelor.rabbitmq.client.config;

public class RabbitMQConfigurationData {

    private String host;
    private int port;
    private String virtualHost;
    private String username;
    private String password;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getVirtualHost() {
        return virtualHost;
    }

    public void setVirtualHost(String virtualHost) {
        this.virtualHost = virtualHost;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
