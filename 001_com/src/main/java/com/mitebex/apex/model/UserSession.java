package com.mitebex.apex.model;

import java.util.Date;

public interface UserSession
{

    /** @return the id */
    public long getId();

    /** @param id the id to set */
    public void setId(long id);

    /** @return the sessionId */
    public String getSessionId();

    /** @param sessionId the sessionId to set */
    public void setSessionId(String sessionId);

    /** @return the userName */
    public String getUserName();

    /** @param userName the userName to set */
    public void setUserName(String userName);

    /** @return the loginTime */
    public Date getLoginTime();

    /** @param loginTime the loginTime to set */
    public void setLoginTime(Date loginTime);

    /** @return the ipAddress */
    public String getIpAddress();

    /** @param ipAddress the ipAddress to set */
    public void setIpAddress(String ipAddress);

    /** @return the webLogin */
    public String getWebLogin();

    /** @param webLogin the webLogin to set */
    public void setWebLogin(String webLogin);

    /** @return the userAgent */
    public String getUserAgent();

    /** @param userAgent the userAgent to set */
    public void setUserAgent(String userAgent);
    
    public Long getUserId();
    
    public void setUserId(Long userId);

}
