package com.mitebex.apex.model;

import java.io.Serializable;

/**
 * A token that stands for a live notification in the links and short messages sent to recipients.
 */
public class TokenizedLiveNotification implements Serializable {

    private static final long serialVersionUID = 997174051026808735L;

    private long id;
    private Long liveNotificationId;
    private String token;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Long getLiveNotificationId() {
        return liveNotificationId;
    }

    public void setLiveNotificationId(Long liveNotificationId) {
        this.liveNotificationId = liveNotificationId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
