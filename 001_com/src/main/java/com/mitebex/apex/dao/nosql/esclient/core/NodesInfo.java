package com.mitebex.apex.dao.nosql.esclient.core;

/**
 * Asks the cluster for its nodes and their addresses.
 */
public class NodesInfo extends AbstractAction {

    public NodesInfo() {
        super(ClientOperation.NodesInfo);
    }

    @Override
    public String getURI() {
        return "/_nodes";
    }

    @Override
    public Object getData() {
        return null;
    }
}
