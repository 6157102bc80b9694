/*
 * Reads and writes on-call reminder data with Hibernate, mostly through native SQL. Group lookup
 * runs in stages: it takes the org's persons with reminders enabled, widens that list by repeated
 * tmp_rpmt lookups over the date range until no new IDs appear, then finds active groups whose
 * tm_mbrships rows hold any of those persons directly or through a device. ID lists are bound in
 * chunks of PARTITION_SIZE, and native IDs come back as BigInteger and are converted to long.
 */
package com.quabelor.reb.services.oncall;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.mitebex.apex.dao.hibernate.GenericDAOImpl;
import com.mitebex.apex.database.HibernateCastUtil;
import com.quabelor.model.oncall.OncallReminder;

import java.math.BigInteger;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.hibernate.Query;

public class OncallReminderDAOImpl extends GenericDAOImpl implements OncallReminderDAO {

	/**
	 * Largest ID list bound to one IN clause; 25000 IDs run three queries of 10000, 10000 and
	 * 5000.
	 */
	private static final int PARTITION_SIZE = 10000;

	private static final String QUERY_PERSON_IDS_ONCALL_REMINDER_ENABLED = "select rem.person_id from oncall_reminders rem inner join recipients r on r.recipient_id = rem.person_id where r.org_id = :orgId and r.deleted_id = -1 and rem.reminders_enabled = true";

	private static final String SQLQUERY_ORGS_WITH_USERS_WITH_ONCALL_REMINDER =
		"select o.org_id from orgs o where o.status = 'ACTIVE' and exists " +
		"(select 1 from oncall_reminders rem inner join recipients r on r.recipient_id = rem.person_id " +
		"where o.org_id = r.org_id and r.deleted_id = -1 and rem.reminders_enabled = true)";

	/**
	 * Distinct group IDs of ACTIVE groups, on grp and tm rows with deleted_id = -1, where a
	 * tm_mbrships row names a user either directly as recipient_id or through a dvc row whose
	 * person_id is a user; the left join lets memberships with no dvc row still match on
	 * recipient_id.
	 */
	private static final String SQLQUERY_GROUPS_WITH_USERS_WITH_ONCALL_REMINDER =
		"select distinct g.grp_id " +
		"from grp g " +
		"inner join tm t on t.grp_id = g.grp_id " +
		"inner join tm_mbrships t_m on t_m.tm_id = t.tm_id " +
		"left outer join dvc d on d.dvc_id = t_m.recipient_id " +
		"where g.status = 'ACTIVE' and g.deleted_id = -1 and t.deleted_id = -1 " +
		"and (t_m.recipient_id in (:users) " +
		" or d.person_id in (:users))";

	/**
	 * Returns tmper_id of tmp_rpmt rows whose rpmt_id is in the list and whose date_rng either
	 * covers startDate or starts after startDate and no later than endDate.
	 */
	private static final String SQLQUERY_VACATIONERS_AT_TIMESTAMP =
			"select t.tmper_id from tmp_rpmt t " +
			"inner join date_rng dr on t.date_rng_id = dr.date_rng_id " +
			"where ((dr.start_date <= :startDate and dr.end_date >= :startDate) or " +
			"(dr.start_date <= :endDate and dr.start_date > :startDate)) " +
			"and t.rpmt_id in (:replacements)";

	private static final String QUERY_ONCALL_REMINDER_BY_PERSON_ID = "from OncallReminder where personId = :personId";
	
	private static final String SQLQUERY_ONCALL_REMINDERS_CONFIGURED_DEVICE_NAMES = "select dn.name from oncall_reminders rem inner join oncall_reminders_configured_devices cd "
			+ "  on rem.uuid = cd.oncall_reminders_uuid inner join dvc d on cd.dvc_id = d.dvc_id inner join recipients r on d.dvc_id = r.recipient_id inner join org_dvc_names dn on dn.org_dvc_name_id = r.org_dvc_name_id where rem.person_id = :personId";

	private static final String SQLQUERY_ONCALL_REMIDNERS_CONFIGURED_START_TIMES = "select cst.remind_time_before_shift_start_in_minutes from oncall_reminders rem "
	        + "inner join oncall_reminders_configured_start_times cst on rem.uuid = cst.oncall_reminders_uuid where rem.person_id = :personId";
	

	@Override
	public void saveOrUpdateOncallReminder(final OncallReminder oncallReminder)
	{
		saveOrUpdate(oncallReminder);
	}

	@Override
	public List<Long> findActiveOrganizationsWithOncallReminders()
	{
		Query query = getSession().createSQLQuery(SQLQUERY_ORGS_WITH_USERS_WITH_ONCALL_REMINDER);

		final List<BigInteger> result = HibernateCastUtil.list(query);

		return result.stream().map(e -> e.longValue()).collect(Collectors.toList());
	}

	@Override
	public List<Long> findActiveGroupsWithOncallReminders(final long orgId, final Date rangeStart, final Date rangeEnd)
	{
		List<Long> oncallEnablers = findPersonIdsWithOncallRemindersEnabled(orgId);
		// A separate copy is needed because findRecursiveVacationers appends to the first list in
		// place, while this one only feeds the first lookup.
		List<Long> replacements = Lists.newArrayList(oncallEnablers);

		List<Long> allUsers = findRecursiveVacationers(orgId, oncallEnablers, replacements, rangeStart, rangeEnd);
		List<BigInteger> result = Lists.newArrayList();

		// An empty user list makes no partitions, so no query runs and the result is empty;
		// DISTINCT applies per query, so a group matched in two chunks is returned twice.
		for (List<Long> partition : Lists.partition(allUsers, PARTITION_SIZE)) {
			result.addAll(HibernateCastUtil.list(
					getSession()
							.createSQLQuery(SQLQUERY_GROUPS_WITH_USERS_WITH_ONCALL_REMINDER)
							.setParameterList("users", partition)));
		}

		return result.stream().map(e -> e.longValue()).collect(Collectors.toList());
	}

	@Override
	public OncallReminder findByPersonId(final long personId)
	{
		final Query q = getSession().createQuery(QUERY_ONCALL_REMINDER_BY_PERSON_ID);

		q.setParameter("personId", personId);

		// uniqueResult gives null when the person has no reminder and throws if more than one row
		// matches.
		final OncallReminder reminder = (OncallReminder) q.uniqueResult();

		return reminder;
	}
	
	@Override
	public List<Long> getOncallReminderConfiguredStartTimes(final long personId) {
		final List<Long> result = HibernateCastUtil.list(
				getSession().createSQLQuery(SQLQUERY_ONCALL_REMIDNERS_CONFIGURED_START_TIMES).setLong("personId", personId));

		return result;
	}
	
	@Override
	public List<String> getOncallReminderConfiguredDeviceNames(final long personId) {
		final List<String> result = HibernateCastUtil.list(
				getSession().createSQLQuery(SQLQUERY_ONCALL_REMINDERS_CONFIGURED_DEVICE_NAMES).setLong("personId", personId));

		return result;
	}

	List<Long> findPersonIdsWithOncallRemindersEnabled(long orgId)
	{
		Query query = getSession().createSQLQuery(QUERY_PERSON_IDS_ONCALL_REMINDER_ENABLED)
				.setParameter("orgId", orgId);

		final List<BigInteger> result = HibernateCastUtil.list(query);

		return result.stream().map(e -> e.longValue()).collect(Collectors.toList());
	}

	/**
	 * Appends the IDs found for the current replacements to allUsers in place, so allUsers must be
	 * modifiable, then recurses on only the new IDs. Example: enablers [1,2]; the lookup returns
	 * [3], so allUsers becomes [1,2,3] and the next lookup uses [3]; if that returns [1], it is
	 * already present, nothing is new and [1,2,3] is returned. Filtering against allUsers is what
	 * ends the recursion when IDs point back at each other.
	 */
	List<Long> findRecursiveVacationers(long orgId, List<Long> allUsers, List<Long> replacements, Date rangeStart, Date rangeEnd)
	{
		List<Long> vacationers = findVacationersAtGivenTime(orgId, replacements, rangeStart, rangeEnd);
		if (CollectionUtils.isEmpty(vacationers)) {
			return allUsers;
		}

		HashSet<Long> usersSet = Sets.newHashSet(allUsers);
		List<Long> newReplacements = vacationers.stream().filter(v -> ! usersSet.contains(v)).collect(Collectors.toList());
		if (CollectionUtils.isEmpty(newReplacements)) {
			return allUsers;
		}

		allUsers.addAll(newReplacements);

		return findRecursiveVacationers(orgId, allUsers, newReplacements, rangeStart, rangeEnd);
	}

	/**
	 * Runs the vacationer query once per chunk of replacements and concatenates the IDs; an empty
	 * list returns empty without querying.
	 */
	List<Long> findVacationersAtGivenTime(long orgId, List<Long> replacements, Date rangeStart, Date rangeEnd)
	{
		List<BigInteger> result = Lists.newArrayList();

		for (List<Long> partition : Lists.partition(replacements, PARTITION_SIZE)) {
			result.addAll(HibernateCastUtil.list(
					getSession()
							.createSQLQuery(SQLQUERY_VACATIONERS_AT_TIMESTAMP)
							.setParameterList("replacements", partition)
							.setDate("startDate", rangeStart)
							.setDate("endDate", rangeEnd)));
		}

		return result.stream().map(e -> e.longValue()).collect(Collectors.toList());
	}
}
