/*
 * Callback through which a client reports an I/O failure against one ES node.
 */
package com.mitebex.apex.dao.nosql.esclient;

public interface ESClientEventListener {
    public void onESConnectionFailure(ESConnectionFailureEvent event);
}
