/*
 * Data access for groups (GroupImpl, queried under the alias cov) and their schedules
 * (CoverageTimeframeImpl), built on a Hibernate session. It covers lookups by id, uuid, target
 * name and external key, permission-filtered searches and paged listings, group performance
 * reports, soft deletion and purging, and loading of group member export data. Builder methods
 * append HQL fragments and put each fragment's named parameter into a map; addQueryParameters or
 * setParametersToQuery then binds the map, so every placeholder needs a matching entry. Export
 * runs in a fixed order: base rows go into the GroupMemberExportDTO first, then escalation times,
 * device columns and person details are written into the row maps the DTO hands back.
 * Collaborating DAOs are injected through setters and shared by all calls.
 */
package com.mitebex.apex.dao.hibernate;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.dao.CoveragePage;
import com.mitebex.apex.dao.GroupDAO;
import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.dao.PersonDAO;
import com.mitebex.apex.dao.ScenarioDAO;
import com.mitebex.apex.dao.SubscriptionDAO;
import com.mitebex.apex.dao.hibernate.types.TimestampUTCUserType;
import com.mitebex.apex.dao.hibernate.util.HibernateQueryUtil;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.exceptions.AlarmPointCouldNotSaveOrUpdateException;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.CoverageStatus;
import com.mitebex.apex.model.DynamicTeam;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Status;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.location.Site;
import com.mitebex.apex.model.search.BasicSearchCriterionImpl;
import com.mitebex.apex.model.search.GroupSearchFieldName;
import com.mitebex.apex.model.search.SearchCriteria;
import com.mitebex.apex.model.search.SearchCriterion;
import com.mitebex.apex.model.search.SearchType;
import com.mitebex.apex.model.time.CoverageTimeframe;
import com.mitebex.apex.model.time.CoverageTimeframeImpl;
import com.mitebex.apex.model.time.DateRange;
import com.mitebex.apex.model.time.DateRule;
import com.mitebex.apex.model.time.DateUtil;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.model.time.GroupImpl;
import com.mitebex.apex.model.time.HolidayContainer;
import com.mitebex.apex.model.time.RepeatingPattern;
import com.mitebex.apex.model.vacationReplacements.CoverageVacationReplacement;
import com.mitebex.apex.model.view.RecipientDescription;
import com.mitebex.foundation.log.LogProxy;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.client.common.Id;
import com.quabelor.reb.client.group.GroupMemberExportDTO;
import com.quabelor.reb.client.group.GroupsFilter;
import com.quabelor.reb.client.reporting.BufferedResults;
import com.quabelor.reb.client.reporting.GroupPerformanceReportFilter;
import com.quabelor.reb.client.reporting.PerformanceReportDTO;
import com.quabelor.reb.client.user.PersonDTO;
import com.quabelor.reb.helper.sorting.SortableField;
import com.quabelor.reb.services.group.GroupSortingUtil;
import com.quabelor.reb.services.panel.MessagePanelRecipientDAO;
import com.quabelor.reb.services.properties.PropertyDAO;
import com.quabelor.reb.services.report.PerformanceReportSortingUtil;
import com.quabelor.reb.services.scenario.RebScenarioDAO;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.Filter;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.SimpleExpression;
import org.hibernate.transform.Transformers;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.type.StringType;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.orm.hibernate5.HibernateSystemException;

public class GroupDAOImpl extends GenericDAOImpl implements GroupDAO {
	/**
	 * Written over every hidden value by maskDeviceData and maskCustomFieldData, so a masked
	 * export cell shows this string instead of the real value.
	 */
	public static final String MASK_STRING = "*";

	/**
	 * Formats the LogMessages keys used as messages for the exceptions thrown on null or empty
	 * arguments.
	 */
	private LogProxy logProxy = new LogProxy(getClass());

	/**
	 * Bare from clause; buildFindGroupsHqlQuery adds " where 1=1 " after it so that every later
	 * fragment can begin with "and" whether or not an earlier one was added.
	 */
	private static final String QUERY_COVERAGES = "from com.mitebex.apex.model.time.GroupImpl cov ";
	private static final String QUERY_GROUP_BY_ID = "from com.mitebex.apex.model.time.GroupImpl cov  where cov.id = :id";
	private static final String QUERY_GROUP_BY_UUID = "from com.mitebex.apex.model.time.GroupImpl cov  where cov.uuid = :uuid";
	/**
	 * Compares the stored lowercase target name with lower(:name), so the lookup ignores case but
	 * stays inside one organization.
	 */
	private static final String QUERY_FIND_BY_TARGET_NAME = "from com.mitebex.apex.model.time.GroupImpl cov where " +
			"cov.organization = :org and cov.lowerTargetName = lower(:name)";
	/**
	 * Sorted newest first by createdDate; getLastCoverageByUserId caps the result at one row,
	 * which makes this the most recent group created by that user.
	 */
	private static final String QUERY_FIND_LAST_CREATED_BY_USER_ID = "from com.mitebex.apex.model.time.GroupImpl cov where " +
			"cov.organization = :org and cov.webCreated = :userId order by createdDate desc";
	/**
	 * Reaches the organization through a join so the external key is only matched within the
	 * organization whose id is given.
	 */
	private static final String QUERY_FIND_BY_EXTERNAL_KEY = 
			"select cov " +
			"  from com.mitebex.apex.model.time.GroupImpl cov " +
			"      ,com.mitebex.apex.model.location.Organization org" +
			" where cov.organization = org " +
			"   and org.id = :orgId " +
			"   and cov.externalKey = :key";
	/**
	 * Same shape as the group external key query, but the organization is reached through the
	 * schedule's owning group.
	 */
	private static final String QUERY_FIND_SCHEDULE_BY_EXTERNAL_KEY = 
			"select schedule " +
			"  from com.mitebex.apex.model.time.CoverageTimeframeImpl schedule " +
			"      ,com.mitebex.apex.model.location.Organization org" +
			" where schedule.owner.organization = org " +
			"   and org.id = :orgId " +
			"   and schedule.externalKey = :externalKey";
	private static final String QUERY_ALL_COVERAGE_IDS_IN_ORG =
			"select cov.id " +
			"  from com.mitebex.apex.model.time.GroupImpl cov " +
			"      ,com.mitebex.apex.model.location.Organization org" +
			" where cov.organization = org " +
			"   and org.id = :orgId";
	private static final String QUERY_ALL_SCHEDULE_IDS_IN_ORG =
			"select schedule.id " +
			"  from com.mitebex.apex.model.time.CoverageTimeframeImpl schedule " +
			"      ,com.mitebex.apex.model.location.Organization org " +
			" where schedule.owner.organization = org " +
			"   and org.id = :orgId";
	/**
	 * Loads whole schedule entities rather than ids, because the recurring and holiday id methods
	 * check rule types in Java.
	 */
	private static final String QUERY_ALL_SCHEDULE_IN_ORG =
			"select schedule " +
			"  from com.mitebex.apex.model.time.CoverageTimeframeImpl schedule " +
			"      ,com.mitebex.apex.model.location.Organization org " +
			" where schedule.owner.organization = org " +
			"   and org.id = :orgId";

	/**
	 * The inner joins keep only schedules whose inclusive rules include at least one date rule
	 * with date ranges; schedules without any such range never appear.
	 */
	private static final String QUERY_ALL_ONE_TIME_SCHEDULE_IN_ORG =
			"select schedule.id " +
			"  from com.mitebex.apex.model.time.CoverageTimeframeImpl schedule" +
			"        inner join schedule.rules as rules" +
			"        inner join rules.inclusiveRules as dateRule" +
			"        inner join dateRule.dateRanges " +
			" where schedule.owner.organization.id = :orgId ";

	/**
	 * Matches groups whose supervisors collection contains the given person.
	 */
	private static final String QUERY_BY_SUPERVISOR = "from com.mitebex.apex.model.time.GroupImpl cov where " +
			":supervisor in elements(cov.supervisors)";	

	private static final String QUERY_GROUPS_BY_SITE = "from com.mitebex.apex.model.time.GroupImpl cov  where " +
			"cov.site = :site";

	private static final String QUERY_COUNT_ACTIVE_SYSTEM_GROUPS = "select count(cov) from com.mitebex.apex.model.time.GroupImpl cov ";
	
	/**
	 * A deletedId of -1 marks a row that is not deleted; PURGE_DELETED_GROUPS uses the opposite
	 * test to find deleted groups.
	 */
	private static final String QUERY_COUNT_ACTIVE_GROUPS_BY_ORG = "select count(cov) from com.mitebex.apex.model.time.GroupImpl cov  " +
			"where cov.organization = :org and cov.deletedId = -1";

    /**
     * Returns one row per organization id together with its count of undeleted groups;
     * getActiveGroupCounts turns the rows into a map.
     */
    private static final String QUERY_COUNT_ACTIVE_GROUPS = "select cov.organization.id, count(cov) from com.mitebex.apex.model.time.GroupImpl cov  " +
            "where cov.deletedId = -1 group by cov.organization.id";

	private static final String QUERY_REPLACEMENT = "from com.mitebex.apex.model.vacationReplacements.CoverageVacationReplacementImpl as v WHERE v.vacationer = :person";

	/**
	 * Counts other schedules of the same group whose names match ignoring case. The ct.id !=
	 * :scheduleId term keeps a schedule from clashing with its own current name.
	 */
	private static final String QUERY_CHECK_IF_SCHEDULE_NAME_EXISTS = "select count(ct) as cnt from com.mitebex.apex.model.time.CoverageTimeframeImpl as ct " +
			"where lower(ct.name) = lower(:name) and ct.owner.id = :coverageId and ct.id != :scheduleId";

	/**
	 * Walks from each schedule to its worker team, the team's members and each member's recipient.
	 * The where clause requires that recipient to be the given one, so only the distinct owning
	 * groups that directly contain it are returned.
	 */
	private static final String QUERY_GROUPS_I_BELONG_TO =
			"SELECT DISTINCT tf.owner " +
				"FROM com.mitebex.apex.model.time.CoverageTimeframeImpl tf " +
				"     left join tf.workerTeam as team " +
				"     left join team.members as members " +
				"     left join members.recipient as rc " +
				"WHERE :person = rc ";

	/**
	 * Two levels. The subquery finds the groups that contain the given recipient directly. The
	 * outer query finds schedules whose team members are those groups. Each row pairs the outer
	 * owning group (column 0) with the directly joined group (column 1).
	 */
	private static final String QUERY_INDIRECT_GROUPS_I_BELONG_TO =
            "SELECT DISTINCT tf1.owner, rc1 " +
                    "FROM com.mitebex.apex.model.time.CoverageTimeframeImpl tf1 " +
                    "     left join tf1.workerTeam as team1 " +
                    "     left join team1.members as members1 " +
                    "     left join members1.recipient as rc1 " +
                    "WHERE rc1 in (" +
                    "SELECT DISTINCT tf.owner " +
                        "FROM com.mitebex.apex.model.time.CoverageTimeframeImpl tf " +
                        "     left join tf.workerTeam as team " +
                        "     left join team.members as members " +
                        "     left join members.recipient as rc " +
                        "WHERE :person = rc " +
                    ") ";

    /**
     * Selects every Recipient with this lowercase target name in the organization, so persons,
     * dynamic teams and groups all compete for the same name. The caller lowercases the parameter
     * itself.
     */
    private static final String QUERY_CHECK_IF_TARGET_NAME_EXISTS =
			" select r " +
			" from com.mitebex.apex.model.Recipient r where" +
			" r.lowerTargetName = :targetName " +
			" and r.organization.id = :orgId ";

	private static final String QUERY_SCHEDULE_BY_TEAM =
			" select schedule " +
			" from com.mitebex.apex.model.time.CoverageTimeframeImpl schedule where schedule.workerTeam = :team";

	private static final String QUERY_SCHEDULE_COUNT_BY_TEAM =
			" select count(schedule.id)" +
			" from com.mitebex.apex.model.time.CoverageTimeframeImpl schedule where schedule.workerTeam = :team";

	private static final String QUERY_SCHEDULE_BY_GROUP =
			" select schedule " +
			" from com.mitebex.apex.model.time.CoverageTimeframeImpl schedule where schedule.owner = :group";

	private static final String QUERY_COUNT_OWNED_TEAMS =
			" select count(tm) " +
			" from com.mitebex.apex.model.TeamImpl tm " +
			" where tm.owner = :group ";

	/**
	 * Counts the group's schedules whose rule container lists at least one HolidayContainer among
	 * its inclusive rules; checkIfHolidaySchedulesExists only tests whether the count is above
	 * zero.
	 */
	private static final String COUNT_HOLIDAY_SCHEDULES_FOR_GROUP =
		  " select count(ctf.owner.id) " +
			" from com.mitebex.apex.model.time.DateRuleContainer drc, " +
			" com.mitebex.apex.model.time.CoverageTimeframeImpl ctf " +
			" where ctf.owner.id = :groupId AND " +
			" ctf.rules = drc AND EXISTS ( " +
			" FROM com.mitebex.apex.model.time.HolidayContainer hc " +
			"  WHERE hc in elements(drc.inclusiveRules))";
	
    /**
     * Bulk HQL update that clears coveringShift on every schedule pointing at the given date
     * range, without loading those schedules.
     */
    private static final String DELINK_ONETIME_EXCLUSION =
    		" UPDATE com.mitebex.apex.model.time.CoverageTimeframeImpl schedule " +
			" SET schedule.coveringShift = NULL " +
			" WHERE schedule.coveringShift.id = :drngId";
    
    /**
     * Native delete of soft-deleted GROUP recipients last updated on or before :date. Each LEFT
     * JOIN paired with an IS NULL test is an anti-join: a group is purged only when no row in any
     * of the listed tables still refers to it. The GRP join is limited to deleted_id = -1, so only
     * an undeleted grp row blocks the purge.
     */
    private static final String PURGE_DELETED_GROUPS = "DELETE FROM recipients WHERE recipient_id IN " +
            "(SELECT r.RECIPIENT_ID FROM RECIPIENTS r " +
            "    LEFT JOIN AUDIT_EVS_ALL AEA1 ON (r.recipient_id = AEA1.RECIPIENT_ID) " +
            "    LEFT JOIN ENH_MSG_RECIPIENTS ON (r.recipient_id = ENH_MSG_RECIPIENTS.RECIPIENT_ID) " +
            "    LEFT JOIN EV_RECIPIENT_SO ON (r.recipient_id = EV_RECIPIENT_SO.RECIPIENT_ID) " +
            "    LEFT JOIN EVS_TML ON (r.recipient_id = EVS_TML.OWNER) " +
            "    LEFT JOIN GRP_TF ON (r.recipient_id = GRP_TF.GRP_ID) " +
            "    LEFT JOIN IMPORTED_RECIPIENT ON (r.recipient_id = IMPORTED_RECIPIENT.RECIPIENT_ID) " +
            "    LEFT JOIN RECIP_RESP_STATS ON (r.recipient_id = RECIP_RESP_STATS.RECIP_ID) " +
            "    LEFT JOIN RECIPIENT_NTFN ON (r.recipient_id = RECIPIENT_NTFN.RECIPIENT_ID) " +
            "    LEFT JOIN SNS ON (r.recipient_id = SNS.LAST_UPDATE_RECIPIENT_ID) " +
            "    LEFT JOIN SNS_RECIPIENTS ON (r.recipient_id = SNS_RECIPIENTS.RECIPIENT_ID) " +
            "    LEFT JOIN TM ON (r.recipient_id = TM.GRP_ID) " +
            "    LEFT JOIN GRP ON (r.recipient_id = GRP.GRP_ID AND GRP.deleted_id = -1) " +
            "WHERE r.DELETED_ID != -1 AND r.RECIPIENT_CAT = 'GROUP' AND r.WHEN_UPDATED <= :date " +
            "    AND AEA1.RECIPIENT_ID IS NULL " +
            "    AND ENH_MSG_RECIPIENTS.RECIPIENT_ID IS NULL " +
            "    AND EV_RECIPIENT_SO.RECIPIENT_ID IS NULL AND EVS_TML.OWNER IS NULL " +
            "    AND GRP.GRP_ID IS NULL AND GRP_TF.GRP_ID IS NULL " +
            "    AND IMPORTED_RECIPIENT.RECIPIENT_ID IS NULL AND RECIP_RESP_STATS.RECIP_ID IS NULL " +
            "    AND RECIPIENT_NTFN.RECIPIENT_ID IS NULL " +
            "    AND SNS.LAST_UPDATE_RECIPIENT_ID IS NULL  " +
            "    AND SNS_RECIPIENTS.RECIPIENT_ID IS NULL  " +
            "    AND TM.GRP_ID IS NULL)";
    
    private static final String EXPORT_GROUP_BASE_DATA_COUNT_SELECT_SQL = 
    		"SELECT COUNT(*) ";
    
    /**
     * The aliases are quoted so the database keeps their exact case. loadGroupBaseDataForExport
     * registers scalars under these same names, and the row maps handed to the export DTO are
     * keyed by them.
     */
    private static final String EXPORT_GROUP_BASE_DATA_SELECT_SQL = 
            "SELECT grp.grp_id AS \"GroupId\", grpRecipients.target_name AS \"GROUP_NAME\", grp.descrion AS \"GROUP_DESCRIPTION\", " +
            "grp_tf.grp_tf_id AS \"CoverageId\", grp_tf.name AS \"GROUP_SHIFT_NAME\", grp_tf.tm_id AS \"TeamId\", " +
            "recipients.recipient_id AS \"recipientId\", recipients.recipient_cat AS \"RECIPIENT_TYPE\", " +
            "recipients.target_name AS \"TargetName\", recipients.sub_target_name AS \"SubTargetName\", tm_mbrships.mbr_seq_num AS \"TeamMemberSeqNum\" ";

    /**
     * The inner joins require the group, its undeleted schedules and each schedule's undeleted
     * team. The left joins keep a team that has no members as one row whose member columns are
     * null.
     */
    private static final String EXPORT_GROUP_BASE_DATA_CORE_SQL = 
    		"FROM grp INNER JOIN recipients grpRecipients ON grpRecipients.recipient_id = grp.grp_id " +
            "INNER JOIN grp_tf ON grp_tf.grp_id = grp.grp_id " +
    		"INNER JOIN recipients teamRecipients ON teamRecipients.recipient_id = grp_tf.tm_id " +
            "LEFT JOIN tm_mbrships ON tm_mbrships.tm_id = grp_tf.tm_id " +
            "LEFT JOIN recipients recipients ON recipients.recipient_id = tm_mbrships.recipient_id " +
            "WHERE grp.grp_id = :groupId AND grp_tf.deleted_id = -1 AND grpRecipients.deleted_id = -1 AND teamRecipients.deleted_id = -1 ";
    
    /**
     * Rows are ordered by schedule name and then by the member's sequence number in the team. The
     * escalation pass walks each team's members with a forward-only cursor, so ascending member
     * order matters there.
     */
    private static final String EXPORT_GROUP_BASE_DATA_ORDERBY_SQL = 
    		" ORDER BY \"GROUP_SHIFT_NAME\", \"TeamMemberSeqNum\"";
    
    /**
     * Uses the same joins and filters as EXPORT_GROUP_BASE_DATA_SQL, so the count equals the
     * number of rows that paging through the base query can return.
     */
    private static final String EXPORT_GROUP_BASE_DATA_COUNT_SQL = 
            "SELECT COUNT(*) " + EXPORT_GROUP_BASE_DATA_CORE_SQL; 
    
    private static final String EXPORT_GROUP_BASE_DATA_SQL = 
            EXPORT_GROUP_BASE_DATA_SELECT_SQL + EXPORT_GROUP_BASE_DATA_CORE_SQL + EXPORT_GROUP_BASE_DATA_ORDERBY_SQL;
    
    /**
     * Builds a display name as first name, last name and the organization's device name. initcap
     * normalises the case of the status and test status values before they are written to the
     * export.
     */
    private static final String EXPORT_GROUP_DEVICE_NAME_SQL = 
            "SELECT d.dvc_id AS DEVICE_ID, p.first_name || ' ' || p.last_name || ' - ' || odn.name AS DEVICE_NAME " +
            ",d.descrion AS DEVICE_DESCRIPTION, d.dvc_type AS DEVICE_TYPE" +
            ",odn.name AS ORG_DEVICE_NAME, p.person_id AS USER_ID, initcap(d.status) AS STATUS, initcap(d.test_status) AS TEST_STATUS " +
            "FROM dvc d INNER JOIN persons p ON p.person_id = d.person_id " +
            "INNER JOIN recipients r ON r.recipient_id = d.dvc_id " +
            "INNER JOIN org_dvc_names odn ON odn.org_dvc_name_id = r.org_dvc_name_id " +
            "WHERE d.dvc_id IN (:deviceIds)";
    
    private static final String EXPORT_GROUP_PERSON_BASE_DATA_SQL = 
            "SELECT  p.person_id AS \"recipientId\", p.first_name AS \"PERSON_FIRST_NAME\", " +
            "p.last_name AS \"PERSON_LAST_NAME\", s.name AS \"PERSON_SITE_NAME\" " +
            "FROM persons p " +
            "INNER JOIN sites s ON s.site_id = p.site_id " +
            "WHERE p.person_id IN (:personIds)";

    /**
     * Returns a team's escalation steps in sequence order; TeamEscalationList sorts again on every
     * add, so the ORDER BY is not what keeps the steps ordered.
     */
    private static final String EXPORT_GROUP_TEAM_ESCALATION_SQL =
            "SELECT  escalation.tm_id AS TEAM_ID, escalation.esc_seq_num AS ESCALATION_SEQ_NUM, escalation.escalation AS ESCALATION " +
            "FROM tm_escalation escalation " +
            "WHERE escalation.tm_id IN (:groupTeamIds) " +
            "ORDER BY escalation.tm_id, escalation.esc_seq_num";
    
    /**
     * Returns the given persons who hold any of the given role ids; used as the optional second
     * branch of the UNION in getPersonThatRequestingUserCanSee.
     */
    private static final String GET_PERSON_ID_WITH_ROLES_SQL = 
    		"SELECT pf.person_id AS PERSON_ID " +
    		"FROM role r INNER JOIN persons_func pf ON pf.func_id = r.role_id " +
    		"WHERE pf.person_id IN (:personIds) AND pf.func_id IN (:roleIds)";
    
    /**
     * Returns the given persons whose supervisor is the requesting user; this branch is always
     * part of the visibility query.
     */
    private static final String GET_PERSON_SUPERVISEE_ID_SQL = 
    		"SELECT ps.person_id AS PERSON_ID " +
    		"FROM person_sups ps " +
    		"WHERE ps.person_id IN (:personIds) AND ps.sup_id = :supervisorId";
	
	/**
	 * The uuid column holds text, so getGroupsByUuids converts each UUID to a string before
	 * binding the list.
	 */
	private static final String QUERY_GET_GROUPS_BY_UUIDS = "from GroupImpl h where h.uuid in (:uuids)";

	// sub-services
	private PersonDAO personDAO;
	/**
	 * Used only by getActiveSchedulesByTeam to decide which schedules have expired in the user's
	 * time zone.
	 */
	private GroupManagementDAO groupManagementDAO;
	private PropertyDAO propertyDAO;
	/**
	 * This DAO and the two scenario DAOs below, together with messagePanelRecipientDAO, are called
	 * by deleteCoverage to detach a group from subscriptions, scenarios and message panels before
	 * it is marked deleted.
	 */
	private SubscriptionDAO subscriptionDAO;
	private ScenarioDAO scenarioDAO;
	private RebScenarioDAO rebScenarioDAO;
	private MessagePanelRecipientDAO messagePanelRecipientDAO;

	/**
	 * Tries saveOrUpdate first. If the session throws HibernateSystemException or
	 * DuplicateKeyException, it falls back to merge. Merge copies the state onto a session-managed
	 * instance, but the method still returns the argument it was given.
	 */
	@Override
	public Group attachCoverage(Group coverage) {
		try{
			getSession().saveOrUpdate(coverage);
		} catch( HibernateSystemException | DuplicateKeyException e ) {
			getSession().merge(coverage);
		}
		return coverage;
	}
	
	@Override
	public void persistCoverage(Group cov) {
		// Flushing before clearing writes pending changes to the database first; clearing
		// afterwards detaches every entity the session had loaded, so callers must reload anything
		// they keep using.
		getSession().flush();
		getSession().clear();
	}

	@Override
	public Group getCoverage(long id) {
		// uniqueResult gives null when no row matches and throws if more than one row matches.
		Query q = getSession().createQuery(QUERY_GROUP_BY_ID);
		q.setParameter("id",id);
		return (Group)q.uniqueResult();
	}

	@Override
	public Group getCoverageByUuid(String uuid) {
		Query q = getSession().createQuery(QUERY_GROUP_BY_UUID);
		q.setParameter("uuid",uuid);
		return (Group)q.uniqueResult();
	}
	
	@Override
	public Group getCoverageByTargetName(Organization org, String name) {
		Query query = getSession().createQuery(QUERY_FIND_BY_TARGET_NAME)
				.setParameter( "org", org )
				.setParameter( "name", name, StringType.INSTANCE );
		// HibernateCastUtil.iterateFirst takes the first match, with null as the fallback when
		// nothing matches.
		return HibernateCastUtil.iterateFirst( query, null );
	}

	/**
	 * Returns the last coverage added to the system by a particular webuser.
	 */
	@Override
	public Group getLastCoverageByUserId(Organization org, long personId) {
		// Sorting by createdDate descending and capping at one row makes the single result the
		// newest group this user created in the organization.
		Query query = getSession().createQuery(QUERY_FIND_LAST_CREATED_BY_USER_ID)
				.setParameter( "org", org )
				.setParameter("userId", personId)
				.setMaxResults(1);
		return HibernateCastUtil.iterateFirst( query, null );
	}

	/**
	 * Returns a Coverage linked to the organization using an externalKey.
	 * If it is not found it will return null.
	 *
	 * @param orgId - The id of the organization
	 * @param externalKey - The name of the key used by the external system to reference the coverage.
	 * @return The coverage associated to the key. If no coverage then null.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Group getCoverageByOrgName(final long orgId, final String externalKey) {
		// Binds the key as a string parameter and takes the first matching group, falling back to
		// null.
		Query query = getSession().createQuery(QUERY_FIND_BY_EXTERNAL_KEY)
			.setParameter("orgId", orgId)
			.setString("key", externalKey);
		
		return HibernateCastUtil.iterateFirst(query,  null);
	}
		
	/**
	 * Returns a Coverage Timeframe record that is linked to the organization using an externalKey.
	 * If it is not found it will return null.
	 *
	 * @param orgId - The id of the organization
	 * @param externalKey - The name of the key used by the external system to reference the coverage.
	 * @return The coverage timeframe record associated to the key. If no coverage then null.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public CoverageTimeframeImpl getScheduleByOrgName(final long orgId, final String externalKey) {
		Query q = getSession().createQuery(QUERY_FIND_SCHEDULE_BY_EXTERNAL_KEY);
		q.setParameter("orgId", orgId);
		q.setString("externalKey", externalKey);
		// uniqueResult throws if two schedules in the organization share this external key.
		return (CoverageTimeframeImpl)q.uniqueResult();		
	}

	/*
	 * Retrieve all of the coverage's in an organization but don't have to get
	 * instances that the caller may not need and may cause problems with lazy
	 * loading the lists. Just send the caller some of the basic information
	 * that is associated with the coverage/Recipient
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Collection<Long> getAllCoverageIDsInOrg(long orgId) {
		// Selects ids only, so no group entity or lazy collection is loaded for the caller.
		Query q = getSession().createQuery(QUERY_ALL_COVERAGE_IDS_IN_ORG);
		q.setParameter("orgId", orgId);		
		return HibernateCastUtil.list(q);
	}	
	
	
	@Override
	@SuppressWarnings("unchecked")
	public Collection<Long> getAllScheduleIDsInOrg(long orgId) {
		Query q = getSession().createQuery(QUERY_ALL_SCHEDULE_IDS_IN_ORG);
		q.setParameter("orgId", orgId);
		return HibernateCastUtil.list(q);
	}	

	@Override
	@SuppressWarnings("unchecked")
	public Collection<Long> getAllRecurringScheduleIDsInOrg(long orgId) {
		// Loads every schedule in the organization and keeps the id of each one that has at least
		// one RepeatingPattern among its included rules.
		Query q = getSession().createQuery(QUERY_ALL_SCHEDULE_IN_ORG);
		q.setParameter("orgId", orgId);

		ArrayList<Long> ids = new ArrayList<>();
		for (Object obj : q.list()) {
			CoverageTimeframe ctf = (CoverageTimeframe) obj;
			for (DateRule dr : ctf.getIncludedRules()) {
				if (dr instanceof RepeatingPattern) {
					// The break stops at the first match, so a schedule with two repeating rules
					// still adds its id only once.
					ids.add(ctf.getId());
					break;
				}
			}
		}
		return ids;
	}	

	@Override
	@SuppressWarnings("unchecked")
	public Collection<Long> getAllOneTimeScheduleIDsInOrg(long orgId) {
		Query q = getSession().createQuery(QUERY_ALL_ONE_TIME_SCHEDULE_IN_ORG);
		q.setParameter("orgId", orgId);
		return HibernateCastUtil.list(q);
	}	

	@Override
	@SuppressWarnings("unchecked")
	public Collection<Long> getAllHolidayScheduleIDsInOrg(long orgId) {
		// Same scan as the recurring case, but the test is for a HolidayContainer among the
		// included rules.
		Query q = getSession().createQuery(QUERY_ALL_SCHEDULE_IN_ORG);
		q.setParameter("orgId", orgId);

		ArrayList<Long> ids = new ArrayList<>();
		for (Object obj : q.list()) {
			CoverageTimeframe ctf = (CoverageTimeframe) obj;
			for (DateRule dr : ctf.getIncludedRules()) {
				if (dr instanceof HolidayContainer) {
					ids.add(ctf.getId());
					break;
				}
			}
		}
		return ids;
	}	

	@Override
	public void saveOrUpdate(Group coverage) {
		// A null group raises AlarmPointCouldNotSaveOrUpdateException before the session is
		// touched.
		if(coverage == null) {
			throw new AlarmPointCouldNotSaveOrUpdateException(getLogProxy().format(LogMessages.INVALID_GROUP));
		}
		getSession().saveOrUpdate(coverage);
	}

	@Override
	public void saveOrUpdateCoverageVacation(CoverageVacationReplacement coverageVacation) {
		if(coverageVacation == null) {
			throw new AlarmPointCouldNotSaveOrUpdateException(getLogProxy().format(LogMessages.INVALID_GROUP_VA));
		}		
		getSession().saveOrUpdate(coverageVacation);
	}	

	@Override
	public void deleteCoverage(Group coverage) {
		// A null group raises AlarmPointInvalidArgumentException before any dependent data is
		// changed.
		if(coverage == null) {
			throw new AlarmPointInvalidArgumentException(getLogProxy().format(LogMessages.INVALID_GROUP_REMOVE));
		}
		
		// Links from subscriptions, scenarios and message panels are removed first. The group
		// itself is only flagged as deleted, so its row stays until purgeDeletedGroups removes it.
		getSubscriptionDAO().removeRecipientFromSubscriptions(coverage);
		getScenarioDAO().removeRecipientFromScenario(coverage);
		getRebScenarioDAO().deleteRecipient(coverage.getId());
		getMessagePanelRecipientDAO().deleteMessagePanelRecipient(coverage.getId());

		// Soft delete: the row is kept with the deleted flag set and is saved through the same
		// session.
		coverage.setIsDeleted( true );
		getSession().saveOrUpdate( coverage );
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<Group> filterCoverages(Organization organization,
								   String description,
								   String groupName,
								   String member,
								   String allowWildcards,
								   String active) {
		// Criteria search limited to one organization. All string flags are compared with "true"
		// or "false" ignoring case; any other value of active adds no status filter.
		Criteria criteria = getSession().createCriteria(Group.class, "group");
		criteria.createAlias("group.organization", "organization");
		criteria.add(Restrictions.eq("organization.id", organization.getId()));

		if (!StringUtility.isEmptyString(description)) {
			// The description is wrapped in % on both sides, so it matches anywhere in the text.
			criteria.add(Restrictions.like(GroupSearchFieldName.DESCRIPTION.getAccessorName(), "%" + description + "%"));
		}

		if (!StringUtility.isEmptyString(groupName)) {
			// By default the lowercased name must match exactly. When allowWildcards is "true", a
			// LIKE is used instead, with only the wildcards the caller typed: "Ops%" becomes like
			// 'ops%' and no % is added.
			SimpleExpression expr = Restrictions.eq(GroupSearchFieldName.NAME.getAccessorName(), groupName.toLowerCase());
			if (!StringUtility.isEmptyString(allowWildcards) && allowWildcards.equalsIgnoreCase("true")) {
				expr = Restrictions.like(GroupSearchFieldName.NAME.getAccessorName(), groupName.toLowerCase());
			}
			criteria.add(expr);
		}

		if (!StringUtility.isEmptyString(member)) {
			// A member filter joins owned teams, team members and their recipients, and requires a
			// recipient with this lowercase target name in the same organization.
			criteria.createAlias("group.ownedTeams", "team");
			criteria.createAlias("team.members", "members");
			criteria.createAlias("members.recipient", "recipient");
			criteria.add(Restrictions.eq("recipient.lowerTargetName", member.toLowerCase()));
			criteria.add(Restrictions.eq("recipient.organization", organization));
	    }
		if (!StringUtility.isEmptyString(active)) {
			if (active.equalsIgnoreCase("true")) {
				criteria.add(Restrictions.eq(GroupSearchFieldName.STATUS.getAccessorName(), CoverageStatus.ACTIVE));
			}
			else if (active.equalsIgnoreCase("false")) {
				criteria.add(Restrictions.eq(GroupSearchFieldName.STATUS.getAccessorName(), CoverageStatus.INACTIVE));
			}
		}
		// The member joins can return a group once per matching member row; DISTINCT_ROOT_ENTITY
		// collapses those rows back to one group each.
		criteria.setResultTransformer( Criteria.DISTINCT_ROOT_ENTITY );
		return HibernateCastUtil.list(criteria);
	}

	@Override
	public int countWithMatchingTerm(Person person, String term, Long excludeGroupId) {
		// Must bind exactly the parameters that createHqlQuery emitted. loggedInUserId is bound
		// only for users who are neither company nor super admins, excludeGroupId only when it is
		// not null, and one termN for each space-separated part.
		String escapedTerm = HibernateQueryUtil.escapeDBWildcardCharacters(term);
		// Splitting on single spaces means "db prod" gives term0 "db" and term1 "prod", and both
		// must match. An empty term gives one empty part, which matches every group.
		String[] termParts = escapedTerm.split(" ");
		String hql = "select count(*) " + createHqlQuery(termParts, excludeGroupId, person);

		Query q = getSession().createQuery(hql);
		q.setParameter("org", person.getOrganization());

		if(!person.isCompanyAdmin() && !person.isSuperAdmin()) {
			q.setParameter("loggedInUserId", person.getId());
		}
		if(excludeGroupId != null) {
			q.setParameter("excludeGroupId", excludeGroupId);
		}
		for (int i = 0; i < termParts.length; i++) {
			q.setString("term" + i, termParts[i]);
		}

		int count = 0;
		// The count query normally yields one number; the loop adds up whatever rows come back.
		for (Iterator<Number> it = HibernateCastUtil.iterate(q); it.hasNext();) {
			count += it.next().intValue();
		}
		return count;
	}

	@Override
	public List<RecipientDescription> findWithMatchingTerm(Person person, String term, Long excludeGroupId, int limit) {
		Query q = prepareMatchingTermQuery(person, term, excludeGroupId);
		// A limit of zero or less leaves the result set unbounded.
		if(limit > 0) {
			q.setMaxResults(limit);
		}
		List<RecipientDescription> results = HibernateCastUtil.list(q);
		for (RecipientDescription result : results) {
			// Each description is rewritten in place before the list is returned.
			adjustGroupDescription(result);
		}
		return results;
	}

	@Override
	public void adjustGroupDescription(RecipientDescription result) {
		// Sets a display description from the name and the raw description. For name "Ops" and
		// description "Night" the result is "Ops - Night"; an empty description gives just "Ops".
		// The searchable name is always set to the target name.
		String targetName = result.getTargetName();
		String groupDescription = result.getDescription();
		if(StringUtils.isEmpty(groupDescription)) {
			result.setDescription(targetName);
		} else {
			result.setDescription(targetName + " - " + groupDescription);
		}
		result.setSearchableName(targetName);
	}

	@Override
	public Iterator<RecipientDescription> iterateWithMatchingTerm(Person person, String term, Long excludeGroupId) {
		// Rows are returned lazily and, unlike findWithMatchingTerm, adjustGroupDescription is not
		// applied to them.
		Query q = prepareMatchingTermQuery(person, term, excludeGroupId);
		return HibernateCastUtil.iterate(q);
	}

	private Query prepareMatchingTermQuery(Person person, String term, Long excludeGroupId) {
		String escapedTerm = HibernateQueryUtil.escapeDBWildcardCharacters(term);
		String[] termParts = escapedTerm.split(" ");
		// The constructor expression builds RecipientDescription objects straight from three
		// columns instead of loading whole group entities, and sorts them by target name.
		String hql = "select new com.mitebex.apex.model.view.RecipientDescription(g.id, g.targetName, g.description) " +
				createHqlQuery(termParts, excludeGroupId, person) + " order by g.targetName";

		Query q = getSession().createQuery(hql);
		q.setParameter("org", person.getOrganization());
		if(!person.isCompanyAdmin() && !person.isSuperAdmin()) {
			q.setParameter("loggedInUserId", person.getId());
		}
		if(excludeGroupId != null) {
			q.setParameter("excludeGroupId", excludeGroupId);
		}
		for (int i = 0; i < termParts.length; i++) {
			q.setString("term" + i, termParts[i]);
		}
		return q;
	}

	private String createHqlQuery(String[] termParts, Long excludeGroupId, Person person) {
		// Each term part becomes one AND block that matches either the lowercase target name or
		// the lowercased description. Backslash is the escape character, so escaped wildcards in a
		// term are taken literally.
		String hql = "from com.mitebex.apex.model.time.Group g where g.organization = :org ";

		if(!person.isCompanyAdmin() && !person.isSuperAdmin()) {
			// Users who are neither company nor super admins only see groups that are open to all
			// roles, or where one of their administrative groups is an observer, or where they are
			// a supervisor.
			hql = hql + "and (g.allRolesObserve = true " +
					" or " +
					" exists (select 1 " +
					"from com.mitebex.apex.model.Person as loggedInUser " +
					"inner join loggedInUser.administrativeGroups as groups " +
					"where loggedInUser.id = :loggedInUserId and (groups in elements(g.observers) " +
					" or loggedInUser in elements(g.supervisors))) " +
					") ";
		}

		if(excludeGroupId != null) {
			hql = hql + "and g.id != :excludeGroupId ";
		}
		for (int i = 0; i < termParts.length; i++) {
			hql = hql + "and (g.lowerTargetName like lower(concat(concat('%', :term" + i + "), '%')) escape '\\'" +
					" or lower(g.description) like lower(concat(concat('%', :term" + i + "), '%')) escape '\\' ) ";
		}
		return hql;
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<Group> getGroups(List<Long> groupIds) {
		List<Group> groups = new ArrayList<>();
		// A null or empty id list returns a new empty list without querying, so no empty IN
		// restriction is ever built.
		if(groupIds == null || groupIds.size() <= 0) {
			return groups;
		}
		Criteria crit = getSession().createCriteria(GroupImpl.class);
		crit.add(Restrictions.in("id", groupIds));
		groups = HibernateCastUtil.list(crit);
		return groups;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public List<Group> getGroupsByUuids(Collection<UUID> groupUuids) {

		// Each UUID is turned into its string form because the uuid column is compared as text.
		List<String> uuidStrings = groupUuids.stream()
			.map(UUID::toString)												// Convert to strings for PS
			.collect(Collectors.toList());

		Query query = getSession().createQuery(QUERY_GET_GROUPS_BY_UUIDS)
			.setParameterList("uuids", uuidStrings);
		List<Group> queryResult = HibernateCastUtil.list(query);

		// Falls back to a new empty list if the helper returns null.
		if(queryResult != null) {
			return queryResult ;
		}
		
		return new ArrayList<Group>();
	}
	

	@Override
	public BufferedResults<Group> findGroups( int startIndex, int bufferSize, SortableField sortingField, boolean sortAscending,  
										   Person person, GroupsFilter filter )
	{
		//find total size
		int totalSize = findGroupsCount( person, filter );

		//if we don't have anything to return then there's no point in running the main query.		
		if(totalSize == 0) {
			return new BufferedResults<>();
		}
		
		//build query		
		Map<String, Object> queryParameterMap = new HashMap<>();
		// The select goes before the shared from/where text, and the same parameter map collects
		// the values for every placeholder the builders add.
		StringBuilder hql = new StringBuilder( "select cov " );
		hql.append( buildFindGroupsHqlQuery( person, filter, queryParameterMap ) );

		//order query with primary sort field first.
		if( sortingField != null )
		{   
			hql.append( GroupSortingUtil.buildOrderByClause( sortingField, sortAscending ) );
		}
		
		Query q = getSession().createQuery( hql.toString() );
		// Paging values of zero or less are ignored, so startIndex 0 with bufferSize 0 returns
		// every matching group.
		if( startIndex > 0 ) {
			q.setFirstResult( startIndex );
		}
		if( bufferSize > 0 ) {
			q.setMaxResults( bufferSize );
		}
		addQueryParameters( q, queryParameterMap );
		
		List<Group> results = HibernateCastUtil.list( q );
	
		//build buffered results
		BufferedResults<Group> bufferedResults = new BufferedResults<Group>();

		//set values
		bufferedResults.setStartIndex( startIndex );
		bufferedResults.setBufferSize( bufferSize );
		bufferedResults.setTotalSize( totalSize );
		bufferedResults.setResults( results );

		return bufferedResults;
	}
	
	@Override
	public BufferedResults<PerformanceReportDTO> generateGroupPerformanceReport( int startIndex, int bufferSize, SortableField sortingField, boolean sortAscending,  
										   Person person, GroupPerformanceReportFilter filter )
	{
		//find total size
		int totalSize = findGroupPerformanceReportCount( person, filter );
		if(totalSize == 0) {
			return new BufferedResults<>();
		}

		//build query		
		Map<String, Object> queryParameterMap = new HashMap<>();

		// Extra columns are selected only when parent group ids are given.
		// populatePerformanceReportDTOFromResult reads the row by position, so this column list
		// must stay in step with that method.
		StringBuilder hql = new StringBuilder( "SELECT cov.id, cov.targetName, cov.description " );

		//if parent group id is specified then add firstname, lastname
		//So that if any of the recipients is a person we will be able to show both parent group name and the person name.
		if(filter.getParentGroupIds().size() > 0) {
			hql.append( ", cov.firstName, cov.lastName, cov.lowerTargetName, cov.status " );
		}
		// The statistics columns that follow come from PersonDAO and are read positionally after
		// the columns chosen here.
		hql.append( personDAO.buildPerformanceReportHqlQuery() );
		hql.append( buildFindGroupPerformanceReportHqlQuery( person, filter, queryParameterMap ) );

		// In parent mode the extra name and status columns also have to appear in GROUP BY,
		// because they are selected without an aggregate.
		hql.append( " GROUP BY cov.id, cov.targetName, cov.description");
		if( filter.getParentGroupIds().size() > 0 ) {
			hql.append( ", cov.firstName, cov.lastName, cov.lowerTargetName, cov.status " );
		}
		//order query with primary sort field first.
		if( sortingField != null )
		{   
			hql.append( PerformanceReportSortingUtil.buildOrderByClause( sortingField, sortAscending ) );
		}
		
		Query q = getSession().createQuery( hql.toString() );
		if( startIndex > 0 ) {
			q.setFirstResult( startIndex );
		}
		if( bufferSize > 0 ) {
			q.setMaxResults( bufferSize );
		}
		addQueryParameters( q, queryParameterMap );

		List<PerformanceReportDTO> reportData = new ArrayList<>();
		List<Object[]> results = HibernateCastUtil.list( q );
		List<Long> personIds = new ArrayList<>();
		Map<Long, PerformanceReportDTO> performanceReportDTOMap = new HashMap<>();
		for( Object [] result : results ) {
			//build data object
			PerformanceReportDTO performanceReportDTO = populatePerformanceReportDTOFromResult(filter, result);

			//add data object to list
			reportData.add(performanceReportDTO);

			//If a first name is present for a response stat object then put the response stat in a map
			//so that later, if the recipient turns out to be a person, the response stat can be removed from the map
			if(performanceReportDTO.getPersonDTO().getFirstName() != null) {
				// Rows with a first name are candidates to be persons; each is indexed by
				// recipient id so that a later lookup can tell persons from groups.
				personIds.add((Long)result[0]);
				performanceReportDTOMap.put((Long) result[0], performanceReportDTO);
			}
		}

		if(personIds.size() > 0) {
			//if we are here then we push the person ids and get their names
			results = personDAO.getPerformanceReportNames(personIds);
			for(Object[] result : results) {
				//remove the person id so that the response stat is not affected with null names
				performanceReportDTOMap.remove((Long) result[0]);
			}

			//now in the map there are only those which are actually groups and not persons
			//so remove their names
			for(PerformanceReportDTO dto: performanceReportDTOMap.values()) {
				PersonDTO personDTO = dto.getPersonDTO();
				dto.setPersonDTO(new PersonDTO.Builder().withId(personDTO.getId())
						.withFirstName(null).withLastName(null).withUserId(null).withSite(null).withStatus(null)
						.build());
			}
		}

		BufferedResults<PerformanceReportDTO> bufferedResults = new BufferedResults<>();

		//set values
		bufferedResults.setStartIndex( startIndex );
		bufferedResults.setBufferSize( bufferSize );
		bufferedResults.setTotalSize( totalSize );
		bufferedResults.setResults( reportData );

		return bufferedResults;
	}

	PerformanceReportDTO populatePerformanceReportDTOFromResult(GroupPerformanceReportFilter filter, Object[] result) {
		// Parent mode has 19 columns: 7 group or person fields and then 12 statistics. Without
		// parents there are 15: 3 group fields and the same 12 statistics. A change to either
		// select must shift these indexes.
		if ( filter.getParentGroupIds().size() > 0 ) {
				return new PerformanceReportDTO(new Id(result[0].toString()), (String) result[1], (String) result[2],
						(String) result[3], (String) result[4], (String) result[5], String.valueOf(result[6]),
						(Long) result[7], (Long) result[8], (Double) result[9],
						(Long) result[10], (Long) result[11], (Long) result[12],
						(Double) result[13], (Double) result[14], (Double) result[15], (Double) result[16],
						(Long) result[17], (Long) result[18]);
		}
			return new PerformanceReportDTO(new Id(result[0].toString()), (String) result[1], (String) result[2],
					(Long) result[3], (Long) result[4], (Double) result[5],
					(Long) result[6], (Long) result[7], (Long) result[8], (Double) result[9], (Double) result[10], (Double) result[11],
					(Double) result[12], (Long) result[13], (Long) result[14]);
	}

	private void addQueryParameters( Query q, Map<String, Object> queryParameterMap )
	{
		for( Entry<String, Object> e : queryParameterMap.entrySet() )
		{
			// Date values are bound with TimestampUTCUserType.INSTANCE; all other values use
			// Hibernate's inferred type.
			if( e.getValue() instanceof Date )
			{
				q.setParameter( e.getKey(), e.getValue(), TimestampUTCUserType.INSTANCE );
			}
			else
			{
				q.setParameter( e.getKey(), e.getValue() );
			}
		}
	}
		
	@Override
	public int findGroupsCount(Person person, GroupsFilter filter)
	{
		Map<String, Object> queryParameterMap = new HashMap<>();
		// Counts distinct group ids with the same from/where text that findGroups uses for its
		// page.
		Query q = getSession().createQuery("select count(distinct cov.id) " + buildFindGroupsHqlQuery(person, filter, queryParameterMap));
		addQueryParameters(q, queryParameterMap);

		int count = 0;
		for (Iterator<Number> it = HibernateCastUtil.iterate(q); it.hasNext();) {
			count += it.next().intValue();
		}

		return count;
	}

	protected int findGroupPerformanceReportCount(Person person, GroupPerformanceReportFilter filter) {
		Map<String, Object> queryParameterMap = new HashMap<>();
		// Same counting approach as findGroupsCount, applied to the performance report query.
		Query q = getSession().createQuery("select count(distinct cov.id) " + buildFindGroupPerformanceReportHqlQuery(person, filter, queryParameterMap));
		addQueryParameters(q, queryParameterMap);

		int count = 0;
		for (Iterator<Number> it = HibernateCastUtil.iterate(q); it.hasNext();) {
			count += it.next().intValue();
		}

		return count;
	}

	private String buildFindGroupsHqlQuery(Person person, GroupsFilter filter, Map<String, Object> queryParameterMap)
	{
		// Fragments are added in a fixed order: attribute filters, then permission filters, then
		// the organization filter. The "1=1" gives every fragment something to follow with "and".
		String hql = QUERY_COVERAGES + " where 1=1 " + buildFindGroupsAttributeQuery( filter, queryParameterMap) 
			+ buildFindGroupsPermissionQuery( person, queryParameterMap ) + " and cov.organization = :org ";
		
		queryParameterMap.put( "org", person.getOrganization() );
		
		return hql;
	}

	private String buildFindGroupPerformanceReportHqlQuery(Person person, GroupPerformanceReportFilter filter, Map<String, Object> queryParameterMap)
	{
		StringBuilder hql = new StringBuilder("");
		//If parent group id is specified then fetch child groups of parent group else fetch all groups from response stats table
		hql.append("from com.mitebex.apex.model.RecipientResponseStat as rrs ");
		if ( filter.getParentGroupIds().size() > 0 ) {
			hql.append(", com.mitebex.apex.model.RecipientResponseStat as p ");
			hql.append("inner join rrs.recipient as cov ");
			hql.append(" where cov.organization = :org ");
		} else {
			hql.append(", com.mitebex.apex.model.time.GroupImpl as cov ");
			hql.append(" where cov.id = rrs.recipient.id and cov.organization = :org");
		}
		//if no parent group id are specified then only top level groups will be returned else if a parent group id is provided, then we ignore names, descriptions and
		//all the other user criteria for groups
		if(filter.getParentGroupIds().size() == 0) {
			// Name, description, supervisor, oldest-id and permission filters apply only when no
			// parent ids are given.
			hql.append( buildFindGroupsAttributeQuery( filter, queryParameterMap ) );
			hql.append( buildFindGroupsPermissionQuery( person, queryParameterMap ) );
		}
		hql.append(buildPerformanceReportFilter(filter, queryParameterMap));

		queryParameterMap.put("org", person.getOrganization());
		return hql.toString();
	}

	//This function adds name, description and supervisor filters
	private String buildFindGroupsAttributeQuery(GroupsFilter filter, Map<String, Object> queryParameterMap)
	{
		// Each non-null filter field adds one "and" clause and puts its parameter in the map, so a
		// filter with no fields set adds nothing.
		StringBuilder hql = new StringBuilder("");
		
		if( filter.getSupervisorId() != null )
		{
			hql.append( " and exists ( from com.mitebex.apex.model.time.GroupImpl as grp " +
					" where grp.id = cov.id and :targetUser in elements(grp.supervisors) ) " );

			// The supervisor id is bound as a primitive long and tested for membership in the
			// group's supervisors.
			queryParameterMap.put("targetUser", filter.getSupervisorId().longValue());
		}
		
		if( filter.getName() != null ) {
			hql.append( " and lower(cov.targetName) LIKE '%' || :sttargname || '%' ESCAPE '\\'");
			queryParameterMap.put("sttargname", escapeLikeExpressionQueryParameter(filter.getName()));
		}
		
		if( filter.getDescription() != null ) {
			hql.append(" and lower(cov.description) LIKE '%' || :stdescr || '%' ESCAPE '\\'");
			queryParameterMap.put("stdescr", escapeLikeExpressionQueryParameter(filter.getDescription()));
		}
		if (filter.getOldestGroupId() != null) {
			// Keeps only groups whose id is greater than oldestGroupId.
			hql.append(" and cov.id > :oldestGroupId ");
			queryParameterMap.put("oldestGroupId", filter.getOldestGroupId());
		}
		return hql.toString();
	}

	//HQL is case sensitive so lowercase the parameter used in search with like, then escape the wildcard characters so that they are not interpreted further in the SQL LIKE
	private String escapeLikeExpressionQueryParameter(String param) {
		// The value is lowercased to match lower(...) in the query. Backslashes are doubled before
		// the wildcard escaping, because backslash is the ESCAPE character and doing it afterwards
		// would also double the backslashes added for wildcards. For example, "x\y" becomes "x\\y"
		// before the wildcards are handled.
		if (param == null) return null;
		param = param.toLowerCase().replace("\\","\\\\");
		return HibernateQueryUtil.escapeDBWildcardCharacters(param);
	}

	private String buildPerformanceReportFilter(GroupPerformanceReportFilter filter, Map<String, Object> queryParameterMap) {
		StringBuilder hql = new StringBuilder("");
		// Both date bounds are inclusive and each is optional on its own.
		if(filter.getReportDateRange() != null) {
			if(filter.getReportDateRange().getStartDate() != null) {
				hql.append(" and rrs.eventCreated >= :startDate  ");
				queryParameterMap.put("startDate", filter.getReportDateRange().getStartDate());
			}
			if(filter.getReportDateRange().getEndDate() != null) {
				hql.append(" and rrs.eventCreated <= :endDate ");
				queryParameterMap.put("endDate", filter.getReportDateRange().getEndDate());
			}
		}
		int size = filter.getParentGroupIds().size();
		int index = 0;
		//If parentGroupId is specified then only those groups performances should be reported of performance which is inherited
		//from parentGroup.
		//At the same time if parentGroupId is specified then the list of parent group ids is recursively run to get all ancestor Ids
		//and then matched with parent group of that response stat.
        if (size > 0) {
            hql.append(" and rrs.parent.id = p.id and p.recipient.id = :parentId ");
            ListIterator<Id> it = filter.getParentGroupIds().listIterator(size);
            queryParameterMap.put("parentId", it.previous().longValue());
            if (it.hasPrevious()) {
                index++;
                hql.append(buildFilterChain(it, index, queryParameterMap));
            }
        }
		else {
			//Else if parent group id is not provided then only GROUP type of master group should be reported
			hql.append(" and rrs.recipientType = 'GROUP' and cov.category = 'GROUP' ");
		}
		// Every variant reads only statistics marked latest.
		hql.append(" and rrs.latest = true ");
		return hql.toString();
	}

	private String buildFilterChain(ListIterator<Id> it, int index, Map<String, Object> queryParameterMap) {
		StringBuilder hql = new StringBuilder("");
		// Each call takes one earlier id, names its parameter parentIdN with a fresh index and
		// nests the next call inside its own subquery. The closing parenthesis comes after the
		// nested part, so the brackets balance at any depth.
		if (it.hasPrevious()) {
			hql.append(" and p.parent in ( from RecipientResponseStat as p where p.recipient.id = :parentId").append(index);
			queryParameterMap.put("parentId" + index, it.previous().longValue());
			index++;
			hql.append(buildFilterChain(it, index, queryParameterMap));
			hql.append(" )");
		}
		return hql.toString();
	}

	private String buildFindGroupsPermissionQuery( Person person, Map<String, Object> queryParameterMap )
	{
		StringBuilder hql = new StringBuilder( "" );
		
		// company admin is always full access
		if( !person.isCompanyAdmin() && !person.isSuperAdmin() && !person.isSupportUser() )
		{
			// Grants access when the group is open to all roles, when one of the user's
			// administrative groups observes it, or when the user supervises it. Unlike
			// createHqlQuery, support users are also exempt here.
			hql.append( " and (cov.allRolesObserve = true or " );
			hql.append( "exists (select 1 " );
			hql.append( "from com.mitebex.apex.model.Person as loggedInUser " );
			hql.append( "inner join loggedInUser.administrativeGroups as groups " );
			hql.append( "where groups = any elements(cov.observers) " );
			hql.append( "and loggedInUser = :loggedInUserId) or " );
			hql.append( ":loggedInUserId in elements(cov.supervisors)) " );
			
			// The Person entity itself is bound and compared as an entity, not by its id.
			queryParameterMap.put("loggedInUserId", person);
		}
		
		return hql.toString();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Collection<Group> getCoverages(Organization org) {
		// Collecting into a TreeSet orders the groups by their natural ordering, and groups that
		// compare equal collapse to one. A null organization returns the empty set.
		Collection<Group> result = new TreeSet<>();
		
		if(org != null) {
			Criteria crit = getSession().createCriteria(GroupImpl.class);
			crit.add(Restrictions.eq("organization", org));
			
			List<Group> list = HibernateCastUtil.list(crit);
			result.addAll(list);
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Collection<Group> getSupervisedCoverages(Person supervisor) {
		Collection<Group> result = new TreeSet<>();

		// Holders of the COMPANY role get every group in their organization instead of only those
		// they supervise.
		if(supervisor.hasRole("COMPANY")) {
			Organization org = supervisor.getOrganization();
			return getCoverages(org);
		} else {
			Query query = getSession().createQuery(QUERY_BY_SUPERVISOR)
				.setParameter("supervisor", supervisor);
		
			List<Group> list = HibernateCastUtil.list(query);
			result.addAll(list);
		}
		
		return result;
	}
		
	@Override
	@SuppressWarnings("unchecked")
	public Collection<Group> getGroupsInSite(Site site) {
		// A null site raises AlarmPointInvalidDataException rather than running the query.
		if(site == null) {
			throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_SITE));
		}
		Query query = getSession().createQuery(QUERY_GROUPS_BY_SITE).setParameter("site", site);
		return HibernateCastUtil.list(query);
	}

	@Override
	public Collection<CoverageVacationReplacement> getCoverageVacationReplacements(Person person) {
		// Runs the replacement query through the inherited findByNamedParam, with the person as
		// the only parameter.
		return findByNamedParam(QUERY_REPLACEMENT, "person", person);
	}

	/**
	 * This method checks to see if the schedule name specified already exists for the coverage
	 * @param name String
	 * @param coverageId Long
	 * @param scheduleId Long id of the current schedule
	 * @return boolean
	 */
	@Override
	public boolean checkIfScheduleNameExists(String name, Long coverageId, Long scheduleId)
	{
		// Each argument is validated with its own message. The answer is true only when the count
		// equals 1; for example, renaming schedule 7 to "night" while another schedule of the same
		// group is called "Night" gives a count of 1.
		if(StringUtility.isEmptyString(name))
		{
			throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_NAME));			
		}
		if(coverageId == null)
		{
			throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_COVERAGE_ID));						
		}
		if(scheduleId == null)
		{
			throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_SCH_ID));						
		}
		Query query = getSession().createQuery(QUERY_CHECK_IF_SCHEDULE_NAME_EXISTS);
		query.setString("name", name);
		query.setParameter("coverageId", coverageId);
		query.setParameter("scheduleId", scheduleId);
		Long result = (Long)query.uniqueResult();
		return (result != null && result == 1);
	}

	/**
	 * This method checks to if system has any other object with targetname which is same as one given. other than the one given by excludeId
	 *
	 * @param targetName - the target name to check.
	 * @param orgId - org id.
	 * @param excludeId id of the group that should be excluded in check.
	 * @return boolean
	 */
	@Override
	public boolean checkIfTargetNameExistsForOrg(String targetName, final long orgId, final long excludeId)
	{
		if(StringUtility.isEmptyString(targetName))
		{
			throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_TARGET_NAME));
		}

		Query q = getSession().createQuery(QUERY_CHECK_IF_TARGET_NAME_EXISTS);
		q.setString("targetName", targetName.toLowerCase());
		q.setParameter("orgId", orgId);

		// Any Person or DynamicTeam with the name is a conflict. A Group is a conflict only when
		// its id differs from excludeId, so group 42 keeping its own name returns false. Other
		// recipient types are ignored.
		for (Object obj : q.list()) {
			if (obj instanceof Person || obj instanceof DynamicTeam)
				return true;
			if (obj instanceof Group) {
				Group group = (Group) obj;
				if (group.getId() != excludeId)
					return true;
			}
		}

		return false;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Collection<CoverageTimeframe> getSchedulesByTeam(Team team)
	{
		Query q = getSession().createQuery(QUERY_SCHEDULE_BY_TEAM);
		q.setParameter("team",team);
		return HibernateCastUtil.list(q);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Collection<CoverageTimeframe> getActiveSchedulesByTeam(Team team, TimeZone userTimeZone)
	{
		// The list from getSchedulesByTeam is trimmed in place through its iterator, using
		// GroupManagementDAO's expiry test in the user's time zone.
		Collection<CoverageTimeframe> allCoverages = getSchedulesByTeam(team);
		Iterator<CoverageTimeframe> iterator = allCoverages.iterator();

		while(iterator.hasNext())
		{
			CoverageTimeframe currentTimeframe = iterator.next();

			if(getGroupManagementDAO().isCoverageExpired(currentTimeframe, userTimeZone) )
			{
				iterator.remove();
			}
		}

		return allCoverages;
	}

	@Override
	public int getCoverageCountByTeam(Team team)
	{
		Query q = getSession().createQuery(QUERY_SCHEDULE_COUNT_BY_TEAM);
		q.setParameter("team", team);

		// Read as Number and narrowed to int.
		return ((Number)q.uniqueResult()).intValue();
	}

	@Override
	@SuppressWarnings("unchecked")
	public Collection<CoverageTimeframe> getSchedulesByGroup(Group group)
	{
		Query q = getSession().createQuery(QUERY_SCHEDULE_BY_GROUP).setParameter("group", group);
		return HibernateCastUtil.list(q);
	}

	public PersonDAO getPersonDAO() {
		return personDAO;
	}

	public void setPersonDAO(PersonDAO personDao) {
		this.personDAO = personDao;
	}

	private GroupManagementDAO getGroupManagementDAO()
	{
		return this.groupManagementDAO;
	}

	public void setGroupManagementDAO(GroupManagementDAO groupManagementDAO)
	{
		this.groupManagementDAO = groupManagementDAO;
	}

	public void setPropertyDAO( PropertyDAO propertyDAO )
	{
		this.propertyDAO = propertyDAO;
	}

	@Override
	public int getSystemActiveGroupCount() {
		Query query = getSession().createQuery(QUERY_COUNT_ACTIVE_SYSTEM_GROUPS);
		Long result = (Long) query.uniqueResult();
		// A null count is reported as 0.
		if (result == null) {
			return 0;
		}
		return result.intValue();
	}

    @Override
    public Map<Group, Group> getCoveragesIIndirectlyBelongTo(GroupableRecipient p) {
        Query query = getSession().createQuery(QUERY_INDIRECT_GROUPS_I_BELONG_TO)
                .setEntity("person", p);
        List<Object[]> result = HibernateCastUtil.list(query);
        // Keys are the outer groups and values the directly joined groups. If one outer group
        // contains several of the recipient's groups, each later row overwrites the earlier one,
        // so only one value is kept per key.
        HashMap<Group,Group> indirect = new HashMap<>();
        for (Object[] coverage : result) {
            indirect.put((Group)coverage[0],(Group)coverage[1]);
        }
        return indirect;
    }

	@SuppressWarnings("unchecked")
	@Override
	public Collection<Group> getCoveragesIBelongTo(GroupableRecipient p) {
		Query query = getSession().createQuery(QUERY_GROUPS_I_BELONG_TO)
				.setEntity("person", p);
		return HibernateCastUtil.list(query);
	}

	@Override
	public CoveragePage getPageOfCoverages(Person targetUser,
			Organization org,
			SearchCriteria initialCriteria,
			Collection<String> excludedCoverageIds,
			boolean activeOnly,
			boolean showSupervisedOnly,
			int pageNumber,
			int pageSize,
			Comparator<Group> comparator,
			String sortDirectionLabel) {

		// Delegates to the full overload with countOnly false, so a page of groups is loaded as
		// well as the total.
		return getPageOfCoverages(targetUser, org, initialCriteria, excludedCoverageIds, activeOnly, showSupervisedOnly, pageNumber, pageSize,
				comparator, sortDirectionLabel, false);
	}

	Query setParametersToQuery( Query query, Map<String, Object> additionalParameters )
	{
		for( String param : additionalParameters.keySet() ) {
			Object paramValue = additionalParameters.get(param);
			// Collections such as the targetRoles set must be bound with setParameterList so that
			// IN (:name) expands to one value per element; any other value is bound as a single
			// value.
			if ( paramValue instanceof Collection ) {
				query.setParameterList(param, (Collection) paramValue);
			} else {
				query.setParameter(param, additionalParameters.get(param));
			}
		}

		return query;
	}
	
	@Override
	public CoveragePage getPageOfCoverages(Person targetUser, Organization org,
			SearchCriteria initialCriteria,
			Collection<String> excludedCoverageIds,
			boolean activeOnly,
			boolean showSupervisedOnly,
			int pageNumber,
			int pageSize,
			Comparator<Group> comparator,
			String sortDirectionLabel,
			boolean countOnly) {

		try {
			CoveragePageImpl page = new CoveragePageImpl();

			// The person is reloaded through PersonDAO so that administrative groups and
			// supervised groups come from the current session, not from a detached copy.
			targetUser = getPersonDAO().getPerson(targetUser.getId());
			Collection<AdministrativeGroup> targetAdminRoles = new HashSet<>();
			targetAdminRoles.addAll(targetUser.getAdministrativeGroups());

			//So if page 1 starts at index 0 then page 2 should start at and index of pageSize
			int firstRecord = (pageNumber-1)*pageSize;

			HibernateQueryUtil hibernateQueryUtil = new HibernateQueryUtil();
			hibernateQueryUtil.setEntityName("coverage");
			hibernateQueryUtil.setUseAlias(false);
			hibernateQueryUtil.setEntityClass(GroupImpl.class);
			hibernateQueryUtil.setHibernateSession(getSession());
			hibernateQueryUtil.setIncludeSelect(true);

			//pull coverages for this org only
			SearchCriterion orgCriterion = new BasicSearchCriterionImpl();
			orgCriterion.setSearchFieldName("organization");
			orgCriterion.setOperator(SearchType.EQUALS);
			orgCriterion.setValue(org);
			hibernateQueryUtil.and(orgCriterion);

			//populate search criteria
			if ( initialCriteria != null && initialCriteria.hasCriterion() ) {
				hibernateQueryUtil.and(initialCriteria);
			}

			if( excludedCoverageIds != null && !excludedCoverageIds.isEmpty() ) {
				// Excluded ids go through the ExcludeRecipientsByIdFilter session filter. The
				// finally block disables it again, even on an early countOnly return or an
				// exception, so the exclusion never leaks into later queries on the same session.
				getSession().enableFilter("ExcludeRecipientsByIdFilter")
					.setParameterList("excludedIds", getLongIds(excludedCoverageIds) );
			}

			Map<String, Object> additionalParameters = new LinkedHashMap<>();

			if( showSupervisedOnly ) {
				// Supervised-only mode keeps the groups that appear in the target user's
				// coveragesSupervised collection.
				hibernateQueryUtil.and(" exists ( from com.mitebex.apex.model.Person as p1 " +
						" where p1 = :targetUser and coverage in elements(p1.coveragesSupervised) )");
				additionalParameters.put("targetUser", targetUser);
			} else if( !targetUser.isCompanyAdmin() && !targetUser.isSuperAdmin() && !targetUser.isSupportUser() 
					&& targetUser.getCoveragesSupervised().isEmpty()
					&& targetUser.getOrganization().getId() != org.getId()) {
				// A non-admin user from a different organization who supervises no groups sees
				// only groups open to all roles or observed by one of their administrative groups.
				hibernateQueryUtil.and( " coverage.allRolesObserve = true or " +
						" exists ( " +
						" from com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag " +
						" where ag = any elements(coverage.observers) and ag in (:targetRoles))");
				additionalParameters.put("targetRoles", targetAdminRoles);
			} else if( !targetUser.isCompanyAdmin() && !targetUser.isSuperAdmin() && !targetUser.isSupportUser() ) {
				// Other users who are not admins also see the groups they supervise, so both
				// targetRoles and targetUser have to be bound.
				hibernateQueryUtil.and( " coverage.allRolesObserve = true or " +
						" exists ( " +
						" from com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag " +
						" where ag = any elements(coverage.observers) and ag in (:targetRoles)) or " +
						" exists ( from com.mitebex.apex.model.Person as p1 " +
						" where p1 = :targetUser and coverage in elements(p1.coveragesSupervised) )");
				additionalParameters.put("targetRoles", targetAdminRoles);
				additionalParameters.put("targetUser", targetUser);
			}

			if( activeOnly )
			{
				// The active status is written into the query as a quoted literal taken from
				// Status.ACTIVE, not bound as a parameter.
				hibernateQueryUtil.and("coverage.status ='" + Status.ACTIVE + "'");
			}

			Query countQuery = hibernateQueryUtil.getCountQuery();
			setParametersToQuery(countQuery, additionalParameters);

			// The total is computed before paging. A countOnly call returns a page that carries
			// only this total.
			Integer size = ((Long) countQuery.uniqueResult()).intValue();
			if( countOnly )
			{
				page.setTotal( size );
				return page;
			}

			// Clamping the start to the total makes a page past the end return an empty list
			// instead of a negative or out-of-range offset.
			if (firstRecord > size) {
				firstRecord = size;
			}

			List<String> columnsToOrder = new ArrayList<>();
			// The sort column is chosen by comparing the comparator's class with GroupImpl's
			// description, active and complete comparators; any other comparator, or null, sorts
			// by targetName.
			if (comparator != null && comparator.getClass().equals(GroupImpl.getDescriptionComparator().getClass()))
			{
				columnsToOrder.add("description");
			}
			else if (comparator != null && comparator.getClass().equals(GroupImpl.getActiveComparator().getClass()))
			{
				columnsToOrder.add("status");
			}
			else if (comparator != null && comparator.getClass().equals(GroupImpl.getCompleteComparator().getClass()))
			{
				columnsToOrder.add("complete");
			}
			else
			{
				columnsToOrder.add("targetName");
			}

			boolean order = true;
			// Only the exact label "REVERSE" turns the sort descending.
			if(!StringUtility.isEmptyString(sortDirectionLabel) && sortDirectionLabel.equals("REVERSE"))
			{
				order = false;
			}
			hibernateQueryUtil.orderBy(columnsToOrder, order, true);

			Query query = hibernateQueryUtil.getQuery();
			setParametersToQuery( query, additionalParameters );
			if( pageSize > 0 ) {
				query.setMaxResults( pageSize );
			}
			if( firstRecord > 0 ) {
				query.setFirstResult( firstRecord );
			}

			// each row holds the coverage in its first column
			@SuppressWarnings("unchecked")
			List<Object[]> objects = HibernateCastUtil.list(query);
			List<Group> coverages = new ArrayList<Group> (objects.size());

			for (Object[] objArray : objects)
			{
				coverages.add((Group) objArray[0]);
			}

			page.setCoverages(coverages);
			// Number of pages is rounded up: 45 groups at 20 per page gives 2 full pages plus a
			// remainder of 5, so 3 pages.
			int numberOfPages = size / pageSize;
			if (size % pageSize > 0) {
				numberOfPages++;
			}
			page.setNumberOfPages(numberOfPages);
			page.setTotal(size);

			return page;
		} finally {
			getSession().disableFilter("ExcludeRecipientsByIdFilter");
		}
	}

	private Collection<Long> getLongIds( Collection<String> stringIds ) {
		// Returns a HashSet, so repeated ids collapse. A non-numeric id makes Long.valueOf throw
		// NumberFormatException.
		Collection<Long> ids = new HashSet<>();
		for (String id : stringIds) {
			ids.add(Long.valueOf(id));
		}
		return ids;
	}

	/**
	 * Simple page holder. The getter returns a copy and the setter replaces the contents, so
	 * neither side can change the other's list afterwards.
	 */
	static class CoveragePageImpl implements CoveragePage
	{
		private final List<Group> coverages = new ArrayList<>();
		private int numberOfPages;
		private int total;

		@Override
		public List<Group> getCoverages() {
			return new ArrayList<>(coverages);
		}

		public void setCoverages(@NotNull List<Group> coverages) {
			this.coverages.clear();
			this.coverages.addAll(coverages);
		}

		@Override
		public int getNumberOfPages() {
			return numberOfPages;
		}
		public void setNumberOfPages(int numberOfPages) {
			this.numberOfPages = numberOfPages;
		}
		@Override
		public int getTotal()
		{
			return total;
		}
		public void setTotal(int total)
		{
			this.total = total;
		}
	}

	public SubscriptionDAO getSubscriptionDAO() {
		return subscriptionDAO;
	}

	public void setSubscriptionDAO(SubscriptionDAO subscriptionDAO) {
		this.subscriptionDAO = subscriptionDAO;
	}

	public ScenarioDAO getScenarioDAO() {
		return scenarioDAO;
	}

	public void setScenarioDAO(ScenarioDAO scenarioDAO) {
		this.scenarioDAO = scenarioDAO;
	}

	public RebScenarioDAO getRebScenarioDAO() {
		return rebScenarioDAO;
	}

	public void setRebScenarioDAO(RebScenarioDAO rebScenarioDAO) {
		this.rebScenarioDAO = rebScenarioDAO;
	}

	private LogProxy getLogProxy() {
		return logProxy;
	}

	@Override
	public boolean isOwnedTeamsEmpty(Group group)
	{
		// True when the group owns no teams, that is when the count is zero.
		return ((Long)getSession().createQuery( QUERY_COUNT_OWNED_TEAMS )
													.setParameter( "group", group )
													.uniqueResult() ) <= 0L;
	}

	@Override
	public boolean checkIfHolidaySchedulesExists( long groupId ) {
		// True when at least one of the group's schedules includes a holiday rule.
		return ((Long)getSession().createQuery( COUNT_HOLIDAY_SCHEDULES_FOR_GROUP )
				.setParameter("groupId", groupId).uniqueResult() ) > 0L;
	}

	@Override
	public int getActiveGroupCountByOrg( Organization org )
	{
		Query query = getSession().createQuery(QUERY_COUNT_ACTIVE_GROUPS_BY_ORG);
		query.setParameter("org", org);

		// A null count is reported as 0.
		Long result = (Long) query.uniqueResult();
		if (result == null) {
			return 0;
		}
		return result.intValue();
	}

    @Override
    public Map<Long,Long> getActiveGroupCounts() {

        // Maps organization id to its number of undeleted groups; organizations without any such
        // group do not appear in the map.
        Map<Long,Long> counts = new HashMap<>();

        Query q = getSession().createQuery(QUERY_COUNT_ACTIVE_GROUPS);
        List<Object[]> list = HibernateCastUtil.list(q);
        for (Object[]l : list) {
            counts.put((Long)l[0], (Long)l[1]);
        }

        return counts;
    }

    @Override
    public void delinkOneTimeExclusion(DateRange dateRange)
    {
    	//disable filtering for deleted coverage's so that any deleted coverage with
    	//coveringShift id set to the daterange id are also updated.

        Filter filter = getSession().getEnabledFilter("ExcludeDeletedCoverageTimeframes");
        if( filter != null )
        {
            getSession().disableFilter("ExcludeDeletedCoverageTimeframes");
        }

        Query query = getSession().createQuery(DELINK_ONETIME_EXCLUSION);
        query.setParameter( "drngId", dateRange.getId() );
        query.executeUpdate();

        //enable filter if exists
        if( filter != null )
        {
            getSession().enableFilter("ExcludeDeletedCoverageTimeframes");
        }
    }

    @Override
    public long purgeDeletedGroups(long retentionPeriod) {
    	SQLQuery query = getSession().createSQLQuery(PURGE_DELETED_GROUPS);
        // The cutoff is the current GMT time minus retentionPeriod in milliseconds. A period of
        // 2,592,000,000 ms purges groups whose last update is at least 30 days old. The return
        // value is the number of rows deleted.
        Date date = new Date(DateUtil.getInstance().getGMTDate().getTime() - retentionPeriod);
        query.setParameter("date", date);
        return query.executeUpdate();
    }


    public MessagePanelRecipientDAO getMessagePanelRecipientDAO()
    {
        return messagePanelRecipientDAO;
    }

    public void setMessagePanelRecipientDAO( MessagePanelRecipientDAO messagePanelRecipientDAO )
    {
        this.messagePanelRecipientDAO = messagePanelRecipientDAO;
    }

	@SuppressWarnings({"unchecked"})
    @Override
    public int getGroupMemberForExportCount(long groupId) {
    	
        int count = 0;
        SQLQuery q = getSession().createSQLQuery(EXPORT_GROUP_BASE_DATA_COUNT_SQL);
        q.setParameter("groupId", groupId);
        
        // A result that is not a Number leaves the count at 0.
        Object result = q.uniqueResult();
        if (result instanceof Number) {
        	count = ((Number)result).intValue();	
        }
           
        return count;
    }
 
    @Override
    public void loadGroupMembersForExport(long groupId, 
    		                              int startIdx, 
    		                              int pageSize, 
    		                              GroupMemberExportDTO exportDto, 
    		                              Person requestingUser,
    		                              List<Long> rolesRequestingUserCanViewEdit,
    		                              boolean isPhonExtensionEnabled) {
    	
        // Order matters: the base query fills the DTO's team, device and person maps, and the
        // later steps only enrich those maps. Paging applies only to the base rows.
        loadGroupBaseDataForExport(groupId, startIdx, pageSize, exportDto);
        loadTeamEscalationForGroupExport(exportDto);
        loadDeviceNameForGroupExport(exportDto);
        loadPersonDetailsForGroupExport(exportDto, requestingUser, rolesRequestingUserCanViewEdit, isPhonExtensionEnabled);
    }
    
    @SuppressWarnings({"unchecked"})
	@Override
    public void updateExistingCoverageNames(long groupId, String existingName) {
    	
        // Adds "_" and the schedule's own id to every undeleted schedule of the group that has
        // exactly this name, so "Night" with id 55 becomes "Night_55". Each renamed schedule gets
        // a different suffix, and substr keeps the result within 100 characters.
        SQLQuery q = getSession().createSQLQuery("UPDATE grp_tf SET name = substr(name || '_' || CAST(grp_tf_id AS varchar), 0, 100) WHERE grp_id = :grp_id AND name = :existing_name AND deleted_id = -1");
        
        q.setLong("grp_id", groupId);
        q.setString("existing_name", existingName);
        
        q.executeUpdate();

    }
    
    @SuppressWarnings("unchecked")
	private void loadGroupBaseDataForExport(long groupId, int startIdx, int pageSize, GroupMemberExportDTO exportDto) {
        SQLQuery q = getSession().createSQLQuery(EXPORT_GROUP_BASE_DATA_SQL);
        q.setParameter("groupId", groupId);
        // Each row becomes a map from column alias to value. The declared scalar types make the
        // number columns arrive as Long, which the later casts such as (Long)
        // member.get("TeamMemberSeqNum") depend on.
        q.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
        q.addScalar("GroupId", StandardBasicTypes.LONG);
        q.addScalar("GROUP_NAME", StandardBasicTypes.STRING);
        q.addScalar("GROUP_DESCRIPTION", StandardBasicTypes.STRING);
        q.addScalar("CoverageId", StandardBasicTypes.LONG);
        q.addScalar("GROUP_SHIFT_NAME", StandardBasicTypes.STRING);
        q.addScalar("TeamId", StandardBasicTypes.LONG);
        q.addScalar("recipientId", StandardBasicTypes.LONG);
        q.addScalar("RECIPIENT_TYPE", StandardBasicTypes.STRING);
        q.addScalar("TargetName", StandardBasicTypes.STRING);
        q.addScalar("SubTargetName", StandardBasicTypes.STRING);
        q.addScalar("TeamMemberSeqNum", StandardBasicTypes.LONG);

        if (startIdx > 0) {
            q.setFirstResult(startIdx);
        }
        if (pageSize > 0) {
            q.setMaxResults(pageSize);
        }

        List<Map<String, Object>> results = HibernateCastUtil.list(q);
        
        exportDto.addGroupData(results);
    }
    
	@SuppressWarnings("unchecked")
    private void loadTeamEscalationForGroupExport(GroupMemberExportDTO exportDto) {
		
		// The DTO groups member rows as schedule id, then team id, then the member rows. One
		// escalation query runs per schedule, covering all of that schedule's teams.
		Map<Long, Map<Long, List<Map<String, Object>>>> teamsInGroup = exportDto.getTeamsInGroup();
		
		Set<Long> groupCoverageIds = teamsInGroup.keySet();
		for(Long coverageId : groupCoverageIds) {
			
			Set<Long> groupTeamIds = teamsInGroup.get(coverageId).keySet();
			if(!groupTeamIds.isEmpty()) {

				SQLQuery q = getSession().createSQLQuery(EXPORT_GROUP_TEAM_ESCALATION_SQL);
	            q.setParameterList("groupTeamIds", groupTeamIds);
	            q.addScalar("TEAM_ID", StandardBasicTypes.LONG);
	            q.addScalar("ESCALATION_SEQ_NUM", StandardBasicTypes.LONG);
	            q.addScalar("ESCALATION", StandardBasicTypes.LONG);
	            List<Object[]> results = HibernateCastUtil.list(q);
	            
	            Map<Long, TeamEscalationList> teamIdEscalationMap = getTeamEscalationListsByIds(results);
	            
	            for(Long teamId : groupTeamIds) {
	            	
	            	// Each team starts from zero, and the sentinel range from MIN_VALUE to
	            	// MAX_VALUE makes the first sequenced member always trigger a computation.
	            	long cumulativeEscalation = 0;
	            	long nextEscalationSeqNum = Long.MIN_VALUE;
	            	long lastEscalationSeqNum = Long.MAX_VALUE;
	            	
	            	TeamEscalationList teamEscalationList = teamIdEscalationMap.get(teamId);

	            	List<Map<String, Object>> teamMembers = teamsInGroup.get(coverageId).get(teamId);
	            	if(teamMembers != null) {
	            		
	            		for(Map<String, Object> member : teamMembers) {
	            			
	            			Long memberSeqNum = (Long)member.get("TeamMemberSeqNum");
	            			if(memberSeqNum != null) {
	            				
	            				if(teamEscalationList != null) {
	            					
	            					// Recomputes only when a member reaches the next unconsumed
	            					// step. With steps (1,5) and (3,10), members 1, 2, 3 and 4 get
	            					// 5, 5, 15 and 15. A team with no escalation rows gives 0 to
	            					// each of its members.
	            					if(memberSeqNum >= nextEscalationSeqNum && memberSeqNum <= lastEscalationSeqNum) {
	            						cumulativeEscalation = teamEscalationList.getCumulativeEscalation(memberSeqNum);
	            						nextEscalationSeqNum = teamEscalationList.getNextEscalationSeqNum();
	            						lastEscalationSeqNum = teamEscalationList.getLastEscalationSeqNum();
	            					}
	            				}
		            			
		            			// Members without a sequence number get no escalation time entry.
		            			member.put("GROUP_TEAM_MEMBER_ESCALATION_TIME", cumulativeEscalation);
	            			}
	            		}
	            	}
	            }
			}
		}
	}
	
    private Map<Long, TeamEscalationList> getTeamEscalationListsByIds(List<Object[]> results) {
    	
    	Map<Long, TeamEscalationList> teamIdEscalationMap = new HashMap<>();
    	
    	// Groups the escalation rows by team id; each TeamEscalationList keeps its steps sorted as
    	// they are added.
    	for(Object[] teamEscalation : results) {
    		
    		Long teamId = (Long)teamEscalation[0];
    		if(!teamIdEscalationMap.containsKey(teamId)) {
    			teamIdEscalationMap.put(teamId, new TeamEscalationList());
    		}
    		
    		long seqNum = ((Long)teamEscalation[1]).longValue();
    		long escalation = ((Long)teamEscalation[2]).longValue();
    		teamIdEscalationMap.get(teamId).addEscalation(seqNum, escalation);
    	}
    	
    	return teamIdEscalationMap;
    }
    
	@SuppressWarnings("unchecked")
	private void loadDeviceNameForGroupExport(GroupMemberExportDTO exportDto) {
		
		Map<Long, List<Map<String, Object>>> deviceDataMap = exportDto.getDevicesInGroup();
		
		if(!deviceDataMap.isEmpty()) {
			
			// The device ids come from the DTO's key set, so every id returned by the query has a
			// list of rows to update.
			List<Long> deviceIds = new ArrayList<Long>(deviceDataMap.keySet());

			SQLQuery q = getSession().createSQLQuery(EXPORT_GROUP_DEVICE_NAME_SQL);
            q.setParameterList("deviceIds", deviceIds);
            q.addScalar("DEVICE_ID", StandardBasicTypes.LONG);
            q.addScalar("DEVICE_NAME", StandardBasicTypes.STRING);
            q.addScalar("DEVICE_DESCRIPTION", StandardBasicTypes.STRING);
            q.addScalar("DEVICE_TYPE", StandardBasicTypes.STRING);
            q.addScalar("ORG_DEVICE_NAME", StandardBasicTypes.STRING);
            q.addScalar("USER_ID", StandardBasicTypes.LONG);
            q.addScalar("STATUS", StandardBasicTypes.STRING);
            q.addScalar("TEST_STATUS", StandardBasicTypes.STRING);
            
            List<Object[]> results = HibernateCastUtil.list(q);
            for(Object[] result : results) {
                Long deviceId = (Long) result[0];
                String deviceName = (String)result[1];
                String deviceDescript = (String)result[2];
                String deviceType = (String)result[3];
                String orgDeviceName = (String)result[4];
                Long userId = (Long) result[5];
                String status = (String) result[6];
                String testStatus = (String) result[7];

                List<Map<String, Object>> deviceDataList = deviceDataMap.get(deviceId);
                for(Map<String, Object> deviceData : deviceDataList) {
                    deviceData.put("RECIPIENT_NAME", deviceName);
                    // For fax, voice, text phone and IVR devices, the description is replaced by
                    // the user's exported device value when PersonDAO has one. Otherwise the
                    // description from the query is kept.
                    if(Arrays.asList(DeviceType.FAX.getName(), DeviceType.VOICE.getName(), DeviceType.TEXT_PHONE.getName(), DeviceType.VOICE_IVR.getName()).contains(deviceType)) {
                        String deviceDescription= getPhoneNumberWithCountryCode(orgDeviceName, userId);
                        deviceDescript = (deviceDescription != null) ? deviceDescription : deviceDescript;  
                    }
                    // Each device fills three columns: one keyed by the organization device name,
                    // plus status and test-status columns whose keys come from the DTO's format
                    // strings with that name as the argument.
                    deviceData.put(orgDeviceName, deviceDescript);
                    deviceData.put(MessageFormat.format(exportDto.getDeviceStatusStringFormat(), orgDeviceName), status);
                    deviceData.put(MessageFormat.format(exportDto.getValidDeviceStringFormat(), orgDeviceName), testStatus);
                }
            }
		}
	}

    private String getPhoneNumberWithCountryCode(String orgDeviceName, Long userId) {

        List<Long> tempUserList = new ArrayList<>();
        tempUserList.add(userId);
        // Loads the export device data for this one user. The outer key is the user id as a string
        // and the inner key is the organization device name.
        Map<String, Map<String, String>> list = personDAO.loadExportUserDeviceData(tempUserList);
        if(list != null && !list.isEmpty()) {
            Map<String,String> details = list.get(Long.toString(userId));
            String deviceDescript = details.get(orgDeviceName);
            return deviceDescript;
        }
        return null;
    }

    @VisibleForTesting
	void loadPersonDetailsForGroupExport(GroupMemberExportDTO exportDto, Person requestingUser, List<Long> rolesRequestingUserCanViewEdit, boolean isPhoneExtensionEnabled) {
		
		// Bulk-loads base data, supervisors, devices and custom fields for all persons in the
		// export at once, then merges the results into every row of each person. The same person
		// can fill several rows, for example one per schedule.
		Map<Long,List<Map<String, Object>>> personDataMap = exportDto.getPersonsInGroup();
		if(!personDataMap.isEmpty()) {
			
			List<Long> personIds = new ArrayList<Long>(personDataMap.keySet());
			
			Map<String, Map<String,String>> personBaseDataMap = loadPersonBaseDataForGroupExport(personIds);
			Map<String,String> personSupervisorMap = getPersonDAO().loadExportUserSupervisorData(personIds);

			Map<String, Map<String, String>> personDeviceMap = new HashMap<>();
			List<Long> personIdsWithRolesRequestingUserCanViewEdit = getPersonThatRequestingUserCanSee(requestingUser, rolesRequestingUserCanViewEdit, personIds);
			Map<String, Map<String, String>> personCustomFieldMap  = getPersonDAO().loadExportUserCustomFieldsData(personIds);

			personDeviceMap.putAll(getPersonDAO().loadExportUserDeviceData(personIds));
			for(Long personId : personIds) {
				String personIdString = personId.toString();

				// Persons the requesting user may not see get their device and custom field values
				// masked. Device values are masked again when the user lacks the matching
				// device-screen permission, even if the person is otherwise visible.
				if (!personIdsWithRolesRequestingUserCanViewEdit.contains(personId)) {
					personDeviceMap.put(personIdString, maskDeviceData(personDeviceMap.get(personIdString)));
					personCustomFieldMap.put(personIdString, maskCustomFieldData(personCustomFieldMap.get(personIdString)));
				}
				if (!userCanViewDevices(requestingUser, personId)) {
					personDeviceMap.put(personIdString, maskDeviceData(personDeviceMap.get(personIdString)));
				}

				List<Map<String, Object>> personDataList = personDataMap.get(personId);
				for(Map<String, Object> personData : personDataList) {
				String personIdStr = String.valueOf(personId);
				
				Map<String, String> personBaseData = personBaseDataMap.get(personIdStr);
				if(personBaseData != null) {
					personData.putAll(personBaseData);
				}
				String supervisor = personSupervisorMap.get(personIdStr);
				if(!StringUtility.isEmptyString(supervisor)) {
					personData.put("PERSON_SUPERVISORS", supervisor);
				}

				Map<String,String> deviceNameValueMap = personDeviceMap.get(personIdStr);
				if(deviceNameValueMap != null) {
					Set<Entry<String, String>> entrySet = deviceNameValueMap.entrySet();
					
					for(Entry<String, String> entry : entrySet) {
						String deviceName = entry.getKey();
					    String deviceValue = entry.getValue();
					    if (!isPhoneExtensionEnabled && deviceValue!=null){
					        // When phone extensions are disabled, a " ext: 42" style suffix is
					        // removed, so "555 0100 ext: 42" becomes "555 0100".
					        deviceValue = deviceValue.replaceAll("(?:\\sext:\\s*(\\d{0,10}))?","");
                        }
					    personData.put(deviceName, deviceValue);
					}
				}
				
                if(personCustomFieldMap != null) {
                    Map<String,String> customFieldNameValueMap = personCustomFieldMap.get(personIdStr);
                    if(customFieldNameValueMap != null) {
                        personData.putAll(customFieldNameValueMap);
                    }
                }

				}				
			}
		}
	}

	private boolean userCanViewDevices(Person requestingUser, Long personId) {
		Preconditions.checkNotNull(requestingUser, "Missing 'requestingUser'.");

		// A user's own devices need view.screen.MyDevices, and anyone else's devices need
		// view.screen.UserDevices.
		return requestingUser.getId() == personId && userHasPermission(requestingUser, "view.screen.MyDevices") ||
				requestingUser.getId() != personId && userHasPermission(requestingUser, "view.screen.UserDevices");
	}

	private boolean userHasPermission(Person person, String permissionName) {
		Preconditions.checkNotNull(person, "Missing 'person'.");
		Preconditions.checkNotNull(permissionName, "Missing 'permissionName'.");
		// Matches the permission by exact name against the person's permissions.
		return person.getPermissions().stream().anyMatch(permission -> permissionName.equals(permission.getName()));
	}

    @VisibleForTesting
    Map<String, String> maskDeviceData(Map<String, String> deviceMap) {
        if (deviceMap == null) {
            return null;
        }

        // Works on a copy, so the caller's map is unchanged. Keys ending in Status or Valid keep
        // their values, so {"Work Phone":"555 0100", "Work Phone Status":"Active"} becomes {"Work
        // Phone":"*", "Work Phone Status":"Active"}. A null map stays null.
        Map<String,String> resultMap = new HashMap<>(deviceMap);

        Iterator<Entry<String, String>> it = resultMap.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, String> kvp = it.next();
            // Never mask these...
            String key = kvp.getKey();
            if (!key.endsWith("Status") && !key.endsWith("Valid")) {
                kvp.setValue(MASK_STRING);
            }
        }

        return resultMap;
    }

    @VisibleForTesting
    Map<String, String> maskCustomFieldData(Map<String, String> customFieldMap) {
        if (customFieldMap == null) {
            return null;
        }

        // Every value is masked but every key is kept, so the export still has the same custom
        // field columns.
        Map<String,String> resultMap = new HashMap<>(customFieldMap);

        Iterator<Entry<String, String>> it = resultMap.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, String> kvp = it.next();
            // Mask everything
            kvp.setValue(MASK_STRING);
        }

        return resultMap;
    }

    @SuppressWarnings("unchecked")
	private Map<String, Map<String, String>> loadPersonBaseDataForGroupExport(List<Long> personIds) {

		Map<String, Map<String, String>> personBaseDataMap = new HashMap<>();
		
		if(personIds != null && !personIds.isEmpty()) {
			
			SQLQuery q = getSession().createSQLQuery(EXPORT_GROUP_PERSON_BASE_DATA_SQL);
            q.setParameterList("personIds", personIds);
            q.addScalar("recipientId", StandardBasicTypes.LONG);
            q.addScalar("PERSON_FIRST_NAME", StandardBasicTypes.STRING);
            q.addScalar("PERSON_LAST_NAME", StandardBasicTypes.STRING);
            q.addScalar("PERSON_SITE_NAME", StandardBasicTypes.STRING);
            
            List<Object[]> results = HibernateCastUtil.list(q);
            for(Object[] data : results) {
            	
                Long personId = (Long) data[0];
                String personFirstName = (String)data[1];
                String personLastName = (String)data[2];
                String personSite = (String)data[3];

                Map<String, String> map = new HashMap<>();
                map.put("PERSON_FIRST_NAME", personFirstName);
                map.put("PERSON_LAST_NAME", personLastName);
                map.put("PERSON_SITE_NAME", personSite);
                // Keyed by the person id as a string to match the string-keyed maps PersonDAO
                // returns for supervisors, devices and custom fields.
                personBaseDataMap.put(String.valueOf(personId), map);
            }
		}
		
		return personBaseDataMap;
	}

	@SuppressWarnings({"unchecked", "StringBufferReplaceableByString"})
	List<Long> getPersonThatRequestingUserCanSee(Person requestingUser,
												 List<Long> rolesRequestingUserCanViewEdit,
												 List<Long> personIds) {
		// Returns null when personIds is null or empty; loadPersonDetailsForGroupExport only calls
		// this with a non-empty list.
		List<Long> visiblePersonIds = null;

		if (personIds != null && !personIds.isEmpty()) {
			if (requestingUser.isCompanyAdmin() || requestingUser.isSuperAdmin()) {
				// Company and super admins get the input list itself back, so every person is
				// visible to them.
				visiblePersonIds = personIds;
			} else {
				visiblePersonIds = new ArrayList<>();
				long requestingUserId = requestingUser.getId();
				boolean areRolesEmpty = rolesRequestingUserCanViewEdit == null || rolesRequestingUserCanViewEdit.isEmpty();

				StringBuilder sql = new StringBuilder();
				sql.append("SELECT DISTINCT PERSON_ID FROM (");
				// Get people that the requesting user supervises.
				sql.append(GET_PERSON_SUPERVISEE_ID_SQL);
				// The role branch and its roleIds binding are added only when roles are given, so
				// the query never contains an empty IN list.
				if (!areRolesEmpty) {
					sql.append(" UNION ");
					// Get people that hold one of the roles the requesting user can view or edit.
					sql.append(GET_PERSON_ID_WITH_ROLES_SQL);
				}
				sql.append(") rs");

				SQLQuery q = getSession().createSQLQuery(sql.toString());
				if (!areRolesEmpty) {
					q.setParameterList("roleIds", rolesRequestingUserCanViewEdit);
				}
				q.setParameterList("personIds", personIds);
				q.setParameter("supervisorId", requestingUserId);
				q.addScalar("PERSON_ID", StandardBasicTypes.LONG);

				List<Long> results = HibernateCastUtil.list(q);
				for (Long result : results) {
					visiblePersonIds.add(result);
				}

				// The requesting user can always see themselves.
				if (personIds.contains(requestingUserId)) {
					visiblePersonIds.add(requestingUserId);
				}
			}
		}

		return visiblePersonIds;
	}

	/**
	 * Holds one team's escalation steps in sequence order, with a forward-only cursor (listIdx)
	 * and a running total. Calls to getCumulativeEscalation must come with non-decreasing sequence
	 * numbers, because consumed steps are never revisited.
	 */
	class TeamEscalationList {
		
	    private List<TeamEscalation> teamEscalationList = new ArrayList<>();
	    private long cumulativeEscalation = 0;
	    private int listIdx = 0;
	    
	    public TeamEscalationList() {
	        
	    }
	    
	    public void addEscalation(Long seqNum, Long escalation) {
	        
	        // Sorting after each add keeps the steps in order whatever order the rows arrive in.
	        teamEscalationList.add(new TeamEscalation(seqNum, escalation));
	        Collections.sort(teamEscalationList);
	    }
	    
	    public long getCumulativeEscalation(long seqNum) {
	        
	    	// Adds every unconsumed step whose sequence number is at most seqNum and advances the
	    	// cursor. With steps (1,5) and (3,10), a call with 2 returns 5 and a later call with 3
	    	// returns 15.
	    	int size = teamEscalationList.size();
	        while(listIdx < size) {

	        	TeamEscalation teamEscalation = teamEscalationList.get(listIdx);
	        	long escalationSeqNum = teamEscalation.getSequenceNumber().longValue();
	            if( escalationSeqNum > seqNum) {
	            	break;
	            }
	            
	            cumulativeEscalation += teamEscalation.getEscalation().longValue();
	            listIdx++;
	        }
	        
	        return cumulativeEscalation;
	    }
	    
	    public long getNextEscalationSeqNum() {
	        
	    	// Returns the sequence number of the next unconsumed step, or of the last step once
	    	// all are consumed, and -1 when the list is empty.
	    	long seqNum = -1;
	    	if(!teamEscalationList.isEmpty()) {
	    		int nextIdx = listIdx;
	    		if(listIdx >= teamEscalationList.size()) {
	    			nextIdx = teamEscalationList.size() - 1;
	    		}
	    		seqNum = teamEscalationList.get(nextIdx).getSequenceNumber();
	    	}

	    	return seqNum;
	    }
	    
	    public long getLastEscalationSeqNum() {
	        
	    	// Returns the highest sequence number, or -1 when there are no steps.
	    	long seqNum = -1;
	    	if(!teamEscalationList.isEmpty()) {
	    		seqNum = teamEscalationList.get(teamEscalationList.size() - 1).getSequenceNumber();
	    	}

	    	return seqNum;
	    }
	}

	private class TeamEscalation implements Comparable<TeamEscalation>{
		
		private long seqNum = 0;
		private long escalation = 0;
		
		public TeamEscalation(Long seqNum, Long escalation) {
			
			this.seqNum = seqNum;
			this.escalation = escalation;
		}
		
		public Long getSequenceNumber() {
			return seqNum;
		}

		public Long getEscalation() {
			return escalation;
		}

		@Override
		public int compareTo(TeamEscalation teamEscalation) {
			
			// Ordered by sequence number alone. Equal numbers compare as 0, and because
			// Collections.sort is stable, steps with the same number keep the order in which they
			// were added.
			int result = 0;
			
			if(seqNum < teamEscalation.getSequenceNumber()) {
				result = -1;
			}else if(seqNum > teamEscalation.getSequenceNumber()) {
				result = 1;
			}
			
			return result;
		}
	}
}
