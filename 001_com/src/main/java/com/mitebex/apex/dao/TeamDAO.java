package com.mitebex.apex.dao;

import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.search.SearchCriteria;
import com.mitebex.apex.model.view.RecipientDescription;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.hibernate.Session;

/**
 * Team persistence, search, and round-robin rotation.
 */
@SuppressWarnings("deprecation")
public interface TeamDAO {

    Team attachTeam(Team team);

    void persistTeam(Team team);

    Team getTeam(long id);

    Team getTeamByOrgExternalKey(long orgId, String externalKey);

    List<Team> getTeamsByRotationScheduleId(long rotationScheduleId);

    Team getTeamByCoverageId(long coverageId);

    Team mergeTeam(Team team);

    Collection<Team> getTeams(Collection<String> uuids);

    Collection<Long> getAllTeamIDsInOrg(long orgId);

    void saveOrUpdateTeam(Team team);

    void updateShiftNameOfTeam(Team team);

    void deleteTeam(Team team);

    /**
     * The countWithMatchingTerm and findWithMatchingTerm pairs scope the same term either by an
     * organization or by a person's organization; maxResults caps only the find calls, not the
     * counts.
     */
    List<Team> filterTeams(Organization org, SearchCriteria filter);

    /**
     * Count the number of recipients within an org matching the term.
     *
     * @param organization
     *            the organization to search within.
     * @param searchTerm
     *            the term to search by.
     * @param sectorId
     *            the search sectorId
     * @param optGroup
     *            the optGroup of sector to search by
     * @return the number of recipients in the org matching the term.
     */
    int countWithMatchingTerm(Organization organization, String searchTerm, Long sectorId, Long optGroup);

    /**
     * Find the minimum (as defined in RecipientDescriptionComparator) set of RecipientDescriptions
     * that match the term in the given org.
     *
     * @param organization
     *            the Organization to search within.
     * @param searchTerm
     *            the term to search by.
     * @param sectorId
     *            the search sectorId
     * @param optGroup
     *            the optGroup of sector to search by
     * @param maxResults
     *            the maximum number of results to return
     * @return the set of RecipientDescriptions in the org matching the term.
     */
    List<RecipientDescription> findWithMatchingTerm(
                    Organization organization, String searchTerm, Long sectorId, Long optGroup, int maxResults);

    /**
     * Count the number of recipients within an org matching the term.
     *
     * @param person
     *            the person to filter by organization.
     * @param searchTerm
     *            the term to search by.
     * @param sectorId
     *            the search sectorId
     * @return the number of recipients in the org matching the term.
     */
    int countWithMatchingTerm(Person person, String searchTerm, Long sectorId);

    /**
     * Find the minimum (as defined in RecipientDescriptionComparator) set of RecipientDescriptions
     * that match the term in the given org.
     *
     * @param person
     *            the person to filter by organization.
     * @param searchTerm
     *            the term to search by.
     * @param sectorId
     *            the search sectorId
     * @param maxResults
     *            the maximum number of results to return
     * @return the set of RecipientDescriptions in the org matching the term.
     */
    List<RecipientDescription> findWithMatchingTerm(
                    Person person, String searchTerm, Long sectorId, int maxResults);

    /**
     * The team id is passed so the name can be checked within that team.
     */
    boolean checkIfSubTargetNameIsTaken(String personUuid, String subTargetName, long orgId, long teamId);

    /**
     * Rotates every team that rotates on time and returns the ids of the teams it rotated.
     */
    List<Long> rotateTimeBasedRoundRobinTeams();

    void rotateTeam(Team team);

    /**
     * Event-based rotation works on a recipient list supplied by the caller rather than one loaded
     * here.
     */
    void rotateEventBasedRoundRobinTeams(Team team, List<GroupableRecipient> recipients);

    /**
     * Teams that no group holds any more.
     */
    List<Team> getOrphanedTeams();

    /**
     * Returns how many deleted teams were purged; timeToPurge sets which ones are old enough.
     */
    long purgeDeletedTeams(long timeToPurge);

    Team getTeamByGroupTeamName(long orgId, String groupName, String name);

    Collection<Team> getRotationTeams(Date now);

    Team getTeamByShiftUuid(UUID uuid);

    /**
     * Exposes the underlying Hibernate session so callers can work in the same session as this
     * DAO.
     */
    Session getSession();
}
