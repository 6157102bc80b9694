package com.mitebex.apex.toolkit.scriptide.datamodel.connection;

/**
 * An exception that indicates that the currently-authenticated user does not
 * have permissions for the requested action.
 */
public class PermissionException extends RuntimeException {

}
