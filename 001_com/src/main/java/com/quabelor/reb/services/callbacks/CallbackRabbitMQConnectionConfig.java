/*
 * Holds RabbitMQ connection settings for callback publishing and builds connection factories and
 * admin clients from them. Spring injects the properties, then afterPropertiesSet lets
 * ConsulCredentialsUtil replace the username and password; factories and admins read the fields
 * when created, so they see those credentials only if built after initialization.
 */
package com.quabelor.reb.services.callbacks;

import com.quabelor.consul.ConsulCredentialsUtil;
import com.quabelor.rabbitmq.client.RabbitMQAdmin;
import com.quabelor.rabbitmq.client.RabbitMQConnectionFactory;
import com.quabelor.rabbitmq.client.config.RabbitMQConfigurationData;

import org.springframework.beans.factory.InitializingBean;

/**
 * A class holding properties for connecting to RabbitMQ in the context of sending
 * messages about integration callbacks.
 */
public class CallbackRabbitMQConnectionConfig implements InitializingBean {

    private String address;
    /**
     * Stays 0 when not injected, and that value is passed on as is.
     */
    private int port;
    private String vhost;
    private String username;
    private String password;
    private String managementUrl;
    private String credentialsPath;
    private boolean credentialsInConsul;
    private ConsulCredentialsUtil consulCredentialsUtil;

    public CallbackRabbitMQConnectionConfig() {
    }

    /**
     * Copies every field, including the ConsulCredentialsUtil reference, which both instances then
     * share; afterPropertiesSet is not run on the copy.
     */
    public CallbackRabbitMQConnectionConfig(final CallbackRabbitMQConnectionConfig config) {
        this.address = config.address;
        this.port = config.port;
        this.vhost = config.vhost;
        this.username = config.username;
        this.password = config.password;
        this.managementUrl = config.managementUrl;
        this.credentialsInConsul = config.credentialsInConsul;
        this.credentialsPath = config.credentialsPath;
        this.consulCredentialsUtil = config.consulCredentialsUtil;
    }

    /**
     * Requires consulCredentialsUtil to be set, since it is called unconditionally; the flag and
     * path go to the utility, which may call setUsername and setPassword, overwriting injected
     * values.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        //this is all injected, but credentials will be set if they are configured in consul.
        consulCredentialsUtil.setCredentials(credentialsInConsul, credentialsPath, this::setUsername, this::setPassword);
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCredentialsPath() {
        return credentialsPath;
    }

    public void setCredentialsPath(final String credentialsPath) {
        this.credentialsPath = credentialsPath;
    }

    public boolean isCredentialsInConsul() {
        return credentialsInConsul;
    }

    public void setCredentialsInConsul(final boolean credentialsInConsul) {
        this.credentialsInConsul = credentialsInConsul;
    }

    public ConsulCredentialsUtil getConsulCredentialsUtil() {
        return consulCredentialsUtil;
    }

    public void setConsulCredentialsUtil(ConsulCredentialsUtil consulCredentialsUtil) {
        this.consulCredentialsUtil = consulCredentialsUtil;
    }


    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getVhost() {
        return vhost;
    }

    public void setVhost(String vhost) {
        this.vhost = vhost;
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

    public String getManagementUrl() {
        return managementUrl;
    }

    public void setManagementUrl(String managementUrl) {
        this.managementUrl = managementUrl;
    }

    /**
     * Built fresh on each call from the getters, so later setter calls affect factories created
     * afterwards but not ones already made.
     */
    private RabbitMQConfigurationData rabbitConfig() {
        final RabbitMQConfigurationData data = new RabbitMQConfigurationData();
        data.setHost(getAddress());
        data.setPort(getPort());
        data.setVirtualHost(getVhost());
        data.setUsername(getUsername());
        data.setPassword(getPassword());
        return data;
    }

    /**
     * CallbackProducerServiceImpl calls this only when the address is non-empty.
     */
    public RabbitMQConnectionFactory newConnectionFactory() {
        return new RabbitMQConnectionFactory(rabbitConfig());
    }

    /**
     * Uses the management URL rather than address and port, with the same vhost and credentials.
     */
    public RabbitMQAdmin newRabbitMQAdmin() {
        return new RabbitMQAdmin(getManagementUrl(), getVhost(), getUsername(), getPassword());
    }

}
