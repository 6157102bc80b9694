/*
 * Stand-in for the qless Redis job queue client library: builds a RedisConfig;
 * unset values are those of a local Redis without a password.
 */
package com.quabelor.qless;

import redis.clients.jedis.Protocol;

public final class RedisConfigBuilder {

    /** No password. */
    public static final String DEFAULT_PASSWORD = null;

    private String host = Protocol.DEFAULT_HOST;
    private int port = Protocol.DEFAULT_PORT;
    private int database = Protocol.DEFAULT_DATABASE;
    private String password = DEFAULT_PASSWORD;
    private int timeout = Protocol.DEFAULT_TIMEOUT;

    public RedisConfigBuilder withHost(String host) {
        this.host = host;
        return this;
    }

    public RedisConfigBuilder withPort(int port) {
        this.port = port;
        return this;
    }

    public RedisConfigBuilder withDatabase(int database) {
        this.database = database;
        return this;
    }

    public RedisConfigBuilder withPassword(String password) {
        this.password = password;
        return this;
    }

    public RedisConfigBuilder withTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public RedisConfig build() {
        return new RedisConfig(host, port, database, password, timeout);
    }
}
