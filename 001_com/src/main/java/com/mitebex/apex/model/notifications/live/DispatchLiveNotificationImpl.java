/*
 * Backs the dispatch view with plain mutable fields, filled through setters and read back
 * unchanged by the getters. The content accessors form a chain over the transientContent map. Long
 * reads string, string reads list, and list reads a case-insensitive key lookup, so a field name
 * matches whatever case the map uses. Initiation and conclusion are derived from the stored
 * NotificationType rather than stored as flags. toString builds a one-line summary of ids and
 * provider.
 */
package com.mitebex.apex.model.notifications.live;

import com.mitebex.apex.component.GlobalPIN;
import com.mitebex.apex.component.communication.CommodityField;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.engines.providers.ProtocolServiceProvider;
import com.mitebex.apex.model.messaging.OrgSenderOverride;
import com.mitebex.apex.model.notifications.NotificationPriority;
import com.mitebex.apex.model.notifications.NotificationType;
import com.quabelor.reb.client.system.SystemMessageType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Beyond the interface, this class also carries a NotificationType and a version, which are
 * exposed through their own public getters and setters.
 */
public class DispatchLiveNotificationImpl implements DispatchLiveNotification {

  private String         callerIdOverride;

  private String         companyName;

  private String         countryCode;

  private String         countryDialCode;

  private SystemMessageType systemMessageType;

  private long           deliveredSegments;

  private ProtocolServiceProvider deliveryProvider;

  private boolean        device2WayCapability;

  /**
   * A primitive, so it holds 0 until set. getDeviceId therefore never returns null, even though
   * the interface and setter use Long.
   */
  private long           deviceId;

  private GlobalPIN      devicePIN;

  private DeviceType     deviceType;

  private String         domainName;

  private long           eventId;

  private String         globalWebServerUrl;

  private String         hostnamePrefix;

  private long           id;

  private String         internalUUID;

  private boolean        isApplicationMessage;

  private long           orgId;

  private Set<OrgSenderOverride> orgSenderOverrides;

  private Long           personNotificationId;

  private boolean        phoneExtensionEnabled;

  private String         popResponseInstructions;

  /**
   * Backs getWaitBeforeExtensionDial and setWaitBeforeExtensionDial under this exact field name.
   * It is boxed, so it stays null until set.
   */
  private Long           WaitBeforeExtensionDial;

  private NotificationPriority priority;

  private boolean        textPhoneUsingCountryCode;

  /**
   * Every content accessor iterates this map. It must be set before any of them is called, or
   * content.keySet() throws NullPointerException.
   */
  private Map<String, CommodityField> transientContent;

  /**
   * When this is null, both isInitiation and isConclusion return false.
   */
  private NotificationType type;

  private long           version;

  private int            voicemailRetryAttempts;

  private String         viralTrailTwilioSmsCnsClientId;

  private TimeZone       userTimeZone;

  private String         companyWebServerUrl;

  @Override
  public String getCompanyName() {
    return companyName;
  }

  /**
   * Joins every value of the "message" field in order, with no separator. For example, values
   * ["Hel", "lo"] give "Hello". A missing field gives an empty list, so the result is "".
   */
  @Override
  public String getContentBody() {
    StringBuilder body = new StringBuilder();
    List<String> values = getContentListField("message");
    if (values != null && !values.isEmpty()) {
      for (String value : values) {
        body.append(value);
      }
    }
    return body.toString();
  }

  /**
   * Returns null when no key matches, which is what isContentField tests.
   */
  private CommodityField getContentField(String name) {
    Map<String, CommodityField> content = getTransientContent();
    return getContentFieldIgnoreCase(content, name);
  }

  /**
   * Scans the keys one by one instead of calling get, so the lookup ignores case. If two keys
   * differ only in case, such as "Message" and "MESSAGE", the first one in the map's iteration
   * order wins.
   */
  private CommodityField getContentFieldIgnoreCase(Map<String, CommodityField> content, String name) {
    CommodityField contentField = null;
    for (String contentName : content.keySet()) {
      if (contentName.equalsIgnoreCase(name)) {
        contentField = content.get(contentName);
        break;
      }
    }
    return contentField;
  }

  @Override
  public List<String> getContentListField(String name) {
    CommodityField contentField = getContentField(name);

    // A missing field returns a new empty list rather than null. That lets the string and long
    // accessors call isEmpty without a null check.
    return (contentField != null) ? contentField.getValues() : new ArrayList<String>();
  }

  /**
   * Reads the first value of the field. A missing field or an empty first value gives 0, and "42"
   * gives 42. Text that is not a number makes Long.parseLong throw NumberFormatException.
   */
  @Override
  public long getContentLongField(String name) {
    String str = getContentStringField(name);
    return (!str.isEmpty()) ? Long.parseLong(str) : 0L;
  }

  /**
   * Only the first value is returned. For example, ["a", "b"] gives "a", and an absent field gives
   * "".
   */
  @Override
  public String getContentStringField(String name) {
    List<String> list = getContentListField(name);
    return (!list.isEmpty()) ? list.get(0) : "";
  }

  @Override
  public SystemMessageType getSystemMessageType() {
    return systemMessageType;
  }

  public void setSystemMessageType(SystemMessageType systemMessageType) {
    this.systemMessageType = systemMessageType;
  }

  @Override
  public String getCountryCode() {
    return countryCode;
  }

  @Override
  public String getCountryDialCode() {
    return countryDialCode;
  }

  @Override
  public long getDeliveredSegments() {
    return deliveredSegments;
  }

  @Override
  public ProtocolServiceProvider getDeliveryProvider() {
    return deliveryProvider;
  }

  /**
   * Delegates to isDevice2WayCapability, so both accessors always agree.
   */
  @Override
  public boolean getDevice2WayCapability() {
    return isDevice2WayCapability();
  }

  /**
   * Autoboxes the primitive field, giving 0 rather than null when no id was set.
   */
  @Override
  public Long getDeviceId() {
    return deviceId;
  }

  @Override
  public GlobalPIN getDevicePIN() {
    return devicePIN;
  }

  @Override
  public DeviceType getDeviceType() {
    return deviceType;
  }

  @Override
  public String getDomainName() {
    return domainName;
  }

  @Override
  public long getEventId() {
    return eventId;
  }

  /**
   * Same concatenation as getContentBody, but over the "htmlmessage" field. It yields "" when that
   * field is absent.
   */
  @Override
  public String getHtmlContentBody() {
    StringBuilder body = new StringBuilder();
    List<String> values = getContentListField("htmlmessage");
    if (values != null && !values.isEmpty()) {
      for (String value : values) {
        body.append(value);
      }
    }
    return body.toString();
  }

  @Override
  public long getId() {
    return id;
  }

  @Override
  public String getInternalUUID() {
    return internalUUID;
  }

  @Override
  public long getOrgId() {
    return orgId;
  }

  @Override
  public Long getPersonNotificationId() {
    return personNotificationId;
  }

  @Override
  public NotificationPriority getPriority() {
    return priority;
  }

  @Override
  public Map<String, CommodityField> getTransientContent() {
    return transientContent;
  }

  public NotificationType getType() {
    return type;
  }

  public long getVersion() {
    return version;
  }

  @Override
  public int getVoicemailRetryAttempts() {
    return voicemailRetryAttempts;
  }

  @Override
  public boolean isApplicationMessage() {
    return isApplicationMessage;
  }

  /**
   * A straight enum comparison on the stored type. Setting a type other than CONCLUSION or
   * INITIATION makes both this check and isInitiation false.
   */
  @Override
  public boolean isConclusion() {
    return getType() == NotificationType.CONCLUSION;
  }

  /**
   * The match ignores case, so "MESSAGE" is found when the map key is "message".
   */
  @Override
  public boolean isContentField(String name) {
    return getContentField(name) != null;
  }

  public boolean isDevice2WayCapability() {
    return device2WayCapability;
  }

  @Override
  public boolean isInitiation() {
    return getType() == NotificationType.INITIATION;
  }

  @Override
  public boolean isInitiationOrConclusion() {
    return isInitiation() || isConclusion();
  }

  public void setApplicationMessage(boolean isApplicationMessage) {
    this.isApplicationMessage = isApplicationMessage;
  }

  public void setCompanyName(String orgName) {
    this.companyName = orgName;
  }

  public void setCountryCode(String countryCode) {
    this.countryCode = countryCode;
  }

  public void setCountryDialCode(String countryDialCode) {
    this.countryDialCode = countryDialCode;
  }

  @Override
  public void setDeliveredSegments(long deliveredSegments) {
    this.deliveredSegments = deliveredSegments;
  }

  public void setDeliveryProvider(ProtocolServiceProvider provider) {
    this.deliveryProvider = provider;
  }

  public void setDevice2WayCapability(boolean device2WayCapability) {
    this.device2WayCapability = device2WayCapability;
  }

  /**
   * A null argument leaves the current value in place, so this setter cannot reset the id once it
   * is set.
   */
  public void setDeviceId(Long deviceId) {
    if (deviceId != null) {
      this.deviceId = deviceId;
    }
  }

  public void setDevicePIN(GlobalPIN devicePIN) {
    this.devicePIN = devicePIN;
  }

  public void setDeviceType(DeviceType deviceType) {
    this.deviceType = deviceType;
  }

  public void setDomainName(String domainName) {
    this.domainName = domainName;
  }

  public void setEventId(long eventId) {
    this.eventId = eventId;
  }

  public void setId(long id) {
    this.id = id;
  }

  public void setInternalUUID(String internalUUID) {
    this.internalUUID = internalUUID;
  }

  public void setOrgId(long orgId) {
    this.orgId = orgId;
  }

  public void setPersonNotificationId(Long personNotificationId) {
    this.personNotificationId = personNotificationId;
  }

  public void setPriority(NotificationPriority priority) {
    this.priority = priority;
  }

  public void setTransientContent(Map<String, CommodityField> transientContent) {
    this.transientContent = transientContent;
  }

  public void setType(NotificationType type) {
    this.type = type;
  }

  public void setVersion(long version) {
    this.version = version;
  }

  @Override
  public void setVoicemailRetryAttempts(int voicemailRetryAttempts) {
    this.voicemailRetryAttempts = voicemailRetryAttempts;
  }

  @Override
  public String getCallerIdOverride() {
    return this.callerIdOverride;
  }

  public void setCallerIdOverride(String callerIdOverride) {
    this.callerIdOverride = callerIdOverride;
  }

  @Override
  public boolean isTextPhoneUsingCountryCode() {
    return textPhoneUsingCountryCode;
  }

  public void setTextPhoneUsingCountryCode(boolean textPhoneUsingCountryCode) {
    this.textPhoneUsingCountryCode = textPhoneUsingCountryCode;
  }

  @Override
  public String getGlobalWebServerUrl() {
    return this.globalWebServerUrl;
  }

  public void setGlobalWebServerUrl(String webServerUrl) {
    this.globalWebServerUrl = webServerUrl;
  }

  @Override
  public Set<OrgSenderOverride> getOrgSenderOverrides() {
    return this.orgSenderOverrides;
  }

  public void setOrgSenderOverrides(Set<OrgSenderOverride> overrides) {
    this.orgSenderOverrides = overrides;
  }

  @Override
  public boolean isPhoneExtensionEnabled() {
    return this.phoneExtensionEnabled;
  }

  public void setPhoneExtensionEnabled(boolean phoneExtensionEnabled) {
    this.phoneExtensionEnabled = phoneExtensionEnabled;
  }

  @Override
  public Long getWaitBeforeExtensionDial() {
    return WaitBeforeExtensionDial;
  }

  public void setWaitBeforeExtensionDial(Long waitBeforeExtensionDial) {
    this.WaitBeforeExtensionDial = waitBeforeExtensionDial;
  }

  @Override
  public String getHostnamePrefix() {
    return hostnamePrefix;
  }

  public void setHostnamePrefix(String hostnamePrefix) {
    this.hostnamePrefix = hostnamePrefix;
  }

  @Override
  public String getCompanyWebServerUrl() {
    return this.companyWebServerUrl;
  }

  public void setCompanyWebServerUrl(String companyWebServerUrl) {
    this.companyWebServerUrl = companyWebServerUrl;
  }

  @Override
  public String getViralTrailTwilioSmsCnsClientId() {
    return viralTrailTwilioSmsCnsClientId;
  }

  public void setViralTrailTwilioSmsCnsClientId(String viralTrailTwilioSmsCnsClientId) {
    this.viralTrailTwilioSmsCnsClientId = viralTrailTwilioSmsCnsClientId;
  }

  @Override
  public String getPopResponseInstructions() {
    return popResponseInstructions;
  }

  public void setPopResponseInstructions(String popResponseInstructions) {
    this.popResponseInstructions = popResponseInstructions;
  }

  @Override
  public TimeZone getUserTimeZone() {
    return this.userTimeZone;
  }

  public void setUserTimeZone(TimeZone userTimeZone) {
    this.userTimeZone = userTimeZone;
  }

  /**
   * Produces a single line, for example "Notification Id=5, Event Id=9, Category=LIVE,
   * Provider=null, Device Id=0". The provider category is appended only when a provider is set. An
   * unset device id prints as 0.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("Notification Id=");
    sb.append(getId());
    sb.append(", Event Id=");
    sb.append(getEventId());
    sb.append(", Category=LIVE");
    sb.append(", Provider=");
    ProtocolServiceProvider psp = getDeliveryProvider();
    if (psp == null) {
      sb.append("null");
    } else {
      sb.append(psp.getName());
      sb.append(", Provider Category=");
      sb.append(psp.getProtocolCategory().getName());
    }
    sb.append(", Device Id=");
    sb.append(getDeviceId());
    return sb.toString();
  }
}
