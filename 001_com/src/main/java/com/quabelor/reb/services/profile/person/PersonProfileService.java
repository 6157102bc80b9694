/*
 * Contract for person profile operations: org-scoped listing, name uniqueness, validated save, and
 * lookup or deletion by uuid; only save declares ValidationException.
 */
package com.quabelor.reb.services.profile.person;

import com.quabelor.reb.client.personprofile.PersonProfile;
import com.quabelor.reb.exceptions.ValidationException;
import com.quabelor.reb.helper.GwtFriendlyUuid;

import java.util.List;

public interface PersonProfileService
{
	public List<PersonProfile> retrievePersonProfilesByOrgId(long orgId);
	public List<PersonProfile> retrieveActivePersonProfilesByOrgId(long orgId);
	public boolean isPersonProfileNameUnique(PersonProfile personProfile);
	public void save(PersonProfile personProfile) throws ValidationException;
	public void deletePersonProfileByUuid(GwtFriendlyUuid personProfileUuid);
	public PersonProfile getPersonProfileByUuid(GwtFriendlyUuid personProfileUuid);
	public PersonProfile retrievePersonProfilesByOrgIdAndName(long orgId, String personProfileName);
}
