/*
 * Adapts one organization's custom attribute categories to the data synchronizer. It creates,
 * finds, saves and removes categories, and reads or writes their external key, ownership flag and
 * last sync date. Lookups by ID go through CustomService, while lookup by reference key and
 * removal go through OrganizationService, scoped by the org id kept in the base class. Saving
 * first links the category into the organization's category collection and saves the organization,
 * then saves the category itself. Each model object argument passes through getRealModelObject
 * before it is used.
 */
package com.mitebex.apex.datasynchronizer.services;

import com.mitebex.apex.attributes.AttributeCategory;
import com.mitebex.apex.attributes.CustomAttributeCategory;
import com.mitebex.apex.attributes.CustomAttributeCategoryImpl;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.view.CustomService;
import com.mitebex.apex.services.view.OrganizationService;

import java.sql.Timestamp;
import java.util.Collection;

/**
 * Implementation of <code>DataSynchronizationService</code> which is responsible
 * for porting over Attribute Categories to the data structures of
 * the Data Synchronizer and back again.
 * 
 */
public class DataSyncCustomAttributeCategoryServiceImpl extends AbstractDataSynchronizationService
implements DataSynchronizationService {
	
	private CustomService customService;
	private OrganizationService organizationService;

	public DataSyncCustomAttributeCategoryServiceImpl() {
	}

	@Override
	public Object getNewModelObject() {
		// A fresh category starts with an empty name, not null.
		CustomAttributeCategory cat = new CustomAttributeCategoryImpl();
		cat.setName("");
		
		return cat;
	}

	@Override
	public Collection<Long> getAllModelObjectIDsInOrg(long orgId) {		
		return getCustomService().getAllCustomAttributeCategoryIDsInOrg(orgId);
	}

	@Override
	public Object getModelObjectByID(long id) {
		// The numeric id is handed over as its decimal string, so 42 becomes "42".
		return getCustomService().getCustomAttributeCategory(Long.toString(id));
	}
	
	@Override
	public void attachObject(Object modelObject) {
		getCustomService().saveOrUpdateCustomAttributeCategory(getRealModelObject(modelObject));
	}
	
	@Override
	public void removeModelObject(Object modelObject) {
		CustomAttributeCategory cat = getRealModelObject(modelObject);

		// Removal goes through the organization rather than the custom service, with both the org
		// id and the category id passed as strings.
		getOrganizationService().removeCustomAttributeCategory(Long.toString(getOrgId()), Long.toString(cat.getId()));
	}

	@Override
	public void saveOrUpdate(Object modelObject) {
		CustomAttributeCategory cat = getRealModelObject(modelObject);
		
		//add this attribute category to the organization first, as that is what it is truly attached to
		Organization org = this.getOrganizationService().getOrganization(getOrgId());
		
		//see if we need to add this category to all the ones defined in the organization first
		Collection<CustomAttributeCategory> categories = org.getCustomAttributeCategories();
		// The contains check, which relies on the category's equals, keeps a category that is
		// already linked from being added to the organization's collection a second time on a
		// repeat save.
		if (!categories.contains(cat)) {
			categories.add(cat);
		}
		// The organization is saved before the category, so the link is stored first and the
		// category save comes last.
		this.getOrganizationService().saveOrUpdateOrganization(org);
		
		//now save the category itself through the custom service
		this.getCustomService().saveOrUpdateCustomAttributeCategory(cat);
	}

	@Override
	public void setExternalKey(Object modelObject, String externalKey) {
		getRealModelObject(modelObject).setExternalKey(externalKey);
	}

	@Override
	public void setExternallyOwned(Object modelObject, boolean externallyOwned) {
		getRealModelObject(modelObject).setExternallyOwned(externallyOwned);
	}

	@Override
	public Boolean getExternallyOwned(Object modelObject) {
		return getRealModelObject(modelObject).isExternallyOwned();
	}

	@Override
	public void setLastSyncDate(Object modelObject, Timestamp lastSyncDate) {
		getRealModelObject(modelObject).setLastSyncDate(lastSyncDate);
	}

	@Override
	public String getExternalKey(Object modelObject) {
		return getRealModelObject(modelObject).getExternalKey();
	}

	@Override
	public Object getModelObjectByReferenceKey(String referenceKey) {
		// The lookup is limited to the organization whose id is currently set on this service.
		return getOrganizationService().getCustomAttributeCategoryByExternalKey(getOrgId(), referenceKey);
	}

	@Override
	public Class<CustomAttributeCategoryImpl> getModelObjectClass() {
		return CustomAttributeCategoryImpl.class;
	}
	
	/**
	 * Anything that is not an attribute category is reported through logWrongClass and the
	 * exception it returns is thrown, so this method never hands back null.
	 */
	private CustomAttributeCategoryImpl getRealModelObject(Object modelObject) {
		if (modelObject instanceof AttributeCategory) {
			return (CustomAttributeCategoryImpl)modelObject;
		}
		
		throw logWrongClass(modelObject.getClass());
	}

	public CustomService getCustomService() {
		return customService;
	}

	public void setCustomService(CustomService customService) {
		this.customService = customService;
	}

	public OrganizationService getOrganizationService() {
		return organizationService;
	}

	public void setOrganizationService(OrganizationService organizationService) {
		this.organizationService = organizationService;
	}
			
}
