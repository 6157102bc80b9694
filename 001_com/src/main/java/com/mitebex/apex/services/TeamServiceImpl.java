/*
 * Team operations sit on top of the team, recipient, group and enhanced-message DAOs, the team
 * template service and the notification service, all injected through setters. Most methods either
 * delegate to a DAO or load a team by id and then change its membership, escalation list or
 * schedules in memory. The saving paths call adjustNextRotation before handing the team to the
 * DAO. The two deleteTeam methods detach the team from parent teams, notifications and messages,
 * or from schedules and members, before the DAO delete runs. filterTeams turns string form input
 * into a SearchCriteria for the DAO.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.dao.EnhancedMessageDAO;
import com.mitebex.apex.dao.GroupDAO;
import com.mitebex.apex.dao.RecipientDAO;
import com.mitebex.apex.dao.TeamDAO;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.RecipientCategory;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.TeamEscalation;
import com.mitebex.apex.model.TeamImpl;
import com.mitebex.apex.model.TeamMembership;
import com.mitebex.apex.model.TeamType;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.search.BasicSearchCriterionImpl;
import com.mitebex.apex.model.search.GroupSearchFieldName;
import com.mitebex.apex.model.search.GroupSearchListFieldName;
import com.mitebex.apex.model.search.HibernateSearchCriteriaImpl;
import com.mitebex.apex.model.search.SearchCriteria;
import com.mitebex.apex.model.search.SearchCriteriaLogic;
import com.mitebex.apex.model.search.SearchCriterion;
import com.mitebex.apex.model.search.SearchType;
import com.mitebex.apex.model.time.CoverageTimeframe;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.model.view.RecipientDescription;
import com.mitebex.apex.services.node.NotificationService;
import com.mitebex.apex.services.view.TeamService;
import com.mitebex.apex.services.view.TeamTemplateService;
import com.mitebex.foundation.utility.StringUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class TeamServiceImpl
	extends AlarmPointObject
	implements TeamService {

    /**
     * Collaborators injected through the setters at the bottom; methods reach them through the
     * getters, except addMember and sanitizeInRotationList, which read teamDAO directly.
     */
    private TeamDAO teamDAO;
    private RecipientDAO recipientDAO;
    private GroupDAO groupDAO;
    private TeamTemplateService teamTemplateService;
    private NotificationService notificationService;
    private EnhancedMessageDAO enhancedMessageDAO;

    public TeamServiceImpl() {
        super();
    }

    /**
     * Returns the same reference it was given, not anything the DAO produces, after the inherited
     * parameter check.
     */
    public Team attachTeam(Team team) {
    	ensureValidParameter(team);
        getTeamDAO().attachTeam(team);
        return team;
    }

    /**
     * adjustNextRotation runs before the DAO save, so whatever it changes on the team is part of
     * what gets saved.
     */
    public Team saveOrUpdateTeam(Team team) {
    	ensureValidParameter(team);
    	
        team.adjustNextRotation();
        getTeamDAO().saveOrUpdateTeam(team);
        return team;
    }

    public Team getTeamById(long id) {
        return getTeamDAO().getTeam(id);
    }

    public Collection<Long> getAllTeamIDsInOrg(long orgID){
        return getTeamDAO().getAllTeamIDsInOrg(orgID);
    }

    /**
     * The group is saved first and set as owner before the team is saved, so the team is persisted
     * with that owner. Unlike the one-argument overload, there is no ensureValidParameter call
     * here.
     */
    public Team saveOrUpdateTeam(Team team, Group group) {
        getGroupDAO().saveOrUpdate(group);
        team.setOwner(group);
        team.adjustNextRotation();
        getTeamDAO().saveOrUpdateTeam(team);
        return team;
    }

    /**
     * @see com.mitebex.apex.services.view.TeamService#getTeamByOrgName(long, java.lang.String)
     */
    public Team getTeamByOrgName(long orgId, String teamName) {
        return getTeamDAO().getTeamByOrgExternalKey(orgId, teamName);
    }

    /**
     * (non-Javadoc)
     * @see com.mitebex.apex.services.view.TeamService#getTeamsByRotationScheduleId(long)
     */
    public List<Team> getTeamsByRotationScheduleId(long id) {
        return getTeamDAO().getTeamsByRotationScheduleId(id);
    }

    /**
     * One entry per id, in input order, with duplicates kept. A non-numeric id makes
     * Long.parseLong throw NumberFormatException part way through, and nothing is returned.
     */
    public List<Team> getTeams(List<String> teamIds) {
        ensureValidParameter(teamIds);
        List<Team> teamList = new ArrayList<Team>();
        for (String id: teamIds) {
            Team team  = getTeamById(Long.parseLong(id));

            teamList.add(team);
        }
        return teamList;
    }
    
    public GroupableRecipient getMemberById( long id ){
        // The cast throws ClassCastException if the stored recipient is not a GroupableRecipient.
        return (GroupableRecipient)getRecipientDAO().getRecipient(id);
    }

    /**
     * The team and each member are merged through the DAOs, and the merged team is the one
     * updated, saved and returned. An escalation list that is null or empty is replaced by a
     * single TeamEscalation(0) entry.
     */
    public Team saveOrUpdateTeam(Team pTeam, List<GroupableRecipient> orderedMembers) {
        List<GroupableRecipient> newMemberList = new ArrayList<GroupableRecipient>(orderedMembers.size());
        Team team = getTeamDAO().mergeTeam(pTeam);
        for (GroupableRecipient member : orderedMembers) {
        	member = getRecipientDAO().mergeGroupableRecipient(member);
        	newMemberList.add(member);
        }
        team.replaceAllMembersOfOneType(newMemberList);
        
        if ((team.getEscalationList() == null) || (team.getEscalationList().isEmpty())) {
            List<TeamEscalation> defaultList = new ArrayList<TeamEscalation>();
            defaultList.add(new TeamEscalation(0));
            team.setEscalationList(defaultList);
        }
        
        pTeam.adjustNextRotation();
        
        getTeamDAO().saveOrUpdateTeam(team);
        return team;
    }

    /**
     * Loads the stored team by the id of pTeam and replaces only its members of the given category
     * with the merged recipients. This method makes no DAO save call; the changes stay on the
     * loaded instance it returns.
     */
    public Team saveOrUpdateTeam(Team pTeam, List<GroupableRecipient> orderedMembers, RecipientCategory category ) {
        List<GroupableRecipient> newMemberList = new ArrayList<GroupableRecipient>(orderedMembers.size());
        
        Team dbTeam = getTeamById(pTeam.getId());
        for (GroupableRecipient member : orderedMembers) {
            member = getRecipientDAO().mergeGroupableRecipient(member);
            newMemberList.add(member);
        }
        dbTeam.replaceAllMembersOfOneType(newMemberList, category);

        if ((dbTeam.getEscalationList() == null) || (dbTeam.getEscalationList().isEmpty())) {
            List<TeamEscalation> defaultList = new ArrayList<TeamEscalation>();
            defaultList.add(new TeamEscalation(0));
            dbTeam.setEscalationList(defaultList);
        }
        
        return dbTeam;        
    }

    /**
     * A HashSet is used, so a recipient listed twice under the category appears once. Categories
     * are compared with equals.
     */
    public Set<GroupableRecipient> getGroupableMembersForCategory(String teamId, RecipientCategory category) {
        Team team = getTeamById(Long.parseLong(teamId));
        Set<GroupableRecipient> results = new HashSet<GroupableRecipient>();
        for (GroupableRecipient member : TeamMembership.getFromTeamMembership(team.getMembers())) {
            if (member.getCategory().equals(category)) {
               results.add(member);
            }
        }
        return results;
    }
    
    /**
     * Every enum lookup uses valueOf, so an unknown name in match, searchType, field or id throws
     * IllegalArgumentException. An empty match gives ANY logic, a non-empty searchType adds a TYPE
     * EQUALS criterion, and a non-empty term adds a criterion on field with operator id. For
     * example, if match, searchType and term are all empty, the DAO gets ANY logic and an empty
     * criterion set.
     */
    public List<Team> filterTeams(Organization organization, String match, String field, String term, String id, String searchType ) {
        Set<SearchCriterion> searchCriteria = new HashSet<SearchCriterion>();
        SearchCriteria searchCriterion = new HibernateSearchCriteriaImpl();
        if (!StringUtility.isEmptyString(match))
            searchCriterion.setSearchCriteriaLogic(SearchCriteriaLogic.valueOf(match));
        else
            searchCriterion.setSearchCriteriaLogic(SearchCriteriaLogic.ANY);
        if (!StringUtility.isEmptyString(searchType)){
            SearchCriterion sc = new BasicSearchCriterionImpl();
            sc.setSearchFieldName(GroupSearchListFieldName.TYPE.getAccessorName());
            sc.setValue((TeamType.valueOf(searchType).getName()));
            sc.setOperator(SearchType.EQUALS);
            searchCriteria.add(sc);
        }
        
        if (!StringUtility.isEmptyString(term)) {
            SearchCriterion sc = new BasicSearchCriterionImpl();
            sc.setSearchFieldName(GroupSearchFieldName.valueOf(field).getAccessorName());
            sc.setOperator(SearchType.valueOf(id));
            sc.setValue(term);
            searchCriteria.add(sc);
        }
        searchCriterion.setSearchCriterion(searchCriteria);
        return getTeamDAO().filterTeams(organization, searchCriterion);
    }
    
    public List<Team> filterTeams(Organization org, SearchCriteria criteria) {
        return getTeamDAO().filterTeams(org, criteria);
    }
    
    /**
     * Each group is replaced by the instance GroupDAO.attachCoverage returns before it is tested.
     * The result keeps the order of the input collection.
     */
    public Collection<GroupableRecipient> findGroupsWithCircularReferencesToTeam (Team masterTeam, Collection<Group> groups) {
        ArrayList<GroupableRecipient> recipients = new ArrayList<GroupableRecipient>();
        
        for (Group paramGroup : groups) {
            paramGroup = getGroupDAO().attachCoverage(paramGroup);

            // Keep groups whose workers lead back to the master team
            if (paramGroup.hasWorkerTraversed(masterTeam)) {
                recipients.add(paramGroup);
            }
        }
        
        return recipients;
    }
    
    /**
     * Works the same way for teams: each one is attached through the DAO before hasMemberTraversed
     * is tested against the master team.
     */
    public Collection<GroupableRecipient> findTeamsWithCircularReferencesToTeam (Team masterTeam, Collection<Team> teams) {
        ArrayList<GroupableRecipient> recipients = new ArrayList<GroupableRecipient>();
        
        for (Team paramTeam : teams) {
            paramTeam = getTeamDAO().attachTeam(paramTeam);

            // Keep teams whose members lead back to the master team
            if (paramTeam.hasMemberTraversed(masterTeam)) {
                recipients.add(paramTeam);
            }
        }
        
        return recipients;
    }
    
    public int countWithMatchingTerm(Organization organization, String searchTerm, Long teamTypeId, Long excludeTeamId) {
        return getTeamDAO().countWithMatchingTerm(organization, searchTerm, teamTypeId, excludeTeamId);
    }

    public List<RecipientDescription> findWithMatchingTerm(Organization organization, String searchTerm, Long teamTypeId, Long excludeTeamId, int recordsPerPage) {
         return getTeamDAO().findWithMatchingTerm(organization, searchTerm, teamTypeId, excludeTeamId, recordsPerPage);
    }
    public int countWithMatchingTerm(Person person, String searchTerm, Long teamTypeId) {
        return getTeamDAO().countWithMatchingTerm(person, searchTerm, teamTypeId);
    }

    public List<RecipientDescription> findWithMatchingTerm(Person person, String searchTerm, Long teamTypeId, int recordsPerPage) {
         return getTeamDAO().findWithMatchingTerm(person, searchTerm, teamTypeId, recordsPerPage);
    }


    public Team createTeam(Group coverage){
        // A new TeamImpl built in memory from the coverage; nothing is saved here.
        return new TeamImpl(coverage);
        
    }

    public Team createTeam(long teamId){
        Team team = getTeamById(teamId);
        // The team is loaded by id and passed to the TeamImpl constructor; the new team is not
        // saved.
        return new TeamImpl(team);
    }

    /**
     * @see com.mitebex.apex.services.view.TeamService#createTeam(long, java.lang.String, java.lang.String, boolean)
     */
    public Team createTeam(long existingTeamId, String subTargetName, String description, boolean visible){
        Team existingTeam = getTeamById(existingTeamId);
        // The loaded team and true go to the TeamImpl constructor, then description, sub-target
        // name and visibility are set on the new, unsaved team.
        Team newTeam = new TeamImpl(existingTeam, true);
        newTeam.setDescription(description);
        newTeam.setSubTargetName(subTargetName);
        newTeam.setVisible(visible);
        return newTeam;
    }

    public Team copyTeamTemplateToTeam(Team team, long teamTemplateId){
        // copyToTeam writes into the given team, and that same instance is returned without being
        // saved.
        getTeamTemplateService().getTeamTemplateById(teamTemplateId).copyToTeam(team);

        return team;
    }

    /**
     * @see com.mitebex.apex.services.view.TeamService#copyTeamTemplateToTeam(com.mitebex.apex.model.Team, long, java.lang.String, java.lang.String, boolean)
     */
    public Team copyTeamTemplateToTeam(Team newTeam, long teamTemplateId, String subTargetName, String description, boolean visible){
        // These setters run before the template copy, so anything copyToTeam writes to the same
        // fields overrides them.
        newTeam.setSubTargetName(subTargetName);
        newTeam.setDescription(description);
        newTeam.setVisible(visible);
        return copyTeamTemplateToTeam(newTeam, teamTemplateId);
    }

    /**
     * Steps run in this order: detach from parent teams, unassign messages, orphan notifications,
     * and only then delete through the DAO.
     */
    public void deleteTeam(long teamId){
        Team team = getTeamById(teamId);
        
        // Clean up team membership to other teams
        List<Team> groupMemberships = new ArrayList<Team>(team.getGroupMemberships());
        for (int i = groupMemberships.size()-1; i >= 0; i--) {
            Team parentTeam = groupMemberships.get(i);
            parentTeam.removeMember(team);
        }
        
        // Unassign on any messages that are assigned to the team to delete
        getEnhancedMessageDAO().orphanRecipientEnhancedMessages(team);
        
        // Orphan the notifications of the team to delete
        getNotificationService().orphanTeamNotifications(team);
        
        getTeamDAO().deleteTeam(team);
    }

    /**
     * @see com.mitebex.apex.services.view.TeamService#deleteTeam(com.mitebex.apex.model.Team, boolean)
     */
    public void deleteTeam(Team team, boolean forceDelete){

    	// The owning coverage is reloaded by the owner's id, and its schedules and owned-team list
    	// are the ones cleaned up.
    	Group coverage = getGroupDAO().getCoverage(team.getOwner().getId());

        // Orphan the notifications of the team to delete
        getNotificationService().orphanTeamNotifications(team);
   	
        // If any schedules are worked by the team, remove the team from the schedules
        for (CoverageTimeframe schedule : coverage.getSchedules() ) {
            // The null check comes first, so schedules with no worker team are skipped before
            // equals is called.
            if (schedule.getWorkerTeam() != null && schedule.getWorkerTeam().equals(team)) {
                schedule.setWorkerTeam(null);
            }
        }
        
        // Clean up membership to other teams
        List <Team> containingTeams = new ArrayList<Team>(team.getGroupMemberships());
        for (int i = containingTeams.size()-1; i >= 0; i--) {
            Team parentObject =  containingTeams.get(i);
            parentObject.removeMember(team);
        }
        
        // Clean up members of this team
        for(GroupableRecipient member : TeamMembership.getFromTeamMembership(team.getMembers())) {
            member.removeGroupMembership(team);
        }
        
        // The team is removed from the coverage before the DAO delete runs.
        coverage.removeOwnedTeam(team);
        getTeamDAO().deleteTeam(team);
    }

    /**
     * Both sides of each membership are set: the recipient records the team and the team adds the
     * recipient. Non-numeric ids throw NumberFormatException, and recipients that are not
     * GroupableRecipient throw ClassCastException.
     */
    public void addMembers(Team team, List<String> recipientIds){

        ensureValidParameter(team);
        
        for (String sID:recipientIds) {
            long id = Long.parseLong(sID);
            GroupableRecipient recipient = (GroupableRecipient)getRecipientDAO().getRecipient(id);
            recipient.addGroupMembership(team);
            team.addMember(recipient);
        }
    }

    public Team addMember(Team team, GroupableRecipient recipient) {
        // The member is added without sanitizing the rotation. The team is then merged, sanitized
        // and merged again, and the result of the second merge is returned.
        team.addMemberNonsanitizedRotation(recipient);
        return sanitizeInRotationList(teamDAO.mergeTeam(team));
    }

    public Team sanitizeInRotationList(Team team) {
        team.sanitizeInRotationList();
        return teamDAO.mergeTeam(team);
    }

    public void removeMembers(Team team, List<String> recipientIds){
        for(String recipientId : recipientIds) {
            // Each string id goes to getGroupableRecipient unparsed, and the team drops whatever
            // that lookup returns.
            team.removeMember(getRecipientDAO().getGroupableRecipient(recipientId));
        }
    }
    
    public void removeMembers(long teamId, Collection<String> stringIds) {
        // Ids are turned into a Long set, so each contains check is a hash lookup. For example,
        // "5", "5", "7" becomes {5, 7}.
        Collection<Long> idList = getLongIdSet(stringIds);
        Team team = getTeamById(teamId);
        // The members are iterated as a copy, so removeMember does not change the list iterated.
        for(GroupableRecipient r : TeamMembership.getFromTeamMembership(team.getMembers())) {
            if (idList.contains(r.getId())) {
                team.removeMember(r);
            }
        }
    }
    
    public List<Long> rotateTimeBasedRoundRobinTeams() {
    	return getTeamDAO().rotateTimeBasedRoundRobinTeams();
    }
    
    public void rotateTeam (Team team){
    	getTeamDAO().rotateTeam(team);
    }

    public void rotateTeam(long teamId) {
        // The team is loaded by id and passed to the overload that delegates to
        // TeamDAO.rotateTeam.
        rotateTeam(getTeamById(teamId));
    }

    public Collection<Team> getRotationTeams(Date date) {
        return getTeamDAO().getRotationTeams(date);
    }

    public void updateShiftNameOfTeam(Team team) {
        getTeamDAO().updateShiftNameOfTeam(team);
    }

    public Team saveOrUpdateTeamWithoutRotationSubmissionToScheduler(Team team) {
        // Delegates to saveOrUpdateTeam(Team), so the same parameter check and rotation adjustment
        // apply.
        return saveOrUpdateTeam(team);
    }

    public Team getTeamByCoverageId(long coverageId) {
        return getTeamDAO().getTeamByCoverageId(coverageId);
    }

    public Team getTeamByShiftUuid(String shiftUuid) {
        // UUID.fromString throws IllegalArgumentException when the string is not in UUID form.
        return getTeamDAO().getTeamByShiftUuid(UUID.fromString(shiftUuid));
    }

    public Team getTeamByGroupTeamName(long orgId, String groupName, String teamName) {
        return getTeamDAO().getTeamByGroupTeamName(orgId, groupName, teamName);
    }

    /**
     * True when no other team of the team's group has the person as a member.
     */
    public boolean isNotMemberOfOtherTeamInTheGroup(Team team, Person person) {
        // Each team owned by the same group is checked except the given team itself, which equals
        // excludes. If the group owns only this team, the method returns true.
        for (Team otherTeam : team.getOwner().getOwnedTeams()) {
            if (!otherTeam.equals(team) && otherTeam.hasMember(person)) {
                return false;
            }
        }
        return true;
    }

	/**
	 * Duplicate strings collapse into one Long, and a non-numeric string throws
	 * NumberFormatException.
	 */
	private Collection<Long> getLongIdSet(Collection<String> stringIds) {
		Collection<Long> idList = new HashSet<Long>();
        for(String s : stringIds) {
            idList.add(Long.valueOf(s));
        }
		return idList;
	}
    
    //
    // Accessors and Mutators
    //
    public TeamDAO getTeamDAO() {
        return teamDAO;
    }

    public void setTeamDAO(TeamDAO theTeamDAO) {
        this.teamDAO = theTeamDAO;
    }

    public RecipientDAO getRecipientDAO() {
        return recipientDAO;
    }

    public void setRecipientDAO(RecipientDAO theRecipientDAO) {
        this.recipientDAO = theRecipientDAO;
    }

	/**
	 * @return the teamTemplateService
	 */
	public TeamTemplateService getTeamTemplateService() {
		return teamTemplateService;
	}

	/**
	 * @param teamTemplateService the teamTemplateService to set
	 */
	public void setTeamTemplateService(TeamTemplateService teamTemplateService) {
		this.teamTemplateService = teamTemplateService;
	}

	/**
	 * @return the groupDAO
	 */
	public GroupDAO getGroupDAO() {
		return groupDAO;
	}

	/**
	 * @param groupDAO the groupDAO to set
	 */
	public void setGroupDAO(GroupDAO groupDAO) {
		this.groupDAO = groupDAO;
	}
	
    /**
     * @return the enhancedMessageDAO
     */
    public EnhancedMessageDAO getEnhancedMessageDAO() {
        return enhancedMessageDAO;
    }

    /**
     * @param enhancedMessageDAO the enhancedMessageDAO to set
     */
    public void setEnhancedMessageDAO(EnhancedMessageDAO enhancedMessageDAO) {
        this.enhancedMessageDAO = enhancedMessageDAO;
    }

    /* (non-Javadoc)
     * @see com.mitebex.apex.services.view.TeamService#setOrderForTeamMembers(com.mitebex.apex.model.Team, java.lang.String[])
     */
    public void setOrderForTeamMembers(Team team, String[] recipientIds) {

        // The team is attached before its member list is replaced.
        getTeamDAO().attachTeam(team);
        List<GroupableRecipient> sortedMembers = new LinkedList<GroupableRecipient>();

        // Empty ids are skipped, and the others are looked up in array order, so that order
        // becomes the new member order.
        for (String id : recipientIds) {
            if (!StringUtility.isEmptyString(id))
                sortedMembers.add(getMemberById(Long.valueOf(id).longValue()));
        }
        // The existing memberships are replaced with ones built from the ordered list.
        team.setMembers(TeamMembership.getFromGroupableRecipient(team, sortedMembers));

    }

	/* (non-Javadoc)
	 * @see com.mitebex.apex.services.view.TeamService#checkIfSubTargetNameIsTaken(java.lang.String, java.lang.String, long, long)
	 */
	public boolean checkIfSubTargetNameIsTaken(String subTargetName, String description, long teamTypeId, long teamOwnerId) {
		return getTeamDAO().checkIfSubTargetNameIsTaken(subTargetName, description, teamTypeId, teamOwnerId);
	}

    /**
     * @return the notificationService
     */
    public NotificationService getNotificationService() {
        return notificationService;
    }

    /**
     * @param notificationService the notificationService to set
     */
    public void setNotificationService(NotificationService notificationService) {
        this.notificationService = notificationService;
    }

}
