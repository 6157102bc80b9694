/*
 * Transient, immediately posted bus message aimed at a single subscriber URL and excluded from
 * monitoring. The original sender id, the source URL and the creation time travel with it.
 * switchSourceTarget reverses direction so the same message can be routed back to its source.
 */
package com.mitebex.apex.component.communication.messages;

import com.mitebex.foundation.component.communication.MessageBusMessageImpl;
import com.mitebex.foundation.component.communication.RoutingCriteria;
import com.mitebex.foundation.component.communication.RoutingProperty;

import java.util.Date;

public class PingMessage extends MessageBusMessageImpl {
    private String targetUrl;
    /**
     * Stays 0 until setSourceNodeId is called, because the constructor does not set it.
     */
    private long sourceNodeId;
    private String sourceUrl;
    private long originalSenderId;

    private Date sendTime;

    public PingMessage(long originalSenderId, String sourceUrl, String targetUrl) {
        this.originalSenderId = originalSenderId;
        this.sourceUrl = sourceUrl;
        this.targetUrl = targetUrl;

        // Set once at construction and left unchanged by switchSourceTarget.
        sendTime = new Date();
    }

    @Override
    public int scoreSubscriber(RoutingCriteria subscriberProperties) {
        if (subscriberProperties == null) {
            return 0;
        }
        String subscriberURL = (String) subscriberProperties.get(RoutingProperty.MESSAGE_BUS_URL);
        if (subscriberURL == null) {
            return 0;
        }

        // The match is exact and case-sensitive. Every consumer registered under the target URL
        // scores 2 and all others score 0, so no other host receives it.
        if (subscriberURL.equals(this.targetUrl)) {
            // all the target host consumers will participate
            return 2;
        } else {
            return 0;
        }
    }

    @Override
    public boolean isTransient() {
        return true;
    }

    @Override
    public boolean isImmediatePost() {
        return true;
    }

    public void switchSourceTarget() {
        // After the swap, scoreSubscriber matches against the former source URL.
        String temp = sourceUrl;

        sourceUrl = targetUrl;
        targetUrl = temp;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public Date getSendTime() {
        return sendTime;
    }

    public long getOriginalNodeId() {
        return originalSenderId;
    }

    public long getSourceNodeId() {
        return sourceNodeId;
    }

    public void setSourceNodeId(long sourceNodeId) {
        this.sourceNodeId = sourceNodeId;
    }

    @Override
    public boolean isMonitored() {
        return false;
    }
}
