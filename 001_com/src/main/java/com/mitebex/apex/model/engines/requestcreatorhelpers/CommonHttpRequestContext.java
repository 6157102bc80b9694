package com.mitebex.apex.model.engines.requestcreatorhelpers;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * This interface collects methods required by methods which
 * are common to all of the HTTP based notification engines.
 * Implementations of these methods may differ for each engine.
 * 
 */
public interface CommonHttpRequestContext {
    /**
     * Return the name/value URL parameters of an HTTP message
     *  @return the name/value parameters of the message request.
     */
    public List<NameValuePair> getParameters();

    /** A method that returns the username of the HTTP request.
     * @return the username of the HTTP request.
     */
    public String getUsername();

    /**
     *  A method that returns the password of the HTTP request.
     * @return the password of the HTTP request.
     */
    public String getPassword();

    /**
     * Add the given parameters to the request.
     * @param params the parameters to be added.
     */
    public void addParameters(List<NameValuePair> params);
}
