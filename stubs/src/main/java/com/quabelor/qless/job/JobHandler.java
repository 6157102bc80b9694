/*
 * Stand-in for the qless Redis job queue client library: a handler added to
 * a qless context for the jobs of its queue that name no job class.
 */
package com.quabelor.qless.job;

public interface JobHandler {
}
