/*
 * Declares the contract for dynamic team records: creation, attachment and persistence, lookup by
 * id or organization, deletion, filtering by search criteria, paging, and term search for
 * recipient details. It holds no state and has no method bodies.
 */
package com.mitebex.apex.services.view;

import com.mitebex.apex.dao.DynamicTeamPage;
import com.mitebex.apex.model.DynamicTeam;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.search.SearchCriteria;
import com.mitebex.apex.model.search.SearchCriteriaLogic;
import com.mitebex.apex.model.search.SearchCriterion;
import com.mitebex.apex.model.view.RecipientDescription;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public interface DynamicTeamService
{
	void attachDynamicTeam(DynamicTeam dynamicTeam);

	void persistDynamicTeam(DynamicTeam dynamicTeam);

	/**
	 * The two createDynamicTeam overloads differ only in the extra Person argument.
	 */
	DynamicTeam createDynamicTeam(Organization organization);

	DynamicTeam createDynamicTeam(Organization organization, Person user);

	DynamicTeam getDynamicTeam(long dynamicTeamId);

	/**
	 * Deletion comes in three forms: by entity, by numeric id, and by a collection of string ids
	 * together with a supervisor Person.
	 */
	void deleteDynamicTeam(DynamicTeam dynamicTeam);

	void deleteDynamicTeam(long dynamicTeamId);

	void deleteDynamicTeam(Collection<String> dynamicTeamIDs, Person supervisor);

	void saveOrUpdateDynamicTeam(DynamicTeam dynamicTeam);

	DynamicTeam saveOrUpdateWithSupervisors(DynamicTeam dynamicTeam, Collection<Person> supervisors);

	Collection<DynamicTeam> getDynamicTeams(Organization retrievingOrganization);

	Collection<DynamicTeam> getDynamicTeamMemberships(Person person);

	List<DynamicTeam> filterDynamicTeams(Person retreivingPerson, SearchCriteriaLogic logic, Collection<SearchCriterion> criteria);

	/**
	 * Takes nine arguments. The trailing useBCM flag is a plain boolean, so every caller must pass
	 * it explicitly.
	 */
	DynamicTeamPage getPageofDynamicTeams(Person person, Organization organization, SearchCriteria userGroupCriteria,
			Collection<String> filterUserGroupIds, int pageNumber, int pageSize, Comparator<DynamicTeam> pageComparator,
			String pageFilter, boolean useBCM);
	
	Collection<DynamicTeam> getDynamicTeams(List<String> dynamicTeamIds);

	void setServiceOnDynamicTeam(DynamicTeam masterDT);

	List<DynamicTeam> filterDynamicTeams(Person person, SearchCriteria criteria);
	
	/* Recipient Details */

	int countWithMatchingTerm(Person currentUser, String searchTerm);

	/**
	 * Pairs with countWithMatchingTerm above, which takes the same user and term but no maxResults
	 * cap.
	 */
	List<RecipientDescription> findWithMatchingTerm(Person currentUser, String searchTerm, int maxResults);

}
