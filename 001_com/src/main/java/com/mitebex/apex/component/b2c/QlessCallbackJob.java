/*
 * Runs a Qless callback job. The NotificationCallbackMessage is taken from the first job
 * parameter, and the injected JobProcessorFactory chooses a processor for that message. The
 * processor's result is logged with the elapsed milliseconds against the event id, then the result
 * finalizes the job. The factory must be set through the setter before process runs.
 */
package com.mitebex.apex.component.b2c;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.model.messaging.b2c.NotificationCallbackMessage;
import com.mitebex.apex.services.QlessJobProcessResult;
import com.quabelor.qless.job.Job;

import org.springframework.beans.factory.annotation.Configurable;

@Configurable("callbackJob")
public class QlessCallbackJob extends AlarmPointObject {
    private JobProcessorFactory jobProcessorFactory;

    public void process(Job job, Object... parameters) {
        // A missing first parameter throws ArrayIndexOutOfBoundsException, and one of another type
        // throws ClassCastException, before any processor is chosen.
        NotificationCallbackMessage message = (NotificationCallbackMessage) parameters[0];
        long start = System.currentTimeMillis();
        QlessJobProcessResult result = jobProcessorFactory
                .getProcessor(message).process(job, message);
        logDebug(LogMessages.CALLBACK_PROCESS_TIME, message.getEventId(),
                System.currentTimeMillis() - start);
        // Finalization comes last, so if the processor throws, neither the timing log nor
        // finalizeJob runs.
        result.finalizeJob(job);
    }

    public void setJobProcessorFactory(JobProcessorFactory jobProcessorFactory) {
        this.jobProcessorFactory = jobProcessorFactory;
    }

    public interface JobProcessor {
        QlessJobProcessResult process(Job job, NotificationCallbackMessage message);
    }

}
