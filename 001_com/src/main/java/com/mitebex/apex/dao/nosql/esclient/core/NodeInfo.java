/*
 * Immutable record of one cluster node read from a nodes-info entry: name, transport address,
 * hostname, version and HTTP address. Each is a string that is empty when its key is missing or
 * null. NodesInfoResult creates one per node, and ESNodesExplorer uses only the HTTP address to
 * build host URLs.
 */
package com.mitebex.apex.dao.nosql.esclient.core;

import com.google.gson.JsonObject;
import com.mitebex.apex.dao.nosql.esclient.JsonUtility;

public class NodeInfo {

    /**
     * json must be non-null, and a field whose value is not a primitive makes getAsString throw.
     */
    public NodeInfo(final JsonObject json) {
        this.name = JsonUtility.getString(json, NAME);
        this.transportAddress = JsonUtility.getString(json, T_ADDRESS);
        this.hostname = JsonUtility.getString(json, HOSTNAME);
        this.version = JsonUtility.getString(json, VERSION);
        this.httpAddress = JsonUtility.getString(json, H_ADDRESS);
    }

    // All the getters...
    public String getName() {
        return name;
    }

    public String getTransportAddress() {
        return transportAddress;
    }

    public String getHostname() {
        return hostname;
    }

    public String getVersion() {
        return version;
    }

    /**
     * An empty value here makes ESNodesExplorer skip the node.
     */
    public String getHttpAddress() {
        return httpAddress;
    }

    private static final String NAME;
    private static final String T_ADDRESS;
    private static final String VERSION;
    private static final String H_ADDRESS;
    private static final String HOSTNAME;
    static {
        // key strings are stored XOR-encoded
        T_ADDRESS = decode("");
        HOSTNAME = decode("");
        VERSION = decode("");
        H_ADDRESS = decode("");
        NAME = decode("");
    }

    private static String decode(String encoded) {
        final char[] chars = encoded.toCharArray();
        for(int i = 0; i < chars.length; i++) {
            int key;
            // Position i uses the key for i % 5, so index 8 takes the case-3 key 20.
            switch(i % 5) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 57;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 96;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private final String name;
    private final String transportAddress;
    private final String hostname;
    private final String version;
    private final String httpAddress;
}
