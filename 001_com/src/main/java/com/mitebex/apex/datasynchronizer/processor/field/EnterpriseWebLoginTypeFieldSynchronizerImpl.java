package com.mitebex.apex.datasynchronizer.processor.field;

import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncLevelType;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;
import com.mitebex.apex.audit.SynchronizerAuditEvent;
import com.mitebex.apex.audit.SynchronizerAuditEventFactory;
import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointMissingPropertyException;
import com.mitebex.apex.datasynchronizer.services.DataSyncPersonServiceImpl;
import com.mitebex.apex.model.CredentialType;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.WebCredential;

/**
 * Sets a person's web credential type and migrates the existing credential data when the type
 * changes.
 */
public class EnterpriseWebLoginTypeFieldSynchronizerImpl extends AbstractFieldSynchronizer {
	DataSyncPersonServiceImpl personService;

	@Override
	public void setModelPropertyValue(String value) {
		Person person = (Person) getModelObject();
		CredentialType ct = (CredentialType) getModelTypeMapper().toModelObject(getFieldDefaulter().defaultValue(value));

		//A missing CredentialType fails the field.
		if (ct == null) {
			String message = "Cannot set WebCredential type to null.";
			SynchronizerAuditEvent sae = SynchronizerAuditEventFactory.getAuditEvent(
														AlarmPointSyncLevelType.FIELD,
														AlarmPointSyncAuditEventType.INVALID_VALUE,
														AlarmPointSyncStatusType.FAILURE);
			sae.setAuditMessage(message);
			getAuditSyncService().logErrorAuditEvent(sae);
			throw new AlarmPointMissingPropertyException(message);
		}

		// The name is compared to the raw value, not the defaulted one, so a defaulted value can
		// still count as a change.
		if(person.getWebCredentialType() == null) {
			person.setWebCredentialType(ct);
		} else if (! person.getWebCredentialType().getName().equalsIgnoreCase(value)) {
			//Changing credential type: get a replacement WebCredential object of the correct type and move the
			//login and credential information to the new WebCredential object.
			WebCredential oldCred = person.getWebCredential();
			//Delete the current WebCredential
			getPersonService().getPersonService().deleteWebCredential(person);
			//Set the Person attribute for the new type.
			person.setWebCredentialType(ct);
			//Set the webLogin.
			person.setWebLogin(oldCred.getName());
			//Finally set the credential type attributes.
			person.getWebCredential().setCredential(oldCred.getCredential());
			// oldCred is captured before deletion, so its login, hash, salt and bcrypt data carry
			// over to the new credential object.
			person.getWebCredential().setCredentialSalt(oldCred.getCredentialSalt());
			person.getWebCredential().setBcryptCred(oldCred.getBcryptCred());
		}
	}

	public DataSyncPersonServiceImpl getPersonService() {
		return personService;
	}

	public void setPersonService(DataSyncPersonServiceImpl personService) {
		this.personService = personService;
	}
}
