package com.mitebex.apex.toolkit.scriptide.datamodel.connection;

/**
 * An exception that indicates that there was a failure to authenticate to an
 * AlarmPoint web service.
 */
public class AuthenticationException extends RuntimeException {

}
