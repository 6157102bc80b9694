package com.mitebex.apex.services.model;

import com.mitebex.apex.exceptions.AlarmPointUnsupportedDatabaseException;
import com.mitebex.apex.model.DynamicTeam;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.search.SearchCriteria;

import java.util.Collection;

/**
 * Provides a set of dynamic team specific domain specific functionalities.
 */
public interface DynamicTeamDomainService {
	
	/**
	 * Retrieves the edit members for the given dynamic team.
	 * 
	 * @param teamMemberCriteria
	 * @param groupMemberCriteria
	 * @param organization
	 * @return The members.
	 */
	Collection<GroupableRecipient> getMembers(final SearchCriteria teamMemberCriteria, final SearchCriteria groupMemberCriteria, final Organization organization);
	
	
	/**
	 * Retrieves the number of members for the given dynamic team criteria.
	 * 
	 * @param teamMemberCriteria
	 * @param groupMemberCriteria
	 * @param organization
	 * @return The number of members.
	 */
	int getNumberOfMembers(final SearchCriteria teamMemberCriteria, final SearchCriteria groupMemberCriteria, final Organization organization);
	
	/**
	 * Retrieves the result of checking if the dynamic team has the given member.
	 * 
	 * @param dynamicTeam
	 * @param owner 
	 * @return True if the dynamic team has the member.  False otherwise.
	 */
	boolean hasMember(DynamicTeam dynamicTeam, GroupableRecipient owner);
	
	/**
	 * Get active persons in dynamic team
	 * 
	 * @param dynamicTeamId
	 * @return List of active persons in dynamic team 
	 * @throws AlarmPointUnsupportedDatabaseException
	 */
	public Collection<GroupableRecipient> getActivePersonsInDynamicTeam(long dynamicTeamId) throws AlarmPointUnsupportedDatabaseException;
}
