/*
 * Declares the service operations on PersonProfile entities: lookups by organisation id (all or
 * only active), by UUID, or by organisation id and name, plus a name-uniqueness check, saving and
 * deleting.
 */
package com.quabelor.reb.services.panel;

import com.quabelor.reb.client.personprofile.PersonProfile;
import com.quabelor.reb.exceptions.ValidationException;
import com.quabelor.reb.helper.GwtFriendlyUuid;

import java.util.List;

/**
 * Interface for implementations of services dealing with PersonProfile entities (such as validation and
 * service layer actionable methods.)
 *
 */
public interface PersonProfileService {
    
    public List<PersonProfile> retrievePersonProfilesByOrgId(long orgId);
    
    public List<PersonProfile> retrieveActivePersonProfilesByOrgId(long orgId);
    
    public boolean isPersonProfileNameUnique(PersonProfile personProfile);
    
    /**
     * Saving can throw the checked ValidationException, so callers must handle a rejected profile.
     */
    public void save(PersonProfile personProfile) throws ValidationException;
    
    public void deletePersonProfileByUuid(GwtFriendlyUuid personProfileUuid);
    
    public PersonProfile getPersonProfileByUuid(GwtFriendlyUuid personProfileUuid);

    /**
     * Returns a single profile, not a list.
     */
    public PersonProfile retrievePersonProfilesByOrgIdAndName(long orgId, String name);
    
    
}
