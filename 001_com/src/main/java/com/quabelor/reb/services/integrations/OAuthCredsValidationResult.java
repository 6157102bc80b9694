/*
 * Holds the answer to an OAuth credentials check. It is filled field by field through setters and
 * has no getters here. The token fields and the error fields (code, reason, message) are separate,
 * and any field left unset stays null.
 */
package com.quabelor.reb.services.integrations;

import java.io.Serializable;

/**
 * What the integration agent answered to an OAuth credentials check: the token details on
 * success, or the error code, reason and message.
 */
public class OAuthCredsValidationResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String accessToken;
    private String tokenType;
    private String refreshToken;
    /**
     * Boxed types let a missing expiry or error code stay null instead of reading as zero.
     */
    private Long expiresIn;
    private String clientId;
    private String username;
    /**
     * The issue and expiry times are kept as strings; nothing here parses or checks them against
     * expiresIn.
     */
    private String issued;
    private String expires;
    /**
     * The code is only set, never checked, so a filled token and an error code can both be present
     * at once.
     */
    private Integer code;
    private String reason;
    private String message;
    private String requestId;

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setExpiresIn(Long expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setIssued(String issued) {
        this.issued = issued;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
