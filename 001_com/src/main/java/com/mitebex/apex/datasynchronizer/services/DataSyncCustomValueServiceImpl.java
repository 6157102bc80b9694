package com.mitebex.apex.datasynchronizer.services;

import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncLevelType;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;
import com.mitebex.apex.audit.SynchronizerAuditEvent;
import com.mitebex.apex.audit.SynchronizerAuditEventFactory;
import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointBadModelObjectException;
import com.mitebex.apex.model.CustomField;
import com.mitebex.apex.model.CustomValue;
import com.mitebex.apex.model.CustomValueImpl;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.view.CustomService;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.apex.services.view.PersonService;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Implementation of <code>DataSynchronizationService</code> which is responsible
 * for porting over custom values to the data structures of the AlarmPoint integration
 * and back again.
 * <br>
 * NOTE: This implementation of <code>DataSynchronizationService</code> has a different
 * implementation of methods than others since it is used as an adapter to the data presently
 * stored on the <code>Person</code> object in AlarmPoint to the extent that the Person Data
 * Synchronizer service cannot process the objects directly. <code>Person</code> will return
 * a list of personal IDs, but only a <code>CustomValue</code> instance should be accepted as
 * the model object for saveOrUpdate, attachObject, and removeModelObject methods.
 * 
 *
 */
public class DataSyncCustomValueServiceImpl extends AbstractDataSynchronizationService implements DataSyncCustomValueService {

	private DataSynchronizationService dataSyncPersonService;
	private DataSynchronizationService dataSyncCustomFieldService;
	
	private PersonService personService;
	private OrganizationService organizationService;
	private CustomService customService;

	public DataSyncCustomValueServiceImpl() {
	}

	@Override
	public Object getNewModelObject() {
		return new CustomValueImpl();
	}

	/**
	 * Finds the person owning this value, removes the value for its field from that person, and
	 * saves the person. Custom values are persisted only through their owner.
	 */
	@Override
	public void removeModelObject(Object modelObject) {
		CustomValue value = getRealObject(modelObject);
		
		Person owner = getPersonService().findPersonWithCustomValueId(value.getId());
		// Throws NullPointerException if no person owns the value id.
		owner.removeCustomValueForFieldId(value.getCustomField().getId());
		
		getPersonService().saveOrUpdateNoValidateUniqueCreds(owner);
	}

	/**
	 * A CustomValue is persisted by saving its owning person. A CustomField is handed on to the
	 * custom field sync service. Any other type is silently ignored.
	 */
	@Override
	public void saveOrUpdate(Object modelObject) {
		//TODO: this API really does not support *this version* of the service we currently have for saving an
		//individual object. First we have to remove all existing custom values on this person, and then add these
		//custom values back in. Easier to debug if we keep this method for single objects only. In the end,
		//the "best approach" may very well be to have the Sync Processor manage the lifecycle of all custom
		//values for one person instead of dealing with these independently. It would certainly be nicer.
		if (modelObject instanceof CustomValue) {
			CustomValue value = getRealObject(modelObject);
			
			Person owner = getPersonService().findPersonWithCustomValueId(value.getId());
			
			getPersonService().saveOrUpdateNoValidateUniqueCreds(owner);
		}
		else if (modelObject instanceof CustomField) {
			getDataSyncCustomFieldService().saveOrUpdate(modelObject);
		}
		
	}

	/**
	 * The ids here are person ids, not custom value ids, and the orgId argument is ignored in
	 * favour of getOrgId(). An org with no custom fields yields an empty list, so no persons are
	 * processed.
	 */
	@Override
	public Collection<Long> getAllModelObjectIDsInOrg(long orgId) {
		Organization org = getOrganizationService().getOrganization(getOrgId());
		if (org.getCustomFields().size() > 0) {
			return getOrganizationService().getPersonIDsInOrg(org);
		}
		
		return new ArrayList<Long>();
	}

	/**
	 * Returns a Person, matching the person ids from getAllModelObjectIDsInOrg, not a CustomValue.
	 */
	@Override
	public Object getModelObjectByID(long id) {
		return getPersonService().getPerson(id);
	}
	
	@Override
	public Collection<Long> getAllCustomFieldIDs() {
		return getDataSyncCustomFieldService().getAllModelObjectIDsInOrg(getOrgId());
	}

	@Override
	public void attachObject(Object modelObject) {
		// Attaching is delegated to the person sync service.
		getDataSyncPersonService().attachObject(modelObject);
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
	public Object getModelObjectByReferenceKey(String referenceKey) {
		return getCustomService().getCustomValueByExternalKey(referenceKey, getOrgId());
	}

	@Override
	public Class<CustomValueImpl> getModelObjectClass() {
		return CustomValueImpl.class;
	}
	
	/**
	 * Unlike the other services, this logs its own row-level BAD_OBJECT_TYPE audit event before
	 * throwing, rather than using logWrongClass.
	 */
	private CustomValueImpl getRealObject(Object modelObject) {
		if (modelObject instanceof CustomValueImpl) {
			return (CustomValueImpl)modelObject;
		}
		else {
			StringBuilder errorMsg = new StringBuilder();
			errorMsg.append("Wrong class of object received for processing: ");
			errorMsg.append(modelObject.getClass().toString());
			errorMsg.append(" when expecting: ");
			errorMsg.append(this.getModelObjectClass().toString());
			
			SynchronizerAuditEvent sae = SynchronizerAuditEventFactory.getAuditEvent(
					AlarmPointSyncLevelType.ROW,
					AlarmPointSyncAuditEventType.BAD_OBJECT_TYPE,
					AlarmPointSyncStatusType.FAILURE);
			sae.setAuditMessage(errorMsg.toString());
			getAuditSyncService().logErrorAuditEvent(sae);
			
			throw new AlarmPointBadModelObjectException(errorMsg.toString());
		}
	}
	
	public PersonService getPersonService() {
		return personService;
	}

	public void setPersonService(PersonService personService) {
		this.personService = personService;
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
	
	public DataSynchronizationService getDataSyncPersonService() {
		return dataSyncPersonService;
	}
	
	public void setDataSyncPersonService(DataSynchronizationService dataSyncPersonService) {
		this.dataSyncPersonService = dataSyncPersonService;
	}


	@Override
	public CustomField getCustomField(long id) {
		return this.getCustomService().getCustomField(Long.toString(id));
	}

	public DataSynchronizationService getDataSyncCustomFieldService() {
		return dataSyncCustomFieldService;
	}

	public void setDataSyncCustomFieldService(DataSynchronizationService dataSyncCustomFieldService) {
		this.dataSyncCustomFieldService = dataSyncCustomFieldService;
	}

	/**
	 * The owner must be a Person, otherwise ClassCastException. Saving does not validate unique
	 * credentials.
	 */
	@Override
	public void saveOrUpdateByOwner(Object owner)
	{
		this.getPersonService().saveOrUpdateNoValidateUniqueCreds((Person)owner);
		
	}

	/**
	 * Flushes pending changes before clearing the session so that they are written rather than
	 * discarded.
	 */
	@Override
	public void cleanSession() {
		this.getGenericDAO().flush();
		this.getGenericDAO().clear();
	}
}
