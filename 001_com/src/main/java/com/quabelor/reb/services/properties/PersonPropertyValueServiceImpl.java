/*
 * Implements the person property value service. Reads go straight to PersonPropertyValueDAO, while
 * both save paths first pass through validatePersonPropertyValues. The two DAOs and the
 * PropertyService are injected through setters and must be set before any call. Validation first
 * checks that every distinct person profile behind the values is active. Only if all are active
 * does it pick a validator by the value's runtime type. All errors are collected into one
 * ValidationException, thrown before any delete or save reaches a DAO.
 */
package com.quabelor.reb.services.properties;

import com.quabelor.reb.client.personprofile.PersonProfile;
import com.quabelor.reb.client.properties.validation.BooleanPropertyValidator;
import com.quabelor.reb.client.properties.validation.NumberPropertyValidator;
import com.quabelor.reb.client.properties.value.BooleanPropertyValue;
import com.quabelor.reb.client.properties.value.MultiSelectListTextPropertyValue;
import com.quabelor.reb.client.properties.value.NumberPropertyValue;
import com.quabelor.reb.client.properties.value.PasswordPropertyValue;
import com.quabelor.reb.client.properties.value.PersonPropertyValue;
import com.quabelor.reb.client.properties.value.PropertyValue;
import com.quabelor.reb.client.properties.value.SimpleTextPropertyValue;
import com.quabelor.reb.client.properties.value.SingleSelectListTextPropertyValue;
import com.quabelor.reb.client.properties.value.TextPropertyValue;
import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;
import com.quabelor.reb.client.validation.ValidationResults;
import com.quabelor.reb.exceptions.ValidationException;
import com.quabelor.reb.helper.GwtFriendlyUuid;
import com.quabelor.reb.services.profile.person.PersonProfileDAO;
import com.quabelor.reb.services.profile.person.PersonPropertyValueDAO;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PersonPropertyValueServiceImpl implements PersonPropertyValueService {

    /**
     * These fields stay null until their setters run. Nothing in this class sets them otherwise.
     */
    private PersonPropertyValueDAO personPropertyValueDAO;
    private PersonProfileDAO personProfileDAO;
    private PropertyService propertyService;

    @Override
    public Map<String, PersonPropertyValue> retrieveValues(long personId) {
        return personPropertyValueDAO.retrieveValues(personId);
    }

    @Override
    public Map<String, PersonPropertyValue> retrieveValues(long personId, GwtFriendlyUuid personProfileUuid) {
        return personPropertyValueDAO.retrieveValues(personId, personProfileUuid);
    }

    @Override
    public void saveValues(List<PersonPropertyValue> propertyValues) throws ValidationException {
        // Validation throws before the DAO is reached, so a failing list leaves stored values
        // untouched.
        validatePersonPropertyValues(propertyValues);
        personPropertyValueDAO.saveValues(propertyValues);
    }

    /**
     * This method should perform specific validation for the property
     */
    private void validatePersonPropertyValues(List<PersonPropertyValue> propertyValues) throws ValidationException {
        // Errors from both phases build up here, and the exception is thrown only at the end. An
        // empty list adds nothing and passes.
        ValidationResults validationResults = new ValidationResults();

        //checking the person profile associated with property is not disabled
        Set<PersonProfile> personProfiles = new HashSet<>();
        // Profiles are gathered into a set, so a profile shared by several values is checked once,
        // based on PersonProfile's equals and hashCode.
        for (PersonPropertyValue personPropertyValue : propertyValues) {
            personProfiles.add(personPropertyValue.getPersonProfileSectionItem().getPersonProfileSection().getPersonProfile());
        }
        for (PersonProfile personProfile : personProfiles) {
            // Each inactive profile adds one error. For example, three values from the same
            // disabled profile yield a single APPLICATION_OR_PROFILE_DISABLED result.
            if (!personProfileDAO.isPersonProfileActive(personProfile.getUuid())) {
                ValidationResult errorResult = new ValidationResult();
                errorResult.addErrorMessage(ValidationMessageKey.APPLICATION_OR_PROFILE_DISABLED);
                validationResults.addResult(errorResult);
            }
        }

        //perform each property value validation from right validator depending on type
        if (!validationResults.hasErrors()) {

            // This loop runs only when every profile is active. A disabled profile therefore
            // suppresses all per-value errors, and the caller sees only the profile error.
            for (PersonPropertyValue personPropertyValue : propertyValues) {
                boolean isRequired = personPropertyValue.getPersonProfileSectionItem().isRequired();

                PropertyValue propertyValue = personPropertyValue.getPropertyValue();
                // The required flag is copied from the section item onto the value before
                // validating. Whatever flag the value carried is replaced, so the validators judge
                // required-ness by this item.
                propertyValue.setRequired(isRequired);

                // The first matching instanceof test wins, so the branch order decides which
                // validator a value gets. A value of none of these types gets no per-type check
                // here.
                if (propertyValue instanceof BooleanPropertyValue) {
                    BooleanPropertyValidator validator = new BooleanPropertyValidator();
                    ValidationResult singleResult = validator.validateValue(propertyValue);
                    // Only failing results are kept, so a fully valid list leaves
                    // validationResults without errors and nothing is thrown.
                    if (singleResult.isError()) {
                        validationResults.addResult(singleResult);
                    }
                } else if (propertyValue instanceof NumberPropertyValue) {
                    NumberPropertyValidator validator = new NumberPropertyValidator();
                    ValidationResult singleResult = validator.validateValue((NumberPropertyValue) propertyValue);
                    if (singleResult.isError()) {
                        validationResults.addResult(singleResult);
                    }
                } else if (propertyValue instanceof TextPropertyValue) {
                    // A new validator is built for each value, each with the same PropertyService,
                    // which the server-side validators use for regular-expression checks.
                    TextPropertyServerSideValidator validator = new TextPropertyServerSideValidator(this.propertyService);
                    ValidationResults singleResult = validator.validateValue(propertyValue);
                    if (singleResult.hasErrors()) {
                        validationResults.addResults(singleResult);
                    }

                } else if (propertyValue instanceof PasswordPropertyValue) {
                    PasswordPropertyServerSideValidator validator = new PasswordPropertyServerSideValidator(this.propertyService);
                    ValidationResults results = validator.validateValue(propertyValue);
                    if (results.hasErrors()) {
                        validationResults.addResults(results);
                    }
                } else if (propertyValue instanceof SimpleTextPropertyValue) {
                    // Values reach this branch only when they matched none of the earlier
                    // instanceof tests. They are checked by the same text validator as
                    // TextPropertyValue.
                    TextPropertyServerSideValidator validator = new TextPropertyServerSideValidator(this.propertyService);
                    ValidationResults singleResult = validator.validateValue(propertyValue);

                    if (singleResult.hasErrors()) {
                        validationResults.addResults(singleResult);
                    }
                } else if (propertyValue instanceof MultiSelectListTextPropertyValue) {
                    MultiSelectListTextPropertyServerSideValidator validator = new MultiSelectListTextPropertyServerSideValidator(this.propertyService);
                    ValidationResults singleResult = validator.validateValue(propertyValue);

                    if (singleResult.hasErrors()) {
                        validationResults.addResults(singleResult);
                    }
                } else if (propertyValue instanceof SingleSelectListTextPropertyValue) {
                    SingleSelectListTextPropertyServerSideValidator validator = new SingleSelectListTextPropertyServerSideValidator(this.propertyService);
                    ValidationResults singleResult = validator.validateValue(propertyValue);

                    if (singleResult.hasErrors()) {
                        validationResults.addResults(singleResult);
                    }
                }
            }
        }

        // Every error gathered above travels in this single exception, so the caller receives all
        // problems at once, not just the first.
        if (validationResults.hasErrors()) {
            ValidationException validationException = new ValidationException();
            validationException.setValidationResults(validationResults);
            throw validationException;
        }
    }

    public void setPersonPropertyValueDAO(PersonPropertyValueDAO personPropertyValueDAO) {
        this.personPropertyValueDAO = personPropertyValueDAO;
    }

    public void setPropertyService(PropertyService propertyService) {
        this.propertyService = propertyService;
    }

    public void setPersonProfileDAO(PersonProfileDAO personProfileDAO) {
        this.personProfileDAO = personProfileDAO;
    }

    @Override
    public void saveValuesAndCleanup(List<PersonPropertyValue> newValues, List<GwtFriendlyUuid> oldValues) throws ValidationException {
        // The new values are validated before anything is deleted, so a validation failure removes
        // no old values.
        validatePersonPropertyValues(newValues);

        // A null or empty list of old ids skips the delete call entirely.
        if (oldValues != null && !oldValues.isEmpty()) {
            // Old values are deleted through the profile DAO before the new ones are saved through
            // the value DAO.
            personProfileDAO.deletePropertyValues(oldValues);
        }
        personPropertyValueDAO.saveValues(newValues);
    }

    @Override
    public PersonPropertyValue getByPropertyIdForPerson(long personId, long propertyId) {
        return personPropertyValueDAO.getByPropertyId(personId, propertyId);
    }

}
