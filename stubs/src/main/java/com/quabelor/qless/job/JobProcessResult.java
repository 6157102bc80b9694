/*
 * Stand-in for the qless Redis job queue client library: what processing a
 * job gave.
 */
package com.quabelor.qless.job;

public interface JobProcessResult {
}
