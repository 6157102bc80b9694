package com.mitebex.apex.services.node;

/**
 * An integration agent that lost its connection: its id, friendly name and address, as named in
 * the disconnection notification.
 */
public class AgentInfo {

    private final String id;
    private final String name;
    private final String url;

    public AgentInfo(String id, String name, String url) {
        this.id = id;
        this.name = name;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
