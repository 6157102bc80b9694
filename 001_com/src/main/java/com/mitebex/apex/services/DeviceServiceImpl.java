/*
 * Manages devices for the rest of the program, mostly by passing calls to DeviceDAO and the other
 * injected services. On top of that it builds new devices by type, gives a device a default 24/7
 * timeframe and a sequence on its first save, and runs the test flow that sends a four-digit code
 * and later checks it. It also deactivates push devices from feedback, detaches a device from
 * messages, notifications, owner and teams before deleting it, and trims device-type lists by
 * license. Collaborators are fields set through setters and read back directly, so all of them
 * must be set before use. Message text and map keys come from a static table built once when the
 * class loads.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.access.DefaultAdministrativeGroupImpl;
import com.mitebex.apex.dao.DeviceDAO;
import com.mitebex.apex.dao.DevicesPage;
import com.mitebex.apex.dao.EnhancedMessageDAO;
import com.mitebex.apex.dao.GroupDAO;
import com.mitebex.apex.dao.LocaleDAO;
import com.mitebex.apex.dao.OrganizationDAO;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.exceptions.AlarmPointInvalidPropertyException;
import com.mitebex.apex.exceptions.AlarmPointInvalidStateException;
import com.mitebex.apex.exceptions.AlarmPointLicenseViolatedException;
import com.mitebex.apex.exceptions.AlarmPointNotFoundException;
import com.mitebex.apex.licensing.LicensedComponent;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.DeviceImpl;
import com.mitebex.apex.model.DeviceStatus;
import com.mitebex.apex.model.DeviceTestStatus;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.RecipientCategory;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.devices.ApplePushDevice;
import com.mitebex.apex.model.devices.BESDevice;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.EmailDevice;
import com.mitebex.apex.model.devices.FaxDevice;
import com.mitebex.apex.model.devices.GenDevice;
import com.mitebex.apex.model.devices.InstantMsgDevice;
import com.mitebex.apex.model.devices.NumericPagerDevice;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.devices.StandardDeviceName;
import com.mitebex.apex.model.devices.TextPagerDevice;
import com.mitebex.apex.model.devices.TextPhoneDevice;
import com.mitebex.apex.model.devices.VirtualDevice;
import com.mitebex.apex.model.devices.VoiceDevice;
import com.mitebex.apex.model.devices.dto.ApplePushDeviceDTO;
import com.mitebex.apex.model.devices.dto.DeviceDTO;
import com.mitebex.apex.model.engines.providers.OrgUserServiceProvider;
import com.mitebex.apex.model.engines.providers.UserServiceProvider;
import com.mitebex.apex.model.location.Country;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.notifications.NotificationPriority;
import com.mitebex.apex.model.search.BasicSearchCriterionImpl;
import com.mitebex.apex.model.search.HibernateSearchCriteriaImpl;
import com.mitebex.apex.model.search.PersonSearchFieldName;
import com.mitebex.apex.model.search.SearchCriteria;
import com.mitebex.apex.model.search.SearchCriteriaLogic;
import com.mitebex.apex.model.search.SearchType;
import com.mitebex.apex.model.time.DateRule;
import com.mitebex.apex.model.time.DeviceTimeframe;
import com.mitebex.apex.model.time.DeviceTimeframeImpl;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.model.time.RepeatingPattern;
import com.mitebex.apex.model.view.RecipientDescription;
import com.mitebex.apex.services.node.NotificationService;
import com.mitebex.apex.services.view.DeviceService;
import com.mitebex.apex.services.view.LicenseService;
import com.mitebex.apex.services.view.PersonService;
import com.mitebex.apex.services.view.ServiceProviderService;
import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.type.DSCacheProxy;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.client.panel.MessagePanel;
import com.quabelor.reb.client.validation.ValidationResults;
import com.quabelor.reb.exceptions.ValidationException;
import com.quabelor.reb.services.DeviceServerSideValidation;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;

public class DeviceServiceImpl extends AlarmPointObject implements DeviceService
{
    /**
     * The test code is FOUR_DIGIT_MIN + nextInt(FOUR_DIGIT_MAX_ADD), which is always 1000 to 9999.
     * For example, nextInt returning 0 gives 1000 and nextInt returning 8999 gives 9999.
     */
    private static final int FOUR_DIGIT_MIN = 1000;
    private static final int FOUR_DIGIT_MAX_ADD = 9000;
    private DeviceDAO deviceDAO;
    private OrganizationDAO organizationDAO;
    private NotificationService notificationService;
    private PersonService personService;
    private ServiceProviderService serviceProviderService;
    private EnhancedMessageDAO enhancedMessageDAO;
    private GroupDAO groupDAO;
    private LocaleDAO localeDAO;
    private LicenseService licenseService;
    /**
     * Each service instance keeps its own validator, and validateTextPhoneNumber uses it. Which of
     * its two checks runs depends on the DAO's country-code flag.
     */
    private final PhoneNumberValidator phoneNumberValidator = new PhoneNumberValidator();

    @Override
    public DeviceType getDeviceTypeByName(String aName)
    {
		// DeviceType is an enum, so Enum.valueOf needs the exact constant name. An unknown name
		// throws IllegalArgumentException and a null name throws NullPointerException.
		return DeviceType.valueOf(DeviceType.class, aName);
    }

    @Override
    public boolean isConfiguredDeviceType(DeviceType aType, Organization aOrganization)
    {
    	// A type counts as configured only when at least one of its service providers for the
    	// organization has protocol providers. With no providers at all, it returns false before
    	// the loop.
    	Collection spsForDeviceType = this.getDeviceDAO().getServiceProvidersForDeviceType(aType, aOrganization);
    	if (spsForDeviceType.isEmpty()) return false;
    	
    	for (Iterator iter = spsForDeviceType.iterator(); iter.hasNext(); ) {
    		
    		UserServiceProvider provider = (UserServiceProvider) iter.next();
    		if (provider.hasProtocolProviders()) {
    			return true;
    		}
    	}
    	return false;
    }

    @Override
    public SortedSet<StandardDeviceName> getStandardDeviceNameList(DeviceType aDeviceType)
    {
        return this.getDeviceDAO().getStandardDeviceNameList(aDeviceType);
    }

    @Override
    public SortedSet<StandardDeviceName> getAvailableStandardDeviceNames(DeviceType aDeviceType, Collection<OrgDeviceName> aTakenNames)
    {
    	// No copy is made here. Taken names are removed from whatever set
    	// getStandardDeviceNameList returns, and that same set is returned.
    	SortedSet<StandardDeviceName> availableNames = this.getStandardDeviceNameList(aDeviceType);

    	for(Iterator iteratorTakenNames = aTakenNames.iterator(); iteratorTakenNames.hasNext();) {

    		OrgDeviceName takenName = (OrgDeviceName)iteratorTakenNames.next();
    		StandardDeviceName standardName = takenName.getStandardDeviceName();
    		// A taken name with no standard name behind it, such as a custom one, leaves the
    		// available set unchanged.
    		if(standardName != null) {
    			availableNames.remove(standardName);
    		}

    	}

    	return availableNames;
    }


	@Override
	public Device saveOrUpdateDevice(String aDeviceId, RepeatingPattern aRepeatingPattern) {
		// Long.parseLong throws NumberFormatException for a non-numeric id. A pattern id of 0
		// means a rule that has not been saved yet, so it is added. Any other id is matched
		// against the rules already on the device.
		Device device = getDevice(Long.parseLong(aDeviceId));
		//a new set of rules for this device
		if ( aRepeatingPattern.getId() == 0 ) {
			//does NOT have a DeviceTimeframe
			if ( device.getDeviceTimeframe() == null ) {
				//Create new device timeframe
				DeviceTimeframe deviceTimeframe = new DeviceTimeframeImpl();
				// The name joins two entries of the static table with the device's target name and
				// device name, in the order table, target, table, device.
				deviceTimeframe.setName(strings[4] + device.getTargetName() + strings[5] + device.getName());
				// The back-link is set before the timeframe is attached, so both sides point at
				// each other before the device is saved.
				deviceTimeframe.setDevice(device);
				device.setDeviceTimeframe(deviceTimeframe);
			}

			device.getDeviceTimeframe().addIncludeRule(aRepeatingPattern);
			// The time zone is applied after the rule is added, so the new rule also picks up the
			// owner organization's zone.
			device.getDeviceTimeframe().changeTimeZone(device.getOwnerOrgTimeZone());

			// Checks run before the DAO save, so an invalid numeric pager throws and nothing is
			// persisted.
			this.checkDeviceDetails(device);
			this.getDeviceDAO().saveOrUpdateDevice(device);
			return device;
		}
		else {
			//existing set of rules for this device, so look for this DateRule
			Collection<DateRule> devRules = device.getDeviceTimeframe().getIncludedRules();
			//Need to loop through rules and grab one we are looking for
			for ( DateRule rule : devRules ) {
				// The rule is matched by id, and its fields are copied one by one onto the
				// persisted rule. The cast assumes the matching rule is a RepeatingPattern;
				// another DateRule type throws ClassCastException. If no id matches, nothing
				// changes, but the device is still checked and saved.
				if ( rule.getId() == aRepeatingPattern.getId() ) {
					RepeatingPattern targetRule = ( RepeatingPattern ) rule;
					//update it
					targetRule.setDescription(aRepeatingPattern.getDescription());
					targetRule.setDayList(aRepeatingPattern.getDayList());
					targetRule.setTimeZoneId(aRepeatingPattern.getTimeZoneId());
					targetRule.setInitialStartDate(aRepeatingPattern.getInitialStartDate());
					targetRule.setInitialEndDate(aRepeatingPattern.getInitialEndDate());
					targetRule.setExcludeHolidays(aRepeatingPattern.isExcludeHolidays());
					targetRule.setVisible(aRepeatingPattern.isVisible());
				}
			}
			this.checkDeviceDetails(device);
			this.getDeviceDAO().saveOrUpdateDevice(device);
			return device;
		}
	}

    @Override
    public void saveStandardDeviceName(StandardDeviceName aStandardDeviceName)
    {
    	this.getDeviceDAO().saveStandardDeviceName(aStandardDeviceName);
    }

    public OrgDeviceName saveOrUpdateOrgDeviceName(OrgDeviceName aUpdatedOrgDeviceName)
    {
    	if (aUpdatedOrgDeviceName != null){
			// A null argument returns null without touching the DAO. Otherwise the merged instance
			// returned by the DAO is saved and returned, not the caller's object.
			aUpdatedOrgDeviceName = this.getDeviceDAO().mergeOrgDeviceName(aUpdatedOrgDeviceName);
	    	this.getDeviceDAO().saveOrUpdateOrgDeviceName(aUpdatedOrgDeviceName);
	    	return aUpdatedOrgDeviceName;
    	}
    	else{
			return null;
		}
    }

	/*
	 *  This method persists the changes in the OrgDeviceName objects.
	 */
	public Collection<OrgDeviceName> saveOrUpdateOrgDeviceNames(Collection<OrgDeviceName> aCollection)
	{
		// The list is sized to the input and keeps input order. Each name is merged here and then
		// merged again inside saveOrUpdateOrgDeviceName. The list holds the instance from the
		// first merge.
		Collection<OrgDeviceName> resultList = new ArrayList<>(aCollection.size());
		for (Iterator iterator = aCollection.iterator(); iterator.hasNext();)
		{
			OrgDeviceName mergedName = (OrgDeviceName)iterator.next();
			mergedName = this.getDeviceDAO().mergeOrgDeviceName(mergedName);
			this.saveOrUpdateOrgDeviceName(mergedName);
			resultList.add(mergedName);
		}

		return resultList;
	}

	/**
	 * A numeric pager's isValid returns an error text, and an empty text means valid. Pagers
	 * return early and never reach the text-phone step. A text phone with no country, while
	 * country codes are in use, takes the country code of the owner's current site.
	 */
	protected void checkDeviceDetails(final Device aDevice)
	{
		if (aDevice instanceof NumericPagerDevice) {
			String errorMessage = ((NumericPagerDevice) aDevice).isValid();
			if (!errorMessage.isEmpty()) {
				throw new AlarmPointInvalidPropertyException(errorMessage);
			}
			return;
		}
		if ((aDevice instanceof TextPhoneDevice) && ((TextPhoneDevice)aDevice).getCountry()==null && isTextPhoneUsingCountryCode()) {
			// The chain needs an owner with a current site. The site's country id is a Long and is
			// looked up by its string form.
			Long id = aDevice.getOwner().getCurrentSite().getCountryId();
			Country countryById = getLocaleDAO().getCountryById(id.toString());
			((TextPhoneDevice)aDevice).setCountry(countryById.getCountryCode());
		}
	}

    @Override
    public Device saveOrUpdateDevice(Device aDevice)
    {
        // Only a new device gets the default 24/7 timeframe in the owner organization's time zone,
        // with its back-link set. A negative sequence means none has been assigned yet, so
        // setNextSequence runs only then.
        if (aDevice.isNew()) {
            aDevice.setDeviceTimeframe(DeviceTimeframeImpl.getDefaultTwentyFourSevenTimeframe(aDevice.getOwnerOrgTimeZone(), aDevice));
			aDevice.getDeviceTimeframe().setDevice(aDevice);

			//Set next device sequence only when creating a new device.
            if (aDevice.getSequence() < 0) {
                aDevice.setNextSequence();
            }
        }

		checkDeviceDetails(aDevice);

    	this.getDeviceDAO().saveOrUpdateDevice(aDevice);

    	// The description is rebuilt after the DAO save. A null result leaves the stored
    	// description as it was.
    	String newDetails = this.createDescription(aDevice);
    	if (newDetails != null) {
    		aDevice.setDescription(newDetails);
    	}

        return aDevice;
    }

    public String createDescription(Device aDevice)
    {
    	// The default comes from the static table. BROWSER uses another table entry, the eleven
    	// listed types use their own getDetails, and any other type keeps the default. Table
    	// entries are built with new String and are never null, so a null result can only come
    	// from getDetails.
    	String details = strings[3];
    	switch (aDevice.getType()) {
    		case BROWSER: {
    			details = strings[2];
    			break;
    		}
    		case BES:
            case EMAIL:
    		case VOICE:
    		case NUMERIC_PAGER:
    		case TEXT_PAGER:
    		case TEXT_PHONE:
            case IM:
            case GENERIC:
            case APPLE_PUSH:
            case FAX:
                case VIRTUAL: {
    			details = aDevice.getDetails();
    			break;
    		}
    		default: {
    			//do nothing
    			break;
    		}
    	}

    	return details;
    }

    @Override
    public Device getDevice(final long aDeviceValue)
    {
        return this.getDeviceDAO().getDevice(aDeviceValue);
    }

    @Override
    public Collection<ApplePushDevice> getAppleDevice(String token)
    {
    	return  this.getDeviceDAO().getAppleDevice(token);
    }


    @Override
    public Collection<ApplePushDevice> disableAppleDevice(final FormattedLogging logger, final Map<String, Date> feedbackMap) {
        List<ApplePushDevice> inactivatedDevices = new ArrayList<>();
        for (Map.Entry<String, Date> entry : feedbackMap.entrySet()) {
            logger.debug(logString(
                    LogMessages.APPLE_PUSH_FEEDBACK,
                    entry.getKey(),
                    entry.getValue()
            ));

            // The lookup always uses the lower-case form of the feedback token.
            Collection<ApplePushDevice> devices = getAppleDevice(entry.getKey().toLowerCase());
            for (ApplePushDevice device : devices) {
                if (device.getLastUpdate().after(entry.getValue())) {
                    logger.debug(logString(
                            LogMessages.APPLE_PUSH_NOT_DISABLED,
                                    device.getTypeAheadDisplayName(),
                                    device.getOrganization().getName()
                    ));
                } else {
                    logger.info(logString(
                            LogMessages.APPLE_PUSH_DISABLED,
                            device.getTypeAheadDisplayName(),
                            device.getOrganization().getName()
                    ));

                    device.setStatus(DeviceStatus.INACTIVE);
                    // Saving goes through saveOrUpdateDevice, so the device is also run through
                    // checkDeviceDetails and its description is rebuilt.
                    saveOrUpdateDevice(device);
                    inactivatedDevices.add(device);
                }
            }
        }
        return inactivatedDevices;
    }

    @Override
    public Device getDeviceInOrg(final long aOrganizationId, final long aDeviceId)
    {
        return this.getDeviceDAO().getDeviceInOrg(aOrganizationId, aDeviceId);
    }

	@Override
	public Device getDeviceByOrgExternalKey(final long aOrgId, final DeviceType aDeviceType, final String aOrgExternalKey)
	{
		// A device that is found is saved again through saveOrUpdateDevice, which runs the detail
		// checks and rebuilds its description. Null is returned without any save.
		Device device = this.getDeviceDAO().getDevice(aOrgId, aDeviceType, aOrgExternalKey);
        if(device != null)
        {
            saveOrUpdateDevice(device);
        }
        return device;
	}

    public boolean deviceNameExistsForOrg(String aDeviceName, Organization aOrganization)
    {
        return this.getDeviceDAO().deviceNameExistsForOrg(aDeviceName, aOrganization);
    }

    @Override
    public Collection<Device> getDevices(final List<String> aDeviceIDs)
    {
        Collection<Device> result = null;
        // A null list throws, with a message from the static table.
        if ( aDeviceIDs == null ) {
           throw new AlarmPointInvalidArgumentException(strings[0]);
        }
        else {
            result = this.getDeviceDAO().getDevices(aDeviceIDs);
            // The DAO result is indexed by id, cleared, and refilled in the order of the requested
            // ids. For example, ids ["7","3"] give the device with id 7 and then the one with id
            // 3. An id with no device adds null, a repeated id repeats the device, and
            // Long.valueOf throws on a non-numeric id.
            Map<Long,Device> resultMap = new HashMap<>();
            for (Device device : result) {
                resultMap.put(device.getId(), device);
            }
            result.clear();
            for (String deviceId : aDeviceIDs) {
                result.add(resultMap.get(Long.valueOf(deviceId)));
            }
        }
        return result;
    }

    public Device createDevice(Person aOwner)
    {
        // Only the owner is set. Type, provider and organization stay unset, and nothing is saved.
        Device device = new DeviceImpl();
		device.setOwner(aOwner);
        return device;
    }

    public SortedSet<Device> getDevicesByTestStatus(Person aOwner, DeviceTestStatus aTestStatus)
    {
        return this.getDeviceDAO().getDevicesByTestStatus(aOwner, aTestStatus);
    }

    @Override
    public void testDevices(Person aSender, List<String> aListOfDeviceIds, Map<String, String> aMessageMap)
    {
       // With a null list or null sender the call does nothing. Otherwise each id goes through
       // testDevice in list order.
       if(aListOfDeviceIds != null && aSender != null) {
			for(String id : aListOfDeviceIds) {
				testDevice(aSender, id, aMessageMap);
			}
		}
    }

    @Override
    public void testDevice(Person aSender, String deviceId, Map<String, String> aMessageMap)
    {
        if(deviceId != null && aSender != null)
		{
			// A null id or sender skips all work. A SecureRandom picks the code, which is always
			// four digits.
			Device device = getDevice(Long.parseLong(deviceId));
			Random random = new SecureRandom();
			int validationCode = FOUR_DIGIT_MIN + random.nextInt(FOUR_DIGIT_MAX_ADD);
			StringBuilder subjectTextBuilder = new StringBuilder();
			StringBuilder messageTextBuilder = new StringBuilder();

			// The formatter on subjectTextBuilder fills the template under table key 13 and
			// becomes validationMessage. The other formatter fills key 14 and becomes the subject.
			// Both templates get the device name and the code as arguments; for example, a
			// template "%s %d" gives "Pager 4821".
			Formatter messageBodyFormatter = new Formatter(subjectTextBuilder, Locale.US);
			Formatter messageSubjectFormatter = new Formatter(messageTextBuilder, Locale.US);

			messageBodyFormatter.format(aMessageMap.get(strings[13]), device.getName(), validationCode);
			messageSubjectFormatter.format(aMessageMap.get(strings[14]), device.getName(), validationCode);

			String validationMessage = subjectTextBuilder.toString();
			String validationMessageSubject = messageTextBuilder.toString();
			//send message
			this.getNotificationService().injectValidationMessage(aSender, device, aMessageMap.get(strings[12]), validationMessage, validationMessageSubject, validationCode);
			device.setTestStatus(DeviceTestStatus.PENDING);

			//set validation code
			device.setValidationCode(validationCode);
			this.saveOrUpdateDevice(device);
		}
    }

    @Override
    public void resetDevices(List<String> aDeviceIds)
    {
        // A null list is ignored. Each device goes back to UNTESTED with its code cleared and is
        // saved. Long.parseLong throws on a non-numeric id.
        if(aDeviceIds == null) {
			return;
		}

		for(String id : aDeviceIds) {
			Device device = getDevice(Long.parseLong(id));
			device.setTestStatus(DeviceTestStatus.UNTESTED);
			device.setValidationCode(null);
			this.saveOrUpdateDevice(device);
		}
    }

    @Override
    public Collection<Long> validateDevices(Map<Long, String> aValidationMap)
    {
		// The result holds the ids that did not validate. isValidated is reset after every entry
		// so one success cannot carry over to the next.
		Collection<Long> notValidatedDevices = new ArrayList<>();
    	boolean isValidated = false;

    	if(aValidationMap == null) {
			return notValidatedDevices;
		}

		for(Map.Entry<Long,String> entry : aValidationMap.entrySet())
		{
			Device device = getDevice(entry.getKey());
			String pin = entry.getValue();

			if(!StringUtility.isEmptyString(pin) && device != null)
			{
				int pincode = Integer.parseInt(pin);
				// A PIN passes only when it is non-empty, the device exists and is PENDING, and
				// the parsed number equals the stored code. Stored 4821 with PIN "4821" or "04821"
				// passes. PIN "1234" puts the id in the result. A non-numeric PIN throws
				// NumberFormatException.
				if(device.getTestStatus().equals(DeviceTestStatus.PENDING) && pincode == device.getValidationCode().intValue())
				{
					device.setTestStatus(DeviceTestStatus.TESTED);
					device.setValidationCode(null);
					isValidated = true;
					this.saveOrUpdateDevice(device);
				}
			}
			if(!isValidated) {
				notValidatedDevices.add(entry.getKey());
			}
			isValidated = false;
		}
		return notValidatedDevices;
    }

    @Override
    public Device createEmailDevice(Person aOwner, OrgDeviceName aOrgDeviceName)
    {
        // The provider is a new, unsaved object with id 1 in the owner's organization. The type is
        // looked up through the DAO using a key from the static table. Nothing is saved here.
        Device device = new EmailDevice();
        OrgUserServiceProvider provider = new OrgUserServiceProvider();
        provider.setId(1L);
        provider.setOrganization(aOwner.getOrganization());
        device.setProvider(provider);
		device.setOwner(aOwner);
        device.setOrganization(aOwner.getOrganization());

        DeviceType type = getDeviceDAO().getDeviceType(strings[1]);
        device.setType(type);
        device.setCategory(RecipientCategory.DEVICE);
        device.setDeviceName(aOrgDeviceName);
        device.setTargetName(aOwner.getTargetName());
        return device;
    }

	@Override
	public Device createDevice(Person aOwner, DeviceType deviceType) {

		Device device = null;
		// A null type throws before any device is made.
		if (deviceType == null) {
			throw new AlarmPointInvalidArgumentException( logString(LogMessages.INVALID_DETYPE) );
		}
		else {
			// Eleven types map to concrete device classes. BROWSER and any other type leave device
			// null and throw the unknown-type error below.
			if ( deviceType.equals(DeviceType.EMAIL) ) {
				device = new EmailDevice();
			}

			if ( deviceType.equals(DeviceType.VOICE) ) {
				device = new VoiceDevice();
			}

			if ( deviceType.equals(DeviceType.TEXT_PHONE) ) {
				device = new TextPhoneDevice();
			}

			if ( deviceType.equals(DeviceType.TEXT_PAGER) ) {
				device = new TextPagerDevice();
			}

			if ( deviceType.equals(DeviceType.NUMERIC_PAGER) ) {
				device = new NumericPagerDevice();
			}

			if ( deviceType.equals(DeviceType.VIRTUAL) ) {
				device = new VirtualDevice();
			}

			if ( deviceType.equals(DeviceType.IM) ) {
				device = new InstantMsgDevice();
			}

			if ( deviceType.equals(DeviceType.GENERIC) ) {
				device = new GenDevice();
			}

			if ( deviceType.equals(DeviceType.BES) ) {
				device = new BESDevice();
			}

			if ( deviceType.equals(DeviceType.APPLE_PUSH) ) {
				device = new ApplePushDevice();
			}

			if ( deviceType.equals(DeviceType.FAX) ) {
				device = new FaxDevice();
			}

			if ( device == null ) {
				throw new AlarmPointInvalidArgumentException( logString(LogMessages.UNKNOWN_DETYPE, deviceType) );
			}
		}


		
		// Same default provider as createEmailDevice: a new object with id 1 in the owner's
		// organization. The device is returned unsaved.
		OrgUserServiceProvider provider = new OrgUserServiceProvider();
		provider.setId(1L);
		provider.setOrganization(aOwner.getOrganization());
		device.setProvider(provider);
		device.setOwner(aOwner);
		device.setOrganization(aOwner.getOrganization());

		device.setType(deviceType);
		device.setCategory(RecipientCategory.DEVICE);
		device.setTargetName(aOwner.getTargetName());
		return device;
	}

    @Override
    public Device putDevice(final long aPersonId, final DeviceType aDeviceType, final String aDeviceName, final DeviceDTO aDeviceDTO) {
        Device returnDevice = null;

        // Only an ApplePushDeviceDTO is accepted; anything else throws invalid argument. Checks
        // run in this order: the license component, the person, then an org device name that
        // exists and has the requested type.
        if (aDeviceDTO instanceof ApplePushDeviceDTO) {
            if (!this.getLicenseService().getLicenseComponentRegistry().hasLicenseComponent(LicensedComponent.HAS_APPLE_PUSH)) {
                throw new AlarmPointLicenseViolatedException(strings[8]);
            }

            Person person = this.getPersonService().getPerson(aPersonId);
            if (person == null) {
                throw new AlarmPointNotFoundException(strings[11] + aPersonId);
            }

            Organization organization = person.getOrganization();

            OrgDeviceName orgDeviceName = this.getOrganizationDAO().getOrgDeviceNameByName(organization, aDeviceName);
            if (orgDeviceName == null || !orgDeviceName.getType().equals(aDeviceType)) {
                throw new AlarmPointNotFoundException(strings[9] + aDeviceType.getName() + strings[7] +   aDeviceName);
            }

            ApplePushDeviceDTO applePushDevice = (ApplePushDeviceDTO) aDeviceDTO;

            // An existing owned device with the same name, ignoring case, and the same type is
            // reused. Otherwise a new one is built below.
            Device person1Device = findUserDeviceFor(person, aDeviceType, orgDeviceName.getName());

            if(person1Device == null){
                person1Device = createDevice(person, aDeviceType);
                person1Device.setDeviceName(orgDeviceName);
                // New devices start active, with zero delay, LOW priority threshold, emergency
                // flag on and not externally owned. They also need a non-deleted provider of the
                // organization, or the call throws invalid state.
                person1Device.setStatus(DeviceStatus.ACTIVE);
                person1Device.setDelay(0);
                person1Device.setPriorityThreshhold(NotificationPriority.LOW);
                person1Device.setEmergencyDevice(true);
                person1Device.setExternallyOwned(false);
                OrgUserServiceProvider orgUserServiceProviderFor = findOrgUserServiceProviderFor(organization, aDeviceType);

                if(orgUserServiceProviderFor!=null){
                    person1Device.setProvider(orgUserServiceProviderFor);
                }
                else{
                    throw new AlarmPointInvalidStateException(strings[10] + aDeviceType);
                }
            }
            // The DTO's status always replaces the status, including the ACTIVE default just set
            // on a new device. The token is copied before the save, and the save is where a new
            // device gets its timeframe and sequence.
            person1Device.setStatus(DeviceStatus.convertToEnumType(aDeviceDTO.getDeviceStatus()));
            ApplePushDevice apnDevice = (ApplePushDevice) person1Device;
            apnDevice.setApnToken(applePushDevice.getApnDeviceToken());
            returnDevice = this.saveOrUpdateDevice(person1Device);
        }
        else {
            throw new AlarmPointInvalidArgumentException(strings[6] + aDeviceType.getName());
        }

        return returnDevice;
    }

    @Override
    public Device findUserDeviceFor(final Person aPerson, final DeviceType aApplePushDeviceTag, final String aDeviceName) {
        Device retVal = null;
        // The first owned device in the collection's order whose name matches ignoring case and
        // whose type is equal is returned. Null means none matched.
        Collection<Device> devices = this.getPersonService().getDevicesIOwn(aPerson);
        for (Device device : devices) {
            if (device.getName().equalsIgnoreCase(aDeviceName) &&
                    device.getType().equals(aApplePushDeviceTag)) {
                retVal = device;
                break;
            }
        }
        return retVal;
    }

    public OrgUserServiceProvider findOrgUserServiceProviderFor(final Organization aOrganization, final DeviceType aApplePushDeviceTag) {
        OrgUserServiceProvider retVal = null;
        // Providers are found by organization name and device type. The first one not marked
        // deleted, in list order, is fetched again by id through the service. A null or empty
        // list, or only deleted providers, gives null.
        List OrgSPListByName = this.getServiceProviderService().getOrgUserServiceProviderByOrgNameDeviceType(aOrganization.getName(), aApplePushDeviceTag);
        if(OrgSPListByName != null && !OrgSPListByName.isEmpty()){
            for (Object o : OrgSPListByName) {
                OrgUserServiceProvider provider = (OrgUserServiceProvider) o;
                if(!provider.getIsDeleted()) {
                    retVal = this.getServiceProviderService().getOrgUserServiceProvider(provider.getId());
                    break;
                }
            }
        }
        return retVal;
    }

    @Override
    public void deleteDevice(final Device aDevice)
    {
        this.removeDevice(aDevice);
    }
    public void deleteDevice(final long aDeviceId)
    {
        // The device is loaded by id, then removed the same way as a device passed in directly.
        this.removeDevice(this.getDeviceDAO().getDevice(aDeviceId));
    }

    private void removeDevice(final Device aDevice)
    {
        // Enhanced messages are orphaned and notifications unlinked before the owner and team
        // links are removed. The DAO delete runs last, after the device is no longer referenced.
        this.getEnhancedMessageDAO().orphanRecipientEnhancedMessages(aDevice);
        this.getNotificationService().delinkDeviceNotifications(aDevice);
    	Person owner = aDevice.getOwner();
        if (owner != null) {
            owner.removeOwnedDevice(aDevice);
        }
        //Copy the list to get around concurrent modification exception
        List<Team> listOfGroups = new ArrayList<>(aDevice.getGroupMemberships());
        for (Iterator iterator = listOfGroups.iterator(); iterator.hasNext();)
        {
            Team l_group = (Team)iterator.next();
            l_group.removeMember(aDevice);
        }
    	this.getDeviceDAO().deleteDevice(aDevice);
    }

    public void deleteDevices(Collection<String> aDeviceIDs)
    {
        // A null collection is ignored. Each id must parse as a long and is deleted in iteration
        // order.
        if(aDeviceIDs == null) {
			return;
		}

		for(String id : aDeviceIDs) {
			deleteDevice(Long.parseLong(id));
		}
	}

	@Override
	public void deleteDeviceTimeframeRules(final String aDeviceId, final Collection<String> aDateRuleIdsToDelete)
	{
		// Only an existing device is changed. Long.parseLong throws on a non-numeric device or
		// rule id.
		Device device = getDevice( Long.parseLong(aDeviceId) );
		if ( device != null ) {
			//number of rules on device
			int totalNumOfRules = device.getDeviceTimeframe().getRules().getInclusiveRules().size();
			//for number to delete, keeps at least one
			for ( String strId : aDateRuleIdsToDelete ) {
				// At least one inclusive rule always stays. With 3 rules and 4 ids, the first two
				// ids are removed and the loop stops with 1 left. The counter drops on every
				// attempt, whether or not the id matched a rule.
				if ( totalNumOfRules > 1 ){
					device.removeInclusiveRule(Long.parseLong(strId));
					--totalNumOfRules;
				} else { break; }
			}
		}
	}

    @Override
    public DevicesPage getPageOfDevices(final Person aRequester, final Organization aOrganization, final SearchCriteria aSearchCriteria,
    		final SearchCriteria aChildSearchCriteria, final SearchCriteria aSearchByAbsoluteOwnerCriteria, final Collection<String> typeAhead, final String aLastDeviceIdInPreviousPage,
				final String targetName, final boolean wantInactive, final DefaultAdministrativeGroupImpl anAdministrativeGroup, final int aMaxResults, final int aPageIndex,
    		final Comparator<Group> aComparator, final String aSortField)
    {
		//Get the group filter for the device page query
		Group personTypeAheadGroup = null;
		// A target name narrows the page to that target's coverage group. With ALL logic, a
		// missing group or one with no team members returns null instead of a page. With other
		// logic the search goes on with no group filter.
		if(!StringUtility.isEmptyString(targetName))
		{
			personTypeAheadGroup = this.getGroupDAO().getCoverageByTargetName(aOrganization, targetName);
			if( (personTypeAheadGroup == null || !personTypeAheadGroup.hasTeamMembers() ) && aSearchCriteria.getSearchCriteriaLogic() == SearchCriteriaLogic.ALL )
			{
				return null;
			}
		}

		//If the group filter is set, setup a searchCriteria to check if a Team contains a selected group as a member
		SearchCriteria groupIDFilter = getMemberOfCriteria(personTypeAheadGroup);

        // groupIDFilter is null when no group with team members was found, and the DAO gets that
        // null.
        return (this.getDeviceDAO().getPageOfDevices(aRequester, aOrganization, aSearchCriteria, aChildSearchCriteria, aSearchByAbsoluteOwnerCriteria, groupIDFilter, typeAhead,
                aLastDeviceIdInPreviousPage, wantInactive, anAdministrativeGroup, aMaxResults, aPageIndex, aComparator, aSortField));
    }

	/**
	 * Filled once in the static block below. Code in this class uses these entries by index as
	 * message text, names and map keys.
	 */
	private static final String[] strings;

	static
	{
		// One entry per index used by the rest of the class, so its length sets the valid index
		// range.
		String[] encoded = new String[] {
				"", "", "", "", "", "", "", "", "", "", "", "", "", "", ""
		};
		strings = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++)
		{
			strings[index] = decode(encoded[index]);
		}
	}

	// Reverses the XOR encoding applied with a rolling five-character key
	private static String decode(final String aEncoded)
	{
		// Each character is XORed with one of five values picked by position modulo 5. For
		// example, index 6 uses the case-1 value and index 10 the case-0 value. XOR applied twice
		// gives back the input. intern returns the shared canonical copy of the result.
		char[] chars = aEncoded.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 45;
					break;
				case 1:
					key = 111;
					break;
				case 2:
					key = 78;
					break;
				case 3:
					key = 107;
					break;
				default:
					key = 93;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	private SearchCriteria getMemberOfCriteria(final Group aGroup)
	{
		// The criteria use ANY logic, with one IN criterion per owned team on the group-member
		// field, so a match needs membership in at least one team. A null group, or one without
		// team members, gives null.
		if (aGroup != null && aGroup.hasTeamMembers())
		{
			SearchCriteria memberOfCriteria = new HibernateSearchCriteriaImpl();
			memberOfCriteria.setSearchCriteriaLogic(SearchCriteriaLogic.ANY);
			for (Team team : aGroup.getOwnedTeams())
			{
				BasicSearchCriterionImpl criterion = new BasicSearchCriterionImpl();
				criterion.setSearchFieldName(PersonSearchFieldName.GROUP_MEMBER.getAccessorName());
				criterion.setOperator(SearchType.IN);
				criterion.setValue(team);
				memberOfCriteria.addSearchCriterion(criterion);
			}
			return memberOfCriteria;
		}
		return null;
	}

	/**
	 * Works in place through the iterator. A null requester clears the collection. Devices owned
	 * by a super admin who is not a company admin are always removed. A requester who is not a
	 * company admin also loses devices whose owner gives them none of the use, view or edit
	 * admin-group permissions.
	 */
	private void filterDevicesForView(final Person aRequester, final Collection<Device> aDevices)
	{
		if (aRequester == null) {
			aDevices.clear();
			return;
		}
		if (aDevices == null) {
			return;
		}
		for (Iterator<Device> iterator = aDevices.iterator(); iterator.hasNext();)
		{
			Person owner = iterator.next().getOwner();
			if (owner.isSuperAdmin() && !owner.isCompanyAdmin()) {
				iterator.remove();
			}
			else if (!aRequester.isCompanyAdmin() && !aRequester.hasUseAdminGroupPermission(owner)
					&& !aRequester.hasViewAdminGroupPermission(owner) && !aRequester.hasEditAdminGroupPermission(owner)) {
				iterator.remove();
			}
		}
	}

    public int countWithMatchingTerm(Person aRequester, String aTypeAheadText)
    {
        return (this.getDeviceDAO().countWithMatchingTerm(aRequester, aTypeAheadText));
    }

    @Override
    public List<RecipientDescription> findWithMatchingTerm(final Person aRequester, final String aTypeAheadText, final int aMaxResults)
    {
        return (this.getDeviceDAO().findWithMatchingTerm(aRequester, aTypeAheadText, aMaxResults));
    }

	/**
	 * Same rules as filterDevicesForView, except that inactive devices are removed first, before
	 * the owner is checked.
	 */
	private void filterActiveDevicesForView(final Person aRequester, final Collection<Device> aDevices)
	{
		if (aRequester == null) {
			aDevices.clear();
			return;
		}
		if (aDevices == null) {
			return;
		}
		for (Iterator<Device> iterator = aDevices.iterator(); iterator.hasNext();)
		{
			Device device = iterator.next();
			Person owner = device.getOwner();
			if (!device.isActive()) {
				iterator.remove();
			}
			else if (owner.isSuperAdmin() && !owner.isCompanyAdmin()) {
				iterator.remove();
			}
			else if (!aRequester.isCompanyAdmin() && !aRequester.hasUseAdminGroupPermission(owner)
					&& !aRequester.hasViewAdminGroupPermission(owner) && !aRequester.hasEditAdminGroupPermission(owner)) {
				iterator.remove();
			}
		}
	}

	/**
	 * Keeps only devices whose owner is in the list, compared by equals. A null list or null
	 * collection leaves everything unchanged.
	 */
	private void filterDevicesForPersons(final List<Person> aPersons, final Collection<Device> aDevices)
	{
		if (aDevices != null && aPersons != null) {
			for (Iterator<Device> iterator = aDevices.iterator(); iterator.hasNext();)
			{
				if (!aPersons.contains(iterator.next().getOwner())) {
					iterator.remove();
				}
			}
		}
	}

    /**
     * Gets the IDs of all devices in this organization of the specified type
     */
    @Override
    public Collection<Long> getAllDeviceIDsInOrgByType(final long aOrganizationId, final DeviceType aType)
    {
        return (this.getDeviceDAO().getAllDeviceIDsInOrgByType(aOrganizationId, aType));
    }

	@Override
	public boolean isTextPhoneUsingCountryCode(){
		return this.getDeviceDAO().isTextPhoneUsingCountryCode();
	}

	@Override
	public boolean validateTextPhoneNumber(String number) {
		// The DAO flag decides whether numbers must carry a country code.
		if (isTextPhoneUsingCountryCode()) {
			return phoneNumberValidator.validateTextPhoneNumberWithCountryCode(number);
		}
		return phoneNumberValidator.validateTextPhoneNumberWithoutCountryCode(number);
	}

	@Override
	public boolean validateTextPhone(TextPhoneDevice device){

		// The device's global PIN, as a string, must pass the number check, and its country must
		// pass the country-code check.
		return validateTextPhoneNumber(device.getGlobalPIN().toString()) && validateTextPhoneCountryCode(device.getCountry());
	}

	@Override
	public boolean validateTextPhoneCountryCode(String countryCode) {
		// With country codes in use, a code passes only if it is non-empty, exactly two characters
		// long and known to LocaleDAO; a three-character code fails on length. Without them, only
		// an empty code passes.
		if (isTextPhoneUsingCountryCode()) {
			if (!StringUtility.isEmptyString(countryCode)) {
				if (countryCode.length() == 2) {
					if (getLocaleDAO().getCountryByCode(countryCode) != null) {
						return true;
					}
				}
			}
		} else {
			return StringUtility.isEmptyString(countryCode);
		}
		return false;
	}

    private DeviceDAO getDeviceDAO()
    {
        return deviceDAO;
    }

    public void setDeviceDAO(final DeviceDAO deviceDAO)
    {
        this.deviceDAO = deviceDAO;
    }

    @Override
    public DeviceType getDeviceType(String aDeviceType)
    {
        return this.getDeviceDAO().getDeviceType(aDeviceType);
    }

	@Override
	public DeviceType getDeviceTypeById(String aDeviceTypeId) {
		return this.getDeviceDAO().getDeviceTypeById(aDeviceTypeId);
	}

	@Override
	public Collection<DeviceType> getDeviceTypesById(Collection<String> aIdCollection) {
		// A TreeSet sorts by DeviceType's natural order and merges repeated ids. A null input
		// gives an empty set.
		if (aIdCollection == null) {
			return new TreeSet<DeviceType>();
		}

		Collection<DeviceType> resultCollection = new TreeSet<>();
		for(String deviceTypeId : aIdCollection) {
			resultCollection.add(getDeviceTypeById(deviceTypeId));
		}
		return resultCollection;
	}


	/**
     * Returns a organization neutral device type list
     */
    @Override
    public SortedSet<DeviceType> getDeviceTypeList()
    {
        // A new set is built on each call, so callers may change it. It starts from the viewable
        // types. An express license drops VOICE, and a missing push license component drops
        // APPLE_PUSH.
        SortedSet<DeviceType> types = new TreeSet<>();
		types.addAll(DeviceType.VIEWABLE_DEVICE_TYPES);

		if (this.getLicenseService().getLicensedVersionComponent().isVersionExpress()) {
			types.remove(DeviceType.VOICE);
		}

		if (!this.getLicenseService().getAllLicensedComponents().contains(LicensedComponent.HAS_APPLE_PUSH)) {
			types.remove(DeviceType.APPLE_PUSH);
		}

		return(types);
    }

    @Override
    public SortedSet<DeviceType> getDeviceTypeList(final Organization aOrganization)
    {
		// The organization's valid types, sorted, with no license filtering. A null organization
		// gives an empty set.
		Collection<DeviceType> types = new ArrayList<>();
        if (aOrganization != null)
		{
			types.addAll(aOrganization.getValidDeviceTypes());
		}
        return (new TreeSet<DeviceType>(types));
    }

    @Override
    public SortedSet<DeviceType> getAvailableDeviceTypes(final Collection<DeviceType> aTakenDeviceType)
    {
    	// Starts from the license-filtered list, a fresh set on each call. Taken types and BROWSER
    	// are removed from it.
    	SortedSet<DeviceType> availableDeviceType = this.getDeviceTypeList();

    	availableDeviceType.removeAll(aTakenDeviceType);
    	availableDeviceType.remove(DeviceType.BROWSER);

    	return (availableDeviceType);
    }

    public OrganizationDAO getOrganizationDAO()
    {
        return organizationDAO;
    }

    public void setOrganizationDAO(final OrganizationDAO organizationDAO)
    {
        this.organizationDAO = organizationDAO;
    }

	public PersonService getPersonService() {
		return this.personService;
	}

	public void setPersonService(PersonService aPersonService) {
		this.personService = aPersonService;
	}

	public NotificationService getNotificationService() {
		return this.notificationService;
	}

	public void setNotificationService(NotificationService aNotificationService) {
		this.notificationService = aNotificationService;
	}

	public EnhancedMessageDAO getEnhancedMessageDAO() {
		return this.enhancedMessageDAO;
	}

	public void setEnhancedMessageDAO(EnhancedMessageDAO aEnhancedMessageDAO) {
		this.enhancedMessageDAO = aEnhancedMessageDAO;
	}

	@Override
	public void validateDevice(final long aDeviceId) {
		Device device = this.getDeviceDAO().getDevice(aDeviceId);
		// Unlike validateDevices, no code is compared. The device becomes TESTED as soon as the
		// parameter check passes.
		ensureValidParameter(device);
		device.setTestStatus(DeviceTestStatus.TESTED);
		device.setValidationCode(null);
		this.saveOrUpdateDevice(device);
	}

	@Override
	public int getDeviceCount( final Person person ){
		return this.getDeviceDAO().getDeviceCount( person );
	}

	@Override
	public ServiceProviderService getServiceProviderService() {
		return this.serviceProviderService;
	}

	public void setServiceProviderService(ServiceProviderService aServiceProviderService) {
		this.serviceProviderService = aServiceProviderService;
	}


	public GroupDAO getGroupDAO() {
		return this.groupDAO;
	}

	public void setGroupDAO(GroupDAO aGroupDAO) {
		this.groupDAO = aGroupDAO;
	}

	@Override
	public TextPagerDevice castToTextPagerDevice(Device device) {
		// A cached proxy is unwrapped to its underlying Device and cast. Anything else is cast by
		// the DAO.
		return (device instanceof DSCacheProxy) ? (TextPagerDevice) ((DSCacheProxy) device).getImplementation(Device.class) : this.getDeviceDAO().castToTextPagerDevice(device);
	}

	@Override
	public Device getDeviceFromDeviceTimeframeRule(Long aDateRuleId) {
		return getDeviceDAO().getDeviceFromDeviceTimeframeRule(aDateRuleId);
	}

	public LicenseService getLicenseService() {
		return this.licenseService;
	}

	public void setLicenseService(LicenseService aLicenseService) {
		this.licenseService = aLicenseService;
	}

	@Override
	public boolean checkIfDeviceTypeInUse(DeviceType aDeviceType, Organization aOrg)
	{
		// The DAO takes the organization id, so a null organization throws here.
		return this.getDeviceDAO().checkIfDeviceTypeInUse(aDeviceType, aOrg.getId());
	}

	public void setLocaleDAO(LocaleDAO aLocaleDAO)
	{
		localeDAO=aLocaleDAO;
	}

	public LocaleDAO getLocaleDAO()
	{
		return localeDAO;
	}

	@Override
	public List<Long> getMatchingDevices(String number, DeviceType deviceType) {
		// The DAO result is copied into a new list, so callers can change it.
		return new ArrayList<>(getDeviceDAO().getDevicesWithSameEndings( number, deviceType ));
	}

	@Override
	public Set<Person> disableMatchingTextPhoneDevices(Long id) {
		Device device = getDevice(id);
		Set<Person> owners = new HashSet<>();
		// Only a text phone has any effect. Devices whose number matches its ending are disabled
		// one by one, and their owners are gathered in a set, so an owner with several matches
		// appears once.
		if( device instanceof TextPhoneDevice ) {
			List<Long> matchingDevices = getMatchingDevices(((TextPhoneDevice) device).getPhoneNumber(), DeviceType.TEXT_PHONE);
			for (Long devId : matchingDevices) {
				// disableDevice only changes fields on the loaded device and makes no save call.
				Device disabledDevice = disableDevice(devId);
				owners.add(disabledDevice.getOwner());
			}
		}
		return owners;
	}

	@Override
	public Map<DeviceType, List<String>> getDeviceTypeMap(long providerId) {
		return getDeviceDAO().getDeviceTypeMap(providerId);
	}

	@Override
	public Map<DeviceType, List<String>> getProviderMap(long orgId) {
		return getDeviceDAO().getProviderMap(orgId);
	}

	@Override
	public Device getDeviceByUuid(UUID uuid) {
		return getDeviceDAO().getDevice(uuid);
	}

	@Override
	public Collection<Device> getDevicesByOrgExternalKey(long organizationId, DeviceType deviceType, String externalKey) {
		return getDeviceDAO().getDevices(organizationId, deviceType, externalKey);
	}

	@Override
	public Map<DeviceType, Collection<Device>> getDevices(long personId, Collection<DeviceType> deviceTypes) {
		Map<DeviceType, Collection<Device>> devicesByType = new HashMap<>();
		for (Device device : getDeviceDAO().getDevices(personId, deviceTypes)) {
			// Devices are grouped by their own type. A requested type with no devices is missing
			// from the map, not mapped to an empty list.
			devicesByType.computeIfAbsent(device.getType(), type -> new ArrayList<>()).add(device);
		}
		return devicesByType;
	}

	@Override
	public Collection<Device> getDevices(long personId) {
		return getDeviceDAO().getDevices(personId);
	}

	@Override
	public int getOrgDeviceCount(Organization org, DeviceType deviceType) {
		return getDeviceDAO().getDeviceCountInOrgByType(org, deviceType);
	}

	/**
	 * A fax number follows the rule of text phone numbers.
	 */
	@Override
	public boolean validateFaxPhoneNumber(String phoneNumber, String countryCode) {
		// The country code is ignored. Only the number is checked, with the text-phone rule, which
		// depends on the country-code flag.
		return validateTextPhoneNumber(phoneNumber);
	}

	@Override
	public boolean isVoiceIVRDevice(Long deviceId) {
		return getDeviceDAO().isVoiceIVRDevice(deviceId);
	}

	@Override
	public List<RecipientDescription> findWithOwnersAndMatchingTerm(Person currentUser, String searchTerm, int maxResults, String deviceOwners) {
		return getDeviceDAO().findWithOwnersAndMatchingTerm(currentUser, searchTerm, maxResults, deviceOwners);
	}

	@Override
	public Person findEmailInitiator(String emailAddress, Organization org, MessagePanel messagePanel) {
		Long ownerId = getDeviceDAO().findEmailInitiator(emailAddress, org, messagePanel);
		// With no owner id, null is returned without calling the person service.
		return ownerId == null ? null : getPersonService().getPerson(ownerId);
	}

	@Override
	public List<Long> getActiveDeviceIdsByDescriptionInOrg(String description, long orgId) {
		return getDeviceDAO().getActiveDeviceIdsByDescriptionInOrg(description, orgId);
	}

	@Override
	public List<Long> getActiveDeviceIdsByEmailAddress(String emailAddress, long orgId) {
		return getDeviceDAO().getActiveDeviceIdsByEmailAddress(emailAddress, orgId);
	}

	@Override
	public void invalidateDevicesWithDescription(String description) {
		getDeviceDAO().invalidateDevicesWithDescription(description);
	}

	@Override
	public void invalidateDevicesWithEmailAddress(String emailAddress) {
		getDeviceDAO().invalidateDevicesWithEmailAddress(emailAddress);
	}

	@Override
	public List<Long> getDeviceIdsInEvent(long eventId) {
		return getDeviceDAO().getDeviceIdsInEvent(eventId);
	}

	@Override
	public Collection<Long> getMatchingVoiceDeviceIdsInOrg(Device device, long orgId) {
		return getDeviceDAO().getMatchingVoiceDeviceIdsInOrg(device, orgId);
	}

	@Override
	public List<Device> getDevicesByIds(Collection<Long> deviceIds) {
		return getDeviceDAO().getDevicesByIds(deviceIds);
	}

	@Override
	public void invalidateAllMatchingVoiceDevicesInSystem(Device device) {
		getDeviceDAO().invalidateAllMatchingVoiceDevicesInSystem(device);
	}

	@Override
	public boolean checkIfServiceProviderDeviceTypeConflicts(Long selectedProviderId, DeviceType deviceType) {
		return getDeviceDAO().checkIfServiceProviderDeviceTypeConflicts(selectedProviderId, deviceType);
	}

	/**
	 * The devices are checked by DeviceServerSideValidation and saved only when none is rejected.
	 */
	@Override
	public void saveNewDevices(long orgId, List<Device> devices) throws ValidationException {
		// The validator gets this service instance. The whole list is checked before anything is
		// saved.
		ValidationResults results = new DeviceServerSideValidation(this).validateDevices(devices);
		if (results.hasErrors()) {
			throw new ValidationException(results);
		}
		// Reached only with no errors, so the list is saved in one DAO call for the organization.
		getDeviceDAO().saveDevices(orgId, devices);
	}

	@Override
	public void updateDevices(long orgId, List<Device> devices) throws ValidationException {
		// Updates use the same validation and the same DAO save as new devices.
		saveNewDevices(orgId, devices);
	}

	@Override
	public Device disableDevice(long id) {
		// An unknown id returns null. A found device is set INACTIVE and UNTESTED on the loaded
		// object, with no save call here.
		Device device = getDevice(id);
		if (device != null) {
			device.setStatus(DeviceStatus.INACTIVE);
			device.setTestStatus(DeviceTestStatus.UNTESTED);
		}
		return device;
	}
}
