/*
 * Stand-in for the qless Redis job queue client library: told by a qless
 * context when a Redis call fails on its connection.
 */
package com.quabelor.qless;

public interface ConnectionWatchDog {

    void connectionLost(RuntimeException cause);
}
