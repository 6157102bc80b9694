/*
 * Defines the view of a live notification that dispatch code works against. Nearly all of its
 * members are read-only: routing and device data, organisation settings, message type, and named
 * content fields. The only writable values are the delivered segment count and the voicemail retry
 * attempts, so dispatch can record delivery progress. The two default methods are built from
 * getDeviceType and isPhoneExtensionEnabled. Implementors therefore only need to supply those
 * accessors to get consistent voice and IVR answers.
 */
package com.mitebex.apex.model.notifications.live;

import com.mitebex.apex.component.GlobalPIN;
import com.mitebex.apex.component.communication.CommodityField;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.engines.providers.ProtocolServiceProvider;
import com.mitebex.apex.model.messaging.OrgSenderOverride;
import com.mitebex.apex.model.notifications.NotificationPriority;
import com.quabelor.reb.client.system.SystemMessageType;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Interface that contains getters to get only the data required by the
 * dispatcher part of the notification lifecycle
 */
public interface DispatchLiveNotification {

  long getId();

  String getInternalUUID();

  boolean isInitiation();

  boolean isConclusion();

  boolean isInitiationOrConclusion();

  SystemMessageType getSystemMessageType();
  
  GlobalPIN getDevicePIN();

  String getContentBody();

  String getHtmlContentBody();

  boolean isContentField(String name);

  List<String> getContentListField(String name);

  String getContentStringField(String name);

  long getContentLongField(String name);
  
  Map<String,CommodityField> getTransientContent();

  Long getDeviceId();

  long getEventId();

  ProtocolServiceProvider getDeliveryProvider();

  /**
   * One of only two setters in this view. Dispatch writes the delivered segment count back here.
   */
  void setDeliveredSegments(long segments);

  long getDeliveredSegments();

  int getVoicemailRetryAttempts();

  void setVoicemailRetryAttempts(int attempts);
  
  String getCountryDialCode();

  String getCountryCode();

  String getDomainName();

  long getOrgId();

  String getCompanyName();

  boolean isApplicationMessage();

  NotificationPriority getPriority();

  DeviceType getDeviceType();

  Long getPersonNotificationId();

  /**
   * This flag uses a get prefix rather than is, so implementors must supply it under this exact
   * name.
   */
  boolean getDevice2WayCapability();

  String getCallerIdOverride();

  boolean isTextPhoneUsingCountryCode();

  String getGlobalWebServerUrl();

  Set<OrgSenderOverride> getOrgSenderOverrides();

  boolean isPhoneExtensionEnabled();
  
  Long getWaitBeforeExtensionDial();

  String getHostnamePrefix();

  String getCompanyWebServerUrl();
  
  String getViralTrailTwilioSmsCnsClientId();

  String getPopResponseInstructions();

  TimeZone getUserTimeZone();

  /**
   * True only for VOICE or VOICE_IVR devices that also have extensions enabled. For example, a
   * VOICE device with extensions enabled gives true, while any other device type with extensions
   * enabled gives false.
   */
  default boolean isVoiceDeviceExtensionEnabled() {
    return (getDeviceType() == DeviceType.VOICE || getDeviceType() == DeviceType.VOICE_IVR) && isPhoneExtensionEnabled();
  }

  /**
   * Narrower than the voice check above. A plain VOICE device gives false here, even though it can
   * pass isVoiceDeviceExtensionEnabled.
   */
  default boolean isIVRNotification() {
    return getDeviceType() == DeviceType.VOICE_IVR;
  }

}
