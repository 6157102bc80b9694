/*
 * Coordinates edits to groups, their coverages (schedules) and the teams that staff them, mostly
 * by checking input and then delegating to the DAOs and to the group and team services. Read-only
 * queries pass their paging and time-zone arguments straight to GroupManagementDAO. Team edits
 * rebuild or trim three lists on a Team (members, escalations and in-rotation flags) that are kept
 * aligned by index, then persist through teamDAO or teamService. Replacement and shift-occurrence
 * edits first call scheduleDAO.lockSchedule on the coverage, then add or remove date rules on it
 * before saving. Collaborators are supplied through setters and must be set before the methods
 * that use them are called.
 */
package com.mitebex.apex.services;

import com.google.common.collect.Sets;
import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.dao.DateRuleDAO;
import com.mitebex.apex.dao.GroupDAO;
import com.mitebex.apex.dao.GroupMembersDAO;
import com.mitebex.apex.dao.OrganizationDAO;
import com.mitebex.apex.dao.RecipientDAO;
import com.mitebex.apex.dao.ScheduleDAO;
import com.mitebex.apex.dao.TeamDAO;
import com.mitebex.apex.dao.hibernate.GroupManagementDAO;
import com.mitebex.apex.dao.hibernate.GroupMembersDAOImpl;
import com.mitebex.apex.exceptions.AlarmPointCircularReferenceException;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.exceptions.AlarmPointNonUniqueException;
import com.mitebex.apex.exceptions.AlarmPointNotFoundException;
import com.mitebex.apex.exceptions.InvalidPermissionsException;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.GroupableRecipientImpl;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.RecipientCategory;
import com.mitebex.apex.model.ShiftOrTeam;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.TeamEscalation;
import com.mitebex.apex.model.TeamMember;
import com.mitebex.apex.model.TeamMembership;
import com.mitebex.apex.model.TeamRotation;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.time.CoverageTimeframe;
import com.mitebex.apex.model.time.DateRange;
import com.mitebex.apex.model.time.DateRangeCollection;
import com.mitebex.apex.model.time.DateRangeImpl;
import com.mitebex.apex.model.time.DateRule;
import com.mitebex.apex.model.time.DateRuleContainer;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.model.time.RepeatingPattern;
import com.mitebex.apex.services.view.GroupManagementService;
import com.mitebex.apex.services.view.GroupService;
import com.mitebex.apex.services.view.TeamService;
import com.mitebex.foundation.log.LogProxy;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.client.common.Id;
import com.quabelor.reb.client.reporting.BufferedResults;
import com.quabelor.reb.server.group.MemberCoveragesDTO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/**
 * Holds no per-call state, only its injected collaborators; apart from logProxy, every field stays
 * null until its setter runs.
 */
public class GroupManagementServiceImpl extends AlarmPointObject implements GroupManagementService {

    /**
     * This field represents the maximum length of a coverage name.
     */
    public static final int MAX_COVERAGE_NAME_LENGTH = 100;
    /**
     * Formats the messages of saveTeam's exceptions; the other methods build their messages with
     * the inherited logString.
     */
    private LogProxy logProxy = new LogProxy(getClass());
    private GroupService groupService;
    private TeamService teamService;
    private RecipientDAO recipientDAO;
    private GroupManagementDAO groupManagementDAO;
    private GroupDAO groupDAO;
    private TeamDAO teamDAO;
    private ScheduleDAO scheduleDAO;
    private DateRuleDAO dateRuleDAO;
    private GroupMembersDAO groupMembersDAO;
    private OrganizationDAO organizationDAO;

    public void setGroupMembersDAO(GroupMembersDAO groupMembersDAO) {
        this.groupMembersDAO = groupMembersDAO;
    }

    public void setGroupService(GroupService groupService) {
        this.groupService = groupService;
    }

    public void setRecipientDAO(RecipientDAO recipientDAO) {
        this.recipientDAO = recipientDAO;
    }

    public void setTeamService(TeamService teamService) {
        this.teamService = teamService;
    }

    public void setGroupManagementDAO(GroupManagementDAO groupManagementDAO) {
        this.groupManagementDAO = groupManagementDAO;
    }

    public void setGroupDAO(GroupDAO groupDAO) {
        this.groupDAO = groupDAO;
    }

    public void setTeamDAO(TeamDAO teamDAO) {
        this.teamDAO = teamDAO;
    }

    public void setScheduleDAO(ScheduleDAO scheduleDAO) {
        this.scheduleDAO = scheduleDAO;
    }

    public void setDateRuleDAO(DateRuleDAO dateRuleDAO) {
        this.dateRuleDAO = dateRuleDAO;
    }

    public OrganizationDAO getOrganizationDAO() {
        return organizationDAO;
    }

    public void setOrganizationDAO(OrganizationDAO organizationDAO) {
        this.organizationDAO = organizationDAO;
    }

    @Override
    public BufferedResults<CoverageTimeframe> getCoverages(int startIndex, int bufferSize, long groupId, long includeCoverageId, TimeZone userTimeZone) {
        // The paging window, the extra coverage id and the user's time zone go to the DAO
        // unchanged; this method does no filtering of its own.
        return this.groupManagementDAO.getActiveCoveragesByGroup(startIndex, bufferSize, groupId, includeCoverageId, userTimeZone);
    }

    @Override
    public BufferedResults<ShiftOrTeam> getExpiredCoverages(int startIndex, int bufferSize, long groupId, TimeZone userTimeZone) {
        return groupManagementDAO.getExpiredCoveragesByGroup(startIndex, bufferSize, groupId, userTimeZone);
    }

    @Override
    public Boolean getExpiredCoveragesExist(long groupId, TimeZone userTimeZone) {
        return groupManagementDAO.doesGroupContainExpiredCoverages(groupId, userTimeZone);
    }

    @Override
    public int getActiveCoverageCount(long groupId, TimeZone userTimeZone) {
        return groupManagementDAO.getActiveCoveragesCountByGroup(groupId, userTimeZone);
    }

    @Override
    public BufferedResults<TeamMember> getTeamMembers(int startIndex, int bufferSize, long teamId) {
        return groupManagementDAO.getTeamMembers(startIndex, bufferSize, teamId);
    }

    @Override
    public void saveTeam(long teamId, List<TeamMember> teamMembers) {
        // A null list leaves the team untouched, but an empty list reaches setMembers and clears
        // every member, escalation and rotation flag.
        if (teamMembers == null) return;

        // The team comes from teamDAO directly rather than teamService, and is saved through
        // teamDAO at the end.
        Team team = teamDAO.getTeam(teamId);
        if (team == null)
            throw new AlarmPointInvalidArgumentException(logProxy.format(LogMessages.INVALID_TEAM_ID));

        // These three lists grow in step: each kept member adds exactly one entry to each list, so
        // index i refers to the same member in all three.
        List<GroupableRecipient> groupableRecipients = new ArrayList<GroupableRecipient>();
        List<TeamEscalation> teamEscalations = new java.util.ArrayList<TeamEscalation>();
        List<Boolean> inRotations = new ArrayList<Boolean>();
        for (TeamMember teamMember : teamMembers) {
            // Members without a recipient are skipped before anything is added, so no list gets an
            // entry that the others lack.
            if (teamMember.getRecipient() == null) continue;
            GroupableRecipient recipient = recipientDAO.getGroupableRecipient(teamMember.getRecipient().getId());

            // A recipient id that no longer resolves drops the member silently instead of failing
            // the save.
            if (recipient == null) continue;

            groupableRecipients.add(recipient);

            if (teamMember.getEscalation() != null) {
                teamEscalations.add(teamMember.getEscalation());
            } else {
                // A member with no escalation gets a new TeamEscalation built from 0 and
                // DEFAULT_TYPE, so the escalation list never has a gap.
                teamEscalations.add(new TeamEscalation(0, TeamEscalation.DEFAULT_TYPE));
            }
            if (teamMember.getInRotation() != null) {
                inRotations.add(teamMember.getInRotation());
            } else {
                // A null in-rotation flag is stored as false.
                inRotations.add(false);
            }
        }

        //Remove deleted coverage vacations
        //find current recipients that will be removed
        team.getMembers().stream()
                .map(TeamMembership::getRecipient)
                .filter(grpRecipient -> grpRecipient instanceof Person && !groupableRecipients.contains(grpRecipient))
                .map(grpRecipient -> (Person) grpRecipient)
                .filter(person -> this.teamService.isNotMemberOfOtherTeamInTheGroup(team, person))
                .forEach(person -> groupManagementDAO.deleteCoverageVacationReplacements(team.getOwner(), person));

        // Runs after the stream above, which compares the old membership with the new recipients;
        // replacing the members first would leave nothing to compare, and no vacation replacements
        // would be deleted.
        team.setMembers(TeamMembership.getFromGroupableRecipient(team, groupableRecipients));

        team.setEscalationList(teamEscalations);
        // TeamRotation.toList converts the Boolean flags in the same order as the members.
        team.setInRotationList(TeamRotation.toList(inRotations));

        teamDAO.saveOrUpdateTeam(team);
    }

    @Override
    public void addTeamMemberToEnd(long teamId, GroupableRecipient recipient) {
        // A null recipient returns without error and without loading the team.
        if (recipient == null) {
            return;
        }

        //retrieve the current record of the recipient, for a group get the coverage instead of the group
        GroupableRecipient recipientToTest = null;
        // Only a GROUP-category recipient that is a GroupableRecipientImpl is reloaded as its
        // coverage through groupDAO; every other recipient is reloaded through recipientDAO and
        // cast to GroupableRecipient.
        if (recipient.getCategory().equals(RecipientCategory.GROUP) && recipient instanceof GroupableRecipientImpl){
            recipientToTest = this.groupDAO.getCoverage(recipient.getId());
        }else{
            recipientToTest = (GroupableRecipient) this.recipientDAO.getRecipient(recipient.getId());
        }

        // The circular check below runs on the reloaded recipient, not on the one the caller
        // passed.
        Team team = this.teamService.getTeamById(teamId);
        //Test for circular reference
        if (team.isCircularDependencyToAdd(recipientToTest)){
            // Thrown before any write, so a rejected add leaves the team unchanged.
            throw new AlarmPointCircularReferenceException(logString(LogMessages.TEAM_CIRCULAR_REFERENCE));
        }
        groupManagementDAO.addTeamMemberToEnd(team, recipientToTest);
    }

    @Override
    public void removeTeamMember(long teamId, TeamMember teamMember) {
        groupManagementDAO.removeTeamMember(teamId, teamMember);
    }

    @Override
    public boolean isRecipientInTeam(long teamId, Recipient recipient) {
        // A null recipient gives false without querying the DAO.
        return recipient != null && groupManagementDAO.isRecipientInTeam(teamId, recipient.getId());
    }

    @Override
    public void updateGroupRestrictionsForBCM(Organization org) {
        //Load a list of all groups in the organization
        Collection<Group> groups = this.groupDAO.getCoverages(org);
        // An empty organization returns at once; otherwise every group is reset below.
        if (groups.size() == 0) {
            //No groups to update
            return;
        }

        //Remove all allowed organization/duplicates field value and site restriction from all groups
        for (Group group : groups) {
            // Each group is reloaded through groupService by id instead of using the instance from
            // the bulk load, and its edits are applied to that reloaded copy.
            Group refreshedGroup = groupService.getCoverage((group.getId()));
            refreshedGroup.setAllowedDuplicates(false);
            refreshedGroup.setSite(null);
            // Like saveOrUpdateGroup, calls saveOrUpdate and then persistCoverage on the same
            // group.
            groupDAO.saveOrUpdate(refreshedGroup);
            this.groupDAO.persistCoverage(refreshedGroup);
        }
    }

    @Override
    public void saveCoverage(CoverageTimeframe coverageTimeframe, Team team, List<TeamMember> teamMembers) {
        //Save the coverage name first, then the team name, description and members.
        saveCoverageName(coverageTimeframe.getId(), coverageTimeframe.getName());
        // The team's subTargetName is used as its new name, and its members are then replaced by
        // saveTeam; an exception from an earlier step stops the later ones from running.
        saveTeamNameAndDescription(team.getId(), team.getSubTargetName(), team.getDescription());
        saveTeam(team.getId(), teamMembers);
    }

    @Override
    public void saveCoverageName(long coverageId, String name){
        // The coverage is looked up before the name is checked, so an unknown id throws even when
        // name is null.
        CoverageTimeframe coverageTimeframe = this.groupService.getSchedule(coverageId);
        if (coverageTimeframe == null){
            throw new AlarmPointInvalidArgumentException(logString(LogMessages.INVALID_COVERAGE_ID));
        }
        if (name == null){
            //nothing to do
            return;
        }
        // The new name is set on the loaded coverage before the uniqueness check, which is scoped
        // by the owner group's id and is also given this coverage's id.
        coverageTimeframe.setName(name);
        //Check whether the coverage name is already in use within the group
        boolean nameInUse = this.groupService.checkIfScheduleNameExists(coverageTimeframe.getName(), coverageTimeframe.getOwner().getId(), coverageTimeframe.getId());
        if (nameInUse){
            throw new AlarmPointNonUniqueException("name", coverageTimeframe.getName(), logString(LogMessages.COVERAGE_NAME_ALREADY_IN_USE));
        }
        //Save only the schedule
        this.groupService.saveOrUpdateSchedule(coverageTimeframe);
    }

    @Override
    public Group saveOrUpdateGroup(Group group, Person loggedInUser) {

        //First validate the persisted coverage state
        if (loggedInUser == null) {
            // The user is checked before the group, so a call with both null reports a permission
            // failure rather than an invalid argument.
            throw new InvalidPermissionsException(logString(LogMessages.INVALID_PERMISSIONS));
        }

        if (group == null) {
            throw new AlarmPointInvalidArgumentException(logString(LogMessages.INVALID_ARGUMENTS));
        }

        // Permission is checked before the inherited ensureValid and ensureValidParameter, so an
        // unauthorized caller is rejected whatever the group holds.
        this.checkSupervisorPermissions(loggedInUser, group);
        this.ensureValid();
        this.ensureValidParameter(group);

        //Save the coverage edits
        this.groupDAO.saveOrUpdate(group);

        //Persist the coverage
        this.groupDAO.persistCoverage(group);

        // Returns the same instance that was passed in, after both DAO calls.
        return group;
    }

    @Override
    public void saveGroupSupervisors(long groupId, Collection<Person> supervisors, Person loggedInUser) {

        //First validate the persisted coverage state
        if (loggedInUser == null) {
            throw new InvalidPermissionsException(logString(LogMessages.INVALID_PERMISSIONS));
        }

        // A missing group raises AlarmPointNotFoundException here, while saveOrUpdateGroup reports
        // a null group as an invalid argument.
        Group group = this.groupService.getCoverage(groupId);
        if (group == null) {
            throw new AlarmPointNotFoundException(logString(LogMessages.INVALID_COVERAGE_ID));
        }

        this.checkSupervisorPermissions(loggedInUser, group);
        // Checked after permissions, so an unauthorized caller is refused even when the list is
        // empty.
        if (supervisors == null || supervisors.isEmpty()) {
            throw new IllegalArgumentException(logString(LogMessages.INVALID_GROUP_SUPERVISORS));
        }

        this.ensureValid();
        if (group.getSupervisors() == null) {
            // A group with no supervisor set gets a new Guava HashSet, so addAll and retainAll
            // below always have a collection to work on.
            group.setSupervisors(Sets.<Person>newHashSet());
        }
        // Together with the retainAll below, this makes the existing set equal to the given
        // supervisors while editing it in place; for example {A,B} with new {B,C} becomes {A,B,C}
        // after addAll and {B,C} after retainAll.
        group.getSupervisors().addAll(supervisors);
        //this is needed to issue delete statements and keep in sync supervisors
        group.getSupervisors().retainAll(supervisors);

        //Save the supervisor edits
        this.groupDAO.attachCoverage(group);
    }

    /**
     * Passes when any one of the three roles applies; used by saveOrUpdateGroup and
     * saveGroupSupervisors before they change anything.
     */
    private void checkSupervisorPermissions(Person loggedInUser, Group group) {
        //Only company admins, super admins or supervisors of the group may edit it
        if (!loggedInUser.isCompanyAdmin() && !loggedInUser.isSuperAdmin() && !loggedInUser.hasCoverageSupervised(group)) {
            throw new InvalidPermissionsException(logString(LogMessages.INVALID_PERMISSIONS));
        }
    }

    @Override
    public void saveTeamNameAndDescription(long teamId, String name, String description) {
        Team team = this.teamService.getTeamById(teamId);
        if (team == null) {
            throw new AlarmPointInvalidArgumentException(logString(LogMessages.INVALID_TEAM_ID));
        }
        // A null name keeps the current name, but the description is always overwritten, even with
        // null.
        if (name != null) {
            // The uniqueness lookup uses the qualified form: group target "Ops" and name "Night"
            // give "Ops|Night".
            String targetTeamName = this.getTargetTeamName(team.getOwner().getTargetName(), name);
            Recipient rep = this.recipientDAO.findGroupTeamRecipient(team.getOrganization(), targetTeamName);
            // Only a different recipient with the same qualified name counts as a clash, so
            // keeping the team's current name passes.
            if (rep != null && rep.getId() != teamId) {
                throw new AlarmPointNonUniqueException("subTargetName", team.getSubTargetName(), logString(LogMessages.TEAM_NAME_ALREADY_IN_USE));
            }
            team.setSubTargetName(name);
        }
        team.setDescription(description);
        this.teamService.saveOrUpdateTeam(team);
    }

    @Override
    public void updateTeamMemberEscalation(long teamId, TeamMember teamMember) {
        groupManagementDAO.updateTeamMemberEscalation(teamId, teamMember);
    }

    @Override
    public void updateTeamMemberInRotation(long teamId, TeamMember teamMember) {
        groupManagementDAO.updateTeamMemberInRotation(teamId, teamMember);
    }

    @Override
    public BufferedResults<MemberCoveragesDTO> getMemberCoverages(long groupId, int startIndex, int bufferSize,
                                                                  boolean isAscending, TimeZone userTimeZone) {
        // Paging, sort direction and time zone are all handled by the DAO.
        return groupManagementDAO.getMemberCoverages(groupId, startIndex, bufferSize, isAscending, userTimeZone);
    }

    @Override
    public int getMemberCount(long groupId) {
        return groupManagementDAO.getMemberCount(groupId);
    }

    @Override
    public void addCoverage(long memberId, long coverageId) {
        // Loads the coverage and the recipient by id, appends the recipient to the coverage's
        // worker team with Team.addMember and saves the team through teamService.
        CoverageTimeframe schedule = this.scheduleDAO.getSchedule(coverageId);
        GroupableRecipient recipient = this.recipientDAO.getGroupableRecipient(memberId);
        Team team = schedule.getWorkerTeam();
        team.addMember(recipient);
        teamService.saveOrUpdateTeam(team);
    }

    @Override
    public void removeCoverage(long memberId, long coverageId) {
        CoverageTimeframe schedule = this.scheduleDAO.getSchedule(coverageId);
        GroupableRecipient recipient = this.recipientDAO.getGroupableRecipient(memberId);
        Team team = schedule.getWorkerTeam();

        // Removes every copy of the recipient from the team together with its escalation and
        // rotation entries, saving after each copy.
        removeRecipientWithEscalations(recipient, team);

        // Only a Person has vacation replacements removed, and only when teamService reports no
        // other team membership in the group; this check runs after the removal above.
        if (recipient instanceof Person) {
            Person person = (Person) recipient;
            if (this.teamService.isNotMemberOfOtherTeamInTheGroup(team, person)) {
               this.groupManagementDAO.deleteCoverageVacationReplacements(team.getOwner(), (Person) recipient);
            }
        }
    }

    @Override
    public void removeFromGroup(long memberId, long groupId) {
        GroupableRecipient recipient = this.recipientDAO.getGroupableRecipient(memberId);
        Group group = this.groupDAO.getCoverage(groupId);

        // The recipient is stripped from each team the group owns, not just one coverage's team.
        for (Team team : group.getOwnedTeams()) {
            removeRecipientWithEscalations(recipient, team);
        }
        //Delete all vacations and replacements for a person in the group.
        if (recipient instanceof Person) {
            // Unlike removeCoverage, vacations and replacements are deleted for the whole group
            // with no membership check, since the person has just been removed from every owned
            // team.
            this.groupManagementDAO.deleteCoverageVacationReplacements(group, (Person) recipient);
        }
    }

    private void removeRecipientWithEscalations(GroupableRecipient recipient, Team team) {
        List<TeamMembership> members = team.getMembers();
        // The probe is found with indexOf, so this relies on TeamMembership.equals matching a
        // membership built from the recipient alone with the stored entry.
        TeamMembership teamMembership = new TeamMembership(recipient);
        int index;
        //Used while instead of if, since data might be dirty and remove all copies.
        while ((index = members.indexOf(teamMembership)) >= 0) {
            // The index found here also decides which escalation and rotation entries are removed,
            // keeping the three lists aligned.
            members.remove(index);
            List<TeamEscalation> escalations = team.getEscalationList();
            // When the first member goes and there are at least two escalations, entry 1 is
            // removed instead of 0, so the list keeps its first entry; members [m0,m1,m2] with
            // escalations [e0,e1,e2] become [m1,m2] with [e0,e2].
            if (index == 0 && escalations.size() > 1) {

                //Now we have prev: 1 0 then 1 1 , after we need to end up with 1, start from bottom index:1
                escalations.remove(1);
            } else if (escalations.size() > index) {  //Security check for removal.

                // If the next escalation has delay 0, that one is dropped and the removed member's
                // escalation moves up with the next member; at index 1, delays [x,5,0] become
                // [x,5], while [x,5,10] become [x,10].
                if (escalations.size() > index + 1 && escalations.get(index + 1).getDelay() == 0) {
                    escalations.remove(index + 1);
                } else {
                    escalations.remove(index);
                }
            }
            List<TeamRotation> rotationList = team.getInRotationList();
            // The rotation flag at the same index is dropped only when the list is long enough, so
            // a shorter list does not throw.
            if (rotationList.size() > index) {
                rotationList.remove(index);
            }

            //Persist the updated team.
            this.teamService.saveOrUpdateTeam(team);
        }
    }

    private String getTargetTeamName(String groupName, String teamName) {
        // When the group name is empty by StringUtility's test, the bare team name is used, with
        // no "|" separator.
        if (!StringUtility.isEmptyString(groupName)) {
            return groupName + "|" + teamName;
        }
        return teamName;
    }

    @Override
    public List<GroupMembersDAOImpl.RetrievedGroupMember> getGroupMemberList(long groupId, String uuid) {
        // The uuid goes to the DAO with the query; cancelGroupRecepientExpand gives a uuid to the
        // same DAO's cancelGroupRecipientQuery.
        return this.groupMembersDAO.findRecipientsFromGroupId(groupId, uuid);
    }

    @Override
    public Boolean cancelGroupRecepientExpand(String uuid) {
        return this.groupMembersDAO.cancelGroupRecipientQuery(uuid);
    }

    @Override
    public void createReplacement(long coverageId, Date originalStart, Date originalEnd, Date replacementStart, Date replacementEnd) {
        // The lock is requested before the schedule is loaded, so the read, the edit and the save
        // all come after it; the other replacement and occurrence edits follow the same order.
        scheduleDAO.lockSchedule(coverageId);
        // One container holds both halves of a replacement: an inclusion for the new window and an
        // exclusion for the original window.
        DateRuleContainer newReplacement = new DateRuleContainer();
        newReplacement.setReplacementRule(true);


        CoverageTimeframe schedule = scheduleDAO.getSchedule(coverageId);

        // 1.This is an inclusive rule
        DateRangeCollection inclusion = new DateRangeCollection();
        // Both date-range collections are tagged with the schedule's uuid and org uuid before
        // being attached.
        inclusion.setRevisionableObjectUuid(schedule.getUuid());
        inclusion.setOrgUuid(schedule.getOrgUuid());
        DateRange newInclusion = new DateRangeImpl(replacementStart, replacementEnd);
        inclusion.addDateRange(newInclusion);
        newReplacement.addInclusiveRule(inclusion);

        // 2.This is an exclusive rule
        DateRangeCollection exclusion = new DateRangeCollection();
        exclusion.setRevisionableObjectUuid(schedule.getUuid());
        exclusion.setOrgUuid(schedule.getOrgUuid());
        exclusion.addDateRange(new DateRangeImpl(originalStart, originalEnd));
        newReplacement.addExclusiveRule(exclusion);

        DateRuleContainer rules = schedule.getRules();
        // The whole replacement container is added as an exclusive rule of the schedule, before
        // resolveExclusionOverlaps runs against it.
        rules.addExclusiveRule(newReplacement);

        //Make sure this exclusion rule isn't removing anything from the replacement dates(essentially making the replacement pointless)
        schedule.resolveExclusionOverlaps(newReplacement, newInclusion);

        this.scheduleDAO.saveOrUpdate(schedule);
    }

    @Override
    public boolean removeReplacement(long coverageId, Date replacementStart, Date replacementEnd) {
        scheduleDAO.lockSchedule(coverageId);
        // Returns the DAO's result unchanged, after the lock is requested.
        return dateRuleDAO.removeReplacement(coverageId, replacementStart, replacementEnd);
    }

    @Override
    public void updateReplacement(long coverageId, long replacementId, Date replacementStartDate, Date replacementEndDate) {
        scheduleDAO.lockSchedule(coverageId);
        DateRuleContainer replacement = dateRuleDAO.findReplacement(coverageId, replacementId);
        // An unknown replacement throws before any range is changed.
        if (replacement == null) {
            throw new AlarmPointInvalidArgumentException(logString(LogMessages.INVALID_ARGUMENTS));
        }
        // This fresh range is kept only if the replacement has no inclusive ranges; otherwise it
        // ends as the last range visited below, which is edited in place.
        DateRange newInclusion = new DateRangeImpl(replacementStartDate, replacementEndDate);
        for (DateRule dateRule : replacement.getInclusiveRules()) {
            // Each inclusive rule is cast to DateRangeCollection, so any other rule type makes
            // this throw ClassCastException.
            DateRangeCollection inclusion = (DateRangeCollection) dateRule;

            Set<DateRange> rangeSet = inclusion.getAllDateRanges();
            for (DateRange range : rangeSet) {
                //Only ever one range. Probably should only have one date rule
                range.setStartDate(replacementStartDate);
                range.setEndDate(replacementEndDate);
                newInclusion = range;
            }
        }

        CoverageTimeframe coverage = scheduleDAO.getSchedule(coverageId);

        // The chosen range is tagged with the coverage's uuid and org uuid before the overlap
        // check and save.
        newInclusion.setShiftUuid(coverage.getUuid());
        newInclusion.setOrgUuid(coverage.getOrgUuid());

        // Make sure this inclusion rule isn't removing anything from the replacement dates(essentially making the replacement pointless)
        coverage.resolveExclusionOverlaps(replacement, newInclusion);

        this.scheduleDAO.saveOrUpdate(coverage);
    }

    @Override
    public void removeShiftOccurrence(long coverageId, Date startDate, Date endDate, boolean isReplacement, Id replacementId) {
        scheduleDAO.lockSchedule(coverageId);
        DateRangeCollection newExclusion = new DateRangeCollection();

        CoverageTimeframe schedule = scheduleDAO.getSchedule(coverageId);
        DateRuleContainer rules = schedule.getRules();

        // For a replacement, replacementId must not be null, and the start and end arguments are
        // overwritten by the ranges of the replacement's exclusive rules, so the original window
        // is what gets excluded.
        if (isReplacement) {
            DateRuleContainer replacement = dateRuleDAO.findReplacement(coverageId, replacementId.longValue());
            for (DateRule exclusion : replacement.getExclusiveRules()) {

                // Exclusive rules that are not DateRangeCollection are skipped, so they add
                // nothing to the new exclusion.
                if (exclusion instanceof DateRangeCollection) {
                    DateRangeCollection c = (DateRangeCollection) exclusion;
                    for (DateRange range : c.getAllDateRanges()) {
                        startDate = range.getStartDate();
                        endDate = range.getEndDate();
                        newExclusion.addDateRange(new DateRangeImpl(startDate, endDate));
                    }
                }
            }

            // The replacement is deleted through dateRuleDAO and also removed from the schedule's
            // excluded rules, so the later save does not keep it.
            dateRuleDAO.deleteDateRule(replacement);
            schedule.getExcludedRules().remove(replacement);
        } else {
            // For a normal occurrence, exactly the given start and end become a single excluded
            // range.
            newExclusion.addDateRange(new DateRangeImpl(startDate, endDate));
        }
        // In both branches the exclusion is tagged with the schedule's org uuid and uuid before it
        // is added and saved.
        newExclusion.setOrgUuid(schedule.getOrgUuid());
        newExclusion.setRevisionableObjectUuid(schedule.getUuid());
        rules.addExclusiveRule(newExclusion);
        scheduleDAO.saveOrUpdate(schedule);
    }

    @Override
    public void revertShiftOccurrenceDeletion(long coverageId, Date startDate, Date endDate) {
        scheduleDAO.lockSchedule(coverageId);
        // The lock is requested first; the DAO does the revert itself.
        dateRuleDAO.revertShiftOccurrenceDeletion(coverageId, startDate, endDate);
    }

    @Override
    public void revertAllShiftOccurrenceDeletions(long coverageId) {
        scheduleDAO.lockSchedule(coverageId);
        dateRuleDAO.revertAllShiftOccurrenceDeletions(coverageId);
    }

    @Override
    public String getAvailableTeamNameFromCoverageName(Group group, String coverageName) {
        int teamNameSuffixCounter = 0;

        String teamName = coverageName;
        // The coverage name is tried unchanged first; suffixes are added only after a clash.
        String targetName = group.getTargetName() + "|" + teamName;

        Organization company = group.getOrganization();

        Recipient recipient = this.recipientDAO.findGroupTeamRecipient(company, targetName);

        // Loops until no group team recipient in the organization has the qualified name, so
        // "Night" taken gives "Night-01", then "Night-02" if that is also taken.
        while (recipient != null) {
            ++teamNameSuffixCounter;
            // The suffix is at least two digits: 1 gives "01", 99 gives "99" and 100 gives "100".
            String teamNameSuffix = String.format("%02d", teamNameSuffixCounter);
            teamName = coverageName + "-" + teamNameSuffix;

            //make sure new team name is not longer than max length
            if (teamName.length() > MAX_COVERAGE_NAME_LENGTH) {
                teamName = teamName.substring(0, MAX_COVERAGE_NAME_LENGTH - teamNameSuffix.length() - 1);
                teamName += "-" + teamNameSuffix;
            }

            // The qualified name is rebuilt from the group target and the new team name before the
            // next lookup.
            targetName = group.getTargetName() + "|" + teamName;

            recipient = this.recipientDAO.findGroupTeamRecipient(company, targetName);
        }
        return teamName;
    }

    @Override
    public CoverageTimeframe copyShiftOrTeam(ShiftOrTeam shiftOrTeam, String shiftName, String teamName, String description,
                                             com.mitebex.apex.model.location.TimeZone tz) throws CloneNotSupportedException {
        CoverageTimeframe coverageTimeframe;
        // A null input and any type other than COVERAGE or TEAM both return null without changes.
        if (shiftOrTeam == null) {
            return null;
        }
        switch (shiftOrTeam.getType()) {
            case COVERAGE:
                coverageTimeframe = this.copyShift(shiftOrTeam, shiftName, teamName, description, tz);
                break;
            case TEAM:
                // The TEAM branch passes only shiftName, description and tz; teamName is not
                // passed on in this branch.
                coverageTimeframe = this.createDefaultCoverageFromTeam(shiftOrTeam.getTeam().getId(), shiftName, description, tz);
                break;
            default:
                return null;
        }
        return coverageTimeframe;
    }

    public CoverageTimeframe copyShift(ShiftOrTeam shiftOrTeam, String name, String teamName, String description,
                                       com.mitebex.apex.model.location.TimeZone tz) throws CloneNotSupportedException {
        // A null input or one with no coverage returns null instead of throwing.
        if (shiftOrTeam == null || shiftOrTeam.getCoverage() == null) {
            return null;
        }
        CoverageTimeframe existingCoverage = this.groupService.getSchedule(shiftOrTeam.getCoverage().getId());
        // The coverage is reloaded through groupService; an id that no longer resolves throws.
        if (existingCoverage == null) {
            throw new AlarmPointInvalidArgumentException(logString(LogMessages.INVALID_COVERAGE_ID));
        }

        // A coverage that has not expired is cloned with its rules and team; an expired one is
        // replaced by a default 24/7 coverage built from its worker team.
        CoverageTimeframe coverageTimeframe;

        // 1. Copy coverage as a shift if it does not expire.
        if (!shiftOrTeam.isExpired()) {
            // 1.1 Copy coverage
            coverageTimeframe = existingCoverage.clone();
            // 1.2 Only coverage and rules are connected by UUID so we must assign them manually as we utilize generated one.
            DateRuleContainer dateRuleContainer = (DateRuleContainer) existingCoverage.getRules().clone();
            // 1.3 Make a copy of date rules
            coverageTimeframe.setRules(dateRuleContainer);
            // 1.4 Set the rules UUID = UUID of Shift
            coverageTimeframe.setRulesShiftUuid();
            // Owner, group uuid and organization id are copied from the source coverage's owner,
            // and the copy is marked as not externally owned.
            coverageTimeframe.setOwner(existingCoverage.getOwner());
            coverageTimeframe.setGroupUuid(existingCoverage.getOwner().getUUID());
            // The org uuid is taken from the owner organization's customer id.
            coverageTimeframe.setOrgUuid(existingCoverage.getOwner().getOrganization().getCustomerId());
            coverageTimeframe.setExternallyOwned(false);

            //Set timezone as coverage timezone
            coverageTimeframe.setTimeZone(existingCoverage.getTimeZone());
            //Set Name
            coverageTimeframe.setName(name);

            // 1.5 Make a copy of team
            Team team = teamService.createTeam(existingCoverage.getWorkerTeam().getId(), teamName, description, true);
            // The description is set again on the copied team after createTeam, which was also
            // given it.
            team.setDescription(description);
            // The rotation coverage is pointed at the new coverage only when the copied team
            // already has one.
            if (team.getRotationCoverage() != null) {
                team.setRotationCoverage(coverageTimeframe);
            }
            // The new team is saved before it is attached to the coverage and the coverage is
            // saved.
            teamService.saveOrUpdateTeam(team);

            // 1.6 Assign it to coverage as a new team
            coverageTimeframe.setWorkerTeam(team);

            // 1.7 Save coverage now
            this.groupService.saveOrUpdateSchedule(coverageTimeframe);
        } else {
            // 2. Create scheduled coverage if coverage expired.
            coverageTimeframe = this.createDefaultCoverageFromTeam(existingCoverage.getWorkerTeam().getId(), name, description, tz);
        }

        // Returns either the cloned coverage or the new default coverage, depending on the branch
        // taken.
        return coverageTimeframe;
    }

    public CoverageTimeframe createDefaultCoverageFromTeam(long teamId, String name, String description, com.mitebex.apex.model.location.TimeZone tz) {
        // An unknown team id throws before any schedule is created.
        Team existingTeam = this.teamService.getTeamById(teamId);
        if (existingTeam == null) {
            throw new AlarmPointInvalidArgumentException(logString(LogMessages.INVALID_TEAM_ID));
        }

        // The new schedule belongs to the team's owner group; its repeating pattern is then reset
        // to 24/7 in the given time zone.
        CoverageTimeframe shift = this.groupService.createDefaultRepeatingSchedule(existingTeam.getOwner());

        //Re-initialize repeatingPattern as 24/7 in new TimeZone
        ((RepeatingPattern) shift.getRepeatingPattern()).initializeAsTwentyFourSeven(tz);

        // The name must not be null, since it is trimmed here.
        shift.setName(name.trim());
        // Saved before the team is copied because copyExistingGroupTeam is given shift.getId().
        this.groupService.saveOrUpdateSchedule(shift);

        this.groupService.copyExistingGroupTeam(shift.getId(), existingTeam);
        // The copied worker team is saved first; its description is set afterwards, so only the
        // final saveOrUpdateSchedule call follows that change.
        this.teamService.saveOrUpdateTeam(shift.getWorkerTeam());
        shift.getWorkerTeam().setDescription(description);
        this.groupService.saveOrUpdateSchedule(shift);

        return shift;
    }
}
