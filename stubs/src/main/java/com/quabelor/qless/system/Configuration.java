/*
 * Stand-in for the qless Redis job queue client library: reads the queue
 * settings kept in Redis (hash "ql:config"); a setting not stored there has its default.
 */
package com.quabelor.qless.system;

import com.quabelor.qless.Context;

import java.util.Map;

public class Configuration {

    private static final String CONFIG_KEY = "ql:config";
    private static final int DEFAULT_HEARTBEAT_SECONDS = 60;

    private final Context context;

    public Configuration(Context context) {
        this.context = context;
    }

    public ApplicationConfiguration get() {
        Map<String, String> settings = context.execute(jedis -> jedis.hgetAll(CONFIG_KEY));
        String heartbeat = settings.get("heartbeat");
        return new ApplicationConfiguration(heartbeat == null ? DEFAULT_HEARTBEAT_SECONDS : Integer.parseInt(heartbeat));
    }
}
