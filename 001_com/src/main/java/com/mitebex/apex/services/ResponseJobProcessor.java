package com.mitebex.apex.services;

import com.mitebex.apex.component.b2c.NotificationCallbackMessageFactory;
import com.mitebex.apex.model.messaging.NotificationResponseMessage;
import com.mitebex.apex.model.messaging.b2c.NotificationCallbackItem;
import com.mitebex.apex.services.b2c.JobQueueService;
import com.quabelor.qless.job.JobProcessResult;

import org.apache.commons.lang3.StringUtils;

/**
 * Hands a device's response to a B2C notification on as a response callback to the URL given when
 * the notification was sent (the callback queue posts it), then completes the job. A response
 * without a callback URL has nobody to tell.
 */
public class ResponseJobProcessor implements QlessResponseJob.JobProcessor {

    private JobQueueService jobQueueService;

    @Override
    public JobProcessResult process(NotificationResponseMessage message) {
        if (StringUtils.isNotBlank(message.getCallbackUrl())) {
            NotificationCallbackItem callback = new NotificationCallbackItem(NotificationCallbackItem.TYPE.RESPONSE,
                    message.getCallbackUrl());
            try {
                jobQueueService.queueCallbackMessage(NotificationCallbackMessageFactory.createResponseMessage(
                        message.getOrgId(), message.getEventId(), callback, message.getDevice(), message.getResponse(),
                        null));
            } catch (Exception e) {
                throw new IllegalStateException("Could not queue the response callback of event " + message.getEventId(), e);
            }
        }
        return new QlessJobProcessResult(QlessJobProcessResult.Operation.COMPLETE);
    }

    public void setJobQueueService(JobQueueService jobQueueService) {
        this.jobQueueService = jobQueueService;
    }
}
