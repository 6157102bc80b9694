/*
 * Builds the device types a Person can own (email, voice, SMS text phone and text pager) and makes
 * each one ready for use. The create methods get a fresh device from deviceService, set the fields
 * specific to that type, and then hand it to setDeviceDetails. setDeviceDetails sets the sequence,
 * timeframe, organization device name, delay, priority threshold, owner, description and user
 * service provider, and finally adds the device to the person. When the caller passes no provider,
 * one is looked up from the organization through organizationService. If none can be found, a
 * ValidationException is thrown and the person never receives the device.
 */
package com.quabelor.reb.util;

import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.EmailDevice;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.devices.TextPagerDevice;
import com.mitebex.apex.model.devices.TextPhoneDevice;
import com.mitebex.apex.model.devices.VoiceDevice;
import com.mitebex.apex.model.engines.providers.OrgUserServiceProvider;
import com.mitebex.apex.model.engines.providers.UserServiceProvider;
import com.mitebex.apex.model.location.Country;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.location.Site;
import com.mitebex.apex.model.time.DateRule;
import com.mitebex.apex.model.time.DeviceTimeframe;
import com.mitebex.apex.model.time.DeviceTimeframeImpl;
import com.mitebex.apex.services.ImportJobService;
import com.mitebex.apex.services.PhoneNumberProcessor;
import com.mitebex.apex.services.view.DeviceService;
import com.mitebex.apex.services.view.OrganizationService;
import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;
import com.quabelor.reb.client.validation.ValidationResults;
import com.quabelor.reb.exceptions.ValidationException;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.regex.Matcher;

import org.apache.commons.lang.StringUtils;

/**
 * This utility class contains helper methods to create devices for
 * Person objects and setup all of the necessary properties for
 * them to work. Since all devices have a common set of properties
 * to set, this utility class significantly simplifies management of devices.
 */
public class DeviceFactory
{

  /**
   * Used for the organization's user-level provider lists and, when parsing a voice number, for
   * its locale DAO to look up a country by id.
   */
  private final OrganizationService organizationService;
    private final DeviceService deviceService;
    /**
     * Both defaults are zero, and an order of zero tells setDeviceDetails to take the person's
     * next device sequence number instead of a fixed one.
     */
    private static final int DEFAULT_DELAY = 0;
    private static final int DEFAULT_DEVICE_SEQUENCE = 0;

    public DeviceFactory(OrganizationService organizationService, DeviceService deviceService) {
        this.organizationService = organizationService;
        this.deviceService = deviceService;
    }

    public EmailDevice createEmailDevice(Person person, String emailAddress) throws ValidationException {
        return createEmailDevice(person, emailAddress, null);
    }

    /**
     * Passing null for the provider, name, threshold and patterns makes setDeviceDetails look up a
     * provider, choose a default device name and use the 24x7 timeframe.
     */
    public EmailDevice createEmailDevice(Person person, String emailAddress, OrgUserServiceProvider userServiceProvider) throws ValidationException {
        return this.createEmailDeviceWithDetails(person, emailAddress, userServiceProvider, null, DEFAULT_DELAY, DEFAULT_DEVICE_SEQUENCE, null, null);
    }


    /**
     * Email is the only type here that is marked as an emergency device; the voice, SMS and pager
     * paths leave that flag as the new device has it.
     */
    public EmailDevice createEmailDeviceWithDetails(Person person,
                                                    String emailAddress,
                                                    OrgUserServiceProvider userServiceProvider,
                                                    String deviceName,
                                                    int delay,
                                                    int order,
                                                    String priorityThreshold,
                                                    List<DateRule> repeatingPatterns) throws ValidationException {
        DeviceType deviceType = DeviceType.EMAIL;
        EmailDevice device = (EmailDevice) deviceService.createDevice(person, deviceType);
        device.setAddress(emailAddress);
        device.setEmergencyDevice(true);
        setDeviceDetails(person, device, deviceType, deviceName, delay, order, priorityThreshold, userServiceProvider, repeatingPatterns);
        return device;
    }

    public VoiceDevice createVoiceDevice(Person person, String phoneNumber) throws ValidationException {
        return this.createVoiceDeviceWithDetails(person, phoneNumber, null, null, DEFAULT_DELAY, DEFAULT_DEVICE_SEQUENCE, null, null);
    }

    public VoiceDevice createVoiceDevice(Person person, String phoneNumber, OrgUserServiceProvider userServiceProvider) throws ValidationException {
        return this.createVoiceDeviceWithDetails(person, phoneNumber, userServiceProvider, null, DEFAULT_DELAY, DEFAULT_DEVICE_SEQUENCE, null, null);
    }

    public VoiceDevice createVoiceDeviceWithDetails(Person person,
                                                    String phoneNumber,
                                                    OrgUserServiceProvider userServiceProvider,
                                                    String deviceName,
                                                    int delay,
                                                    int order,
                                                    String priorityThreshold,
                                                    List<DateRule> repeatingPatterns) throws ValidationException {
        DeviceType deviceType = DeviceType.VOICE;
        VoiceDevice device = (VoiceDevice)deviceService.createDevice(person,deviceType);
        // setPhoneNumber reads the person back through device.getOwner(), so the device from
        // deviceService.createDevice must already carry its owner here, because setDeviceDetails
        // calls setOwner only afterwards.
        this.setPhoneNumber(device, phoneNumber);
        setDeviceDetails(person, device, deviceType, deviceName, delay, order, priorityThreshold, userServiceProvider, repeatingPatterns);
        return device;
    }

    public TextPhoneDevice createSMSDevice(Person person, String phoneNumber) throws ValidationException {
        return createSMSDevice(person, phoneNumber);
    }

    /**
     * Derives the SMS number from an existing voice device by joining its area code with its
     * number, with spaces removed; for example area code "416" and number "555 1234" give
     * "4165551234", and the country comes from the voice number's country code.
     */
    public TextPhoneDevice createSMSDevice(Person person, VoiceDevice voiceDevice) throws ValidationException {
        DeviceType deviceType = DeviceType.TEXT_PHONE;
        TextPhoneDevice device = (TextPhoneDevice)deviceService.createDevice(person, deviceType);
        device.setPhoneNumber(voiceDevice.getAreaCode() + voiceDevice.getPhoneNumber().getNumber().replaceAll(" ", ""));
        device.setCountry(voiceDevice.getPhoneNumber().getCountryCode());
        setDeviceDetails(person, device, deviceType, null, DEFAULT_DELAY, DEFAULT_DEVICE_SEQUENCE, null, null, null);
        return device;
    }

    /**
     * Unlike the voice path, the phone number and country code are stored exactly as given, with
     * no pattern matching or country fallback.
     */
    public TextPhoneDevice createSMSDeviceWithDetails(Person person,
                                                           String countryCode,
                                                           String phoneNumber,
                                                           OrgUserServiceProvider userServiceProvider,
                                                           String deviceName,
                                                           int delay,
                                                           int order,
                                                           String priorityThreshold,
                                                           List<DateRule> repeatingPatterns) throws ValidationException {
        DeviceType deviceType = DeviceType.TEXT_PHONE;
        TextPhoneDevice device = (TextPhoneDevice)deviceService.createDevice(person, deviceType);
        device.setPhoneNumber(phoneNumber);
        device.setCountry(countryCode);
        setDeviceDetails(person, device, deviceType, deviceName, delay, order, priorityThreshold, userServiceProvider, repeatingPatterns);
        return device;
    }
    
	/**
	 * Stores the PIN as given and leaves every other setting to setDeviceDetails.
	 */
	public TextPagerDevice createPagerWithDetails(Person person, String pin,
			OrgUserServiceProvider userServiceProvider, String deviceName,
			int delay, int order, String priorityThreshold,
			List<DateRule> repeatingPatterns) throws ValidationException {
		DeviceType deviceType = DeviceType.TEXT_PAGER;
		TextPagerDevice device = (TextPagerDevice) deviceService.createDevice(
				person, deviceType);
		device.setPin(pin);
		setDeviceDetails(person, device, deviceType, deviceName, delay, order,
				priorityThreshold, userServiceProvider, repeatingPatterns);
		return device;
	}

    /**
     * Returns the first provider that is not deleted, after sorting with the default provider
     * ordering; it returns null when the list is null, empty or holds only deleted providers.
     */
    private OrgUserServiceProvider getUserServiceProviderByType(Organization org, DeviceType type) {
        List<OrgUserServiceProvider> providers = organizationService.getUserLevelProvidersInOrgForDeviceType(org, type);

        if ((providers != null) && !providers.isEmpty()) {
            // Sort providers by default ordering
            Collections.sort(providers, UserServiceProvider.getDefaultComparator());

            // Make sure we don't use a "deleted" provider
            for (OrgUserServiceProvider provider : providers) {
                if (!provider.getIsDeleted()) {
                    return provider;
                }
            }
        }

        return null;
    }

    /**
     * Always throws: it wraps a single MISSING_USER_SERVICE_PROVIDER error carrying the device
     * type's name in a ValidationException, so it never returns normally.
     */
    private void handleMissingProviderException(DeviceType deviceType) throws ValidationException {
        ValidationResult result = new ValidationResult();
        result.addErrorMessage(ValidationMessageKey.MISSING_USER_SERVICE_PROVIDER, deviceType.getName());
        ValidationException ex = new ValidationException();
        ex.setValidationResults(ValidationResults.singleResult(result));
        throw ex;
    }

    /**
     * Sets the sequence, timeframe, device name, delay, priority threshold,
     * owner, description and provider of the device and adds it to the person.
     *
     * @throws ValidationException if no user service provider can be found for the device type
     */
    public void setDeviceDetails(Person person,
                                 Device device,
                                 DeviceType deviceType,
                                 String deviceName,
                                 int delay,
                                 int order,
                                 String priorityThreshold,
                                 OrgUserServiceProvider userServiceProvider,
                                 List<DateRule> repeatingPatterns ) throws ValidationException {
        // An order of 0 means "next free slot": with order 0 the sequence comes from
        // person.getNextDeviceSequenceNumber(), while order 3 is used as 3 as it stands.
        int sequence = (order == 0) ? person.getNextDeviceSequenceNumber() : order;
        device.setSequence(sequence);

        if ((repeatingPatterns != null) && (!repeatingPatterns.isEmpty())) {
            // Build a time frame from the given repeating patterns
            DeviceTimeframe timeFrame = new DeviceTimeframeImpl();
            // The timeframe name joins the device's target name and name, so a target "Jane" and a
            // device "Work Email" give "Timeframe - Jane - Work Email"; every given rule is then
            // added as an include rule.
            timeFrame.setName("Timeframe - " + device.getTargetName() + " - " + device.getName());

            for (DateRule rule : repeatingPatterns) {
                timeFrame.addIncludeRule(rule);
            }

            timeFrame.setDevice(device);
            timeFrame.setTimeZone(device.getOwnerOrgTimeZone());
            device.setDeviceTimeframe(timeFrame);
        } else {
            // Use the default 24 * 7 timeframe
            DeviceTimeframe defaultTimeframe = DeviceTimeframeImpl.getDefaultTwentyFourSevenTimeframe(device.getOwnerOrgTimeZone(), device, "24x7");
            defaultTimeframe.setDevice(device);
            device.setDeviceTimeframe(defaultTimeframe);
        }

        OrgDeviceName orgDeviceName = person.getOrganization().getOrgDeviceName(deviceName);
        
        // If the organization gives no OrgDeviceName for the requested name, the default name for
        // the device type is chosen instead, and this can still be null when the organization has
        // none of that type.
        if (orgDeviceName == null){
            orgDeviceName = getDeviceName(person.getOrganization(), deviceType);
        }

        device.setDeviceName(orgDeviceName);
        device.setDelay(delay);
        // A null or empty threshold leaves the device's priority threshold as it was.
        if (priorityThreshold != null && !priorityThreshold.isEmpty()){
            device.setPriorityThresholdByName(priorityThreshold);
        }
        device.setOwner(person);
        device.setDescription(device.getDetails());


        // A provider passed in by the caller is used as it is, with no check of its deleted flag;
        // only a missing one is looked up.
        if (userServiceProvider == null) {
            userServiceProvider = getUserServiceProviderByType(person.getOrganization(), deviceType);
        }

        if (userServiceProvider != null) {
            device.setProvider(userServiceProvider);
        } else {
            // This throws, so addOwnedDevice below is reached only when a provider was set.
            handleMissingProviderException(deviceType);
        }
        person.addOwnedDevice(device);
    }

    /**
     * Get the OrgDeviceName of the provided DeviceType in the organization
     * @param org Organization
     * @param deviceType DeviceType
     * @return OrgDeviceName
     */
    public static OrgDeviceName getDeviceName(Organization org, DeviceType deviceType) {
        Set<OrgDeviceName> deviceNames = org.getOrgDeviceNames();
        OrgDeviceName deviceName = null;
        //prefer a device name containing "Work", otherwise use the last one of the type
        for (OrgDeviceName tmpDeviceName : deviceNames) {
            if ((tmpDeviceName.getType() == deviceType)) {
                deviceName = tmpDeviceName;
                if (StringUtils.containsIgnoreCase(deviceName.getName(), "Work")) {
                    return deviceName;
                }
            }
        }
        return deviceName;
    }

    /**
     * Split values from the phoneNumber string passed into the VoiceDevice
     * @param phoneNumber String containing phone number to be parsed into
     * VoiceDevice.
     */
    private void setPhoneNumber(VoiceDevice device, String phoneNumber) {
        Person person = device.getOwner();
        Site site = person.getCurrentSite();
        Organization org = person.getOrganization();
        SortedSet<Country> countries = org.getCountries();
        String countryCode;
        String areaCode = "";
        String number;
        String extension = "";
        
        // A match on the explicit-extension pattern gives country code, area code, number and
        // extension from groups 1 to 4; otherwise each part is extracted separately by
        // PhoneNumberProcessor.
        Matcher numberMatcher = ImportJobService.PHONE_PATTERN_EXPLICIT_EXT.matcher(phoneNumber);
        if (numberMatcher.matches()){
            countryCode = numberMatcher.group(1);
            areaCode = numberMatcher.group(2);
            number = numberMatcher.group(3);
            extension = numberMatcher.group(4);
        } else {
            countryCode = PhoneNumberProcessor.getCountryInOrg(phoneNumber, org);
            number = PhoneNumberProcessor.getSubscriberNumber(phoneNumber);
            areaCode = PhoneNumberProcessor.getAreaCode(phoneNumber);
            extension = PhoneNumberProcessor.getExtensionNumber(phoneNumber);
        }

        if (countryCode == null)
        {
            //default to the country of the person's current site
            long countryId = site.getCountryId();
            // The site's country id is looked for among the organization's countries; if none
            // matches, no country is set on the device.
            for (Country c : countries)
            {
                if (c.getId() == countryId){
                    device.setCountry(c.getCountryCode());
                    break;
                }
            }
        } else {
            // The country is resolved again from the organization. If that fails, the country
            // comes from the person's current country id, which is looked up through the locale
            // DAO.
            String country = PhoneNumberProcessor.getCountryInOrg(phoneNumber, org);
            if (country == null){
                String countryId = String.valueOf(person.getCurrentCountryId());
                Country currentCountry = organizationService.getLocaleDAO().getCountryById(countryId);
                device.setCountry(currentCountry.getCountryCode());
                
            } else {
                device.setCountry(country);
            }
        }
                
        device.setAreaCode(areaCode);
        device.setNumber(number);
        // A blank extension such as "" or "  " is stored as null, not as a blank string.
        if (StringUtils.isBlank(extension)) {
            device.setExtension(null);
        } else {
            device.setExtension(extension);
        }
    }
}
