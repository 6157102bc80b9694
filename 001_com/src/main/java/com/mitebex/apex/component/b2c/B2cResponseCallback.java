/*
 * Captures an end user's reply to a notification: the response text, the device, the event id and
 * the message timestamp formatted as a GMT string. It uses the same pattern as
 * B2cDeliveryStatusCallback.
 */
package com.mitebex.apex.component.b2c;

import com.mitebex.apex.model.messaging.b2c.NotificationCallbackMessage;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class B2cResponseCallback {
  private String eventIdentifier;
  private String response;
  private String device;
  private String date;

  public B2cResponseCallback() {
  }

  public B2cResponseCallback(NotificationCallbackMessage message) {
    this.eventIdentifier = String.valueOf(message.getEventId());
    this.response = message.getResponse();
    this.device = message.getDevice();
    // Unlike B2cDeliveryStatusCallback, this passes the timestamp straight to format, with no
    // current-time substitute for a null value.
    SimpleDateFormat df = new SimpleDateFormat("yy-MM-dd HH:mm:ss.SSS");
    df.setTimeZone(TimeZone.getTimeZone("GMT"));
    this.date = df.format(message.getTimestamp());
  }

  public String getEventIdentifier() {
    return eventIdentifier;
  }

  public void setEventIdentifier(String eventIdentifier) {
    this.eventIdentifier = eventIdentifier;
  }

  public String getResponse() {
    return response;
  }

  public String getDevice() {
    return device;
  }

  public String getDate() {
    return date;
  }

}
