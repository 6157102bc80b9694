/*
 * Resolves organization time zones by reference key, remembering each lookup, and uses a time
 * zone's name as its external key.
 */
package com.mitebex.apex.datasynchronizer.services;

import com.mitebex.apex.model.location.OrgTimeZone;
import com.mitebex.apex.services.view.OrganizationService;

import java.util.HashMap;
import java.util.Map;

public class DataSyncTimeZoneServiceImpl extends AbstractSimpleDataSynchronizationService
{
	private OrganizationService organizationService;

	/**
	 * Keyed only by reference key, so an entry cached under one org id is still returned after
	 * setOrgId changes it.
	 */
	private final Map<String, OrgTimeZone> cache = new HashMap<String, OrgTimeZone>();

	@Override
	public Object getModelObjectByReferenceKey(String referenceKey)
	{
		// Testing containsKey rather than null means a lookup that returned null is cached too and
		// not repeated.
		if (!cache.containsKey(referenceKey))
		{
			cache.put(referenceKey, getOrganizationService().getOrgTimeZoneByOrgIdName(getOrgId(),
					referenceKey));
		}
		return cache.get(referenceKey);
	}

	public String getExternalKey(Object modelObject)
	{
		OrgTimeZone orgTimeZone = getRealModelObject(modelObject);
		return orgTimeZone.getTimeZone().getName();
	}

	public Class<OrgTimeZone> getModelObjectClass()
	{
		return OrgTimeZone.class;
	}

	private OrgTimeZone getRealModelObject(Object modelObject)
	{
		if (modelObject instanceof OrgTimeZone)
		{
			return (OrgTimeZone) modelObject;
		}

		throw logWrongClass(modelObject.getClass());
	}

	public OrganizationService getOrganizationService()
	{
		return organizationService;
	}

	public void setOrganizationService(OrganizationService organizationService)
	{
		this.organizationService = organizationService;
	}
}
