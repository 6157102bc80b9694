/*
 * A serializable bean for one user web session: its record id, the session id string, the user's
 * name and id, login time, client address, login name and browser identification. Each value is
 * stored through a plain setter with no checks.
 */
package com.mitebex.apex.model;

import java.util.Date;

/**
 * A web session of a user: who logged in, when, from which address and with which browser.
 */
public class UserSessionImpl implements UserSession, java.io.Serializable {

    private static final long serialVersionUID = 810468543333151642L;

    /**
     * The numeric id of the stored record, distinct from the sessionId string.
     */
    private long id;
    private String sessionId;
    /**
     * Kept apart from webLogin and userId; this class neither fills one from another nor checks
     * that they match.
     */
    private String userName;
    /**
     * Set by the caller; nothing here takes the current time.
     */
    private Date loginTime;
    private String ipAddress;
    private String webLogin;
    private String userAgent;
    /**
     * A Long, so it stays null when no user id is set, unlike the primitive record id that
     * defaults to 0.
     */
    private Long userId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Date getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(Date loginTime) {
        this.loginTime = loginTime;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getWebLogin() {
        return webLogin;
    }

    public void setWebLogin(String webLogin) {
        this.webLogin = webLogin;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
