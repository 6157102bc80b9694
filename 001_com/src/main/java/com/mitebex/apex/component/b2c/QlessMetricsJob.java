/*
 * Runs a Qless metrics job. The optional hostname in the first job parameter is passed to the
 * injected processor, and the returned result then finalizes the job.
 */
package com.mitebex.apex.component.b2c;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.services.QlessJobProcessResult;
import com.quabelor.qless.job.Job;

import org.springframework.beans.factory.annotation.Configurable;

@Configurable("metricsJob")
public class QlessMetricsJob extends AlarmPointObject {
    private JobProcessor processor;

    public void process(Job job, Object... parameters) {
        // With null or no parameters the hostname is an empty string. A non-String first parameter
        // throws ClassCastException.
        String hostname = "";
        if (parameters != null && parameters.length > 0) {
            hostname = (String) parameters[0];
        }

        QlessJobProcessResult result = processor.process(job, hostname);
        result.finalizeJob(job);
    }

    public void setProcessor(JobProcessor processor) {
        this.processor = processor;
    }

    /**
     * Implementations must accept an empty hostname.
     */
    public interface JobProcessor {
        QlessJobProcessResult process(Job job, String hostname);
    }
}
