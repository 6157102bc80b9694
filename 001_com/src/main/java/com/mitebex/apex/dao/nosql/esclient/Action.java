package com.mitebex.apex.dao.nosql.esclient;

import com.mitebex.apex.dao.nosql.esclient.core.ClientOperation;

import java.util.Map;

/**
 * Top level interface for all ES commands.
 */
public interface Action {
    // Parameters specifically needed for elastic search communication

    // the uri representing the rest command being sent
    public String getURI();

    // the http method type that is sent, typically it uses GET and POST.
    public String getRestMethodName();

    // returns the data associated with this action typically the content of the
    // Post or Put http method.
    public Object getData();

    // the name of the command represent by this object.
    public String getName();

    // The headers that get sent as the http header.
    public Map<String, Object> getHeaders();

    // returns the ES operation Client operation associated with this request.
    public ClientOperation getOperation();
}
