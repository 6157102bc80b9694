package com.mitebex.apex.component.b2c;

import com.mitebex.apex.model.messaging.b2c.NotificationCallbackMessage;

/**
 * Gives the callback job processor for every callback message. No retry job processor is in the
 * build: redelivering an event is the work of the delivery engine, which the tree does not hold,
 * so a retry job fails here.
 */
public class JobProcessorFactoryImpl implements JobProcessorFactory {

  private QlessCallbackJob.JobProcessor callbackJobProcessor;

  @Override
  public QlessCallbackJob.JobProcessor getProcessor(NotificationCallbackMessage message) {
    return callbackJobProcessor;
  }

  @Override
  public QlessRetryJob.JobProcessor getProcessor(Long id) {
    throw new UnsupportedOperationException("No retry job processor is in the build (event " + id + ")");
  }

  public void setCallbackJobProcessor(QlessCallbackJob.JobProcessor callbackJobProcessor) {
    this.callbackJobProcessor = callbackJobProcessor;
  }
}
