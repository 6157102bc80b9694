/*
 * Validates and saves fax devices. A save requires an owner. It then settles the country: when
 * text phones use country codes and none is set, the country comes from the owner's current site;
 * the result is upper-cased and checked against the countries a fax device supports. Next the
 * phone number is checked against that country's dial code, and the stored country against the
 * country-code rules. Each failure logs a FAILURE audit event and throws. Only after all checks
 * pass are the organization and target name copied from the owner and the device saved.
 */
package com.mitebex.apex.datasynchronizer.services;

import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncLevelType;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;
import com.mitebex.apex.audit.SynchronizerAuditEvent;
import com.mitebex.apex.audit.SynchronizerAuditEventFactory;
import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointMissingPropertyException;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.FaxDevice;
import com.mitebex.apex.model.location.Country;
import com.mitebex.apex.services.view.LocaleService;
import com.mitebex.foundation.utility.StringUtility;

public class DataSyncFaxServiceImpl extends AbstractDeviceDataSynchronizationService {

    private LocaleService localeService;

    public void initialize() 
    {
        getDeviceService().isTextPhoneUsingCountryCode();
    }

    @Override
    public Object getNewModelObject() {
        FaxDevice faxDevice = new FaxDevice();
        faxDevice.setType(DeviceType.FAX);
        return faxDevice;
    }

    @Override
    public Class<FaxDevice> getModelObjectClass() {
        return FaxDevice.class;
    }

    @Override
    public void saveOrUpdate(Object modelObject) {
        Device device = getDeviceObject(modelObject);

        Person owner = device.getOwner();
        if (owner == null) {
        	// The missing-owner event is saved without a message, while later failures use
        	// logErrorAuditEvent with a message.
        	getAuditSyncService().saveOrUpdateAuditEvent(
                    SynchronizerAuditEventFactory.getAuditEvent(
                        AlarmPointSyncLevelType.ROW,
                        AlarmPointSyncAuditEventType.MISSING_REQUIRED,
                        AlarmPointSyncStatusType.FAILURE));
            throw new AlarmPointMissingPropertyException("The device must have a valid owner.");
        }
        FaxDevice faxDevice = (FaxDevice)device;
        String country = faxDevice.getCountry();
        // The site fallback applies only when text phones use country codes; otherwise an empty
        // country skips the country validation below.
        if (getDeviceService().isTextPhoneUsingCountryCode() && StringUtility.isEmptyString(country)) {
            Country c = getLocaleService().getCountryById(String.valueOf(owner.getCurrentSite().getCountryId()));
            country = c.getCountryCode();
        }

        if (!StringUtility.isEmptyString(country)) {
			// Example: "ca" becomes "CA", which is checked and stored back on the device, so the
			// later getCountry check sees the upper-case code.
			String countryCode = country.toUpperCase();
			if (!faxDevice.isValidCountry(countryCode)) {
			    SynchronizerAuditEvent sae =
			         SynchronizerAuditEventFactory.getAuditEvent(
                                AlarmPointSyncLevelType.ROW,
                                AlarmPointSyncAuditEventType.INVALID_VALUE,
                                AlarmPointSyncStatusType.FAILURE);
			    String auditMessage = "The country in fax device is not supported: "+countryCode;
                sae.setAuditMessage(auditMessage);
                getAuditSyncService().logErrorAuditEvent(sae);
				throw new AlarmPointInvalidDataException(auditMessage);
			}
			faxDevice.setCountry(countryCode);
		}
        // The global PIN, as text, is the number being validated.
        String phoneNumber = faxDevice.getGlobalPIN().toString();
        // The dial-code lookup uses the local country value as it was before upper-casing; only
        // the device holds the upper-cased form.
        if(!getDeviceService().validateFaxPhoneNumber(phoneNumber,getLocaleService().getCountryByCode(country).getDialCode()))
        {
            SynchronizerAuditEvent sae =
                SynchronizerAuditEventFactory.getAuditEvent(
                       AlarmPointSyncLevelType.ROW,
                       AlarmPointSyncAuditEventType.INVALID_VALUE,
                       AlarmPointSyncStatusType.FAILURE);
            sae.setAuditMessage("The phone number in fax device contains invalid characters: "
                + phoneNumber + " Country : "+country);
            getAuditSyncService().logErrorAuditEvent(sae);
            throw new AlarmPointMissingPropertyException("The phone number in fax device contains invalid characters: "
                  + phoneNumber );
        }
        
        // This check reads the country stored on the device, which is the upper-cased value
        // whenever a country was set.
        if (!getDeviceService().validateTextPhoneCountryCode(faxDevice.getCountry()))
        {
            SynchronizerAuditEvent sae =
                SynchronizerAuditEventFactory.getAuditEvent(
                       AlarmPointSyncLevelType.ROW,
                       AlarmPointSyncAuditEventType.INVALID_VALUE,
                       AlarmPointSyncStatusType.FAILURE);
            sae.setAuditMessage("The country code in fax device is misused.");
            getAuditSyncService().logErrorAuditEvent(sae);
            throw new AlarmPointMissingPropertyException("The country code in fax device is misused.");
        }
        // The organization and target name are taken from the owner only after every check has
        // passed, so a rejected device is left unchanged apart from its country.
        device.setOrganization(owner.getOrganization());
        device.setTargetName(owner.getTargetName());
        getDeviceService().saveOrUpdateDevice(device);
    }

    @Override
    protected DeviceType getDeviceType() {
        return DeviceType.FAX;
    }

	/**
	 * @return the localeService
	 */
	public LocaleService getLocaleService() {
	    return localeService;
	}
	
	/**
	 * @param localeService the localeService to set
	 */
	public void setLocaleService(LocaleService localeService) {
	    this.localeService = localeService;
	}

}
