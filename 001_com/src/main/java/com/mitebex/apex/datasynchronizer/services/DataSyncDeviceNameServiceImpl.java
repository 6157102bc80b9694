/*
 * Resolves organization device names by name for the synchronizer, caching each lookup. setOrgId
 * loads the organization and stores it, and getOrgId and every lookup read that stored
 * organization, so setOrgId must run first. getExternalKey maps a device name object back to its
 * name, which is the same string used as the lookup key.
 */
package com.mitebex.apex.datasynchronizer.services;

import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.view.OrganizationService;

import java.util.HashMap;
import java.util.Map;

public class DataSyncDeviceNameServiceImpl extends AbstractSimpleDataSynchronizationService
implements SimpleDataSynchronizationService {

	OrganizationService organizationService;
	
	Organization organization;
	
	/**
	 * Keyed by the reference key exactly as given, so names differing only in case are fetched and
	 * stored separately.
	 */
	private final Map<String, OrgDeviceName> cache = new HashMap<String, OrgDeviceName>();
	
	public DataSyncDeviceNameServiceImpl() {
	}


	@Override
	public Object getModelObjectByReferenceKey(String referenceKey) {
		// containsKey rather than a null check means a name that found nothing is stored as null
		// and not queried again.
		if (!cache.containsKey(referenceKey)) {
			//go fetch it
			cache.put(referenceKey, getOrganizationService().getOrgDeviceNameByName(this.getOrganization(), referenceKey));
		}
		
		return cache.get(referenceKey);
	}

	@Override
	public String getExternalKey(Object modelObject) {
		OrgDeviceName orgDeviceName = this.getRealModelObject(modelObject);
		
		return orgDeviceName.getName();
	}

	@Override
	public Class<OrgDeviceName> getModelObjectClass() {
		return OrgDeviceName.class;
	}
	
	private OrgDeviceName getRealModelObject(Object modelObject) {
		if (modelObject instanceof OrgDeviceName) {
			return (OrgDeviceName)modelObject;
		}
		throw logWrongClass(modelObject.getClass());
	}
	
	@Override
	public long getOrgId() {
		// Until setOrgId has run, organization is null and this call fails.
		return this.organization.getId();
	}

	@Override
	public void setOrgId(long orgId) {
		// Each call fetches the organization again, replacing the one stored before.
		this.organization = getOrganizationService().getOrganization(orgId);
	}
	
	public OrganizationService getOrganizationService() {
		return organizationService;
	}

	public void setOrganizationService(OrganizationService organizationSerivce) {
		this.organizationService = organizationSerivce;
	}
	
	public Organization getOrganization() {
		return organization;
	}



}
