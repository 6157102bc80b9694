/*
 * Mutable location record for one organization site: name, status, address, language, time zone,
 * holiday data, external-sync fields and coordinates. Several setters check field lengths through
 * checkLength, which is inherited, before storing. The holiday collection is created lazily on
 * first add. Holidays are wrapped as SiteHoliday entries that point back to this site. Sites order
 * by name without regard to case, so name must be set before a site is sorted or compared.
 */
package com.mitebex.apex.model.location;

import com.mitebex.apex.model.AlarmPointAuditableModelObject;
import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.Status;
import com.mitebex.apex.model.SynchronizableModelObject;
import com.mitebex.apex.model.time.DateRule;
import com.mitebex.apex.model.time.Holiday;
import com.mitebex.apex.model.time.SiteHoliday;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.revisions.AuditServiceRevisionableChangeCaptureObject;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.TreeSet;
import java.util.UUID;

public class Site extends AlarmPointAuditableModelObject implements Comparable<Site>, SynchronizableModelObject, AuditServiceRevisionableChangeCaptureObject
  {
  
    private static final long serialVersionUID = -2074158313814624878L;
    private String name;
    /**
     * New sites start ACTIVE rather than with no status.
     */
    private Status status = Status.ACTIVE;
    private Organization organization;
    private OrgLanguage language;
    /**
     * Starts as an empty Address so that getCountryId works on a new site. setAddress cannot set
     * it to null, because it reads the argument's fields first.
     */
    private Address address = new Address();
    private DateRule holidayRules;
    private OrgTimeZone timezone;
    private Collection<SiteHoliday> siteHolidays;
    private String externalKey;
    private boolean externallyOwned;
    private Timestamp lastSyncDate;
    private String latitude;
    private String longitude;
    private boolean geoLocated;
    /**
     * Each instance gets a fresh random identifier. setUuid can replace it with a stored value.
     */
    private String uuid = UUID.randomUUID().toString();
    private UUID orgUuid;
    private UUID updatedByUuid;
    
    public Site()
    {
    }
    
    /**
     * Parses the string form on every call. A value that is not in UUID form makes UUID.fromString
     * throw IllegalArgumentException.
     */
    public UUID getUUID() {
    	return UUID.fromString(getUuid());
    }
    
    public String getName()
      {
        return name;
      }

    public void setName(String name)
      {
        // The name is limited to 100 characters; the null argument is passed through to the
        // inherited check.
        checkLength("Name", name, null, 100);
        this.name = name;
      }

    public Status getStatus()
      {
        return status;
      }
    
    public boolean isActive() {
      // A null status counts as inactive instead of causing an exception.
      return getStatus() != null && getStatus().isActive();
    }

    public void setStatus(Status status)
      {
        this.status = status;
      }

    public Organization getOrganization()
      {
        return organization;
      }

    public void setOrganization(Organization organization)
      {
        this.organization = organization;
      }

    public OrgLanguage getLanguage()
      {
      return language;
      }

    public void setLanguage(OrgLanguage language)
      {
      this.language = language;
      }

    public Address getAddress()
      {
        return address;
      }
    
    public long getCountryId() {
      return getAddress().getCountryId();
    }

    public void setAddress(Address address)
      {
        // Perform simple checks.
        checkLength("Region Name", address.getRegionName(), null, 100);
        checkLength("Mail Code", address.getMailCode(), null, 10);
        checkLength("Address Line One", address.getLineOne(), null, 100);
        checkLength("Address Line two", address.getLineTwo(), null, 100);
        checkLength("City Name", address.getCityName(), null, 100);

        this.address = address;
      }

    public DateRule getHolidayRules()
      {
        return holidayRules;
      }

    public void setHolidayRules(DateRule holidayRules)
      {
        this.holidayRules = holidayRules;
      }

    public Collection<SiteHoliday> getSiteHolidays()
      {
        return siteHolidays;
      }

    public void setSiteHolidays(Collection<SiteHoliday> siteHolidays)
      {
        this.siteHolidays = siteHolidays;
      }
    
    /**
     * Both removal methods do nothing when no holiday collection exists yet.
     */
    public void clearHolidays() {
      if (getSiteHolidays() != null)
        getSiteHolidays().clear();
    }
    
    public void removeHoliday(SiteHoliday siteHoliday) {
      if (getSiteHolidays() != null)
        getSiteHolidays().remove(siteHoliday);
    }
    
    /**
     * Creates the collection if needed before adding, so the first add works on a fresh site.
     */
    public void addHoliday(SiteHoliday siteHoliday) {
      ensureSiteHolidays();
      getSiteHolidays().add(siteHoliday);
    }
    
    public void addSiteHolidays(Collection<SiteHoliday> siteHolidays) {
      ensureSiteHolidays();
      // Unlike addHolidays, a null argument here is not skipped, and addAll throws
      // NullPointerException.
      getSiteHolidays().addAll(siteHolidays);
    }
    
    /**
     * Wraps each plain Holiday in a new SiteHoliday linked to this site. A null collection is
     * ignored.
     */
    public void addHolidays(Collection<Holiday> holidays) {
      if (holidays == null)
        return;
      ensureSiteHolidays();
      for (Holiday holiday : holidays) {
        SiteHoliday siteHoliday = new SiteHoliday(holiday);
        siteHoliday.setSite(this);
        addHoliday(siteHoliday);
      }
    }
    
    private void ensureSiteHolidays() {
      if (getSiteHolidays() == null)
        setSiteHolidays(new TreeSet<SiteHoliday>());
    }

    public OrgTimeZone getTimezone()
      {
      return this.timezone;
      }

    public void setTimezone(OrgTimeZone timezone)
      {
      this.timezone = timezone;
      }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass()
      {
        return Site.class;
      }

    public int compareTo(Site o)
      {
        // Case-insensitive name order, so "north" and "North" compare as equal. A null name on
        // either side throws NullPointerException.
        return getName().compareToIgnoreCase(o.getName());
      }

    public String getExternalKey()
      {
        return externalKey;
      }

    public void setExternalKey(String externalKey)
      {
        this.externalKey = externalKey;
      }

    public boolean isExternallyOwned()
      {
        return externallyOwned;
      }

    public void setExternallyOwned(boolean externallyOwned)
      {
        this.externallyOwned = externallyOwned;
      }

    public Timestamp getLastSyncDate()
      {
        return lastSyncDate;
      }

    public void setLastSyncDate(Timestamp lastSyncDate)
      {
        this.lastSyncDate = lastSyncDate;
      }

    public boolean isNew()
      {
        // Treats an id of 0 as a site that has not yet been given an id.
        return this.getId() == 0;
      }
    
    public String getLatitude() {
    	return latitude;
    }
    
    public void setLatitude(String latitude) {
    	// Values that StringUtility counts as empty are stored as null, so callers test for null
    	// only.
    	this.latitude = !StringUtility.isEmptyString(latitude) ? latitude : null;
    }
    
    public String getLongitude() {
    	return longitude;
    }
    
    public void setLongitude(String longitude) {
    	// Same normalisation as latitude.
    	this.longitude = !StringUtility.isEmptyString(longitude) ? longitude : null;
    }

	public boolean isGeoLocated() {
		return geoLocated;
	}

	public void setGeoLocated(boolean geoLocated) {
		this.geoLocated = geoLocated;
	}

	public String getUuid() {
		return uuid;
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
  }
