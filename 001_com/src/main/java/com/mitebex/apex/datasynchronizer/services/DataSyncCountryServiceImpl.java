package com.mitebex.apex.datasynchronizer.services;

import com.mitebex.apex.model.location.Country;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.view.OrganizationService;

import java.util.List;

/**
 * Implementation of <code>SimpleDataSynchronizationService</code> which is
 * responsible for porting over Countries.
 * 
 */
public class DataSyncCountryServiceImpl extends AbstractSimpleDataSynchronizationService {

	private OrganizationService organizationService;
	/**
	 * To save DB hits, we have to be able to cache the entire list of Countries
	 * in the system. Well, for a defined organization. So this is the list
	 * which is cached.
	 */
	private List<Country> countries;

	
	/**
	 * Loads the org's countries once on first call and matches the reference key against country
	 * names, ignoring case and surrounding spaces on the stored name. Returns null when nothing
	 * matches.
	 */
	@Override
	public Object getModelObjectByReferenceKey(String referenceKey) {
		//this is the first access for this organization for this sync, so populate cache
		//TODO: how can we now know that we have to flush the cache first before
		//loading it anew? Are there any components which at beginning and end of
		//sync processing call this sync service? This can be initialized in one of those.
		if (countries == null) {
			// The cache is never cleared here, so a later change of org id keeps serving the
			// countries loaded for the first org.
			Organization org = this.getOrganizationService().getOrganization(this.getOrgId());
			countries = this.getOrganizationService().getCountriesInOrg(org);
		}
		
		//any reference key containing "taiwan" is mapped to the stored country name
		if (referenceKey.toLowerCase().contains("taiwan")) {
			// Every key containing "taiwan" in any case, for example "Taiwan, Province of China",
			// is collapsed to the single stored name "Taiwan" before matching.
			referenceKey = "Taiwan";
		}
		
		for (Country country:countries) {
			String countryName = country.getName();
			// Only the stored name is trimmed, so a reference key with leading or trailing spaces
			// never matches.
			if (countryName != null && countryName.trim().equalsIgnoreCase(referenceKey)) {
				return country;
			}
		}
		
		return null;
	}
	
	@Override
	public String getExternalKey(Object modelObject) {
		// The external key is the country name, the same value getModelObjectByReferenceKey
		// matches on.
		if (modelObject instanceof Country) {
			return ((Country)modelObject).getName();
		}
		
		throw logWrongClass(modelObject.getClass());
	}
	
	/**
	 * Shares the lazily loaded country cache with getModelObjectByReferenceKey, whichever method
	 * runs first fills it. Codes compare case-insensitively, and a null code or no match returns
	 * null.
	 */
	public Country getCountriesInOrgByCountryCode(String countryCode) {
		//this is the first access for this organization for this sync, so populate cache
		//TODO: how can we now know that we have to flush the cache first before
		//loading it anew? Are there any components which at beginning and end of
		//sync processing call this sync service? This can be initialized in one of those.
		if (countries == null) {
			Organization org = this.getOrganizationService().getOrganization(this.getOrgId());
			countries = this.getOrganizationService().getCountriesInOrg(org);
	
		}
		for (Country country:countries) {
			String countryCodeLoaded = country.getCountryCode();
			if (countryCodeLoaded != null && countryCodeLoaded.equalsIgnoreCase(countryCode))
				return country;
		}
		
		return null;
	}
	

	@Override
	public Class<Country> getModelObjectClass() {
		return Country.class;
	}
	
	public OrganizationService getOrganizationService() {
		return organizationService;
	}
	
	public void setOrganizationService(OrganizationService organizationService) {
		this.organizationService = organizationService;
	}

}
