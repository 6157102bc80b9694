/*
 * Base class for concrete recipient types. It stores target and subtarget names together with
 * lowercased copies, plus organization, category, device, sync and ownership data, a soft-delete
 * marker and a random UUID set at construction. Before saving, equality and hashing use target
 * name, subtarget and device. Ordering uses organization, then target name, device and subtarget.
 * Reachability results are cached per traversal in a caller-supplied map keyed by organization,
 * target and display name, and subclasses supply the actual check.
 */
package com.mitebex.apex.model;

import com.mitebex.apex.exceptions.AlarmPointIncompleteInitializationException;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.foundation.log.LogProxy;
import com.quabelor.revisions.AuditServiceRevisionableChangeCaptureObject;

import java.sql.Timestamp;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.ObjectUtils;

public abstract class RecipientImpl 
	extends AlarmPointModelObject
	implements Recipient, AuditableModelObject, SynchronizableModelObject, AuditServiceRevisionableChangeCaptureObject {
	
	private static final long serialVersionUID = -7851033775284415034L;
	
	private String targetName;
  /**
   * Lowercased copy of targetName, refreshed by setTargetName.
   */
  private String lowerTargetName;
  private OrgDeviceName deviceName;	
	private String subTargetName;
  /**
   * Lowercased copy of subTargetName, refreshed by setSubTargetName.
   */
  private String lowerSubTargetName;
	private Organization organization;
	private RecipientCategory category;
	private String externalKey;
	private boolean externallyOwned;
	private Timestamp lastSyncDate;
	private Long webUpdated;
	/**
	 * Result of this object's most recent uncached reachability check.
	 */
	private boolean lastCheckReachableResult;
	/**
	 * -1 means not deleted. Any other value is the id the recipient had when it was marked
	 * deleted.
	 */
	private Long deletedId = Long.valueOf(-1);
	/**
	 * Each new instance starts with a fresh random UUID string until setUuid replaces it.
	 */
	private String uuid = UUID.randomUUID().toString();
	private UUID orgUuid;
	private UUID updatedByUuid;
	
	public String getTargetName() {
		return targetName;
	}
	  
	/**
	 * Length is checked first with a limit of 100, and a name containing '|' is then rejected with
	 * AlarmPointIncompleteInitializationException. The name and its lowercase copy are stored only
	 * after both checks pass.
	 */
	public void setTargetName(String targetName) {
		checkLength("Target Name", targetName, null, 100);
	  if(targetName.indexOf("|") != -1) {
	    throw new AlarmPointIncompleteInitializationException(
	        logString(LogMessages.INVALID_TARGET_ID));
	  }
	  this.targetName = targetName;
	  setLowerTargetName(targetName);
	}
	
	public String getLowerTargetName() {
	  return lowerTargetName;
	}
	
	/**
	 * A null argument is ignored and the previous value is kept.
	 */
	public void setLowerTargetName(String lowerTargetName) {
	  if (lowerTargetName != null) {
  	  this.lowerTargetName = lowerTargetName.toLowerCase();   
	  }
  }
	
	public RecipientCategory getCategory() {
		return category;
	}
	
	/**
	 * Throws NullPointerException when no category is set. The same holds for the category checks
	 * below.
	 */
	public String getCategoryName() {
	  return getCategory().getFormattedName();
	}
	
	public void setCategory(RecipientCategory category) {
		this.category = category;
	}
	
	public boolean isTeam() {
	  return getCategory().equals(RecipientCategory.TEAM);
	}
	
	public boolean isDevice() {
	  return getCategory().equals(RecipientCategory.DEVICE);
	}
	
	public boolean isDynamicTeam() {
	  return getCategory().equals(RecipientCategory.DYNAMIC_TEAM);
	}
	
	public boolean isGroup() {
	  return getCategory().equals(RecipientCategory.GROUP);
	}
	
	public boolean isPerson() {
	  return getCategory().equals(RecipientCategory.PERSON);
	}
	
	public Organization getOrganization() {
    return organization;
  }

  public void setOrganization(Organization org) {
    this.organization = org;
  }
	
	public OrgDeviceName getDeviceName() {
		return deviceName;
	}
	
	public void setDeviceName(OrgDeviceName deviceName) {
		this.deviceName = deviceName;
	}
	
	public String getSubTargetName() {
		return subTargetName;
	}
	
	public void setSubTargetName(String subTargetName) {
		this.subTargetName = subTargetName;
    setLowerSubTargetName(subTargetName);
	}
	
	public String getExternalKey() {
		return this.externalKey;
	}

	public void setExternalKey(String externalKey) {
		this.externalKey = externalKey;
	}

	public boolean isExternallyOwned() {
		return externallyOwned;
	}

	public void setExternallyOwned(boolean externallyOwned) {
		this.externallyOwned = externallyOwned;
	}

	public String getUuid() {
		return uuid;
	}
	
	/**
	 * Parses the stored string on each call. A malformed string makes UUID.fromString throw
	 * IllegalArgumentException.
	 */
	public UUID getUUID() {
		return (getUuid() == null) ? null : UUID.fromString(getUuid());
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public UUID getOrgUuid() {
		return orgUuid;
	}

	public void setOrgUuid(UUID orgUuid) {
		this.orgUuid = orgUuid;
	}

	public UUID getUpdatedByUuid() {
		return updatedByUuid;
	}

	public void setUpdatedByUuid(UUID updatedByUuid) {
		this.updatedByUuid = updatedByUuid;
	}

	public Timestamp getLastSyncDate() {
		return lastSyncDate;
	}
	
	public void setLastSyncDate(Timestamp lastSyncDate) {
		this.lastSyncDate = lastSyncDate;
	}
	
	@Override
	public boolean isNew() {
		// True while the id is still 0.
		return getId() == 0;
	}
	
	 @Override
	protected Class<? extends AlarmPointModelObject> getModelClass() {
		return RecipientImpl.class;
	}
	 
  /**
   * Two unsaved recipients match when target name, subtarget name and device name are all equal,
   * with null matching null. The cast requires the argument to be a RecipientImpl.
   */
  @Override
  protected boolean unsavedEquals(AlarmPointModelObject that) {
    RecipientImpl other = (RecipientImpl) that;
    return(ObjectUtils.equals(this.targetName, other.targetName)
        && ObjectUtils.equals(this.subTargetName, other.subTargetName)
        && ObjectUtils.equals(this.deviceName, other.deviceName));
  }

  /**
   * Sums the hashes of the same three fields that unsavedEquals compares, so matching unsaved
   * objects hash alike. Null fields add 0.
   */
  @Override
  protected int unsavedHashCode() {                 
    int result = ((targetName == null) ? 0 : targetName.hashCode());
    result += ((subTargetName == null) ? 0 : subTargetName.hashCode());
    result += ((deviceName == null) ? 0 : deviceName.hashCode());
    return result;
  }
  
  public String getNotificationTargetName() {
    return getTargetName();
  }
  
  public String getDisplayName() {
    return getTargetName();  
  }
  
  public String getReplacementDisplayName() {
    return getDisplayName();
  }
  
  public String getSearchableName() {
    return getTargetName();
  }
  
  /**
   * Compares by organization, then by target name, and both must be non-null on this object.
   * Device names break a tie only when both sides have one, and the same goes for subtarget names.
   * For example, equal organizations and names with devices A and null stay at 0 and move on to
   * the subtarget step.
   */
  public int compareTo(Recipient o) {
    if(o == null) {
      throw new NullPointerException(logString(LogMessages.INVALID_COMPARE));
    }
    int retVal = this.getOrganization().compareTo(o.getOrganization());
    if(retVal == 0) {
      retVal = this.getTargetName().compareTo(o.getTargetName());
      if(retVal == 0) {
        if((this.getDeviceName() != null) && (o.getDeviceName() != null)) {
          retVal = this.getDeviceName().compareTo(o.getDeviceName());
        }
        if(retVal == 0) {
          if((this.getSubTargetName() != null) && (o.getSubTargetName() != null)) {
            retVal = this.getSubTargetName().compareTo(o.getSubTargetName());
          }
        }
      }
    }
    return retVal;
  }

  public Long getWebUpdated() {
  	return webUpdated;
  }

  public void setWebUpdated(Long webUpdated) {
  	this.webUpdated = webUpdated;
  }

  /**
   * On a miss in checkedRecipients, runs the subclass check, stores its result and registers this
   * object under its unique name. A later lookup in the same traversal then returns the stored
   * result instead of running the check again.
   */
  public boolean isNotificationReachable(StringBuffer reason, Map<String, Recipient> checkedRecipients) {
    Recipient recipient = checkedRecipients.get(getUniqueName());
    boolean result;
    if(recipient == null) {
      result = doNotificationReachableCheck(reason, checkedRecipients);
      setLastCheckReachableResult(result);
      checkedRecipients.put(getUniqueName(), this);
    } else {
      result = recipient.isLastCheckReachableResult();
    } 
    return result;
  }
  
  /**
   * Uses the same cache as the two-argument form and the same map key, so a result stored by
   * either form is returned by the other. checkTime is passed only to the subclass check.
   */
  public boolean isNotificationReachable(StringBuffer reason, Map<String, Recipient> checkedRecipients, Date checkTime) {
    Recipient recipient = checkedRecipients.get(getUniqueName());
    boolean result;
    if(recipient == null) {
      result = doNotificationReachableCheck(reason, checkedRecipients, checkTime);
      setLastCheckReachableResult(result);
      checkedRecipients.put(getUniqueName(), this);
    } else {
      result = recipient.isLastCheckReachableResult();
    } 
    return result;
  }
  
  protected abstract boolean doNotificationReachableCheck(StringBuffer reason, Map<String, Recipient> checkedRecipients);
  
  protected abstract boolean doNotificationReachableCheck(StringBuffer reason, Map<String, Recipient> checkedRecipients, Date checkTime);
  
  /**
   * Builds the key as organization name, " - ", target name, ":" and display name. For example,
   * organization Ops with target and display name pager1 gives "Ops - pager1:pager1".
   */
  private String getUniqueName() {
    return getOrganization().getName() + " - " + getTargetName() + ":" + getDisplayName();
  }
  
  public boolean isLastCheckReachableResult() {
    return this.lastCheckReachableResult;
  }
  
  private void setLastCheckReachableResult(boolean lastCheckReachableResult) {
    this.lastCheckReachableResult = lastCheckReachableResult;
  }
  
  /**
   * True when deletedId holds any value other than -1.
   */
  public boolean getIsDeleted() {
    return (getDeletedId().longValue() != -1);
  }
  
  /**
   * Marking deleted copies the current id into deletedId, and clearing the mark restores -1.
   */
  public void setIsDeleted(boolean isDeleted) {
    if(isDeleted) {
      setDeletedId(getId());
    } else {
      setDeletedId(Long.valueOf(-1));
    }
  }
  
  /**
   * @return the deletedId
   */
  public Long getDeletedId() {
    return deletedId;
  }


  /**
   * @param deletedId the deletedId to set
   */
  public void setDeletedId(Long deletedId) {
    this.deletedId = deletedId;
  }

	public static Comparator<Recipient> getDefaultRecipientComparator() {
  	return new DefaultRecipientComparator();
  }
  	
  /**
   * Orders by display name ignoring case, and a null argument raises ClassCastException.
   */
  public static class DefaultRecipientComparator implements Comparator<Recipient> {
		public int compare(Recipient recipient1, Recipient recipient2) {
			if (recipient1 == null || recipient2 == null) {
				throw new ClassCastException(new LogProxy(PersonImpl.DefaultPersonComparator.class).format(LogMessages.INVALID_PER_NULL_COMPARE));
	    }
			return recipient1.getDisplayName().compareToIgnoreCase(recipient2.getDisplayName());                                   
	  }  
	}
  
	public static Comparator<Recipient> getNullableRecipientComparator() {
  	return new NullableRecipientComparator();
  }
  	
  /**
   * Nulls sort after every non-null recipient, and two nulls compare equal. Otherwise recipients
   * are ordered by display name ignoring case.
   */
  public static class NullableRecipientComparator implements Comparator<Recipient> {
		public int compare(Recipient recipient1, Recipient recipient2) {
			if (recipient1 == null && recipient2 == null) {
				return 0;
			} else if (recipient1 == null) {
				return 1;
			} else if (recipient2 == null) {
				return -1;
			} else {
				return recipient1.getDisplayName().compareToIgnoreCase(recipient2.getDisplayName());
			}
	  }  
	}
	
	/**
	 * Returns whether duplicates are allowed for this recipient. Here this
	 * always returns false; subclasses may override it.
	 * @return true, if duplicates are allowed. Otherwise, false.
	 */
	public boolean isAllowedDuplicates() {
	  return false;
	}

  public String getLowerSubTargetName() {
    return lowerSubTargetName;
  }

  /**
   * A null argument is ignored and the previous value is kept.
   */
  public void setLowerSubTargetName(String lowerSubTargetName) {
    if (lowerSubTargetName != null) {
      this.lowerSubTargetName = lowerSubTargetName.toLowerCase();
    }
  }

	public String getTypeAheadDisplayName() {
		return this.getDisplayName();
	}
  
}
