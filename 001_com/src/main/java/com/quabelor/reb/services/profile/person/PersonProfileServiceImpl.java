/*
 * Person profile service that delegates storage to PersonProfileDAO and adds validation on save.
 * Save combines the validator's field checks with a name-uniqueness check into one
 * ValidationResults. It throws when any error is present and only otherwise calls the DAO. The DAO
 * must be injected through the setter before any method is used.
 */
package com.quabelor.reb.services.profile.person;

import com.quabelor.reb.client.panel.validation.PersonProfileValidator;
import com.quabelor.reb.client.personprofile.PersonProfile;
import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;
import com.quabelor.reb.client.validation.ValidationResults;
import com.quabelor.reb.exceptions.ValidationException;
import com.quabelor.reb.helper.GwtFriendlyUuid;

import java.util.List;

public class PersonProfileServiceImpl implements PersonProfileService
{
	private PersonProfileDAO personProfileDAO;
	/**
	 * Created once per service instance and reused for every save.
	 */
	private final PersonProfileValidator validator = new PersonProfileValidator();

	public void setPersonProfileDAO(PersonProfileDAO personProfileDAO)
	{
		this.personProfileDAO = personProfileDAO;
	}

	@Override
	public List<PersonProfile> retrievePersonProfilesByOrgId(long orgId)
	{
		return personProfileDAO.retrievePersonProfilesByOrgId(orgId);
	}

	@Override
	public List<PersonProfile> retrieveActivePersonProfilesByOrgId(long orgId)
	{
		return personProfileDAO.retrieveActivePersonProfilesByOrgId(orgId);
	}

	@Override
	public boolean isPersonProfileNameUnique(PersonProfile personProfile)
	{
		return personProfileDAO.isPersonProfileNameUnique(personProfile);
	}

	@Override
	public void save(PersonProfile personProfile) throws ValidationException
	{
		// Field validation runs in full before the uniqueness check, so all errors are reported
		// together. A duplicate name is added under the id panelNameId.
		ValidationResults validationResults = validator.validatePersonProfile(personProfile);

		if (!isPersonProfileNameUnique(personProfile))
		{
			ValidationResult uniqueNameValidation = new ValidationResult("panelNameId");
			uniqueNameValidation.addErrorMessage(ValidationMessageKey.NAME_ALREADY_IN_USE);
			validationResults.addResult(uniqueNameValidation);
		}


		// Nothing is written when any error was collected.
		if (validationResults.hasErrors())
		{
			throw new ValidationException(validationResults);
		}

		personProfileDAO.save(personProfile);
	}

	@Override
	public void deletePersonProfileByUuid(GwtFriendlyUuid personProfileUuid)
	{
		personProfileDAO.deletePersonProfileByUuid(personProfileUuid);
	}

	@Override
	public PersonProfile getPersonProfileByUuid(GwtFriendlyUuid personProfileUuid)
	{
		return personProfileDAO.getPersonProfileByUuid(personProfileUuid);
	}

	@Override
	public PersonProfile retrievePersonProfilesByOrgIdAndName(long orgId, String personProfileName)
	{
		return personProfileDAO.retrievePersonProfilesByOrgIdAndName(orgId, personProfileName);
	}
}
