/*
 * Declares the operations for reading and changing per-organization external data locks. It covers
 * looking up which locks are stored, grouping lock policies by the object type they protect, and
 * working out which locks still bind a given person. Each group getter returns the policies for
 * one of the type names declared here. The save methods take those same policy objects back and
 * persist the lock state they hold.
 */
package com.mitebex.apex.services.model;

import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.datalock.DataLockDescriptionRegistry;
import com.mitebex.apex.model.datalock.ExternalDataGroup;
import com.mitebex.apex.model.datalock.ExternalDataLock;
import com.mitebex.apex.model.datalock.ExternalDataLockPolicy;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.location.Organization;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface ExternalDataLockService {
	/**
	 * Interface fields are implicitly static, so these names act as shared keys. Each one except
	 * the company name is passed as the object type when lock descriptions are looked up, and it
	 * also becomes the name of the returned group.
	 */
	public final String ALL_TYPE = "Company";
	public final String PERSON_TYPE = "Person";
	public final String EMAIL_TYPE = "Email Device";
	public final String GENERIC_TYPE = "Generic Device";
	public final String IM_TYPE = "Instant Messaging Device";
	public final String NUMERIC_PAGER_TYPE = "Numeric Pager Device";
	public final String TEXT_PAGER_TYPE = "Text Pager Device";
	public final String TEXT_PHONE_TYPE = "Text Phone Device";
	public final String VOICE_TYPE = "Voice Device";
	public final String VOICE_IVR_TYPE = "VoiceIVR Device";
	public final String FAX_TYPE = "Fax Device";
	public final String GROUP_TYPE = "Group";
	public final String TEAM_TYPE = "Team";

	public void saveOrUpdateLock(ExternalDataLockPolicy externalDataLockView);

	public void saveOrUpdateLockGroup(ExternalDataGroup group);

	public List<ExternalDataLock > getActiveLocks(Organization organization);

	public List<ExternalDataLock > getAffectingLocks(Person person);

	public DataLockDescriptionRegistry getDataLockDescriptionRegistry();

	public List<ExternalDataLockPolicy> getLocksForObject(Organization organization, String objectType);

	public ExternalDataGroup getCompanyLockGroup(Organization organization);

	public ExternalDataGroup getPersonLockGroup(Organization organization);

	public ExternalDataGroup getEmailDeviceLockGroup(Organization organization);

	public ExternalDataGroup getGenericDeviceLockGroup(Organization organization);

	public ExternalDataGroup getIMDeviceLockGroup(Organization organization);

	public ExternalDataGroup getNumericPagerDeviceLockGroup(Organization organization);

	public ExternalDataGroup getTextPagerDeviceLockGroup(Organization organization);

	public ExternalDataGroup getTextPhoneDeviceLockGroup(Organization organization);

	public ExternalDataGroup getVoiceDeviceLockGroup(Organization organization);

	public ExternalDataGroup getVoiceIVRDeviceLockGroup(Organization organization);

	public ExternalDataGroup getFaxDeviceLockGroup(Organization organization);

	public ExternalDataGroup getTeamLockGroup(Organization organization);

	public ExternalDataGroup getGroupLockGroup(Organization organization);

	/**
	 * Takes one of the type names above as text, for callers that choose the group at run time
	 * rather than through one of the fixed getters.
	 */
	public ExternalDataGroup getLockGroupForObjectType(Organization organization, String type);

	public ExternalDataLock getPersistedLock(Organization organization, String lockName);

	public Collection<String> getAllSupportedObjects();

	public Map<DeviceType, List<String>> getDeviceLocks(Person person);
}
