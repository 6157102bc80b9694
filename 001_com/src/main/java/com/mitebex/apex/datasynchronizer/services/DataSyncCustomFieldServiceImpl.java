package com.mitebex.apex.datasynchronizer.services;

import com.mitebex.apex.dao.hibernate.types.CustomPropertyType;
import com.mitebex.apex.model.CustomField;
import com.mitebex.apex.model.CustomFieldImpl;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.view.CustomService;
import com.mitebex.apex.services.view.OrganizationService;

import java.sql.Timestamp;
import java.util.Collection;

/**
 * Implementation of <code>DataSynchronizationService</code> which is responsible
 * for porting over Person Custom Fields to the data structures of the Data Synchronizer
 * and back again.
 * 
 */
public class DataSyncCustomFieldServiceImpl extends AbstractDataSynchronizationService implements DataSynchronizationService {

	private CustomService customService;
	private OrganizationService organizationService;

	/**
	 * New fields start with an empty name and are already bound to the current org.
	 */
	@Override
	public Object getNewModelObject() {
		CustomField customField = new CustomFieldImpl();
		customField.setName("");
		customField.setOrganization(this.getOrganizationService().getOrganization(getOrgId()));
		
		return customField;
	}

	@Override
	public void removeModelObject(Object modelObject) {
		CustomField customField = getRealModelObject(modelObject);
		
		this.getOrganizationService().removeCustomField(Long.toString(getOrgId()), Long.toString(customField.getId()));
	}

	/**
	 * The field is first added to the organization's field collection and the organization saved,
	 * and only then is the field saved itself. Contains relies on the field's equals to avoid
	 * duplicates.
	 */
	@Override
	public void saveOrUpdate(Object modelObject) {
		CustomField customField = getRealModelObject(modelObject);
		
		//add this field to the organization first, as that is what it is truly attached to
		Organization org = this.getOrganizationService().getOrganization(getOrgId());
		
		//see if we need to add this field to all the ones defined in the organization first
		Collection<CustomField> fields = org.getCustomFields();
		if (!fields.contains(customField)) {
			fields.add(customField);
		}
		this.getOrganizationService().saveOrUpdateOrganization(org);
		
		//now save the field itself through the custom service
		this.getCustomService().saveOrUpdateCustomField(customField);
	}

	@Override
	public Collection<Long> getAllModelObjectIDsInOrg(long orgId) {		
		return getCustomService().getAllCustomFieldIDsInOrg(orgId);
	}

	@Override
	public Object getModelObjectByID(long id) {
		return getCustomService().getCustomField(Long.toString(id));
	}
	
	@Override
	public void attachObject(Object modelObject) {
		getCustomService().saveOrUpdateCustomField(getRealModelObject(modelObject));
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

	/**
	 * The external key is tried first. If it finds nothing, the reference key is treated as the
	 * field name within the current org.
	 */
	@Override
	public Object getModelObjectByReferenceKey(String referenceKey) {		
		//first try it with the organization service
		Object cf = getOrganizationService().getCustomFieldByExternalKey(getOrgId(), referenceKey);
		if (cf == null) {
			//if null then look it up by name with the custom service
			cf = getCustomService().getCustomFieldByName(referenceKey, getOrgId());
		}

		return cf;
	}

	/**
	 * Returns the interface class while getRealModelObject accepts only CustomFieldImpl.
	 */
	@Override
	public Class<CustomField> getModelObjectClass() {
		return CustomField.class;
	}
	
	private CustomFieldImpl getRealModelObject(Object modelObject) {
		if (modelObject instanceof CustomFieldImpl) {
			return (CustomFieldImpl)modelObject;
		}
		
		throw logWrongClass(modelObject.getClass());
	}

	/**
	 * A custom field name may match no other custom field and no attribute category of the
	 * company; the field with the given id is left out of the comparison.
	 */
	public boolean checkIfCustomFieldNameExists(String name, Long customFieldId, Long orgId) {
		return customService.checkIfCustomPropertyHasDuplicates(name, customFieldId, CustomPropertyType.CUSTOM_FIELD, orgId);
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
