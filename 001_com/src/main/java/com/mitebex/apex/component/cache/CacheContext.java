package com.mitebex.apex.component.cache;

/**
 * Lifecycle of a cache.
 */
public interface CacheContext {

    /**
     * Starts the Cache context.
     */
    public void start() throws Exception;

    /**
     * Stops the Cache context.
     */
    public void stop() throws Exception;

    /**
     * Terminates the Cache context.
     */
    public void terminate() throws Exception;

}
