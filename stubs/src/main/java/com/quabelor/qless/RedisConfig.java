/*
 * Stand-in for the qless Redis job queue client library: the Redis server a
 * qless context connects to (built by RedisConfigBuilder).
 */
package com.quabelor.qless;

public final class RedisConfig {

    private final String host;
    private final int port;
    private final int database;
    private final String password;
    private final int timeout;

    RedisConfig(String host, int port, int database, String password, int timeout) {
        this.host = host;
        this.port = port;
        this.database = database;
        this.password = password;
        this.timeout = timeout;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public int getDatabase() {
        return database;
    }

    public String getPassword() {
        return password;
    }

    public int getTimeout() {
        return timeout;
    }
}
