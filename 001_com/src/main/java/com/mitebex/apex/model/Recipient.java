/*
 * Contract for a notifiable target within an organization. It covers identity (id, UUID string and
 * typed form, external key), category, device and the separate names used for display, replacement
 * display, search, type-ahead and notification. It also covers sync data, ownership and
 * new/duplicate flags. Recipients are comparable and accept a visitor. The reachability check
 * records visited recipients in a caller-supplied map and exposes the last result it computed.
 */
package com.mitebex.apex.model;

import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.location.Organization;
import com.quabelor.model.content.ContentRecipient;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

public interface Recipient 
	extends Comparable<Recipient>,
					DurableModelObject, 
					ContentRecipient {
	
  public void setId(long id);
  
  public void setTargetName(String targetName);
  
  public String getCategoryName();
   
  public void setCategory(RecipientCategory category);
  
  public boolean isDynamicTeam();
  
  public boolean isGroup();
  
  public Organization getOrganization();
  
  public void setOrganization(Organization organization);
  
  public OrgDeviceName getDeviceName();

  public void setDeviceName(OrgDeviceName deviceName);

  public String getExternalKey();
  
  public void setExternalKey(String externalKey);
  
  public boolean isExternallyOwned();
  
  public void setExternallyOwned(boolean externallyOwned);

  public String getUuid();
  
  /**
   * Typed counterpart of the string returned by getUuid.
   */
  public UUID getUUID();
  
  public void setUuid(String uuid);
  
  public Timestamp getLastSyncDate();

  public void setLastSyncDate(Timestamp lastSyncDate);

  public void setSubTargetName(String subTargetName);
  
  public boolean isNew();
  
  public String getDisplayName();
  
  public String getReplacementDisplayName();
 
  public String getSearchableName();

  public String getNotificationTargetName();
  
  public void accept(RecipientVisitor visitor);

  public NotifiableStatus getNotifiableStatus();
  
  /**
   * checkedRecipients is shared across one traversal, so recipients reached more than once can
   * reuse an earlier result.
   */
  public boolean isNotificationReachable(StringBuffer reason, Map<String, Recipient> checkedRecipients);
  
  /**
   * Same check as the two-argument form, evaluated at the given time.
   */
  public boolean isNotificationReachable(StringBuffer reason, Map<String, Recipient> checkedRecipients, Date checkTime);
  
  /**
   * Result of the most recent check this recipient actually ran, read by callers that find it
   * already in checkedRecipients.
   */
  public boolean isLastCheckReachableResult();
  
  public boolean isAllowedDuplicates();
  
  public String getLowerSubTargetName();

  public void setLowerSubTargetName(String lowerSubTargetName);
  
	String getTypeAheadDisplayName();
  
}
