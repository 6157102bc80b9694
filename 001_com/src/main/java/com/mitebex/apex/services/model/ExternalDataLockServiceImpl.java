/*
 * Implements the lock service over two collaborators: a data access object that stores and deletes
 * locks, and a description registry that lists the lock descriptions known for each object type.
 * Reads start from the registry: for an object type, each description is paired with the stored
 * lock of the same name, if any, to form a policy, and policies are wrapped in named groups.
 * Writes go the other way, turning each policy's locked flag into a create or a delete. Both
 * collaborators are injected through setters and must be set before any service method is called.
 */
package com.mitebex.apex.services.model;

import com.mitebex.apex.dao.ExternalDataLockDAO;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.datalock.DataLockDescriptionRegistry;
import com.mitebex.apex.model.datalock.ExternalDataGroup;
import com.mitebex.apex.model.datalock.ExternalDataLock;
import com.mitebex.apex.model.datalock.ExternalDataLockDescription;
import com.mitebex.apex.model.datalock.ExternalDataLockImpl;
import com.mitebex.apex.model.datalock.ExternalDataLockPolicy;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.foundation.utility.StringUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class ExternalDataLockServiceImpl implements ExternalDataLockService {

	/**
	 * Holds the persisted locks and answers whether a person may override one.
	 */
	private ExternalDataLockDAO externalDataLockDAO;
	/**
	 * Supplies the descriptions per object type that every policy and group here is built from.
	 */
	private DataLockDescriptionRegistry dataLockDescriptionRegistry;

	/**
	 * Returns whatever the data access object stores for the organization, with no filtering by
	 * person or type.
	 */
	@Override
	public List<ExternalDataLock> getActiveLocks(Organization organization) {
		return getExternalDataLockDAO().getAllPersistedLocksForOrg(organization);
	}

	/**
	 * Starts from every stored lock in the person's organization and drops each lock whose
	 * override permission the person holds, so what remains are the locks that still apply to
	 * them. The list is pruned in place through its iterator, so the list returned by the data
	 * access object must support removal.
	 */
	@Override
	public List<ExternalDataLock> getAffectingLocks(Person person) {
		// Fetch the locks
		List<ExternalDataLock> locks = getActiveLocks(person.getOrganization());

		// Go through and filter out all the locks the person can override
		Iterator<ExternalDataLock> iter = locks.iterator();
		// Caches the override answer per permission id, so the data access object is asked once
		// per distinct permission rather than once per lock. For example, with three locks
		// carrying permissions 7, 7 and 9, the check runs for the first 7 lock and for the 9 lock,
		// and the second 7 lock reuses the stored answer.
		HashMap<Long, Boolean> overrideLookup = new HashMap<Long, Boolean>();
		while (iter.hasNext()) {
			ExternalDataLock lock = iter.next();

			// Check to see if the override has been looked up before
			if (overrideLookup.containsKey(lock.getOverridePermission())) {
				// A cached true means the person can override this permission, so the lock is
				// removed; a cached false keeps it.
				if (overrideLookup.get(lock.getOverridePermission()).booleanValue()) {
					iter.remove();
				}
				continue;
			}

			// Check to see if we can override the lock. If so, we remove it
			if (getExternalDataLockDAO().isPersonHasOverride(lock, person)) {
				overrideLookup.put(lock.getOverridePermission(), Boolean.TRUE);
				iter.remove();
				continue;
			}
			// Records a negative answer so that later locks with the same permission are kept
			// without another lookup.
			overrideLookup.put(lock.getOverridePermission(), Boolean.FALSE);
		}
		return locks;
	}

	@Override
	public Collection<String> getAllSupportedObjects() {
		return getDataLockDescriptionRegistry().getAllObjectType();
	}

	/**
	 * Builds one policy per registered description for the object type. A type whose lookup yields
	 * null gives an empty list instead of failing.
	 */
	@Override
	public List<ExternalDataLockPolicy> getLocksForObject(Organization organization, String objectType) {
		// Get the descriptions for all the given objects type
		DataLockDescriptionRegistry registry = getDataLockDescriptionRegistry();
		Set<ExternalDataLockDescription> descriptions = registry.getDescriptionsByObjectType(objectType);

		// Transform into a view
		List<ExternalDataLockPolicy> views = new ArrayList<ExternalDataLockPolicy>();
		if (descriptions != null) {
			for (ExternalDataLockDescription description : descriptions) {
				// When no lock of this name is stored, the policy is still created, so unlocked
				// descriptions appear alongside locked ones.
				ExternalDataLock persistedLock = getPersistedLock(organization, description.getName());
				ExternalDataLockPolicy view = new ExternalDataLockPolicy(organization, persistedLock, description);
				views.add(view);
			}
		}
		return views;
	}

	@Override
	public ExternalDataLock getPersistedLock(Organization organization, String name) {
		return getExternalDataLockDAO().getPersistedLockByName(organization, name);
	}

	/**
	 * Brings storage in line with the policy's locked flag, matching locks by organization and
	 * name. If a lock is stored and the policy is unlocked, the lock is deleted. If none is stored
	 * and the policy is locked, one is created from the policy's limitation and override
	 * permission. In the other two cases nothing changes, so an existing lock keeps the limitation
	 * and permission it was saved with.
	 */
	@Override
	public void saveOrUpdateLock(ExternalDataLockPolicy externalDataLockView) {
		// Gather the needed data
		Organization organization = externalDataLockView.getOrganization();
		String name = externalDataLockView.getName();
		ExternalDataLock persistedLock = getExternalDataLockDAO().getPersistedLockByName(organization, name);
		boolean shouldLock = externalDataLockView.isLocked();

		// If there is a lock now, see if the new record contains the same state
		if (persistedLock != null) {
			// If unlocked, we need to remove the lock
			if (!shouldLock) {
				getExternalDataLockDAO().removeLock(persistedLock);
			}
		}

		// If there is no lock and the view doesn't want a lock, there is nothing to do
		else if (shouldLock) {
			String limitation = externalDataLockView.getLimitation();
			long override = externalDataLockView.getOverridePermission();
			ExternalDataLock newLock = new ExternalDataLockImpl(organization, name, limitation, override);
			getExternalDataLockDAO().saveOrUpdateLock(newLock);
		}
	}

	/**
	 * Applies each policy in the group in turn, and each one reads and writes storage on its own.
	 */
	@Override
	public void saveOrUpdateLockGroup(ExternalDataGroup policy) {
		for (ExternalDataLockPolicy lock : policy.getLocks()) {
			saveOrUpdateLock(lock);
		}
	}

	public ExternalDataLockDAO getExternalDataLockDAO() {
		return externalDataLockDAO;
	}

	public void setExternalDataLockDAO(ExternalDataLockDAO externalDataLockDAO) {
		this.externalDataLockDAO = externalDataLockDAO;
	}

	@Override
	public DataLockDescriptionRegistry getDataLockDescriptionRegistry() {
		return dataLockDescriptionRegistry;
	}

	public void setDataLockDescriptionRegistry(DataLockDescriptionRegistry dataLockDescriptionRegistry) {
		this.dataLockDescriptionRegistry = dataLockDescriptionRegistry;
	}

	/**
	 * Gathers the policies of every object type the registry knows into one group named with the
	 * company type name. The result is the per-type lists joined in the registry's iteration
	 * order.
	 */
	@Override
	public ExternalDataGroup getCompanyLockGroup(Organization organization) {

		List<ExternalDataLockPolicy> locks = new ArrayList<>();
		for (String type : getDataLockDescriptionRegistry().getAllObjectType()) {
			locks.addAll(getLocksForObject(organization, type));
		}
		ExternalDataGroup companyPolicy = new ExternalDataGroup(ALL_TYPE, locks);
		return companyPolicy;
	}

	/**
	 * This getter and the type getters after it each ask getLocksForObject for one fixed type name
	 * and wrap the result in a group named after that type.
	 */
	@Override
	public ExternalDataGroup getEmailDeviceLockGroup(Organization organization) {
		List<ExternalDataLockPolicy> locks = getLocksForObject(organization, EMAIL_TYPE);
		ExternalDataGroup emailPolicy = new ExternalDataGroup(EMAIL_TYPE, locks);
		return emailPolicy;
	}

	@Override
	public ExternalDataGroup getGenericDeviceLockGroup(Organization organization) {
		List<ExternalDataLockPolicy> locks = getLocksForObject(organization, GENERIC_TYPE);
		ExternalDataGroup genericDevicePolicy = new ExternalDataGroup(GENERIC_TYPE, locks);
		return genericDevicePolicy;
	}

	@Override
	public ExternalDataGroup getGroupLockGroup(Organization organization) {
		List<ExternalDataLockPolicy> locks = getLocksForObject(organization, GROUP_TYPE);
		ExternalDataGroup groupPolicy = new ExternalDataGroup(GROUP_TYPE, locks);
		return groupPolicy;
	}

	@Override
	public ExternalDataGroup getIMDeviceLockGroup(Organization organization) {
		List<ExternalDataLockPolicy> locks = getLocksForObject(organization, IM_TYPE);
		ExternalDataGroup imPolicy = new ExternalDataGroup(IM_TYPE, locks);
		return imPolicy;
	}

	@Override
	public ExternalDataGroup getNumericPagerDeviceLockGroup(Organization organization) {
		List<ExternalDataLockPolicy> locks = getLocksForObject(organization, NUMERIC_PAGER_TYPE);
		ExternalDataGroup numericPagerPolicy = new ExternalDataGroup(NUMERIC_PAGER_TYPE, locks);
		return numericPagerPolicy;
	}

	@Override
	public ExternalDataGroup getPersonLockGroup(Organization organization) {
		List<ExternalDataLockPolicy> locks = getLocksForObject(organization, PERSON_TYPE);
		ExternalDataGroup personPolicy = new ExternalDataGroup(PERSON_TYPE, locks);
		return personPolicy;
	}

	@Override
	public ExternalDataGroup getTeamLockGroup(Organization organization) {
		List<ExternalDataLockPolicy> locks = getLocksForObject(organization, TEAM_TYPE);
		ExternalDataGroup teamPolicy = new ExternalDataGroup(TEAM_TYPE, locks);
		return teamPolicy;
	}

	@Override
	public ExternalDataGroup getTextPagerDeviceLockGroup(Organization organization) {
		List<ExternalDataLockPolicy> locks = getLocksForObject(organization, TEXT_PAGER_TYPE);
		ExternalDataGroup textPagerPolicy = new ExternalDataGroup(TEXT_PAGER_TYPE, locks);
		return textPagerPolicy;
	}

	@Override
	public ExternalDataGroup getTextPhoneDeviceLockGroup(Organization organization) {
		List<ExternalDataLockPolicy> locks = getLocksForObject(organization, TEXT_PHONE_TYPE);
		ExternalDataGroup textPhonePolicy = new ExternalDataGroup(TEXT_PHONE_TYPE, locks);
		return textPhonePolicy;
	}

	@Override
	public ExternalDataGroup getVoiceDeviceLockGroup(Organization organization) {
		List<ExternalDataLockPolicy> locks = getLocksForObject(organization, VOICE_TYPE);
		ExternalDataGroup voicePolicy = new ExternalDataGroup(VOICE_TYPE, locks);
		return voicePolicy;
	}

	@Override
	public ExternalDataGroup getVoiceIVRDeviceLockGroup(Organization organization) {
		List<ExternalDataLockPolicy> locks = getLocksForObject(organization, VOICE_IVR_TYPE);
		return new ExternalDataGroup(VOICE_IVR_TYPE, locks);
	}

	@Override
	public ExternalDataGroup getFaxDeviceLockGroup(Organization organization) {
		List<ExternalDataLockPolicy> locks = getLocksForObject(organization, FAX_TYPE);
		return new ExternalDataGroup(FAX_TYPE, locks);
	}

	/**
	 * Only a non-empty type that the registry lists is looked up. Anything else, including null,
	 * yields a group with no policies that still carries the given type as its name.
	 */
	@Override
	public ExternalDataGroup getLockGroupForObjectType(Organization organization, String type) {
		List<ExternalDataLockPolicy> locks = new ArrayList<>();

		// Validate the data
		if (!StringUtility.isEmptyString(type) && getAllSupportedObjects().contains(type)) {
			locks = getLocksForObject(organization, type);
		}

		// Return a safe answer even if the information is invalid
		ExternalDataGroup policy = new ExternalDataGroup(type, locks);
		return policy;
	}

	/**
	 * Maps each of eight device types to the names of locks in that type's group that still bind
	 * the person after overrides are removed. For example, if the person can override every email
	 * lock, EMAIL maps to an empty list rather than being absent. Person, group, team and instant
	 * messaging locks are not included.
	 */
	@Override
	public Map<DeviceType, List<String>> getDeviceLocks(Person person) {
		List<ExternalDataLock> affectingLocks = getAffectingLocks(person);
		// Names are the join key here, because getAffectingLocks returns stored locks while the
		// groups hold registry policies.
		List<String> affectedLockNames = affectingLocks.stream().map(ExternalDataLock::getName).collect(Collectors.toList());
		Organization org = person.getOrganization();
		List<String> emailLocks = getEmailDeviceLockGroup(org).getLocks().stream().filter(p -> affectedLockNames.contains(p.getName())).map(ExternalDataLockPolicy::getName).collect(Collectors.toList());
		List<String> genericLocks = getGenericDeviceLockGroup(org).getLocks().stream().filter(p -> affectedLockNames.contains(p.getName())).map(ExternalDataLockPolicy::getName).collect(Collectors.toList());
		List<String> numericPagerLocks = getNumericPagerDeviceLockGroup(org).getLocks().stream().filter(p -> affectedLockNames.contains(p.getName())).map(ExternalDataLockPolicy::getName).collect(Collectors.toList());
		List<String> textPagerLocks = getTextPagerDeviceLockGroup(org).getLocks().stream().filter(p -> affectedLockNames.contains(p.getName())).map(ExternalDataLockPolicy::getName).collect(Collectors.toList());
		List<String> textPhoneLocks = getTextPhoneDeviceLockGroup(org).getLocks().stream().filter(p -> affectedLockNames.contains(p.getName())).map(ExternalDataLockPolicy::getName).collect(Collectors.toList());
		List<String> voiceLocks = getVoiceDeviceLockGroup(org).getLocks().stream().filter(p -> affectedLockNames.contains(p.getName())).map(ExternalDataLockPolicy::getName).collect(Collectors.toList());
		List<String> voiceIVRLocks = getVoiceIVRDeviceLockGroup(org).getLocks().stream().filter(p -> affectedLockNames.contains(p.getName())).map(ExternalDataLockPolicy::getName).collect(Collectors.toList());
		List<String> faxLocks = getFaxDeviceLockGroup(org).getLocks().stream().filter(p -> affectedLockNames.contains(p.getName())).map(ExternalDataLockPolicy::getName).collect(Collectors.toList());
		// Every one of the eight device type keys is put even when its list is empty, so callers
		// can look up any of them without a null check.
		Map<DeviceType, List<String>> deviceTypeLocks = new HashMap<>();
		deviceTypeLocks.put(DeviceType.EMAIL, emailLocks);
		deviceTypeLocks.put(DeviceType.GENERIC, genericLocks);
		deviceTypeLocks.put(DeviceType.NUMERIC_PAGER, numericPagerLocks);
		deviceTypeLocks.put(DeviceType.TEXT_PAGER, textPagerLocks);
		deviceTypeLocks.put(DeviceType.TEXT_PHONE, textPhoneLocks);
		deviceTypeLocks.put(DeviceType.VOICE, voiceLocks);
		deviceTypeLocks.put(DeviceType.VOICE_IVR, voiceIVRLocks);
		deviceTypeLocks.put(DeviceType.FAX, faxLocks);
		return deviceTypeLocks;
	}
}
