/*
 * Turns a queued job's serialized payload into a notification response message and passes it to an
 * injected processor, returning that processor's result. Both collaborators are set through
 * setters and must be set before process is called.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.model.messaging.NotificationResponseMessage;
import com.quabelor.qless.job.JobProcessResult;

import org.springframework.beans.factory.annotation.Configurable;

@Configurable("responseJob")
public class QlessResponseJob extends AlarmPointObject {
    private JobProcessor processor;
    private QlessJobQueueService jobQueueService;

    /**
     * Only data[0] is read and it must be a String; an empty array or a non-String argument throws
     * before deserialization.
     */
    public JobProcessResult process(Object ... data) {
        NotificationResponseMessage input = jobQueueService.deSerializeResponse((String)data[0]);
        return processor.process(input);
    }

    public void setProcessor(JobProcessor processor) {
        this.processor = processor;
    }

    public void setJobQueueService(QlessJobQueueService jobQueueService) {
        this.jobQueueService = jobQueueService;
    }

    public static interface JobProcessor {
        JobProcessResult process(NotificationResponseMessage message);
    }

}
