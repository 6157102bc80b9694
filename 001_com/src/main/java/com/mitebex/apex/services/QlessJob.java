package com.mitebex.apex.services;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.model.messaging.NotificationDeliveryMessage;
import com.quabelor.qless.job.JobProcessResult;

import org.springframework.beans.factory.annotation.Configurable;

/** QlessJob deserializes a queued job payload into a notification delivery message and hands it
 * to the configured job processor.
 *
 */
@Configurable("queueJob")
public class QlessJob extends AlarmPointObject {
	
	//This is the interface the job processor implements
	public static interface JobProcessor {
		JobProcessResult process(NotificationDeliveryMessage message);
	}
	
	private JobProcessor processor;
	private QlessJobQueueService jobQueueService;
	
	public JobProcessResult process(Object... params) {
		// The first parameter must be the serialized message String. No parameters throws
		// ArrayIndexOutOfBoundsException, and any other type throws ClassCastException.
		String serializedMsg = (String) params[0];
		NotificationDeliveryMessage msg = jobQueueService.deSerializeMessage(serializedMsg);
		
		// The processor and queue service are injected through the setters and must be set before
		// a job runs.
		JobProcessResult result = processor.process(msg);
		return result;
	}
	
	public void setProcessor(JobProcessor processor) {
		this.processor = processor;
	}

	public void setJobQueueService(QlessJobQueueService jobQueueService) {
		this.jobQueueService = jobQueueService;
	}
	
}
