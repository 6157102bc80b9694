/*
 * Supplies the processor for a job: one overload for an incoming callback message, one for a retry
 * identified by a numeric id.
 */
package com.mitebex.apex.component.b2c;

import com.mitebex.apex.model.messaging.b2c.NotificationCallbackMessage;

public interface JobProcessorFactory {
  public QlessCallbackJob.JobProcessor getProcessor(NotificationCallbackMessage message);

  public QlessRetryJob.JobProcessor getProcessor(Long id);
}
