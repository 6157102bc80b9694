package com.mitebex.apex.model;

import com.mitebex.apex.component.GlobalPIN;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.engines.providers.OrgUserServiceProvider;
import com.mitebex.apex.model.location.OrgTimeZone;
import com.mitebex.apex.model.notifications.NotificationPriority;
import com.mitebex.apex.model.time.DateRule;
import com.mitebex.apex.model.time.DeviceTimeframe;
import com.mitebex.apex.model.time.DeviceTimeframeImpl;
import com.mitebex.foundation.log.LogProxy;
import com.mitebex.foundation.utility.JDOMUtility;
import com.mitebex.foundation.utility.StringUtility;

import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Item to notify a person of an alarm.
 * <p>
 * Person object is the parent of these objects. The object type represents the method of
 * notification and the details field stores the specific information required by the type. For
 * instance a phone type will have a details field which has a phone number and a pager type will
 * also have pager number. An email type will have an email address.
 */
public class DeviceImpl extends GroupableRecipientImpl implements Device {

  private static final long serialVersionUID = -2672567524134936272L;

  private String description;
  private String details;
  private OrgUserServiceProvider provider;
  private DeviceType type;
  private boolean emergencyDevice;
  private DeviceTimeframe deviceTimeframe;
  private Person owner;
  private NotificationPriority priorityThreshhold = NotificationPriority.LOW;
  private DeviceStatus deviceStatus;
  private int sequence = -1;
  private Integer delay = 0;
  private Integer validationCode;
  private DeviceTestStatus testStatus = DeviceTestStatus.UNTESTED;
  private Long webUpdated;
  private boolean lock24x7;

  public String DELETED = "DELETED";
  private UUID orgUuid;
  private UUID updatedByUuid;

  public DeviceImpl() {
    // default constructor
  }

  /**
   * Constructor that adds the new device to the owner that is passed in to be assigned ownership of
   * the new device.
   * 
   * @param owner the owner of the new device
   */
  public DeviceImpl(final Person owner) {
    super();

    setOwner(owner);
    // Registers the new device with its owner, so owner must be non-null.
    owner.addOwnedDevice(this);
  }

  @Override
  public DeviceTimeframe getDeviceTimeframe() {
    return deviceTimeframe;
  }

  /**
   * get the preferred time zone of the owner, or the time zone of the owner's current site
   */
  @Override
  public OrgTimeZone getOwnerOrgTimeZone() {
    // The owner's preferred zone wins. Otherwise the current site's zone is used, so an owner
    // without a site throws.
    if (getOwner().getPreferredTimezone() != null) {
      return getOwner().getPreferredTimezone();
    }

    return getOwner().getCurrentSite().getTimezone();
  }

  public String getTimeframeXML() {

    Element root = new Element("device-timeframe");
    // Without a timeframe the XML reports the "24 x 7" pattern, matching isActive(Date), which
    // treats a missing timeframe as always active.
    if (getDeviceTimeframe() != null) {
      root.addContent(getDeviceTimeframe().toDocument().removeContent());
    } else {
      Element nameElement = new Element("pattern-name");
      nameElement.setText("24 x 7");
      root.addContent(nameElement);

    }

    Document document = new Document();
    document.setRootElement(root);

    return JDOMUtility.getXMLOutputter(false).outputString(document);

  }

  @Override
  public void setDeviceTimeframe(DeviceTimeframe deviceTimeframe) {
    this.deviceTimeframe = deviceTimeframe;
  }

  /**
   * Removes all matching rules through the iterator, so duplicates with the same id are all
   * dropped.
   */
  @Override
  public void removeInclusiveRule(long ruleId) {
    if (getDeviceTimeframe() != null) {
      DeviceTimeframe timeFrame = getDeviceTimeframe();
      // need to loop through all the include rules to delete, or you get an CME
      Iterator<DateRule> iter = timeFrame.getIncludedRules().iterator();
      while (iter.hasNext()) {
        DateRule rule = iter.next();
        if (rule.getId() == ruleId) {
          iter.remove();
        }
      }
    }
  }

  @Override
  public boolean isEmergencyDevice() {
    return emergencyDevice;
  }

  @Override
  public void setEmergencyDevice(boolean emergencyDevice) {
    this.emergencyDevice = emergencyDevice;
  }

  @Override
  public String getName() {
    String result = "";
    if (getDeviceName() != null) {
      result = super.getDeviceName().getName();
    }

    return result;
  }

  /**
   * This will change the device type to the device names type.
   * 
   * @param deviceName set the new device name
   */
  @Override
  public void setDeviceName(final OrgDeviceName deviceName) {

    // see if the device name already sets the device type
    if (deviceName != null) {
      if (type == null) {
        type = deviceName.getType();
      } else if (deviceName.getType() != null && type != deviceName.getType()) {
        throw new AlarmPointInvalidDataException(
            logString(LogMessages.DEVICET_NO_MATCH));
      }
    }
    super.setDeviceName(deviceName);
  }

  @Override
  public Person getOwner() {
    return owner;
  }

  @Override
  public long getOwnerId() {
    if (getOwner() == null) {
      return 0;
    }
    return getOwner().getId();
  }

  @Override
  public String getOwnerFullName() {
    if (getOwner() == null) {
      return "";
    }
    return getOwner().getFullName();
  }

  @Override
  public void setOwner(Person owner) {
    this.owner = owner;
  }

  @Override
  public OrgUserServiceProvider getProvider() {
    return provider;
  }

  @Override
  public void setProvider(OrgUserServiceProvider provider) {
    // the provider type and the device type have to match
    if (type == null && provider != null) {
      type = provider.getDeviceType();
    } else if (provider != null && provider.getDeviceType() != null
        && type != provider.getDeviceType()) {
      throw new AlarmPointInvalidDataException(
          logString(LogMessages.PROVIDET_NO_MATCH));
    }
    this.provider = provider;
  }

  @Override
  public DeviceType getType() {
    return type;
  }

  @Override
  public void setType(DeviceType type) {
    // only if not null and name has a type to verify that the type match on device and name,
    // otherwise throw not valid data exception
    if (getDeviceName() != null) {
      DeviceType deviceNameType = getDeviceName().getType();
      if (deviceNameType != null && deviceNameType != type) {
        throw new AlarmPointInvalidDataException(
            logString(LogMessages.DEVICET_NO_MATCH));
      }
    }
    // only if not null and provider has a type to verify that the type match on device and
    // provider, otherwise throw not valid data exception
    if (getProvider() != null) {
      DeviceType providerType = getProvider().getDeviceType();
      if (providerType != null && providerType != type) {
        throw new AlarmPointInvalidDataException(
            logString(LogMessages.PROVIDET_NO_MATCH));
      }
    }
    this.type = type;
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public void setDescription(String description) {
    checkLength("Description", description, null, 200);
    this.description = description;
  }

  @Override
  public DeviceStatus getStatus() {
    return deviceStatus;
  }

  @Override
  public boolean isActive() {
    return getStatus().isActive();
  }

  @Override
  public void setStatus(DeviceStatus deviceStatus) {
    this.deviceStatus = deviceStatus;
  }

  /**
   * Use this to set device status with text value
   * 
   * @param statusString text format of device status
   */
  public void setStatus(String statusString) {
    setStatus(DeviceStatus.convertToEnumType(statusString));
  }

  /**
   * {@link DeviceStatus}.ACTIVE = true, otherwise false
   * 
   * @return boolean value of device status
   */
  public boolean getBooleanStatus() {
    return (getStatus() != null) && (getStatus().equals(DeviceStatus.ACTIVE));
  }

  /**
   * {@link DeviceStatus}.ACTIVE = true, {@link DeviceStatus}.INACTIVE = false
   * 
   * @param active true for {@link DeviceStatus}.ACTIVE otherwise
   *        {@link DeviceStatus}.INACTIVE
   */
  public void setBooleanStatus(boolean active) {
    if (active) {
      setStatus(DeviceStatus.ACTIVE);
    } else {
      setStatus(DeviceStatus.INACTIVE);
    }
  }

  @Override
  public DeviceTestStatus getTestStatus() {
    return testStatus;
  }

  @Override
  public void setTestStatus(DeviceTestStatus testStatus) {
    this.testStatus = testStatus;
  }

  @Override
  public Integer getValidationCode() {
    return validationCode;
  }

  @Override
  public void setValidationCode(Integer validationCode) {
    this.validationCode = validationCode;
  }

  @Override
  public String getDisplayName() {
    // A deleted device shows DELETED. Otherwise owner and device name must both be non-null.
    String name = DELETED;
    if (!getIsDeleted()) {
      name = getOwner().getFullName() + " - " + getDeviceName().getName();
    }
    return name;
  }

  @Override
  public String getDisplayDetails() {
    return getName() + " - " + getDetails();
  }

  @Override
  public String getSearchableName() {
    return getOwner().getFullName() + " " + getOwner().getTargetName() + " "
        + getDeviceName().getName();
  }

  @Override
  public String getNotificationTargetName() {
    return getTargetName() + "|" + getDeviceName().getName();
  }

  /**
   * Returns true if the device is active at the supplied date and time based on the
   * {@link #getDeviceTimeframe()} configuration.
   */
  @Override
  public boolean isActive(Date target) {
    DeviceTimeframe timeframe = getDeviceTimeframe();
    // No timeframe means the device is active at any time.
    return (timeframe == null) || getDeviceTimeframe().isActive(target);
  }

  /**
   * Use this to check if a device is active
   * 
   * @return true if the device is active else false
   */
  public boolean isActiveStatus() {
    return getStatus().isActive();
  }

  /**
   * if there is no time frame then the device is active 24 x 7
   */
  @Override
  public Date getNextActiveTimeframe(Date target) {
    DeviceTimeframe timeframe = getDeviceTimeframe();
    if (timeframe != null) {
      return getDeviceTimeframe().getNextActiveTimeframe(target);
    }
    // With no timeframe the device is active now, so the current time is returned whatever target
    // is.
    return new Date();
  }

  @Override
  public Date getPreviousTimeframe(Date target) {
    DeviceTimeframe timeframe = getDeviceTimeframe();
    if (timeframe != null) {
      return getDeviceTimeframe().getPreviousActiveTimeframe(target);
    }
    return new Date();
  }

  @Override
  public int getSequence() {
    return sequence;
  }

  @Override
  public void setSequence(int sequence) {
    this.sequence = sequence;
  }

  @Override
  public boolean setNextSequence() {
    int seq = getSequence();
    // Takes the owner's next free number, so the owner must be set. Returns true only if the
    // sequence actually changed.
    setSequence(getOwner().getNextDeviceSequenceNumber());
    return seq != getSequence();
  }

  @Override
  public void incrementSequence() {
    setSequence(getSequence() + 1);
  }

  @Override
  public void decrementSequence() {
    setSequence(getSequence() - 1);
  }

  @Override
  public Integer getDelay() {
    return delay;
  }

  @Override
  public void setDelay(Integer delay) {
    this.delay = delay;
  }

  @Override
  public String getDetails() {
    return details;
  }

  @Override
  public void setDetails(String details) {
    this.details = details;
  }

  @Override
  public GlobalPIN getGlobalPIN() {
    return new GlobalPIN();
  }

  @Override
  public int compareTo(Recipient recipient) {
    if (recipient == null) {
      throw new NullPointerException(logString(LogMessages.INVALID_COMPARE));
    }
    Device other = (Device) recipient;

    // Arguments are reversed: owner, then type, then name, each compared as other-to-this, giving
    // descending order. A non-Device recipient throws ClassCastException.
    int result = other.getOwner().compareTo(getOwner());
    if (result == 0) {
      result = other.getType().compareTo(getType());
    }
    if (result == 0) {
      result = other.getName().compareTo(getName());
    }
    return result;
  }

  @Override
  public NotificationPriority getPriorityThreshhold() {
    return priorityThreshhold;
  }

  @Override
  public void setPriorityThreshhold(NotificationPriority priorityThreshhold) {
    this.priorityThreshhold = priorityThreshhold;
  }

  @Override
  public void setPriorityThresholdByName(String thresholdName) {
    // valueOf throws IllegalArgumentException for a name that is not an enum constant and
    // NullPointerException for null.
    NotificationPriority newPriorityThreshold = NotificationPriority.valueOf(thresholdName);
    setPriorityThreshhold(newPriorityThreshold);
  }

  @Override
  public SortedMap<String, String> getPriorityThresholdSet() {
    // The map is a TreeMap, so entries come back sorted by priority name.
    SortedMap<String, String> priorityThresholdMap = new TreeMap<String, String>();

    for (NotificationPriority currType : NotificationPriority.getDisplayValues()) {
      priorityThresholdMap.put(currType.getName(), currType.getDescription());
    }

    return priorityThresholdMap;
  }

  @Override
  public void addTimeframeRule(DateRule rule) {
    // if there is no timeframe then create one and add the rule to it.
    DeviceTimeframe timeframe = getDeviceTimeframe();
    if (timeframe == null) {
      // A new timeframe is linked both ways, device to timeframe and back, before the rule is
      // added.
      timeframe = new DeviceTimeframeImpl();
      setDeviceTimeframe(timeframe);
      timeframe.setDevice(this);
    }
    timeframe.addIncludeRule(rule);
  }

  @Override
  public void removeTimeframeRule(DateRule rule) {
    DeviceTimeframe timeframe = getDeviceTimeframe();
    if (timeframe != null) {
      timeframe.removeIncludeRule(rule);
    }
  }

  @Override
  public boolean hasTimeframeRule(DateRule rule) {
    DeviceTimeframe timeframe = getDeviceTimeframe();
    return (timeframe != null && timeframe.hasInclusiveRule(rule));
  }

  @Override
  public NotifiableStatus getNotifiableStatus() {
    NotifiableStatus ownerStatus = getOwner().getNotifiableStatus();
    // if the owner is not notifiable return its status, otherwise the device status decides
    if (ownerStatus == NotifiableStatus.NOTIFIABLE) {
      return (getStatus() == DeviceStatus.ACTIVE) ? NotifiableStatus.NOTIFIABLE
          : NotifiableStatus.INACTIVE_RECIPIENT;
    }
    return ownerStatus;
  }

  @Override
  public Date getEndOfHoliday(Date target) {
    Date result = null;

    DeviceTimeframe timeframe = getDeviceTimeframe();

    if (timeframe != null) {
      result = timeframe.getEndOfHoliday(target);
    }

    return result;
  }

  @Override
  public void changeTimeZone(OrgTimeZone timeZone) {
    if (getDeviceTimeframe() != null) {
      getDeviceTimeframe().changeTimeZone(timeZone);
    }
  }

  /**
   * Gets the default comparator to compare two devices by the owner's display name.
   * 
   * @return returns the default comparator
   * @see DefaultDeviceComparator
   */
  public static Comparator<Device> getDefaultComparator() {
    return new DefaultDeviceComparator();
  }

  /**
   * This comparator will compare two devices based on the owner's display name.
   */
  public static class DefaultDeviceComparator implements Comparator<Device> {

    @Override
    public int compare(Device device1, Device device2) {
      return device1.getOwner().getDisplayName().compareToIgnoreCase(device2.getOwner().getDisplayName());
    }
  }

  /**
   * Gets the comparator to compare two devices by description.
   * 
   * @return returns the device name comparator
   * @see DeviceNameDeviceComparator
   */
  public static Comparator<Device> getDeviceNameComparator() {
    return new DeviceNameDeviceComparator();
  }

  /**
   * This comparator will compare two devices based on the device name's description.
   */
  public static class DeviceNameDeviceComparator implements Comparator<Device> {

    public int compare(Device device1, Device device2) {
      if (device1 != null && device2 != null) {
        // compare by description, if the description is blank always sort to the top
        if (StringUtility.isEmptyString(device1.getDescription())
            && StringUtility.isEmptyString(device2.getDescription())) {
          return 0;
        } else if (StringUtility.isEmptyString(device1.getDescription())) {
          return -1;
        } else if (StringUtility.isEmptyString(device2.getDescription())) {
          return 1;
        } else {
          // the descriptions aren't blank, compare them
          return device1.getDeviceName().getDescription().compareToIgnoreCase(
              device2.getDeviceName().getDescription());
        }
      }

      // A null device is signalled with ClassCastException rather than NullPointerException.
      throw new ClassCastException(
          new LogProxy(DefaultDeviceComparator.class)
              .format(LogMessages.INVALID_PER_NULL_COMPARE));
    }
  }

  @Override
  public Long getWebUpdated() {
    return webUpdated;
  }

  @Override
  public void setWebUpdated(Long webUpdated) {
    this.webUpdated = webUpdated;
  }

  @Override
  protected boolean doNotificationReachableCheck(StringBuffer reason,
      Map<String, Recipient> checkedRecipients) {

    NotifiableStatus result = getNotifiableStatus();

    switch (result) {
      case NOTIFIABLE:
        return true;
      case EMPTY_CHILDREN:
      case INACTIVE_ORGANIZATION:
      case INACTIVE_RECIPIENT:
      case INACTIVE_SITE:
        // The reason is cleared first, so the buffer holds only this device's message.
        reason.setLength(0);
        reason.append(logString(LogMessages.DEVICE_INVALID_NOW));
        return false;
      default:
        throw new IllegalArgumentException("Invalid notifiable status "
            + result);
    }
  }

  @Override
  protected boolean doNotificationReachableCheck(StringBuffer reason,
      Map<String, Recipient> checkedRecipients, Date checkTime) {
    // The status check runs before the schedule check, so an inactive device reports
    // DEVICE_INVALID_NOW even when it is also out of schedule.
    boolean isNotifiable = doNotificationReachableCheck(reason, checkedRecipients);
    if (!isNotifiable) {
      return false;
    }

    if (!isActive(checkTime)) {
      reason.setLength(0);
      reason.append(logString(LogMessages.DEVICE_NOT_INSCHEDULE));
      return false;
    }
    return true;
  }

  @Override
  public boolean isLock24x7() {
    return lock24x7;
  }

  @Override
  public void setLock24x7(boolean lock24x7) {
    this.lock24x7 = lock24x7;
  }

  @Override
  public void setIsDeleted(boolean isDeleted) {
    // clear out the provider and timeframe of a deleted device
    super.setIsDeleted(isDeleted);

    // Deleting drops the provider and timeframe. Undeleting restores neither. setProvider(null)
    // never throws.
    if (isDeleted) {
      setProvider(null);
      setDeviceTimeframe(null);
    }
  }

  @Override
  public String getTypeAheadDisplayName() {
    if (getOwner() == null) {
      return "";
    }
    Person owner = getOwner();
    String fn = (owner.getFirstName() == null) ? "" : owner.getFirstName();
    String ln = (owner.getLastName() == null) ? "" : owner.getLastName();
    String tn = (getTargetName() == null) ? "" : getTargetName();
    String dn = "";
    if (getDeviceName() != null) {
      dn = (getDeviceName().getName() == null) ? "" : getDeviceName().getName();
    }

    // Null parts become empty, giving for example "Ann Lee (alee) - Work Phone".
    return fn + " " + ln + " " + "(" + tn + ") - " + dn;
  }

  @Override
  public boolean isTargetDirectly() {
    throw new UnsupportedOperationException();
  }

  @Override
  public UUID getOrgUuid() {
    // A locally set UUID wins, falling back to the superclass value. Setters update both copies.
    return this.orgUuid == null ? super.getOrgUuid() : this.orgUuid;
  }

  @Override
  public void setOrgUuid(UUID orgUuid) {
    super.setOrgUuid(orgUuid);
    this.orgUuid = orgUuid;
  }

  @Override
  public UUID getUpdatedByUuid() {
    return this.updatedByUuid == null ? super.getUpdatedByUuid() : this.updatedByUuid;
  }

  @Override
  public void setUpdatedByUuid(UUID updatedByUuid) {
    super.setUpdatedByUuid(updatedByUuid);
    this.updatedByUuid = updatedByUuid;
  }

}
