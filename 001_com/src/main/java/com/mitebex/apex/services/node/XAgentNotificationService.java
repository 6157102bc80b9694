package com.mitebex.apex.services.node;

/**
 * Service for cron triggered job to check and notify agents disconnected
 */
public interface XAgentNotificationService {

    /**
     * Entry point for processing disconnected agents
     */
    void notifyAgentsDisconnected();
}
