/*
 * Passes every PersonProfile operation straight to an injected PersonProfileDAO and adds logic
 * only to save. Save runs the PersonProfileValidator checks and the DAO's name-uniqueness check,
 * gathers both into one ValidationResults, and writes through the DAO only if no errors were
 * gathered.
 */
package com.quabelor.reb.services.panel;

import com.quabelor.reb.client.panel.validation.PersonProfileValidator;
import com.quabelor.reb.client.personprofile.PersonProfile;
import com.quabelor.reb.client.validation.ValidationResult;
import com.quabelor.reb.client.validation.ValidationResults;
import com.quabelor.reb.exceptions.ValidationException;
import com.quabelor.reb.helper.GwtFriendlyUuid;
import com.quabelor.reb.services.personprofile.PersonProfileDAO;

import java.util.List;

/**
 * Concrete implementation of {@link PersonProfileService} that handles actions for PersonProfile entities.
 *
 */
public class PersonProfileServiceImpl implements PersonProfileService {

    /**
     * Starts null and is set only by setPersonProfileDAO, so that setter must be called before any
     * service method, since each one dereferences this field.
     */
    private PersonProfileDAO personProfileDAO;
    /**
     * Created once per service instance and reused on every save.
     */
    private final PersonProfileValidator validator = new PersonProfileValidator();

    public void setPersonProfileDAO(final PersonProfileDAO dao) {
        this.personProfileDAO = dao;
    }

    public List<PersonProfile> retrievePersonProfilesByOrgId(long orgId) {
        return personProfileDAO.retrievePersonProfilesByOrgId(orgId);
    }
    
    public List<PersonProfile> retrieveActivePersonProfilesByOrgId(long orgId) {
        return personProfileDAO.retrieveActivePersonProfilesByOrgId(orgId);
    }
    
    
    public boolean isPersonProfileNameUnique(PersonProfile personProfile) {
        return personProfileDAO.isPersonProfileNameUnique(personProfile);
    }

    
    public void save(PersonProfile personProfile) throws ValidationException {
        ValidationResults results = validator.validatePersonProfile(personProfile);
        // A name clash is not thrown on its own; it becomes one more result with an error message,
        // next to any errors from the validator.
        if (!isPersonProfileNameUnique(personProfile)) {
            ValidationResult result = new ValidationResult("");
            result.addErrorMessage("");
            results.addResult(result);            
        }
        
        // All gathered errors are thrown together before the DAO is touched, so
        // personProfileDAO.save is reached only for a profile with no errors.
        if (results.hasErrors()) {
            throw new ValidationException(results);
        }
        personProfileDAO.save(personProfile);
    }

    @Override
    public void deletePersonProfileByUuid(GwtFriendlyUuid personProfileUuid) {
        personProfileDAO.deletePersonProfileByUuid(personProfileUuid);
    }

    @Override
    public PersonProfile getPersonProfileByUuid(GwtFriendlyUuid personProfileUuid) {
        return personProfileDAO.getPersonProfileByUuid(personProfileUuid);
    }
    
    @Override
    public PersonProfile retrievePersonProfilesByOrgIdAndName(long orgId, String name){
    	return personProfileDAO.retrievePersonProfilesByOrgIdAndName(orgId,name);	
    }
}
