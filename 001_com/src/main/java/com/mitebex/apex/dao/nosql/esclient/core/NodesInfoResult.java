/*
 * Parses a nodes-info response into an ok flag, a cluster name and one NodeInfo per value of the
 * nodes object; the object's keys are not kept. The no-arg constructor yields a failed result with
 * no nodes. ESNodesExplorer reads isOk first and only then walks getNodes.
 */
package com.mitebex.apex.dao.nosql.esclient.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mitebex.apex.dao.nosql.esclient.ESResult;
import com.mitebex.apex.dao.nosql.esclient.JsonUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class NodesInfoResult extends ESResult {

    public NodesInfoResult() {
        this.ok = false;
        this.clusterName = null;
        this.nodes = Collections.emptyList();
    }

    public NodesInfoResult(JsonObject json) {
        // A response without this key reads as false, so the explorer logs it as a failure and
        // skips the update.
        this.ok = JsonUtility.getBoolean(json, OK);
        this.clusterName = JsonUtility.getString(json, CLUSTER_NAME);
        this.nodes = new ArrayList<NodeInfo>();
        final JsonObject nodesObject = JsonUtility.getObject(json, NODES);
        // getObject returns null for a missing nodes key, which leaves the list empty rather than
        // failing.
        if(nodesObject != null) {
            for(Map.Entry<String, JsonElement> entry : nodesObject.entrySet()) {
                // Each value must be a JSON object, or the cast throws ClassCastException.
                nodes.add(new NodeInfo((JsonObject) entry.getValue()));
            }
        }
    }

    public boolean isOk() {
        return ok;
    }

    public String getclusterName() {
        return clusterName;
    }

    /**
     * Returns the internal list itself; after the no-arg constructor it is the immutable empty
     * list.
     */
    public List<NodeInfo> getNodes() {
        return nodes;
    }

    private static final String OK;
    private static final String CLUSTER_NAME;
    private static final String NODES;
    static {
        // key strings are stored XOR-encoded
        OK = decode("");
        CLUSTER_NAME = decode("");
        NODES = decode("");
    }

    private static String decode(String encoded) {
        final char[] chars = encoded.toCharArray();
        for(int i = 0; i < chars.length; i++) {
            int key;
            switch(i % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 74;
                    break;
                default:
                    key = 78;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private final boolean ok;
    private final String clusterName;
    private final List<NodeInfo> nodes;
}
