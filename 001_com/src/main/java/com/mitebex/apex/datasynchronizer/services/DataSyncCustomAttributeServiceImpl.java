/*
 * Adapts one organization's custom attributes to the data synchronizer. Create, save, attach and
 * ID lookups go through CustomService, and reference-key lookup goes through OrganizationService
 * first. Removal asks CustomService to remove the attribute and turns any people it reports as
 * still referencing it into an exception. Each model object argument passes through getRealObject
 * before it is used.
 */
package com.mitebex.apex.datasynchronizer.services;

import com.mitebex.apex.attributes.Attribute;
import com.mitebex.apex.attributes.AttributeImpl;
import com.mitebex.apex.exceptions.AlarmPointChildrenExistForEntityException;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.services.view.CustomService;
import com.mitebex.apex.services.view.OrganizationService;

import java.sql.Timestamp;
import java.util.Collection;

public class DataSyncCustomAttributeServiceImpl extends AbstractDataSynchronizationService
implements DataSynchronizationService {

	private OrganizationService organizationService;
	private CustomService customService;
	
	@Override
	public Object getNewModelObject() {
		return new AttributeImpl();
	}

	@Override
	public void removeModelObject(Object modelObject) {
		Attribute attr = getRealObject(modelObject);
		
		//now try to remove this attribute. CustomService returns the people that still reference it.
		Collection<Person> references = getCustomService().removeCustomAttribute(
				Long.toString(attr.getCategory().getId()), attr);
		
		// A non-empty list means the attribute is still in use; for two people the message reads
		// "Attribute: <canonical name> is referenced by X, Y."
		if (references.size() != 0) {
			//reference still exists, throw exception with list of people involved
			StringBuilder sb = new StringBuilder(300);
			
			sb.append("Attribute: ");
			sb.append(attr.getCanonicalName());
			sb.append(" is referenced by ");
			// The flag puts ", " before every name except the first.
			boolean addComma = false;
			
			for (Person p:references) {
				if (addComma)
					sb.append(", ");
				else
					addComma = true;
				sb.append(p.getDisplayName());
			}
			sb.append(".");
			
			throw new AlarmPointChildrenExistForEntityException(sb.toString());
		}
	}

	@Override
	public void saveOrUpdate(Object modelObject) {
		Attribute attr = getRealObject(modelObject);
		
		getCustomService().saveOrUpdateCustomAttribute(attr);
	}

	@Override
	public void setExternalKey(Object modelObject, String externalKey) {
		getRealObject(modelObject).setExternalKey(externalKey);
	}

	@Override
	public void setExternallyOwned(Object modelObject, boolean externallyOwned) {
		getRealObject(modelObject).setExternallyOwned(externallyOwned);
	}

	@Override
	public Boolean getExternallyOwned(Object modelObject) {
		return getRealObject(modelObject).isExternallyOwned();
	}

	@Override
	public void setLastSyncDate(Object modelObject, Timestamp lastSyncDate) {
		getRealObject(modelObject).setLastSyncDate(lastSyncDate);
	}

	@Override
	public String getExternalKey(Object modelObject) {
		return getRealObject(modelObject).getExternalKey();
	}

	@Override
	public Collection<Long> getAllModelObjectIDsInOrg(long orgId) {
		return getCustomService().getAllCustomAttributeIDsInOrg(orgId);
	}

	/**
	 * The argument is passed to getCustomAttribute as the attribute's id string.
	 */
	@Override
	public Object getModelObjectByID(long orgId) {
		return getCustomService().getCustomAttribute(Long.toString(orgId));
	}

	@Override
	public void attachObject(Object modelObject) {
		getCustomService().saveOrUpdateCustomAttribute(getRealObject(modelObject));
	}

	@Override
	public Object getModelObjectByReferenceKey(String referenceKey) {
		//first look the attribute up by its external key; if that fails, treat the reference key
		//as "category|value" and look it up by category and value instead
		
		Object ca = getOrganizationService().getCustomAttributeByExternalKey(getOrgId(), referenceKey);
		// When no attribute carries the key as its external key, the key is read as
		// "category|value" instead.
		if (ca == null) {
			//now we have to figure out if we can construct the canonical name instead out of these items
			String[] identifiers = referenceKey.split("\\|");
			// Only exactly two parts are used; "a|b|c" yields three and is skipped.
			if (identifiers.length == 2) {
				// Both parts must be non-blank, but they are passed on untrimmed.
				if (identifiers[0].trim().length() > 0 && identifiers[1].trim().length() > 0)
					ca = customService.getAttributeByCategoryAndValue(getOrgId(), identifiers[0], identifiers[1]);
			}
		}
		// Null comes back when neither the external key nor the category and value form matches.
		return ca;
	}

	@Override
	public Class<AttributeImpl> getModelObjectClass() {
		return AttributeImpl.class;
	}
	
	/**
	 * Only AttributeImpl instances pass; any other object is reported through logWrongClass and
	 * its exception is thrown.
	 */
	private AttributeImpl getRealObject(Object modelObject) {
		if (modelObject instanceof AttributeImpl)
			return (AttributeImpl)modelObject;
		
		throw logWrongClass(modelObject.getClass());
	}

	public OrganizationService getOrganizationService() {
		return organizationService;
	}

	public void setOrganizationService(OrganizationService organizationService) {
		this.organizationService = organizationService;
	}

	public CustomService getCustomService() {
		return customService;
	}

	public void setCustomService(CustomService customService) {
		this.customService = customService;
	}
}
