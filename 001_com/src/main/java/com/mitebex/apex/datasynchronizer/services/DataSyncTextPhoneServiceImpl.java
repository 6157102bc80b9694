/*
 * Validates and saves text-phone devices during data synchronization, on top of the shared device
 * behaviour of its base class. saveOrUpdate first requires an owner. When the device service says
 * text phones use country codes, it fills a missing country from the owner's current site and
 * upper-cases it. It then checks the number and the country code through the device service. Each
 * failed check records a failure audit event and throws AlarmPointMissingPropertyException; a
 * device that passes takes the owner's organization and target name and is saved. The locale
 * service is injected through its setter and is used only for the country lookup.
 */
package com.mitebex.apex.datasynchronizer.services;

import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncLevelType;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;
import com.mitebex.apex.audit.SynchronizerAuditEvent;
import com.mitebex.apex.audit.SynchronizerAuditEventFactory;
import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointMissingPropertyException;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.TextPhoneDevice;
import com.mitebex.apex.model.location.Country;
import com.mitebex.apex.services.view.LocaleService;
import com.mitebex.foundation.utility.StringUtility;

public class DataSyncTextPhoneServiceImpl extends
                AbstractDeviceDataSynchronizationService
{
        private LocaleService localeService;

        public void initialize()
        {
                getDeviceService().isTextPhoneUsingCountryCode();
        }

        /**
         * Returns a blank device already typed TEXT_PHONE, matching getDeviceType.
         */
        public Object getNewModelObject()
        {
                TextPhoneDevice textPhoneDevice = new TextPhoneDevice();
                textPhoneDevice.setType(DeviceType.TEXT_PHONE);
                return textPhoneDevice;
        }

        public Class<TextPhoneDevice> getModelObjectClass()
        {
                return TextPhoneDevice.class;
        }

        @Override
        public void saveOrUpdate(Object modelObject)
        {
                SynchronizerAuditEvent sae;
                Device device = getDeviceObject(modelObject);
                Person owner = device.getOwner();

                // A missing owner is audited through saveOrUpdateAuditEvent with no message, while
                // the later validation failures go through logErrorAuditEvent with a message set.
                if (owner == null)
                {
                        getAuditSyncService()
                                        .saveOrUpdateAuditEvent(
                                                        SynchronizerAuditEventFactory
                                                                        .getAuditEvent(
                                                                                        AlarmPointSyncLevelType.ROW,
                                                                                        AlarmPointSyncAuditEventType.MISSING_REQUIRED,
                                                                                        AlarmPointSyncStatusType.FAILURE));
                        throw new AlarmPointMissingPropertyException(
                                        "The device must have a valid owner.");
                }

                // The cast assumes the model object is a TextPhoneDevice; any other Device
                // subclass fails here with ClassCastException.
                TextPhoneDevice phoneDevice = (TextPhoneDevice) device;

                String country = phoneDevice.getCountry();

                // The site lookup runs only when both conditions hold. The owner's site country id
                // is passed through String.valueOf because getCountryById is called with a string
                // key.
                if (getDeviceService().isTextPhoneUsingCountryCode()
                                && StringUtility.isEmptyString(country))
                {
                        Country c = getLocaleService().getCountryById(
                                        String.valueOf(owner.getCurrentSite().getCountryId()));

                        country = c.getCountryCode();
                }

                // Upper-casing turns input such as "gb" into "GB" before the country code check
                // below; an empty country is left on the device as it was.
                if (!StringUtility.isEmptyString(country))
                {
                        phoneDevice.setCountry(country.toUpperCase());
                }

                String phoneNumber = phoneDevice.getGlobalPIN().toString();
                if (!getDeviceService().validateTextPhoneNumber(phoneNumber))
                {
                        sae = SynchronizerAuditEventFactory.getAuditEvent(
                                        AlarmPointSyncLevelType.ROW,
                                        AlarmPointSyncAuditEventType.INVALID_VALUE,
                                        AlarmPointSyncStatusType.FAILURE);
                        sae.setAuditMessage("The phone number in text device contains invalid characters: "
                                        + phoneNumber);

                        getAuditSyncService().logErrorAuditEvent(sae);
                        throw new AlarmPointMissingPropertyException(
                                        "The phone number in text device contains invalid characters: "
                                                        + phoneNumber);
                }

                // This reads the device's stored country, which is the upper-cased value when one
                // was found, or the original empty value otherwise.
                if (!getDeviceService().validateTextPhoneCountryCode(
                                phoneDevice.getCountry()))
                {
                        sae = SynchronizerAuditEventFactory.getAuditEvent(
                                        AlarmPointSyncLevelType.ROW,
                                        AlarmPointSyncAuditEventType.INVALID_VALUE,
                                        AlarmPointSyncStatusType.FAILURE);
                        sae.setAuditMessage("The country code in text device is misused.");

                        getAuditSyncService().logErrorAuditEvent(sae);
                        throw new AlarmPointMissingPropertyException(
                                        "The country code in text device is misused.");
                }

                // Organization and target name are copied, and the device saved, only after every
                // check has passed.
                device.setOrganization(owner.getOrganization());
                device.setTargetName(owner.getTargetName());
                getDeviceService().saveOrUpdateDevice(device);
        }

        protected DeviceType getDeviceType()
        {
                return DeviceType.TEXT_PHONE;
        }

        public LocaleService getLocaleService()
        {
                return localeService;
        }

        public void setLocaleService(LocaleService localeService)
        {
                this.localeService = localeService;
        }

}
