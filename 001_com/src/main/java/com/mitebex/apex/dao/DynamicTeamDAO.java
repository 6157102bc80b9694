package com.mitebex.apex.dao;

import com.mitebex.apex.model.DynamicTeam;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.search.SearchCriteria;
import com.mitebex.apex.model.view.RecipientDescription;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * Data access for dynamic teams, including paged search and recipient lookup by name term.
 */
public interface DynamicTeamDAO
{   
	/**
	 * Returns the attached instance; later changes should be made on the returned object, not the
	 * argument.
	 */
	DynamicTeam attachDynamicTeam(DynamicTeam dynamicTeam);
	
	void persistDynamicTeam(DynamicTeam dynamicTeam);
	
    /** Get a single dynamic team by id. */
    DynamicTeam getDynamicTeam(long dynamicTeamId);

    DynamicTeam mergeDynamicTeam(DynamicTeam unmergedTeam);

    /** Get all dynamic teams for the Organization. */
    Collection<DynamicTeam> getDynamicTeams(Organization organization);
    
    void saveOrUpdateDynamicTeam(DynamicTeam dynamicTeam);
    
    /** Delete a dynamic team. */
    void deleteDynamicTeam(DynamicTeam dynamicTeam);
    
    /**
     * Returns the dynamic teams the given person belongs to.
     */
    Collection<DynamicTeam> getDynamicTeamMemberships(Person user);

	List<DynamicTeam> filterDynamicTeam(Organization org, SearchCriteria crit);

	/**
     * Get the number of Teams where the given {@link Person} is a member and the team names
     * match the provided term.
     * 
     * @param person  the member
     * @param providedTeamNameTerm  the term to match team names against
     * @return  the number of teams matching the given criteria
     */
	int countWithMatchingTerm(Person person, String providedTeamNameTerm);

	/**
     * Return a variable number of RecipientDescription objects whose team names match the provided term.
     */
	List<RecipientDescription> findWithMatchingTerm(Person user, String providedTeamNameTerm, int maxNumberDescriptionsReturned);

	/**
	 * Get a page of the dynamic teams that match the various criteria. 
	 * 
	 * @param person The Person we are checking.
	 * @param org	 The Organization the team must be in.
	 * @param crit	 The DynamicTeamCriteria for the set of team ids.
	 * @param teamIds The set of team ids.
	 * @param startPage The index of the first dynamic team to be returned. 
	 * @param pages The maximum number of dynamic team to be returned.
	 * @param comp 	Comparator for sorting by sort field.
	 * @param sortField The field to sort by.
	 * @param ascending The order of dynamic teams.
	 *
	 * @return A page of dynamic teams.
	 */
	DynamicTeamPage getPageofDynamicTeams(Person person, Organization org, SearchCriteria crit, Collection<String> teamIds, int startPage, int pages, Comparator<DynamicTeam> comp, String sortField, boolean ascending);

	/**
	 * The ids are strings, not the long ids used by getDynamicTeam.
	 */
	Collection<DynamicTeam> getDynamicTeams(Collection<String> ids);

}
