package com.mitebex.apex.model.process;

import java.io.Serializable;

/**
 * An incident whose processing continues on a node; while it is recorded, the node's wake-up query leaves the incident's events alone.
 */
public class Continuation implements Serializable {

    private static final long serialVersionUID = 210322883694842424L;

    private long id;
    private String incidentId;
    private long nodeId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getIncidentId() {
        return incidentId;
    }

    public void setIncidentId(String incidentId) {
        this.incidentId = incidentId;
    }

    public long getNodeId() {
        return nodeId;
    }

    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }
}
