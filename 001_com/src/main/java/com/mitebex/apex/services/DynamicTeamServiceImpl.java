/*
 * Service layer for dynamic teams, whose members are never stored but found by running the team's
 * search criteria against persons. New teams are built in memory with an empty criteria object,
 * and are saved, loaded and deleted through DynamicTeamDAO. Deleting a team first removes it from
 * every team that contains it, then orphans its enhanced messages and notifications, and only then
 * deletes the team itself. Listing methods query the DAO and then prune the returned list in place
 * to what the user may see. Every collaborator is injected by setter and read through its getter,
 * so each must be set before any call that uses it.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.dao.DynamicTeamDAO;
import com.mitebex.apex.dao.DynamicTeamPage;
import com.mitebex.apex.dao.EnhancedMessageDAO;
import com.mitebex.apex.dao.PersonDAO;
import com.mitebex.apex.dao.SearchCriteriaDAO;
import com.mitebex.apex.dao.SearchCriterionDAO;
import com.mitebex.apex.exceptions.AlarmPointCouldNotSaveOrUpdateException;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.exceptions.AlarmPointUnsupportedDatabaseException;
import com.mitebex.apex.model.DynamicTeam;
import com.mitebex.apex.model.DynamicTeamImpl;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.search.HibernateSearchCriteriaImpl;
import com.mitebex.apex.model.search.PaginationSettings;
import com.mitebex.apex.model.search.SearchCriteria;
import com.mitebex.apex.model.search.SearchCriteriaLogic;
import com.mitebex.apex.model.search.SearchCriterion;
import com.mitebex.apex.model.view.RecipientDescription;
import com.mitebex.apex.services.model.DynamicTeamDomainService;
import com.mitebex.apex.services.node.NotificationService;
import com.mitebex.apex.services.view.DynamicTeamService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DynamicTeamServiceImpl extends AlarmPointObject implements DynamicTeamService, DynamicTeamDomainService
{
    private DynamicTeamDAO dynamicTeamDAO;
    private PersonDAO personDAO;
    private SearchCriteriaDAO searchCriteriaDAO;
    private SearchCriterionDAO searchCriterionDAO;
    private EnhancedMessageDAO enhancedMessageDAO;
    private NotificationService notificationService;

    public DynamicTeamServiceImpl()
    {
        super();
    }

    /**
     * Nothing is persisted here. The team gets the organization and a fresh
     * HibernateSearchCriteriaImpl, so later membership queries find a criteria object rather than
     * null.
     */
    public DynamicTeam createDynamicTeam(Organization org)
    {
        DynamicTeam team = new DynamicTeamImpl(); 

        team.setOrganization(org);
        SearchCriteria criteria = new HibernateSearchCriteriaImpl();
        team.setCriteria(criteria);
        return team;  
    }
    
    /**
     * Builds the unsaved team through the one-argument overload and then adds the supervisor. The
     * caller still has to save it.
     */
    public DynamicTeam createDynamicTeam(Organization org, Person supervisor)
    {
        DynamicTeam team = createDynamicTeam(org);
        team.addSupervisor(supervisor);

        return team;
    }
    
    public DynamicTeam getDynamicTeam(long id)
    {
        return getDynamicTeamDAO().getDynamicTeam(id);
    }
    
    public void deleteDynamicTeam(DynamicTeam team)
    {
        if (team == null)
            throw new AlarmPointCouldNotSaveOrUpdateException(logString(LogMessages.INVALID_TEAM_DEL));

        // DynamicTeams should take care of themselves.  Unattach the dynamicTeam from any teams that it is a member of.
        Collection<Team> memberships = new HashSet<Team>(team.getGroupMemberships());
        // Loops over the copy made above rather than over team.getGroupMemberships() itself,
        // because removeMember may change that collection, and changing it while iterating it
        // directly could throw ConcurrentModificationException.
        for (Team g : memberships)
        	g.removeMember(team);

        // Messages and notifications aimed at the team are unlinked while the team still exists,
        // before the DAO deletes it.
        getEnhancedMessageDAO().orphanRecipientEnhancedMessages(team); 
        getNotificationService().orphanNotifications(team);
        
        getDynamicTeamDAO().deleteDynamicTeam(team);
    }
    
    public void deleteDynamicTeam(long id)
    {
        // If the lookup returns null, the overload's null check throws
        // AlarmPointCouldNotSaveOrUpdateException.
        deleteDynamicTeam(getDynamicTeam(id));
    }
    
    /**
     * This method checks the organization for the loggedInUser and then deletes the DynamicTeam having given ID.
     * 
     */
    public void deleteDynamicTeam(Collection<String> dynamicTeamIds, Person loggedInUser)
    {
        // Ids are parsed one at a time with Long.valueOf, so a non-numeric id throws
        // NumberFormatException partway through, and teams earlier in the collection are already
        // deleted by then. Teams the user may not delete are skipped without any error.
        for (String id : dynamicTeamIds)
        {
            deleteDynamicTeam(getDynamicTeam(Long.valueOf(id)), loggedInUser);
        }
    }
    
    private void deleteDynamicTeam(DynamicTeam team, Person loggedInUser)
    {
        if (team == null)
            throw new AlarmPointCouldNotSaveOrUpdateException(logString(LogMessages.INVALID_TEAM_DEL));

        // A team is deleted only if the user is a super admin or shares the team's organization,
        // and only if it is not externally owned. For example, a user in org 7 asking to delete a
        // team of org 9 is silently ignored unless they are a super admin.
        if (loggedInUser.isSuperAdmin() || team.getOrganization().getId() == loggedInUser.getOrgId())
            if (!team.isExternallyOwned())
                deleteDynamicTeam(team);
            
    }

    public void attachDynamicTeam(DynamicTeam team)
    {
    	getDynamicTeamDAO().attachDynamicTeam(team);
    }
    
    public void persistDynamicTeam(DynamicTeam team)
    {
    	getDynamicTeamDAO().persistDynamicTeam(team);
    }

    public void saveOrUpdateDynamicTeam(DynamicTeam team)
    {
    	getDynamicTeamDAO().saveOrUpdateDynamicTeam(team);
    }
    
    public DynamicTeam saveOrUpdateWithSupervisors(DynamicTeam team, Collection<Person> supervisors)
    {
        ensureValid();
        // The merge returns the persistent instance, and all later changes go to it, not to the
        // argument, so callers must use the returned team. The supervisors are then reconciled to
        // match the given collection exactly. For example, existing {A, B} and given {B, C}:
        // retainAll leaves {B}, and the loop adds C, giving {B, C}.
        DynamicTeam persistedTeam = getDynamicTeamDAO().mergeDynamicTeam(team);
        persistedTeam.getSupervisors().retainAll(supervisors);
        for (Person supervisor : supervisors)
        {
        	if (!persistedTeam.hasSupervisor(supervisor))
        		persistedTeam.addSupervisor(supervisor);
        }
        getDynamicTeamDAO().saveOrUpdateDynamicTeam(persistedTeam);
        return persistedTeam;
    }
    
    public Collection<DynamicTeam> getDynamicTeams(Organization org)
    {
        return getDynamicTeamDAO().getDynamicTeams(org);
    }

    public Collection<DynamicTeam> getDynamicTeamMemberships(Person p)
    {
        return getDynamicTeamDAO().getDynamicTeamMemberships(p);
    }

    public Collection<GroupableRecipient> getMembers(SearchCriteria criteria, SearchCriteria customFieldCriteria, Organization org)
    {
        PaginationSettings paginationSettings = new PaginationSettings();
        // Both criteria sets are run against persons of org, and the resulting page of persons is
        // copied into a new ArrayList typed as GroupableRecipient.
        return new ArrayList<GroupableRecipient>(getPersonDAO().getPageOfPersons(null, org, criteria, customFieldCriteria, paginationSettings).getPersons());
    }
    
    /**
     * Gets the current number of persons in this dynamic team
     * @return Returns the number of persons in this Dynamic Team
     */
    public int getNumberOfMembers(SearchCriteria criteria, SearchCriteria customFieldCriteria, Organization org)
    {
        PaginationSettings paginationSettings = new PaginationSettings();
        // A page size of 1 on page 1 keeps the query from loading more than one person, while
        // getTotal still reports the full match count.
        paginationSettings.setDisplayListSize(1);
        paginationSettings.setCurrentPageNumber(1);
        return getPersonDAO().getPageOfPersons(null, org, criteria, customFieldCriteria, paginationSettings).getTotal();
    }

    public boolean hasMember(DynamicTeam dynamicTeam, GroupableRecipient recipient)
    {
        if (recipient == null)
            throw new AlarmPointInvalidDataException(logString(LogMessages.INVALID_PER_SECH));
        
        // The cast means a recipient that is not a Person throws ClassCastException. The search is
        // scoped to the recipient's own organization, not the team's.
        return getPersonDAO().containsUserInSearch((Person) recipient, recipient.getOrganization(), dynamicTeam.getCriteria(), dynamicTeam.getCustomFieldCriteria());
    }

	public void saveOrUpdate(SearchCriterion criterion)
	{
		getSearchCriterionDAO().saveOrUpdate(criterion);
	}

	public SearchCriterion getSearchCriterion(long id)
	{
		return getSearchCriterionDAO().getSearchCriterion(id);
	}
	
    public void removeCriterion(SearchCriterion criterion)
    {
    	getSearchCriterionDAO().removeCriterion(criterion);
    }
    
	public void saveOrUpdate(SearchCriteria criteria)
	{
		getSearchCriteriaDAO().saveOrUpdate(criteria);
	}
	
	public SearchCriteria getSearchCriteria(long id)
	{
		return getSearchCriteriaDAO().getSearchCriteria(id);
	}
	
	public void removeCriteria(SearchCriteria criterion)
	{
		getSearchCriteriaDAO().deleteCriteria(criterion);
	}
    
    public DynamicTeamDAO getDynamicTeamDAO()
    {
        return dynamicTeamDAO;
    }

    public void setDynamicTeamDAO(DynamicTeamDAO dynamicTeamDAO)
    {
        this.dynamicTeamDAO = dynamicTeamDAO;
    }

    public SearchCriteriaDAO getSearchCriteriaDAO()
    {
        return searchCriteriaDAO;
    }

    public void setSearchCriteriaDAO(SearchCriteriaDAO searchCriteriaDAO)
    {
        this.searchCriteriaDAO = searchCriteriaDAO;
    }

    public SearchCriterionDAO getSearchCriterionDAO()
    {
        return searchCriterionDAO;
    }

    public void setSearchCriterionDAO(SearchCriterionDAO searchCriterionDAO)
    {
        this.searchCriterionDAO = searchCriterionDAO;
    }

    public PersonDAO getPersonDAO()
    {
        return personDAO;
    }

    public void setPersonDAO(PersonDAO personDAO)
    {
        this.personDAO = personDAO;
    }

    public EnhancedMessageDAO getEnhancedMessageDAO()
    {
        return enhancedMessageDAO;
    }

    public void setEnhancedMessageDAO(EnhancedMessageDAO enhancedMessageDAO)
    {
        this.enhancedMessageDAO = enhancedMessageDAO;
    }

    public List<DynamicTeam> filterDynamicTeams(Person loggedInUser, SearchCriteriaLogic searchLogic, Collection<SearchCriterion> initialCriterion)
    {
        Organization org = loggedInUser.getOrganization();
        // A transient criteria object is built from the given logic and criterion list only to
        // drive this query. The query is limited to the user's organization, and the result is
        // then pruned for visibility.
        SearchCriteria criteria = new HibernateSearchCriteriaImpl();
        criteria.setSearchCriteriaLogic(searchLogic);
        criteria.setSearchCriterion(initialCriterion);

        List<DynamicTeam> results = getDynamicTeamDAO().filterDynamicTeam(org, criteria);
        filterDynamicTeamForView(loggedInUser, results);
        
        return results;
    }
    
    public List<DynamicTeam> filterDynamicTeams(Person loggedInUser, SearchCriteria criteria)
    {
        List<DynamicTeam> results = getDynamicTeamDAO().filterDynamicTeam(loggedInUser.getOrganization(), criteria);
        filterDynamicTeamForView(loggedInUser, results);
        
        return results;
    }
    
    public int countWithMatchingTerm(Person person, String term)
    {
    	return getDynamicTeamDAO().countWithMatchingTerm(person, term);
    }
    
    public List<RecipientDescription> findWithMatchingTerm(Person person, String term, int limit)
    {
        return getDynamicTeamDAO().findWithMatchingTerm(person, term, limit);
    }
    
    private void filterDynamicTeamForView(Person user, Collection<DynamicTeam> dynamicTeams)
    {
        // With no user, nothing is visible, so the list is emptied in place.
        if(user == null)
        {
            dynamicTeams.clear();
            return;
        }
        
        // Company admins get the DAO result unchanged. Everyone else keeps only the teams they
        // supervise directly or observe through a shared administrative group.
        if(dynamicTeams != null && ! user.isCompanyAdmin())  // if company admin leave the list unchanged, user can see everything
        {
            final Iterator<DynamicTeam> iter = dynamicTeams.iterator();
            while (iter.hasNext()) 
            {
                final DynamicTeam nextDynamicTeams = iter.next();
                
                // user should always see groups they supervise
                // user should always see groups they are an administrator of
                
                final Set<Person> supervisors = nextDynamicTeams.getSupervisors();  // these are the directly supervising users
                if (supervisors.contains(user))   // show it if I am a direct supervisor
                	continue;
                
                // The team's observers are copied before being intersected with the user's groups,
                // so the team's own set is not modified. For example, observers {G1, G2} and user
                // groups {G3} give an empty intersection, and the team is removed.
                final Set<AdministrativeGroup> adminGroups = new HashSet<AdministrativeGroup>(nextDynamicTeams.getObservers());
                adminGroups.retainAll(user.getAdministrativeGroups());
                if (adminGroups.isEmpty())
                    iter.remove();
            }
        }
    }

    public NotificationService getNotificationService()
    {
        return notificationService;
    }

    public void setNotificationService(NotificationService notificationService)
    {
        this.notificationService = notificationService;
    }
    
    public DynamicTeamPage getPageofDynamicTeams(Person user, Organization org, SearchCriteria initialCriteria, Collection<String> excludedDynamicTeamIds, int pageNumber, int pageSize, Comparator<DynamicTeam> comparator, String sortDirectionLabel, boolean countOnly)
    {
    	return getDynamicTeamDAO().getPageofDynamicTeams(user, org, initialCriteria, excludedDynamicTeamIds, pageNumber, pageSize, comparator, sortDirectionLabel, countOnly);
    }
    
    public Collection<DynamicTeam> getDynamicTeams(List<String> dynamicTeamIds)
    {
        return getDynamicTeamDAO().getDynamicTeams(dynamicTeamIds);
    }
    
    public void setServiceOnDynamicTeam(DynamicTeam team)
    {
    	// Gives the team a back-reference to this service, presumably so it can run its own
    	// membership queries through these methods.
    	team.setService(this);
    }

    public Collection<GroupableRecipient> getActivePersonsInDynamicTeam(long dynamicTeamId) throws AlarmPointUnsupportedDatabaseException
    {
    	return getPersonDAO().getActivePersonsInDynamicTeam(dynamicTeamId);
    }
}
