package com.quabelor.reb.client.panel;

import java.io.Serializable;

/**
 * What a runtime voice recording is made for: a response choice (with its id) or a scenario.
 */
public class RecordingSource implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Kinds of source a runtime recording can belong to.
     */
    public enum Type {
        RESPONSE_CHOICE,
        REB_SCENARIO
    }

    private Type type;

    private long sourceId;

    public RecordingSource() {
    }

    public Type getType() {
        return type;
    }

    public long getSourceId() {
        return sourceId;
    }
}
