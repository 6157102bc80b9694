/*
 * Declares two operations that update a throttle proxy, one also synchronizing with it.
 */
package com.mitebex.apex.services.messaging;

public interface VoxeoThrottleService
{
    public void updateThrottleProxy(String mainVoxeoProxy);

    public void updateAndSynchWithThrottleProxy(String throttleProxy);
}
