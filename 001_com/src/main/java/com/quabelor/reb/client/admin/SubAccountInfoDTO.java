/*
 * Plain holder of five string fields for a sub-account: sid, token, web-service user and password,
 * and a host name prefix. Unlike the caller ID DTOs beside it, it does not implement Serializable.
 * Getters return exactly what the setters stored with no checks, and every field is null on a new
 * instance.
 */
package com.quabelor.reb.client.admin;

public class SubAccountInfoDTO
{
    private String sid;
    private String token;
    private String wsUser;
    private String wsPassword;
    private String hostNamePrefix;
    
    public String getSid()
    {
        return sid;
    }
    
    public String getToken()
    {
        return token;
    }
    
    public void setSid(String sid)
    {
        this.sid = sid;
    }
    
    public void setToken(String token)
    {
        this.token = token;
    }
    
    public void setWsPassword(String wsPassword)
    {
        this.wsPassword = wsPassword;
    }
    
    public void setWsUser(String wsUser)
    {
        this.wsUser = wsUser;
    }
    
    public String getWsPassword()
    {
        return wsPassword;
    }
    
    public String getWsUser()
    {
        return wsUser;
    }
    
    public void setHostNamePrefix(String hostNamePrefix)
    {
        this.hostNamePrefix = hostNamePrefix;
    }
    
    public String getHostNamePrefix()
    {
        return hostNamePrefix;
    }
}
