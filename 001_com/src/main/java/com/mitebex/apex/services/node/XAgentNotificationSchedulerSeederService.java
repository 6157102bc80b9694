package com.mitebex.apex.services.node;

/**
 * Service to seed the agents disconnect job to the scheduler.
 */
public interface XAgentNotificationSchedulerSeederService {

    /**
     * Seeds the agents disconnect job to the scheduler.
     */
    void seedAgentsDisconnectJobToScheduler();
}
