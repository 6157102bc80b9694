/*
 * Flattens a provider callback into plain strings for delivery to a callback endpoint. It can be
 * built from a NotificationCallbackMessage or from a VendorResponse, and both constructors share
 * the GMT timestamp formatting. The status is kept as an enum name and turned back into a
 * B2cDeliveryStatus only when getStatus is called.
 */
package com.mitebex.apex.component.b2c;

import com.mitebex.apex.model.messaging.b2c.NotificationCallbackMessage;
import com.quabelor.messaging.schema.vendorresponses.v1.VendorResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class B2cDeliveryStatusCallback {
  private String eventIdentifier;
  private String status;
  private String detail;
  private String device;
  private String date;
  private String errorCode;
  private String errorDescription;

  public B2cDeliveryStatusCallback(){
  }

  public B2cDeliveryStatusCallback(NotificationCallbackMessage message){
    this.eventIdentifier = String.valueOf(message.getEventId());
    // Stores the enum name, not the API string, so that valueOf in getStatus can resolve it later.
    this.status = message.getStatus().name();
    this.device = message.getDevice();
    this.detail = message.getStatusDetail();
    this.date  = getFormattedDate(message.getTimestamp());
    this.errorCode = message.getErrorCode();
    this.errorDescription = message.getErrorDescription();
  }

  /**
   * This path sets no event identifier and no device, so both stay null. Supply the identifier
   * afterwards through setEventIdentifier.
   */
  public B2cDeliveryStatusCallback(VendorResponse response){
    this.status = response.getStatus().name();
    this.detail = response.getDetail();
    this.date  = getFormattedDate(response.getReceived());
    this.errorCode = response.getErrorCode();
    this.errorDescription = response.getErrorMessage();
  }

  public String getEventIdentifier() {
    return eventIdentifier;
  }

  public void setEventIdentifier(String eventIdentifier) {
    this.eventIdentifier = eventIdentifier;
  }

  /**
   * valueOf throws IllegalArgumentException for a name that is not a constant. After the
   * no-argument constructor, status is null and this throws NullPointerException.
   */
  public B2cDeliveryStatus getStatus() {
    return B2cDeliveryStatus.valueOf(status);
  }
  
  public String getDetail() {
	return detail;
  }
  
  public String getDevice() {
    return device;
  }

  public String getDate() {
	return date;
  }
  
  public String getErrorCode() {
	return errorCode;
  }
  
  public String getErrorDescription() {
    return errorDescription;
  }

  /**
   * Builds a new formatter on each call, so no SimpleDateFormat instance is shared. The output has
   * a two-digit year and millisecond precision in GMT. A null date is replaced by the current
   * time.
   */
  private static String getFormattedDate(Date date) {
	SimpleDateFormat df = new SimpleDateFormat("yy-MM-dd HH:mm:ss.SSS");
	df.setTimeZone(TimeZone.getTimeZone("GMT"));
	return df.format(date == null ? new Date() : date);
  }
}
