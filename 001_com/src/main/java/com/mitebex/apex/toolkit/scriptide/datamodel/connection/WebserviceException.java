/*
 * Unchecked exception that carries a status string, given at construction and read back through
 * getStatus.
 */
package com.mitebex.apex.toolkit.scriptide.datamodel.connection;

public class WebserviceException extends RuntimeException
{
    private final String status;

    public WebserviceException(String status)
    {
        this.status = status;
    }
    public String getStatus()
    {
        return status;
    }
}
