/*
 * Synchronizes people for one organization through the injected PersonService and
 * OrganizationService. Lookups by reference key try the external key and then the target name, and
 * any match is saved before it is returned. Removal refuses a person who is the last supervisor of
 * a group or who owns subscriptions, and each refusal becomes an exception with a readable
 * message. The class also builds the SQL that reads a user's custom field values and filters low
 * person IDs out of the organization's ID list.
 */
package com.mitebex.apex.datasynchronizer.services;

import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncLevelType;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;
import com.mitebex.apex.audit.SynchronizerAuditEvent;
import com.mitebex.apex.audit.SynchronizerAuditEventFactory;
import com.mitebex.apex.datasynchronizer.exceptions.DataSyncRemoveObjectException;
import com.mitebex.apex.exceptions.AlarmPointCouldNotRemoveException;
import com.mitebex.apex.exceptions.AlarmPointRuntimeException;
import com.mitebex.apex.exceptions.SubscriptionOwnerException;
import com.mitebex.apex.exceptions.SubscriptionOwnerException.ParameterKey;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.PersonImpl;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.apex.services.view.PersonService;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DataSyncPersonServiceImpl extends
		AbstractRecipientDataSynchronizationService 
{
	// person ids below this value are left out of the synchronized ids
	public static final long EXCLUDE_USER_ID = 18;

	private PersonService personService;
	private OrganizationService organizationService;

	@Override
	public Object getNewModelObject() {
		Person person = new PersonImpl();
		// The organization comes from getOrgId(), so the org id must be set before new people are
		// created.
		person.setOrganization(getOrganizationService().getOrganization(getOrgId()));
		return person;
	}

	@Override
	public void removeModelObject(Object modelObject) {
		Person person = getRealModelObject(modelObject);
		try {
			// A non-null result is treated as a refused delete: the person is still the last
			// supervisor of one or more groups.
			person = getPersonService().deletePersonIfNotSupervisor(person, true);
	        if (person != null) {
	        	List<String> gtns = getPersonService().getGroupNamesWhereOnlySupervisorIs(person);
	        	String message = "";
	        	// Exactly one group name gets the singular sentence; any other count joins the
	        	// names with a comma and a space, e.g. [A, B] gives "groups A, B".
	        	if (gtns.size() == 1) {
	        		// The user in the message is filled from getPartnerDescription() on the audit
	        		// event factory, not from the person object.
	        		message = String.format("User %s cannot be deleted because they are the last supervisor of the group %s.", SynchronizerAuditEventFactory.getPartnerDescription(), gtns.get(0));
	        	}
	        	else {
	        		message = String.format("User %s cannot be deleted because they are the last supervisor of the groups %s.", SynchronizerAuditEventFactory.getPartnerDescription(), StringUtils.join(gtns, ", "));
	        	}
	        	// Builds a row-level CANNOT_REMOVE_OBJECT failure event; the thrown exception
	        	// carries it along with the message.
	        	SynchronizerAuditEvent sae = SynchronizerAuditEventFactory.getAuditEvent(AlarmPointSyncLevelType.ROW, AlarmPointSyncAuditEventType.CANNOT_REMOVE_OBJECT, AlarmPointSyncStatusType.FAILURE);
	        	sae.setAuditMessage(message);
	    		throw new DataSyncRemoveObjectException(sae);
	        }
		}
		catch (SubscriptionOwnerException e) {
			StringBuilder sb = new StringBuilder();
			// If the delete call threw, person was never reassigned, so this is still the object
			// that was passed in.
			sb.append("User with external key ").append(person.getExternalKey());
			
			List<String> parms = e.getMessageParameters();
			// Parameters are read by ParameterKey ordinal, so the list order must follow that
			// enum; with two or more entries, the name and the subscription names are added.
			if (parms != null && parms.size() > 1) {
				sb.append(" and name ")
				  .append(parms.get(ParameterKey.PARAM_PERSON_NAME.ordinal()))
				  .append(" cannot be deleted because it is the owner of subscriptions ");
				
				// When the list holds one entry per ParameterKey constant, the remaining count is
				// appended as well, e.g. "subscriptions A, B and 3 more."
				if (parms.size() >= ParameterKey.values().length) {
					sb.append(parms.get(ParameterKey.PARAM_SUB_NAMES.ordinal()))
					  .append(" and ")
					  .append(parms.get(ParameterKey.PARAM_REMAINING_SUBS_COUNT.ordinal()))
					  .append(" more");
				}
				else {
					sb.append(parms.get(ParameterKey.PARAM_SUB_NAMES.ordinal()));
				}
				sb.append(".");
			}
			else {
				// With a null list or fewer than two parameters, only the generic sentence is
				// used.
				sb.append(" cannot be deleted because it is the owner of subscriptions.");
			}
							
			throw new AlarmPointCouldNotRemoveException(sb.toString());
		}
	}

	@Override
	public void saveOrUpdate(Object modelObject) {
		Person person = getRealModelObject(modelObject);
		getPersonService().saveOrUpdateNoValidateUniqueCreds(person);
	}

	@Override
	public void attachObject(Object modelObject) {
		Person p = getRealModelObject(modelObject);
		getPersonService().attachPerson(p);
	}

	@Override
	public Class<Person> getModelObjectClass() {
		return Person.class;
	}

	@Override
	public Object getModelObjectByReferenceKey(String referenceKey) {
		// The target-name fallback uses getPersonByTargetNameInOrgCS, whereas getSyncUser uses
		// getPersonByTargetNameInOrg.
		Person person = getPersonService().getPersonByExternalKey(getOrgId(),
				referenceKey);
		if (person == null) {
			person = getPersonService().getPersonByTargetNameInOrgCS(
					referenceKey, getOrgId());
		}
		if (person != null) {
			// A found person is saved before it is returned, just as in getSyncUser.
			getPersonService().saveOrUpdateNoValidateUniqueCreds(person);
		}
		return person;
	}

	/**
	 * The external-key lookup uses getOrgId(), while the target-name fallback uses the orgId
	 * argument, so the two can search different organizations.
	 */
	public Object getSyncUser(String referenceKey, long orgId) {
		Person person = getPersonService().getPersonByExternalKey(getOrgId(),
				referenceKey);
		if (person == null) {
			person = getPersonService().getPersonByTargetNameInOrg(referenceKey,
					orgId);
		}
		if (person != null) {
			getPersonService().saveOrUpdateNoValidateUniqueCreds(person);
		}
		return person;
	}

	@Override
	public Collection<Long> getAllModelObjectIDsInOrg(long orgId) {
		Organization org = getOrganizationService().getOrganization(orgId);
		Collection<Long> personIDs = getOrganizationService().getPersonIDsInOrg(org); 

		// Removes through the iterator, so the collection is changed in place without a
		// ConcurrentModificationException; e.g. IDs {5, 18, 40} become {18, 40}.
		for (Iterator<Long> iter = personIDs.iterator(); iter.hasNext(); ) { 
		    long personId = iter.next();
		    if(personId < EXCLUDE_USER_ID) {
		    	iter.remove();
		    }
		}

		return personIDs; 
	}

	@Override
	public Object getModelObjectByID(long id) {
		return getPersonService().getPerson(id);
	}

	// Private helper
	private Person getRealModelObject(Object modelObject) {
		// Any non-Person argument raises the exception that logWrongClass returns; a null argument
		// fails on getClass().
		if (modelObject instanceof Person) {
			return (Person) modelObject;
		} else {
			throw logWrongClass(modelObject.getClass());
		}
	}

	public boolean checkIfTargetNameExistsForOrg(String targetName, long orgId,
			long personId) {
		return getPersonService().checkIfTargetNameExistsForOrg(targetName,
				orgId, personId);
	}

	public boolean checkIfWebLoginExistsForOrg(String webLogin, long orgId,
			long personId) {
		return getPersonService().checkIfWebLoginExistsForOrg(webLogin, orgId,
				personId);
	}

	public boolean checkIfPhoneLoginExistsForOrg(String phoneLogin, long orgId,
			long personId) {
		// The organization is loaded first because the phone-login check takes an Organization
		// rather than an id.
		Organization org = getOrganizationService().getOrganization(orgId);
		return getPersonService().checkIfPhoneLoginExistsForOrg(phoneLogin,
				org, personId); 
	}
	
	/**
	 * Sets the person's web password from a custom value that has a field name
	 * of xMod Password and a field type of PASSWORD.
	 * @param person  The person being processed
	 * @param fieldName  The custom field's name
	 * @param fieldType The custom field's type
	 * @param value  The custom field's encrypted value
	 * @return true if the password was set
	 */
	private boolean setCustomPasswordFromCustomValue(Person person, String fieldName, String fieldType, String value){
		// Both comparisons are made on the literals and ignore case, so a null field name or type
		// just gives false.
		if ("xMod Password".equalsIgnoreCase(fieldName)
				&& "PASSWORD".equalsIgnoreCase(fieldType)) {
			try {
				// Any failure while decrypting becomes an AlarmPointRuntimeException that carries
				// only the cause's message.
				person.setWebPassword(getPersonService().getSymmetricCipher().decrypt(value));
				return true;
			} catch (Exception ex) {
				throw new AlarmPointRuntimeException("Unable to get password from custom field due to: " + ex.getMessage());
			}
		}
		return false;
	}
	
	/**
	 * Returns the query that selects the custom field names, types and values
	 * of the user with a given external key.
	 */
	public String getCustomValueQuery(){
		// Returns null until setCustomValueQuery has been called.
		return customValueQuery;
	}
	
	private String customValueQuery;
	
	/**
	 * The three table names are put into the SQL text as given, and the user's external key stays
	 * a ? placeholder to be bound at execution.
	 */
	public void setCustomValueQuery(String userTableName, String customFieldTableName, String customValueTableName){
		
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT cf.CUSTOM_FIELD_NAME, cf.CUSTOM_FIELD_TYPE, val.CUSTOM_VALUE");
		sb.append("  FROM ");
		// Joins the user row with its custom values through CUSTOM_USER_KEY, and each value with
		// its field definition through FIELD_KEY.
		sb.append(userTableName);  sb.append(" u,");
		sb.append(customFieldTableName); sb.append(" cf,"); 
		sb.append(customValueTableName); sb.append(" val");
		sb.append(" WHERE u.EXTERNAL_KEY = ?");
		sb.append("   AND cf.EXTERNAL_KEY = val.FIELD_KEY");
		sb.append("   AND val.CUSTOM_USER_KEY = u.EXTERNAL_KEY");
		// Leaves out rows whose ALARMPOINT_ACTION is R in either case; under SQL null rules, rows
		// with a null action are left out as well.
		sb.append("   AND NOT(val.ALARMPOINT_ACTION IN ('R','r'))");
		customValueQuery = sb.toString();
	}
	
	
	
	public PersonService getPersonService() {
		return personService;
	}

	public void setPersonService(PersonService personService) {
		this.personService = personService;
	}

	public OrganizationService getOrganizationService() {
		return organizationService;
	}

	public void setOrganizationService(
			OrganizationService organizationService) {
		this.organizationService = organizationService;
	}

	

}
