package com.mitebex.apex.model.location;

/**
 * Whether a cluster of nodes serves every organization or only the organizations assigned to it.
 */
public enum ClusterType {
    PUBLIC,
    PRIVATE;

    public String getName() {
        return name();
    }
}
