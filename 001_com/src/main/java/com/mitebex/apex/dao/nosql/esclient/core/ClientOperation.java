/*
 * Pairs each client operation with the HTTP method of its REST request and an upper-case label;
 * both are fixed at construction.
 */
package com.mitebex.apex.dao.nosql.esclient.core;

public enum ClientOperation {
    Search("POST", "SEARCH"),
    NodesInfo("GET", "NODES_INFO"),
    Index("POST", "INDEX"),
    Delete("DELETE", "DELETE"),
    Bulk("POST", "BULK");

    private final String restMethod;
    private final String name;
    
    ClientOperation(String restMethod, String name) {
        this.restMethod = restMethod;
        this.name = name;
    }
    
    public String getRestMethod() {
        return restMethod;
    }
    
    /**
     * Returns the label, not the constant name: Search gives "SEARCH".
     */
    public String getName() {
        return name;
    }
}
