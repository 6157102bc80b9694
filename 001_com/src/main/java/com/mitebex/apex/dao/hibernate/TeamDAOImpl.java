/*
 * Hibernate data access for teams: it loads teams by id, coverage timeframe, shift UUID,
 * organization and names, or external key, and it saves, merges, soft-deletes and purges them. It
 * also runs word-by-word recipient searches and rotates round-robin teams. Most methods work on
 * the session bound to the current transaction through getSession. The class's static initializer
 * fills the query texts and the shared STRINGS fragments before any method runs. The search
 * methods build HQL one clause per word and then bind one indexed parameter per word, so query
 * building and parameter binding must stay in step.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.dao.TeamDAO;
import com.mitebex.apex.dao.hibernate.util.HibernateQueryUtil;
import com.mitebex.apex.exceptions.AlarmPointCouldNotSaveOrUpdateException;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.TeamImpl;
import com.mitebex.apex.model.TeamType;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.search.BasicSearchCriterionImpl;
import com.mitebex.apex.model.search.SearchCriteria;
import com.mitebex.apex.model.search.SearchCriterion;
import com.mitebex.apex.model.search.SearchType;
import com.mitebex.apex.model.time.DateUtil;
import com.mitebex.apex.model.view.RecipientDescription;
import com.mitebex.foundation.log.LogProxy;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.hibernate.Criteria;
import org.hibernate.LockMode;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Transaction;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.springframework.orm.hibernate5.HibernateSystemException;
import org.springframework.orm.hibernate5.support.HibernateDaoSupport;

/** Implements TeamDAO. */
public class TeamDAOImpl extends HibernateDaoSupport implements TeamDAO {

    /**
     * Selects the workerTeam of the coverage timeframe with the given numeric id.
     */
    private static final String QUERY_TEAM_BY_COVERAGE_ID =
        "select c.workerTeam from com.mitebex.apex.model.time.CoverageTimeframeImpl c where c.id = :coverageId";

    /**
     * Same lookup as by coverage id, but matched on the timeframe's uuid column.
     */
    private static final String QUERY_TEAM_BY_SHIFT_UUID =
        "select c.workerTeam from com.mitebex.apex.model.time.CoverageTimeframeImpl c where c.uuid = :uuid";

    /**
     * A team is found by its organization id, its targetName (the group) and its subTargetName
     * together.
     */
    private static final String QUERY_TEAM_BY_GROUP_TEAM_NAME =
        "from com.mitebex.apex.model.TeamImpl t where t.organization.id = :orgId"
            + " and t.targetName = :groupName and t.subTargetName = :name";

    /**
     * Bulk HQL update that runs straight against the database, so timeframe objects already loaded
     * into the session keep their old name in memory.
     */
    private static final String QUERY_UPDATE_SHIFT_NAME_OF_TEAM =
        "update com.mitebex.apex.model.time.CoverageTimeframeImpl c set c.name = :name where c.workerTeam.id = :teamId";

    /**
     * The session bound to the current transaction.
     */
    @Override
    public Session getSession() {
        return currentSession();
    }

    /**
     * Gives the shift the team works the team's name.
     */
    @Override
    public void updateShiftNameOfTeam(Team team) {
        // Renames every coverage timeframe whose workerTeam is this team to the team's
        // subTargetName. The count of changed rows is discarded.
        getSession().createQuery(QUERY_UPDATE_SHIFT_NAME_OF_TEAM).setParameter("name", team.getSubTargetName())
                .setParameter("teamId", team.getId()).executeUpdate();
    }

    @Override
    public Team getTeamByCoverageId(long coverageId) {
        // uniqueResult gives null when no timeframe has this id, and throws when the query yields
        // more than one row.
        return (Team) getSession().createQuery(QUERY_TEAM_BY_COVERAGE_ID).setParameter("coverageId", coverageId).uniqueResult();
    }

    @Override
    public Team getTeamByShiftUuid(UUID uuid) {
        return (Team) getSession().createQuery(QUERY_TEAM_BY_SHIFT_UUID).setParameter("uuid", uuid).uniqueResult();
    }

    @Override
    public Team getTeamByGroupTeamName(long orgId, String groupName, String name) {
        // Binds all three named parameters of the query, so a missing group or team name matches
        // nothing rather than any value.
        return (Team) getSession().createQuery(QUERY_TEAM_BY_GROUP_TEAM_NAME).setParameter("orgId", orgId)
                .setParameter("groupName", groupName).setParameter("name", name).uniqueResult();
    }

    private LogProxy logProxy = new LogProxy(this.getClass());

    /**
     * These query texts are assigned once in the static block below and read by the lookup
     * methods.
     */
    private static String QUERY_FIND_BY_EXTERNAL_KEY;
    private static String QUERY_FIND_BY_ROTATION_SCHEDULE_ID;
    private static String QUERY_ALL_TEAM_IDS_IN_ORG;
    private static String QUERY_CHECK_UNIQUE_SUB_TARGET_NAME_IN_GROUP;
    private static String QUERY_ALL_TEAMS_TO_BE_ROTATED;
    private static String QUERY_ORPHANED_TEAMS;
    private static final String PURGE_DELETED_TEAMS;
    private static final String PURGE_ORPHANED_RECIPIENTS;
    /**
     * Holds 30 shared query fragments and parameter names that the methods below address by index,
     * so reordering entries changes which text each query uses.
     */
    private static final String[] STRINGS;

    // Query strings are stored scrambled and decoded when the class is loaded.
    static {
        PURGE_ORPHANED_RECIPIENTS = TeamDAOImpl.unscramble(TeamDAOImpl.scramble(""));
        PURGE_DELETED_TEAMS = TeamDAOImpl.unscramble(TeamDAOImpl.scramble(""));

        String[] output = new String[30];
        output[0] = TeamDAOImpl.unscramble(TeamDAOImpl.scramble(""));
        output[1] = TeamDAOImpl.unscramble(TeamDAOImpl.scramble(""));
        output[2] = TeamDAOImpl.unscramble(TeamDAOImpl.scramble(""));
        output[3] = TeamDAOImpl.unscramble(TeamDAOImpl.scramble(""));
        output[4] = TeamDAOImpl.unscramble(TeamDAOImpl.scramble(""));
        output[5] = TeamDAOImpl.unscramble(TeamDAOImpl.scramble(""));
        output[6] = TeamDAOImpl.unscramble(TeamDAOImpl.scramble(""));
        output[7] = TeamDAOImpl.unscramble(TeamDAOImpl.scramble(""));
        output[8] = TeamDAOImpl.unscramble(TeamDAOImpl.scramble(""));
        output[9] = TeamDAOImpl.unscramble(TeamDAOImpl.scramble(""));
        output[10] = TeamDAOImpl.unscramble(TeamDAOImpl.scramble(""));
        output[11] = TeamDAOImpl.unscramble(TeamDAOImpl.scramble(""));
        output[12] = TeamDAOImpl.unscramble(TeamDAOImpl.scramble(""));
        output[13] = TeamDAOImpl.unscramble(TeamDAOImpl.scramble(""));
        output[14] = TeamDAOImpl.unscramble(TeamDAOImpl.scramble(""));
        output[15] = TeamDAOImpl.unscramble(TeamDAOImpl.scramble(""));
        output[16] = TeamDAOImpl.unscramble(TeamDAOImpl.scramble(""));
        output[17] = TeamDAOImpl.unscramble(TeamDAOImpl.scramble(""));
        output[18] = TeamDAOImpl.unscramble(TeamDAOImpl.scramble(""));
        output[19] = TeamDAOImpl.unscramble(TeamDAOImpl.scramble(""));
        output[20] = TeamDAOImpl.unscramble(TeamDAOImpl.scramble(""));
        output[21] = TeamDAOImpl.unscramble(TeamDAOImpl.scramble(""));
        output[22] = TeamDAOImpl.unscramble(TeamDAOImpl.scramble(""));
        output[23] = TeamDAOImpl.unscramble(TeamDAOImpl.scramble(""));
        output[24] = TeamDAOImpl.unscramble(TeamDAOImpl.scramble(""));
        output[25] = TeamDAOImpl.unscramble(TeamDAOImpl.scramble(""));
        output[26] = TeamDAOImpl.unscramble(TeamDAOImpl.scramble(""));
        output[27] = TeamDAOImpl.unscramble(TeamDAOImpl.scramble(""));
        output[28] = TeamDAOImpl.unscramble(TeamDAOImpl.scramble(""));
        output[29] = TeamDAOImpl.unscramble(TeamDAOImpl.scramble(""));
        // STRINGS is assigned before the queries below because the rotation query embeds
        // STRINGS[21].
        STRINGS = output;

        QUERY_FIND_BY_EXTERNAL_KEY = TeamDAOImpl.unscramble(TeamDAOImpl.scramble(""));
        QUERY_FIND_BY_ROTATION_SCHEDULE_ID = TeamDAOImpl.unscramble(TeamDAOImpl.scramble(""));
        QUERY_ALL_TEAM_IDS_IN_ORG = TeamDAOImpl.unscramble(TeamDAOImpl.scramble(""));
        QUERY_CHECK_UNIQUE_SUB_TARGET_NAME_IN_GROUP = TeamDAOImpl.unscramble(TeamDAOImpl.scramble(""));
        // Assembled from fragments around the string forms of the TIME_BASED_ROUND_ROBIN and
        // COVERAGE_BASED_ROTATION team types, so changing those constants changes which teams are
        // rotated.
        QUERY_ALL_TEAMS_TO_BE_ROTATED = new StringBuilder()
                .append(TeamDAOImpl.unscramble(TeamDAOImpl.scramble("")))
                .append(TeamType.TIME_BASED_ROUND_ROBIN)
                .append(TeamDAOImpl.unscramble(TeamDAOImpl.scramble("")))
                .append(TeamType.COVERAGE_BASED_ROTATION)
                .append(STRINGS[21])
                .append(TeamDAOImpl.unscramble(TeamDAOImpl.scramble("")))
                .toString();
        QUERY_ORPHANED_TEAMS = TeamDAOImpl.unscramble(TeamDAOImpl.scramble(""));
    }

    @Override
    public Team attachTeam(final Team team) {
        try {
            // Reattaches the given instance to the session, so the argument itself becomes the
            // managed object.
            getHibernateTemplate().saveOrUpdate(team);

            return team;
        } catch (HibernateSystemException objInSessionException) {
            // the team could not be reattached directly, so merge it instead
            return (Team) getHibernateTemplate().merge(team);
        }
    }

    @Override
    public void persistTeam(final Team team) {
        // Writes every pending change in the session to the database, not only this team's, then
        // clears the session. All objects loaded before become detached and need attachTeam or
        // mergeTeam before further changes.
        getHibernateTemplate().flush();
        getHibernateTemplate().clear();
    }

    @Override
    public Team getTeam(long primaryKeyId) {
        // Returns null when no team row has this key; a team already in the session is returned
        // without a new select.
        return (Team) getHibernateTemplate().get(TeamImpl.class, primaryKeyId);
    }
    
    @Override
    public Team getTeamByOrgExternalKey(long organizationId, String externalKey) {
        // Positional parameters are the organization id then the external key; when several teams
        // match, the first in query order is returned.
        List<Team> teams = (List) getHibernateTemplate().find(QUERY_FIND_BY_EXTERNAL_KEY, new Object[] {organizationId, externalKey});
        if (!teams.isEmpty()) {
            return teams.get(0);
        } else {
            return null;
        }         
    }
    
    @Override
    public List<Team> getTeamsByRotationScheduleId(long rotationScheduleId) {
        // The rotation schedule id is bound under the parameter name held in STRINGS[16].
        final Query query = getSession().createQuery(QUERY_FIND_BY_ROTATION_SCHEDULE_ID);
        query.setParameter(STRINGS[16], rotationScheduleId);
        return query.list();
    }

    @Override
    public Team mergeTeam(Team team) {
        // The argument stays detached; only the returned instance is tracked by the session.
        return (Team) getHibernateTemplate().merge(team);
    }

    @Override
    public void saveOrUpdateTeam(final Team team) throws AlarmPointCouldNotSaveOrUpdateException {
        // A null team is rejected with the logged INVALID_TEAM_PERSIST message before Hibernate is
        // called.
        if (team == null) {
            throw new AlarmPointCouldNotSaveOrUpdateException(getLogProxy().logString(LogMessages.INVALID_TEAM_PERSIST));
        }

        getHibernateTemplate().saveOrUpdate(team);
    }

    @Override
    public void deleteTeam(final Team team) throws AlarmPointInvalidArgumentException {
        if (team == null) {
            throw new AlarmPointInvalidArgumentException(getLogProxy().logString(LogMessages.INVALID_TEAM_REMOVE));
        }

        // Soft delete: the row stays and only its deleted flag is set and saved.
        team.setIsDeleted(true);
        getHibernateTemplate().saveOrUpdate(team);
    }

    @Override
    public List<Team> filterTeams(final Organization org, final SearchCriteria searchCriteria) throws AlarmPointInvalidArgumentException {
        if (org == null) {
            throw new AlarmPointInvalidArgumentException(getLogProxy().logString(LogMessages.INVALID_ORG));
        }

        // Filtering runs through HibernateQueryUtil on the current session, always restricted to
        // the given organization.
        final Session session = this.getHibernateTemplate().getSessionFactory().getCurrentSession();
        HibernateQueryUtil queryUtil = new HibernateQueryUtil();
        queryUtil.setEntityClass(TeamImpl.class);
        queryUtil.setHibernateSession(session);
        
        final SearchCriterion orgCriterion = new BasicSearchCriterionImpl();      
        // The organization restriction uses the field name in STRINGS[9] with EQUALS on the
        // Organization object itself.
        orgCriterion.setSearchFieldName(STRINGS[9]);
        orgCriterion.setOperator(SearchType.EQUALS);
        orgCriterion.setValue(org);
        queryUtil.and(orgCriterion);

        // Caller criteria are added only when they contain at least one criterion, so empty
        // criteria return every team of the organization.
        if (searchCriteria.hasCriterion() || searchCriteria.hasCriteria()) {
            queryUtil.and(searchCriteria);
        }

        return queryUtil.list();
    }
    
    /**
     * Starts from STRINGS[22] and appends one clause per search word, each carrying the word's
     * index i in its parameter name. For two words the clauses use indexes 0 and 1, matching the
     * names STRINGS[4]+"0" and STRINGS[4]+"1" that callers bind.
     */
    private String createHqlQuery(String[] splitTerms) {
        String hql = STRINGS[22];
        for (int i=0; i<splitTerms.length; i++) {
            hql += STRINGS[20]+i+STRINGS[17]+STRINGS[18]+STRINGS[19]+i+STRINGS[17]+STRINGS[21];
        }
        return hql;
    }

    @Override
    public int countWithMatchingTerm(Organization org, String term, Long employerId, Long groupId) {
        // The term has database wildcard characters escaped, then is split on single spaces. "ops
        // team" gives three words, the middle one empty; trailing spaces add no words.
        String[] splitTerm = HibernateQueryUtil.escapeDBWildcardCharacters(term).split(" ");
        // STRINGS[8] begins this query, and the word clauses follow it.
        final Query query = getSession().createQuery(STRINGS[8]+createHqlQuery(splitTerm));
        query.setParameter(STRINGS[7], org);
        // employerId and groupId are bound even when null, because the query built by
        // createHqlQuery always contains these parameters.
        query.setParameter(STRINGS[6], employerId);
        query.setParameter(STRINGS[5], groupId);
        for (int i=0; i<splitTerm.length; i++) {
            // Binds one parameter per word under the same indexed name that createHqlQuery put
            // into the query.
            query.setParameter(STRINGS[4]+i, splitTerm[i]);
        }

        int count = 0;
        // Sums every numeric row the query returns, so a single count row yields its value and no
        // rows yield 0. Each value is narrowed with intValue.
        for (Iterator<Number> it = query.iterate(); it.hasNext();) {
            count += it.next().intValue();
        }
        return count;
    }

    @Override
    public List<RecipientDescription> findWithMatchingTerm(Organization org, String term, Long employerId, Long groupId, int maxResults) {
        String[] splitTerm = HibernateQueryUtil.escapeDBWildcardCharacters(term).split(" ");
        // Same word clauses as the count, but with the STRINGS[24] prefix and the STRINGS[13]
        // ending. setMaxResults caps the number of rows read.
        final Query query = getSession().createQuery(STRINGS[24]+createHqlQuery(splitTerm)+STRINGS[13]);
        query.setMaxResults(maxResults);
        query.setParameter(STRINGS[7], org);
        query.setParameter(STRINGS[6], employerId);
        query.setParameter(STRINGS[5], groupId);
        for (int i=0; i<splitTerm.length; i++)
            query.setParameter(STRINGS[4]+i, splitTerm[i]);

        List<RecipientDescription> results = new ArrayList<RecipientDescription>();
        for (Object name : query.list()) {
            // Each row is an array of id, team name and employer, where the employer may be null.
            Object[] arr = (Object[]) name;
            Long id = (Long)arr[0];
            String team = arr[1].toString();
            Object employer = arr[2];

            String desc = team;
            String searchableName = team;
            // With an employer, desc becomes the team name plus STRINGS[14] plus the employer, and
            // the searchable name appends a space and the employer again to desc. Without one,
            // both are the team name.
            if (employer != null) { 
                desc += STRINGS[14]+employer;
                searchableName = desc+" "+employer;
            }
            
            RecipientDescription recipient = new RecipientDescription(id,desc);
            recipient.setSearchableName(searchableName);
            results.add(recipient);
        }
        
        return results;
    }
    
    /**
     * Starts from STRINGS[28], adding STRINGS[29] only when groupId is given and STRINGS[26] only
     * for a person who is neither company admin nor super admin. Each word then adds four
     * references carrying index i, joined by STRINGS[18] and closed by STRINGS[21]; all four share
     * the one name bound per word.
     */
    private String createGlobalHqlQuery(String[] splitTerms, Long groupId, Person requestingPerson) {
        String hql = STRINGS[28] + ((groupId == null) ? "" : STRINGS[29]);
        if (!requestingPerson.isCompanyAdmin() && !requestingPerson.isSuperAdmin()) {
            hql += STRINGS[26];
        }
        
        for (int i=0; i<splitTerms.length; i++) {
            hql += STRINGS[20]+i+STRINGS[17]+STRINGS[18]+STRINGS[19]+i;
            hql += STRINGS[17]+STRINGS[18]+STRINGS[25]+i+STRINGS[17];
            hql += STRINGS[18]+STRINGS[27]+i+STRINGS[17]+STRINGS[21];
        }
        return hql;
    }
    
    @Override
    public int countWithMatchingTerm(Person person, String term, Long groupId) {
        String[] splitTerm = HibernateQueryUtil.escapeDBWildcardCharacters(term).split(" ");
        final Query query = getSession().createQuery(STRINGS[8]
                        + createGlobalHqlQuery(splitTerm, groupId, person));
        // The admin check and the groupId null check here match those in createGlobalHqlQuery, so
        // each named parameter is bound exactly when the query text contains it.
        query.setParameter(STRINGS[7], person.getOrganization());
        if (!person.isCompanyAdmin() && !person.isSuperAdmin()) {
            query.setParameter(STRINGS[12], person.getId());
        }
        if (groupId != null) {
            query.setParameter(STRINGS[5], groupId);
        }
        for (int i=0; i<splitTerm.length; i++) {
            query.setParameter(STRINGS[4]+i, splitTerm[i]);
        }

        int count = 0;
        // As in the organization count, every returned number is added, so an empty result gives
        // 0.
        for (Iterator<Number> it = query.iterate(); it.hasNext();) {
            count += it.next().intValue();
        }
        return count;
    }
    
    @Override
    public List<RecipientDescription> findWithMatchingTerm(Person person, String term, Long groupId, int maxResults) {
        String[] splitTerm = HibernateQueryUtil.escapeDBWildcardCharacters(term).split(" ");
        // The STRINGS[15] prefix selects rows, where the global count uses STRINGS[8]; the
        // conditional bindings must stay the same in both methods.
        final Query query = getSession().createQuery(STRINGS[15] 
                + createGlobalHqlQuery(splitTerm, groupId, person)+STRINGS[13]);
        query.setMaxResults(maxResults);
        query.setParameter(STRINGS[7], person.getOrganization());
        if (!person.isCompanyAdmin() && !person.isSuperAdmin()) {
            query.setParameter(STRINGS[12], person.getId());
        }
        if (groupId != null) {
            query.setParameter(STRINGS[5], groupId);
        }
        for (int i=0; i<splitTerm.length; i++)
            query.setParameter(STRINGS[4]+i, splitTerm[i]);

        List<RecipientDescription> results = new ArrayList<RecipientDescription>();
        for (Object name : query.list()) {
            // The row's columns are id, a non-null second value, a possibly null third value and a
            // fourth value used as the group name.
            Object[] arr = (Object[]) name;
            Long id = (Long)arr[0];
            String firstName = arr[1].toString();
            Object lastName = arr[2];
            Object groupName = arr[3];

            // By default desc is the group name, STRINGS[14] and the second column. It is replaced
            // by the third column whenever that column is non-null, while the searchable name is
            // always the group name, a space and the second column. A null group name appears as
            // the text "null".
            String desc = groupName +  STRINGS[14] + firstName;
            String searchableName = groupName + " " + firstName;
            if (lastName != null) { 
                desc = lastName.toString();
            }
            
            RecipientDescription recipient = new RecipientDescription(id,desc);
            recipient.setSearchableName(searchableName);
            results.add(recipient);
        }
        
        return results;
    }
    
    
	@Override
	public Collection<Team> getTeams(Collection<String> ids) {
		// The result is a new LinkedList, so callers can modify it without touching Hibernate
		// state.
		Collection<Team> teams = new LinkedList<Team>();
		Collection<Long> longIDs = new LinkedList<Long>();
		for (String id : ids)
		{
		    // Every id is parsed before any query runs, so one non-numeric string throws
		    // NumberFormatException and nothing is loaded.
		    Long longID = Long.parseLong(id);
		    longIDs.add(longID);
		}
		// An empty id collection skips the query and returns an empty collection, since an empty
		// in-list is never sent.
		if (longIDs.size() > 0)
		{
			final org.hibernate.Session session
			= this.getHibernateTemplate().getSessionFactory().getCurrentSession();

			final Criteria criteria = session.createCriteria(TeamImpl.class);
			// Loads all teams whose property named by STRINGS[23] is in the parsed ids. Duplicate
			// ids match once, and result order does not follow input order.
			criteria.add(Restrictions.in(STRINGS[23], longIDs));

			@SuppressWarnings("unchecked")
			final List<Team> criteriaResult = criteria.list();
			teams.addAll(criteriaResult);
		}

		return teams;
	}
	
	@Override
    public Collection<Long> getAllTeamIDsInOrg(long orgID) {
        Query query = getSession().createQuery(QUERY_ALL_TEAM_IDS_IN_ORG);
        // STRINGS[3] names the organization id parameter, which is shared with the uniqueness
        // check below.
        query.setParameter(STRINGS[3], orgID);
        return (Collection<Long>)query.list();
    }
	
	@Override
    public boolean checkIfSubTargetNameIsTaken(String name, String groupType,
            long parentTargetID, long orgID) {
        Query query = getSession().createQuery(QUERY_CHECK_UNIQUE_SUB_TARGET_NAME_IN_GROUP);
        // The name, parent target id, group type and organization id are bound under four distinct
        // names in STRINGS.
        query.setParameter(STRINGS[0], name);
        query.setParameter(STRINGS[2], groupType);
        query.setParameter(STRINGS[1], parentTargetID);
        query.setParameter(STRINGS[3], orgID);
        // True when a matching row exists. uniqueResult throws rather than answering if more than
        // one row matches.
        return query.uniqueResult() != null;  
    }


    private LogProxy getLogProxy() {
        return logProxy;
    }

    /**
     * Get all teams eligible for rotation.
     * @param nextRotation the point in time the rotation is checked against
     * @return collection of teams to be rotated
     */
    public Collection<Team> getRotationTeams(Date nextRotation) {
        // The session filter named by STRINGS[11] is enabled only around this query and disabled
        // afterwards, so later queries in the same session are not filtered by it.
        getSession().enableFilter(STRINGS[11]);
        Query query = getSession().createQuery(QUERY_ALL_TEAMS_TO_BE_ROTATED);
        // nextRotation is bound as the time the query compares each team against.
        query.setParameter(STRINGS[10], nextRotation);
        Collection<Team> teams = (ArrayList<Team>)query.list();
        getSession().disableFilter(STRINGS[11]);
        return teams;
    }
    
    /**
     * Rotates all Time-based round robin teams and updates their next rotation dates
     * @return a list of the ids of the rotated teams
     */
    @Override
    public List<Long> rotateTimeBasedRoundRobinTeams() {
        List<Long> rotatedTeams = new ArrayList<Long>();
        
        // Uses the current time as the cutoff. Every selected team's id is added, including a team
        // whose rotation failed and which rotateTeam turned into a basic team.
        for (Team team : getRotationTeams(Calendar.getInstance().getTime())) {
            rotateTeam(team);
            rotatedTeams.add(team.getId());
        }
        
        return rotatedTeams;
    }
    
    @Override
    public void rotateTeam(Team team) {
        try {
            // Order matters: lastRotated takes the old nextRotation before updateNextRotation
            // replaces it. A team due at 09:00 records 09:00 as its last rotation, then gets a new
            // next time.
            team.rotateTeam();
            team.setLastRotated(team.getNextRotation());
            team.updateNextRotation();
            saveOrUpdateTeam(team);
        }
        catch (Exception e) {
            getLogProxy().logError(LogMessages.UNEXPECTED_ERROR_TEAM_ROTATION, team.getDisplayName(), team.getId(), 
                          team.getOwner() != null ? team.getOwner().getDisplayName() : "", 
                          team.getOwner() != null ? team.getOwner().getId() : "");
            getLogProxy().logStackTrace(e);
            
            // rotation failed - turn the team into a basic team
            team.setType(TeamType.BASIC);
            saveOrUpdateTeam(team);
        }
    }
    
    /**
     * Updates the lastContactedIndex field of the team while holding a row lock.
     */
    @Override
	public void rotateEventBasedRoundRobinTeams(Team team, List<GroupableRecipient> responders) {
    	// Runs in its own transaction on the current session, so the lock taken below lasts until
    	// commit or rollback.
    	org.hibernate.Session theSession = getSession();
    	Transaction txn = theSession.beginTransaction();
	
    	try
    	{
            Team latestTeam = getTeam(team.getId());
    	    // Takes a database row lock before refresh so the state reread below cannot change
    	    // underneath. Without the refresh, a lastContactedIndex already cached in the session
    	    // could be used instead of the locked row's value.
    	    theSession.lock(latestTeam, LockMode.UPGRADE);
            getSession().refresh(latestTeam);
            
    	    // The team orders the responders and returns the new last contacted index, which the
    	    // commit writes and then releases the lock.
    	    int newLCI = latestTeam.orderAvailableRecipients(responders);
            latestTeam.setLastContactedIndex(newLCI);
    	    txn.commit();
    	}
    	catch (Exception e)
    	{
    		// On any error the transaction is rolled back and only logged, so the caller gets no
    		// exception and the stored index stays as before.
    		txn.rollback();
    		getLogProxy().logStackTrace(e);
    	}
	}
    
    @Override
    public List<Team> getOrphanedTeams() {
        return getSession().createQuery(QUERY_ORPHANED_TEAMS).list();
    }

    /**
     * Purges deleted teams older than a certain age
     * @param age if a deleted team is older than this value, it will be purged
     * @return the number of purged teams
     */
    @Override
    public long purgeDeletedTeams(long age) {
        // Native SQL with three positional parameters: the first two are bound to -1, and the
        // third is the cutoff time.
        SQLQuery query = this.getSession().createSQLQuery(PURGE_DELETED_TEAMS);
        
        query.setParameter(0, -1L);
        query.setParameter(1, -1L);
        
        // purge teams deleted more than age milliseconds ago
        Date gmtDate = DateUtil.getInstance().getGMTDate();
        // The cutoff is the current GMT time minus age milliseconds; an age of 86,400,000 gives a
        // cutoff one day before now.
        query.setParameter(2, new Date(gmtDate.getTime() - age));
        final int deleted = query.executeUpdate();
        
        // delete the orphaned recipients
        this.getSession().createSQLQuery(PURGE_ORPHANED_RECIPIENTS).executeUpdate();
        
        // Only the count from the team purge statement is returned, widened from int to long.
        return deleted;
    }

    /**
     * First step of decoding a stored string; single-character values get
     * an additional mask on their first character.
     */
    private static char[] scramble(String value) {
        // Returns the characters in a new array, which unscramble then modifies in place.
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0xf;
        }
        return chars;
    }

    /**
     * Second step of decoding: XORs each character with a repeating five-value key.
     */
    private static String unscramble(char[] chars) {
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 114;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 15;
                    break;
            }
            chars[i] ^= key;
            i++;
        } while (i < chars.length);

        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }
}
