/*
 * Turns a set of incidents into a single string result.
 */
package com.mitebex.apex.datasynchronizer.reporting;

import java.util.Set;

public interface ReportHandler {
    public String process(Set<Incident> incidents);
}
