/*
 * Runs a Qless retry job. The factory chooses a processor from the event id in the first job
 * parameter, and that processor gets the same id. The result then finalizes the job, and the
 * factory must be injected first.
 */
package com.mitebex.apex.component.b2c;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.services.QlessJobProcessResult;
import com.quabelor.qless.job.Job;

import org.springframework.beans.factory.annotation.Configurable;

@Configurable("retryJob")
public class QlessRetryJob extends AlarmPointObject {
    private JobProcessorFactory jobProcessorFactory;

    public void process(Job job, Object... parameters) {
        long start = System.currentTimeMillis();
        // The cast requires a boxed Long; an Integer parameter throws ClassCastException, as does
        // a missing element.
        Long eventId = (Long) parameters[0];
        QlessJobProcessResult result = jobProcessorFactory.getProcessor(eventId)
                .process(job, eventId);
        result.finalizeJob(job);

    }

    public void setJobProcessorFactory(JobProcessorFactory jobProcessorFactory) {
        this.jobProcessorFactory = jobProcessorFactory;
    }

    public interface JobProcessor {
        QlessJobProcessResult process(Job job, Long eventId);
    }
}
