package com.mitebex.apex.services.view;

import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.RecipientCategory;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.search.SearchCriteria;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.model.view.RecipientDescription;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Service contract for teams: lookup, saving, membership, rotation and search.
 */
public interface TeamService
{
	/**
	 * Looks a team up by its own id. getTeamByCoverageId below takes a different id.
	 */
	Team getTeamById(long id);

	Team getTeamByOrgName(long organizationId, String name);

	List<Team> getTeamsByRotationScheduleId(long rotationScheduleId);

	/**
	 * Gets a Team by its coverage id.
	 *
	 * @param coverageId The unique identifier of the Team within the organization
	 * @return A valid Team
	 */
	Team getTeamByCoverageId(long coverageId);

	/**
	 * Unlike saveOrUpdateTeamWithoutRotationSubmissionToScheduler, this variant may submit a
	 * rotation request to the Scheduler.
	 */
	Team saveOrUpdateTeam(Team theTeam);

	void updateShiftNameOfTeam(Team team);

	/**
	 * Saves the changes to, or a new instance of, the Team provided, without submitting
	 * a rotation request to the Scheduler.
	 *
	 * @param theTeam The Team to be saved or updated
	 * @return theTeam
	 */
	public Team saveOrUpdateTeamWithoutRotationSubmissionToScheduler(Team theTeam);

	/**
	 * Returns the attached instance, which callers should use from then on.
	 */
	Team attachTeam(Team team);

	List<Team> getTeams(List<String> teamKeys);

	GroupableRecipient getMemberById(long id);

	Team saveOrUpdateTeam(Team theTeam, Group theGroup);

	Team saveOrUpdateTeam(Team theTeam, List<GroupableRecipient> initialMembers);

	/**
	 * Adds a recipient category to update alongside the team and its initial members.
	 */
	Team saveOrUpdateTeam(Team theTeam, List<GroupableRecipient> initialMembers, RecipientCategory recipientCategoryToUpdate);

	/**
	 * Creates a new Team from the Group provided.
	 *
	 * @return A valid Team
	 */
	Team createTeam(Group theGroup);

	/**
	 * Creates a team with only its organization set. The overload below also sets name,
	 * description and enabled state.
	 */
	Team createTeam(long theOrganizationId);

	Team createTeam(long organizationId, String name, String description, boolean enabled);

	/**
	 * Deletes by coverage id, not by team id.
	 */
	void deleteTeam(long coverageId);

	/**
	 * The forceDelete flag selects a delete mode that the other overload does not expose.
	 */
	void deleteTeam(Team team, boolean forceDelete);

	/**
	 * Members are passed as string identifiers.
	 */
	void addMembers(Team team, List<String>  newMembers);

	void removeMembers(Team team, List<String> membersToRemove);

	void removeMembers(long teamId, Collection<String> membersToRemove);

	/**
	 * Each string argument is one filter field, applied within the organization.
	 */
	List<Team> filterTeams(Organization organization, String teamName, String teamDescription, String ownerName, String groupName, String status);

	List<Team> filterTeams(Organization organization, SearchCriteria criteria);

	/**
	 * Gets a Team by its shift uuid.
	 *
	 * @return A valid Team
	 */
	Team getTeamByShiftUuid(String shiftUuid);

	/**
	 * Gets all TeamIDs in an organization.
	 *
	 * @param organizationId - ID for Organization containing the requested Teams
	 * @return Collection of Long.
	 */
	Collection<Long> getAllTeamIDsInOrg(long organizationId);

	/**
	 * Gets all the GroupableRecipients for a given category key.
	 *
	 * @param categoryKey       The key of the category
	 * @param recipientCategory The category object itself
	 * @return A valid {@code Set<GroupableRecipient>}
	 */
	Set<GroupableRecipient> getGroupableMembersForCategory(String categoryKey, RecipientCategory recipientCategory);

	/**
	 * Ids arrive as strings and their array order becomes the member order.
	 */
	void setOrderForTeamMembers(Team theTeam, String[] teamMemberIds);

	/**
	 * Filter a list of groups by whether or not they are tagged with a particular team.
	 *
	 * @param targetTeam - the target team
	 * @param groups     - the list of groups to filter through
	 * @return the collection of groups that contain the given team
	 */
	Collection<GroupableRecipient> findGroupsWithCircularReferencesToTeam(Team targetTeam, Collection<Group> groups);

	/**
	 * Filter a list of teams by whether or not they contain a particular team.
	 *
	 * @param targetTeam - the target team
	 * @param teams      - the list of teams to filter through
	 * @return the collection of teams that contain the given team
	 */
	Collection<GroupableRecipient> findTeamsWithCircularReferencesToTeam(Team targetTeam, Collection<Team> teams);

	/**
	 * Count companion of findWithMatchingTerm. Keep its filtering in step so counts match results.
	 */
	int countWithMatchingTerm(Organization organization, String term, Long excludedCategoryId, Long excludedTeamId);

	/**
	 * The excluded ids leave one category and one team out of the results. maxResults caps how
	 * many are returned.
	 */
	List<RecipientDescription> findWithMatchingTerm(Organization organization, String term, Long excludedCategoryId, Long excludedTeamId, int maxResults);

	int countWithMatchingTerm(Person person, String term, Long excludedTeamId);

	List<RecipientDescription> findWithMatchingTerm(Person person, String term, Long excludedTeamId, int maxResults);


	/**
	 * Target type tells which kind of name is checked. Target id identifies the record being
	 * renamed.
	 */
	boolean checkIfSubTargetNameIsTaken(String newTargetName, String targetType, long organizationId, long targetId);

	void rotateTeam(long teamId);

	Team addMember(Team thisTeam, GroupableRecipient newMember);

	// sanitize in rotation list
	Team sanitizeInRotationList(Team team);

	Team getTeamByGroupTeamName (long organizationId, String groupName, String teamName);

	// check if the person is already a member of any of the other teams in the group.
	boolean isNotMemberOfOtherTeamInTheGroup(Team team, Person person);

	/**
	 * Get teams with rotation set earlier than the param date
	 * @return list of teams
	 */
	Collection<Team> getRotationTeams(Date date);
}
