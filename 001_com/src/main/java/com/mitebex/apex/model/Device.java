package com.mitebex.apex.model;

import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.engines.providers.OrgUserServiceProvider;
import com.mitebex.apex.model.location.OrgTimeZone;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.notifications.NotificationPriority;
import com.mitebex.apex.model.time.DateRule;
import com.mitebex.apex.model.time.DeviceTimeframe;
import com.quabelor.model.content.ContentDevice;

import java.util.Date;
import java.util.Map;

/**
 * Item to notify a person of an alarm.
 */
public interface Device extends GroupableRecipient, AuditableModelObject, ContentDevice {

  /**
   * Returns true if the device is active at the supplied date and time based on the
   * {@link #getDeviceTimeframe()} configuration.
   * 
   * @param target date to check for
   * @return true if active else false
   */
  boolean isActive(Date target);

  /**
   * Returns the next active date that falls between the
   * {@link #isActive(Date) active} date range selected start date.
   * 
   * @param target - date to check or <code>null</code> for today.
   * @return the expected datetime when this device is next active
   */
  public Date getNextActiveTimeframe(Date target);

  /**
   * Returns the previous date that falls between the
   * {@link #isActive(Date) inactive} date range selected start
   * date.
   *
   * @param target - date to check or <code>null</code> for today.
   * @return the previously active time of this device
   */
  public Date getPreviousTimeframe(Date target);

  /**
   * @return the emergencyDevice
   */
  boolean isEmergencyDevice();

  /**
   * @param emergencyDevice the emergencyDevice to set
   */
  void setEmergencyDevice(boolean emergencyDevice);

  /**
   * @return the name
   */
  String getName();

  /**
   * @return the owner
   */
  Person getOwner();

  /**
   * @return the owner name
   */
  String getOwnerFullName();

  /**
   * @return the owner id
   */
  long getOwnerId();

  /**
   * @param owner the owner to set
   */
  void setOwner(Person owner);

  /**
   * @return the provider
   */
  OrgUserServiceProvider getProvider();

  /**
   * @param provider the provider to set
   * @throws AlarmPointInvalidDataException if the internal device type doesn't match the providers
   *         device type
   */
  void setProvider(OrgUserServiceProvider provider);

  /**
   * @param type the type to set
   */
  public void setType(DeviceType type);

  /**
   * @return the description
   */
  String getDescription();

  /**
   * @param description the description to set
   */
  void setDescription(String description);

  /**
   * @return the deviceTimeframe
   */
  DeviceTimeframe getDeviceTimeframe();

  /**
   * Retrieve the Org Time Zone time zone for an owner of this device.
   * 
   * @return the OrgTimeZone of the Device owner's site or preferred time zone if specified
   */
  OrgTimeZone getOwnerOrgTimeZone();

  /**
   * @param deviceTimeframe the deviceTimeframe to set
   */
  void setDeviceTimeframe(DeviceTimeframe deviceTimeframe);

  /**
   * Removes every included rule of the timeframe whose id equals ruleId. It does nothing when
   * there is no timeframe.
   */
  void removeInclusiveRule(long ruleId);

  /**
   * Adds a {@link DateRule date rule} to the included rules of the
   * {@link #getDeviceTimeframe() timeframe}. If a timeframe is not present one is created.
   * 
   * @param rule the rule to include to the existing timeframe.
   */
  public void addTimeframeRule(DateRule rule);

  /**
   * Removes a {@link DateRule date rule} from the included rules of the
   * {@link #getDeviceTimeframe() timeframe}.
   * 
   * @param rule the rule to include to the existing timeframe.
   */
  public void removeTimeframeRule(DateRule rule);

  /**
   * Determines if a {@link DateRule date rule} is part of the timeframe.
   * 
   * @param rule the rule to check the timeframe for.
   * @return Returns true if the date rule is part of the timeframe.
   */
  public boolean hasTimeframeRule(DateRule rule);

  /**
   * @return the organization
   */
  Organization getOrganization();

  /**
   * @param organization the organization to set
   */
  void setOrganization(Organization organization);

  /**
   * @return the deviceStatus
   */
  DeviceStatus getStatus();

  /**
   * @param deviceStatus to set
   */
  void setStatus(DeviceStatus deviceStatus);

  /**
   * Gets the test status of the device.
   * 
   * @return Returns the test status
   */
  DeviceTestStatus getTestStatus();

  /**
   * Sets the test status ont he device.
   * 
   * @param testStatus the test status to set on the device
   */
  void setTestStatus(DeviceTestStatus testStatus);

  /**
   * Gets the validation code for the device.
   * 
   * @return Returns the validation code
   */
  Integer getValidationCode();

  /**
   * Sets the validation code on the device.
   * 
   * @param validationCode The validation code to set
   */
  void setValidationCode(Integer validationCode);

  /**
   * Gets the order the devices are to be used.
   * 
   * @return returns an int value of the position in order the devices are tried
   */
  int getSequence();

  /**
   * Sets the order number the devices are to be used by the owner.
   * 
   * @param sequence The order number to set for the device
   */
  void setSequence(int sequence);

  /**
   * Sets the next sequence number available for the device, based on the owner.
   * 
   * @return true if the sequence number changed
   */
  boolean setNextSequence();

  /**
   * Increments device sequence and exits
   */
  void incrementSequence();

  /**
   * Decrements device sequence and exits
   */
  void decrementSequence();

  /**
   * Gets how long in minutes until the next device should be attempted if no success is reported.
   * 
   * @return Returns an int value in minutes for delay before failover
   */
  Integer getDelay();

  /**
   * Sets how long in minutes to wait before failing over to the next device in the order.
   * 
   * @param delay The time in minutes to wait for success
   */
  void setDelay(Integer delay);

  /**
   * @return the priorityThreshhold
   */
  NotificationPriority getPriorityThreshhold();

  /**
   * @param priorityThreshhold the priorityThreshhold to set
   */
  void setPriorityThreshhold(NotificationPriority priorityThreshhold);

  /**
   * This method takes a string that matches the names of the elements in the
   * NotificationPriority enumeration and sets the matching priority threshold on this device.
   * 
   * @param thresholdName the priorityThreshhold to set
   */
  void setPriorityThresholdByName(String thresholdName);

  /**
   * Creates a map of the displayable priority threshhold names and descriptions.
   * 
   * @return Map of priority type names and descriptions
   */
  public Map<String, String> getPriorityThresholdSet();

  /**
   * Gets the next end holiday in relation to target.
   * 
   * @param target the date to check upon
   * @return a date of the holiday end if found or null otherwise
   */
  Date getEndOfHoliday(Date target);

  /**
   * @return the details
   */
  String getDetails();

  /**
   * @param details the details to set
   */
  void setDetails(String details);

  /**
   * changes the local time zone of the device
   * 
   * @param timeZone the new time zone
   */
  public void changeTimeZone(OrgTimeZone timeZone);

  /**
   * A 24x7 lock parameter
   * 
   * @return is that device timeframe locked to 24x7
   */
  boolean isLock24x7();

  /**
   * A 24x7 lock parameter
   * 
   * @param lock24x7 set whether that device timeframe is locked to 24x7
   */
  void setLock24x7(boolean lock24x7);

  /**
   * A details string for display.
   * 
   * @return a string of details string this device.
   */
  String getDisplayDetails();
}
