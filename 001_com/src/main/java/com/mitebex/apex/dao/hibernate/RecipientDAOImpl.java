/*
 * Resolves, counts and maintains recipient rows through Hibernate, mostly by splitting a recipient
 * name of the form target or target|device into lowered parts and matching them with HQL against a
 * recipient's lowered target name, device name or sub-target name. Lookups fetch at most two rows,
 * so a single match can be returned and a second one reported as ambiguous; some variants throw
 * when nothing matches and others return null or a count. One native SQL statement resolves all
 * targets of a notification at once and inserts the links in the same round trip. Other members
 * unwrap Hibernate proxies into concrete types, merge person, device and team lookups from
 * injected DAOs, and assign random UUIDs in batches.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.DeviceDAO;
import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.dao.OrganizationDAO;
import com.mitebex.apex.dao.PersonDAO;
import com.mitebex.apex.dao.RecipientDAO;
import com.mitebex.apex.dao.TeamDAO;
import com.mitebex.apex.dao.hibernate.util.HibernateQueryUtil;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.exceptions.AlarmPointNotFoundException;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.DeviceImpl;
import com.mitebex.apex.model.DynamicTeam;
import com.mitebex.apex.model.DynamicTeamImpl;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.PersonImpl;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.RecipientCategory;
import com.mitebex.apex.model.RecipientImpl;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.notifications.source.SourceNotification;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.model.time.GroupImpl;
import com.mitebex.foundation.log.LogProxy;
import com.mitebex.foundation.utility.StringUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.proxy.HibernateProxy;

/**
 * Session access, get, merge, delete and the other persistence calls are inherited from
 * GenericDAOImpl; the DAO fields below are filled through setters and stay null until then.
 */
public class RecipientDAOImpl extends GenericDAOImpl implements RecipientDAO {

	/**
	 * Formats the messages carried by the not-found and ambiguous-result exceptions thrown below.
	 */
	private final LogProxy logProxy = new LogProxy(getClass());

	/**
	 * Used, together with deviceDAO and teamDAO, only by getGroupableRecipients, so all three must
	 * be set before that call.
	 */
	private PersonDAO personDAO;

	private DeviceDAO deviceDAO;

	private TeamDAO teamDAO;

	private OrganizationDAO organizationDAO;

	/**
	 * Shared HQL prefix. The condition deviceName is null and subTargetName is null selects plain
	 * recipients only; lowerTargetName is compared with parameters the callers have already
	 * lowered, unless the query applies lower() itself.
	 */
	private static final String QUERY_RECIPIENTS = "from com.mitebex.apex.model.RecipientImpl rcpt ";
	/**
	 * Lowers the parameter inside the query and fixes organization id 1; there is no device or
	 * sub-target filter, so every row with that target name in that organization matches.
	 */
	private static final String QUERY_RECIPIENTS_DEFAULT_COMP_WS = QUERY_RECIPIENTS
			+ "where rcpt.lowerTargetName = lower(:targetName) and rcpt.organization.id = 1";
	/**
	 * Not limited to any organization, so the same plain name in two organizations counts as two
	 * matches.
	 */
	private static final String QUERY_FIND_BY_TARGET_NAME = QUERY_RECIPIENTS
			+ "where rcpt.lowerTargetName = :targetName " + "and rcpt.deviceName is null and rcpt.subTargetName is null";
	private static final String QUERY_FIND_BY_TARGET_NAME_AND_ORG = QUERY_RECIPIENTS
			+ "where rcpt.organization = :org and rcpt.lowerTargetName = :name "
			+ "and rcpt.deviceName is null and rcpt.subTargetName is null";
	/**
	 * The condition rcpt.id != :id leaves out the recipient being edited, so keeping a recipient's
	 * own name does not count as a clash.
	 */
	private static final String QUERY_CHECK_IF_TARGET_NAME_IN_USE = "select count(*) " + QUERY_RECIPIENTS
			+ "where rcpt.organization = :org and rcpt.lowerTargetName = :name and rcpt.id != :id "
			+ "and rcpt.deviceName is null and rcpt.subTargetName is null";
	private static final String QUERY_CHECK_IF_TARGET_NAME_AND_DEVICE_NAME_IN_USE = "select count(*) "
			+ QUERY_RECIPIENTS
			+ "where rcpt.organization = :org and rcpt.lowerTargetName = :targetName and rcpt.id != :id "
			+ "and rcpt.deviceName.lowerName = :deviceName and rcpt.subTargetName is null";
	/**
	 * Used when the name has no '|': the whole lowered name is compared with the sub-target name
	 * rather than with the target name.
	 */
	private static final String QUERY_GROUP_TEAM_RECIPIENT = QUERY_RECIPIENTS
			+ "where rcpt.organization = :org  and lower(rcpt.subTargetName) is :name  and rcpt.deviceName is null ";
	private static final String QUERY_GROUP_TEAM_RECIPIENT_WITH_TARGET_NAME = QUERY_RECIPIENTS
			+ "where rcpt.organization = :org and rcpt.lowerTargetName = :targetName and lower(rcpt.subTargetName) = :teamName and rcpt.deviceName is null ";
	/**
	 * The device query and the sub-target query below form a pair: the device one is tried first,
	 * and the sub-target one only when it finds nothing.
	 */
	private static final String QUERY_FIND_BY_TARGET_NAME_AND_SUB_TARGET_NAME_AS_DEVICE = QUERY_RECIPIENTS
			+ "where rcpt.lowerTargetName = :targetName and rcpt.deviceName.lowerName = lower(:subTargetName)";
	private static final String QUERY_FIND_BY_TARGET_NAME_AND_SUB_TARGET_NAME_AS_REC = QUERY_RECIPIENTS
			+ "where rcpt.lowerTargetName = :targetName and lower(rcpt.subTargetName) = lower(:subTargetName) ";
	private static final String QUERY_FIND_BY_TARGET_NAME_AND_DEVICE_NAME_AND_ORG = QUERY_RECIPIENTS
			+ "where rcpt.organization = :org and rcpt.lowerTargetName = :targetName and rcpt.deviceName.lowerName = :deviceName and rcpt.subTargetName is null";

	private static final String QUERY_FIND_BY_TARGET_NAME_IN_ORG = QUERY_RECIPIENTS
			+ "where rcpt.lowerTargetName = :targetName and rcpt.organization = :organization "
			+ "and rcpt.deviceName is null and rcpt.subTargetName is null";
	/**
	 * The count variants bind organization.id to a plain long rather than to an Organization
	 * entity, so isRecipientNameValid can work from an id alone.
	 */
	private static final String COUNT_BY_TARGET_NAME_IN_ORG = "select count(rcpt) " + QUERY_RECIPIENTS
			+ "where rcpt.lowerTargetName = :targetName and rcpt.organization.id = :organization "
			+ "and rcpt.deviceName is null and rcpt.subTargetName is null";
	private static final String QUERY_FIND_BY_TARGET_NAME_AND_SUB_TARGET_NAME_AS_DEVICE_IN_ORG = QUERY_RECIPIENTS
			+ "where rcpt.lowerTargetName = :targetName and rcpt.organization = :organization and rcpt.deviceName.lowerName = lower(:subTargetName)";
	private static final String COUNT_BY_TARGET_NAME_AND_SUB_TARGET_NAME_AS_DEVICE_IN_ORG = "select count(rcpt) "
			+ QUERY_RECIPIENTS
			+ "where rcpt.lowerTargetName = :targetName and rcpt.organization.id = :organization and rcpt.deviceName.lowerName = lower(:subTargetName)";
	private static final String QUERY_FIND_BY_TARGET_NAME_AND_SUB_TARGET_NAME_AS_REC_IN_ORG = QUERY_RECIPIENTS
			+ "where rcpt.lowerTargetName = :targetName and rcpt.organization = :organization and lower(rcpt.subTargetName) = lower(:subTargetName) ";
	private static final String COUNT_BY_TARGET_NAME_AND_SUB_TARGET_NAME_AS_REC_IN_ORG = "select count(rcpt) "
			+ QUERY_RECIPIENTS
			+ "where rcpt.lowerTargetName = :targetName and rcpt.organization.id = :organization and lower(rcpt.subTargetName) = lower(:subTargetName) ";

	private static final String QUERY_RECIPIENTS_BY_IDS = QUERY_RECIPIENTS + "where rcpt.id in (:ids)";

	/**
	 * Selects rows with deletedId -1 and no uuid; addUuidInBatch reads them in batches and the
	 * count query reports how many remain.
	 */
	private static final String QUERY_RECIPIENTS_WITHOUT_UIDS = QUERY_RECIPIENTS + "where rcpt.uuid is null and rcpt.deletedId = -1";
	private static final String QUERY_COUNT_RECIPIENTS_WITHOUT_UIDS = "select count(*) " + QUERY_RECIPIENTS +
		"where rcpt.uuid is null and rcpt.deletedId = -1";

	/**
	 * Bound to a single uuid string through findFirstBy, so the in clause acts as an equality
	 * test.
	 */
	private static final String QUERY_RECIPIENT_BY_UUID = QUERY_RECIPIENTS + "where rcpt.uuid in (:uuid)";

	//@formatter:off
	private static final String FIND_AND_INSERT_RECIPIENTS =
		"WITH targets AS (\n" +
		" SELECT\n" +
		"    split_part(lower(target_name), '|', 1) AS target,\n" +
		"    split_part(lower(target_name), '|', 2) AS subtarget,\n" +
		"    target_name\n" +
		" FROM src_not_targets\n " +
		"WHERE ntfn_id=:ntfn_id\n" +
		"),\n" +
		"found AS (\n" +
		" SELECT\n" +
		"   targets.target_name,\n" +
		"   COALESCE(dvc_recip.recipient_id, recip.recipient_id) AS recipient_id\n" +
		" FROM targets\n" +
		" LEFT JOIN recipients recip\n" +
		"    ON targets.target = recip.target_name_lower\n" +
		"    AND recip.org_id = :org_id\n" +
		"    AND recip.deleted_id = -1\n" +
		"    AND recip.lower_sub_target_name IS NULL\n" +
		"    AND recip.recipient_cat != 'DEVICE'\n" +
		"    AND targets.subtarget = ''\n" +
		" LEFT JOIN recipients dvc_recip\n" +
		"    ON targets.target = dvc_recip.target_name_lower\n" +
		"    AND dvc_recip.org_id = :org_id\n" +
		"    AND dvc_recip.deleted_id = -1\n" +
		"    AND dvc_recip.recipient_cat = 'DEVICE'\n" +
		"    AND targets.subtarget != ''\n" +
		" LEFT JOIN org_dvc_names odc\n" +
		"    ON dvc_recip.org_dvc_name_id = odc.org_dvc_name_id\n" +
		"  WHERE odc.name_lower = targets.subtarget\n" +
		"    OR (odc.name_lower IS NULL AND targets.subtarget = '')\n" +
		"),\n" +
		"inserted AS (\n" +
		"  INSERT INTO sns_recipients (ntfn_id, recipient_id) SELECT :ntfn_id, recipient_id" +
		"\n    FROM found WHERE recipient_id IS NOT NULL RETURNING recipient_id)\n" +
		"\n" +
		"SELECT target_name AS target_name FROM found WHERE recipient_id IS NULL";
	//@formatter:on

	@Override
	public Recipient findRecipient(String recipientName) {
		// Splits at the first '|': 'Ops|Pager' gives target 'ops' and sub-target 'pager', while
		// 'ops' has no sub-target. A plain name is matched across every organization; a split name
		// is matched as a device first and, only if no device matches, as a sub-target.
		String targetName = getLowerTargetName(recipientName);
		String subTargetName = getLowerDeviceName(recipientName);
		List<Recipient> recipients;
		if (subTargetName == null) {
			// Two rows are enough to tell one match from several, so the limit keeps an ambiguous
			// name from loading every duplicate.
			Query query = getSession().createQuery(QUERY_FIND_BY_TARGET_NAME)
					.setParameter("targetName", targetName).setFetchSize(2)
					.setMaxResults(2);
			recipients = HibernateCastUtil.list(query);
		} else {
			Query query = getSession()
					.createQuery(QUERY_FIND_BY_TARGET_NAME_AND_SUB_TARGET_NAME_AS_DEVICE)
					.setString("targetName", targetName)
					.setString("subTargetName", subTargetName)
					.setFetchSize(2).setMaxResults(2);
			recipients = HibernateCastUtil.list(query);
			// Falls back to reading the part after '|' as a sub-target name, so the same syntax
			// addresses either a device or a sub-target.
			if (recipients.isEmpty()) {
				Query query1 = getSession().createQuery(QUERY_FIND_BY_TARGET_NAME_AND_SUB_TARGET_NAME_AS_REC)
						.setString("targetName", targetName)					
						.setString("subTargetName", subTargetName)
						.setFetchSize(2).setMaxResults(2);
				recipients = HibernateCastUtil.list(query1);
			}
		}

		// No row throws AlarmPointNotFoundException; two rows, the most the limit lets through,
		// throw AlarmPointInvalidDataException.
		if (recipients.isEmpty()) {
			throw new AlarmPointNotFoundException(getLogProxy().format(LogMessages.NO_RECIPIENTS, recipientName));
		}

		if (recipients.size() > 1) {
			throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.MANY_RECIPIENTS));
		}

		return recipients.get(0);
	}

	@Override
	public List<String> findTargetNamesInOrg(Organization org, String targetName) {
		// Returns the stored target names of plain recipients in the organization. A non-empty
		// targetName becomes a lowered prefix, e.g. 'Op' turns into like 'op%' and matches 'ops'
		// and 'operators'; null or empty returns every plain target name of the organization.
		String hqlQuery = "select rcpt.targetName " + QUERY_RECIPIENTS
				+ "where rcpt.organization = :organization "
				+ "and rcpt.deviceName is null and rcpt.subTargetName is null ";

		List<String> targetNames;
		if (null != targetName && !targetName.isEmpty()) {
			hqlQuery += " and rcpt.lowerTargetName like :targetName";

			Query query = getSession().createQuery(hqlQuery).
					setParameter("organization", org).
					setParameter("targetName", targetName.toLowerCase() + "%");
			targetNames = HibernateCastUtil.list(query);
		} else {
			Query query = getSession().createQuery(hqlQuery).
					setParameter("organization", org);
			targetNames = HibernateCastUtil.list(query);
		}
		return targetNames;
	}

	@Override
	public Recipient findRecipientInOrg(Organization org, String recipientName) {
		// Same resolution order and exceptions as findRecipient without an organization, but each
		// query is restricted to the given organization.
		String targetName = getLowerTargetName(recipientName);
		String subTargetName = getLowerDeviceName(recipientName);
		List<Recipient> recipients;
		if (subTargetName == null) {
			Query query = getSession()
					.createQuery(QUERY_FIND_BY_TARGET_NAME_IN_ORG)
					.setString("targetName", targetName)
					.setParameter("organization", org).setFetchSize(2)
					.setMaxResults(2);
			recipients = HibernateCastUtil.list(query);
		} else {
			Query query = getSession()
					.createQuery(QUERY_FIND_BY_TARGET_NAME_AND_SUB_TARGET_NAME_AS_DEVICE_IN_ORG)
					.setString("targetName", targetName)					
					.setParameter("organization", org)
					.setString("subTargetName", subTargetName).setFetchSize(2)
					.setMaxResults(2);
			recipients = HibernateCastUtil.list(query);
			if (recipients.isEmpty()) {
				Query query1 = getSession().createQuery(QUERY_FIND_BY_TARGET_NAME_AND_SUB_TARGET_NAME_AS_REC_IN_ORG)
						.setString("targetName", targetName)
						.setParameter("organization", org)
						.setString("subTargetName", subTargetName)
						.setFetchSize(2).setMaxResults(2);
				recipients = HibernateCastUtil.list(query1);
			}
		}

		if ((recipients == null) || (recipients.size() < 1)) {
			throw new AlarmPointNotFoundException(getLogProxy().format(LogMessages.NO_RECIPIENTS, recipientName));
		}

		if (recipients.size() > 1) {
			throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.MANY_RECIPIENTS));
		}

		return recipients.get(0);
	}

	@Override
	public List<String> findAndInsertRecipients(Organization org, SourceNotification notification) {
		// Flushes first because the native statement reads src_not_targets and recipients straight
		// from the database; changes still held in the session would otherwise not be seen by it.
		getSession().flush();
		// The statement splits each target_name of the notification at '|' into lowered target and
		// subtarget, with subtarget '' when there is no '|'. An empty subtarget joins to a
		// non-device recipient with no sub-target; a non-empty one joins to a DEVICE recipient of
		// that target whose org_dvc_names name_lower equals the subtarget. Only recipients of the
		// organization with deleted_id -1 qualify, and resolved ids are inserted into
		// sns_recipients for the notification within the same statement.
		SQLQuery query = getSession().createSQLQuery(FIND_AND_INSERT_RECIPIENTS);
		query.setParameter("org_id", org.getId());
		query.setParameter("ntfn_id", notification.getId());
		// The outer select returns target_name for rows kept in found that got no recipient_id;
		// for example a plain 'nobody' with no matching recipient passes the filter through its IS
		// NULL branch and is returned.
		List<String> notFound = query.list();
		// Refresh reloads the notification from the database, because the rows the statement
		// inserted into sns_recipients bypassed the session.
		getSession().refresh(notification);
		return notFound;
	}

	@Override
	public Recipient findRecipient(Organization org, String recipientName) {
		// Unlike the other lookups, no match returns null instead of throwing, and a device part
		// is matched only against device names, with no sub-target fallback.
		String targetName = getLowerTargetName(recipientName);
		String orgDeviceName = getLowerDeviceName(recipientName);
		List<Recipient> recipients;
		if (orgDeviceName == null) {
			Query query = getSession()
					.createQuery(QUERY_FIND_BY_TARGET_NAME_AND_ORG)
					.setParameter("org", org).setString("name", targetName).setFetchSize(2)
					.setMaxResults(2);
			recipients = HibernateCastUtil.list(query);

		} else {
			Query query = getSession()
					.createQuery(QUERY_FIND_BY_TARGET_NAME_AND_DEVICE_NAME_AND_ORG)
					.setParameter("org", org).setString("targetName", targetName)
					.setString("deviceName", orgDeviceName).setFetchSize(2)
					.setMaxResults(2);
			recipients = HibernateCastUtil.list(query);
		}

		if (recipients.size() < 1) {
			return null;
		}

		if (recipients.size() > 1) {
			throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.MANY_RECIPIENTS));
		}

		return recipients.get(0);
	}

	@Override
	public boolean isRecipientNameValid(long orgId, String recipientName) {
		// Answers by counting instead of loading rows, in the same device-then-sub-target order as
		// findRecipientInOrg; any count above zero, duplicates included, means valid.
		String targetName = getLowerTargetName(recipientName);
		String subTargetName = getLowerDeviceName(recipientName);
		if (subTargetName == null) {
			Number count = (Number) getSession()
					.createQuery(COUNT_BY_TARGET_NAME_IN_ORG)
					.setString("targetName", targetName)
					.setParameter("organization", orgId).uniqueResult();
			return count.intValue() > 0;
		} else {
			Number count = (Number) getSession()
					.createQuery(COUNT_BY_TARGET_NAME_AND_SUB_TARGET_NAME_AS_DEVICE_IN_ORG)
					.setString("targetName", targetName)
					.setParameter("organization", orgId)
					.setString("subTargetName", subTargetName).uniqueResult();
			if (count.intValue() <= 0) {
				count = (Number) getSession()
						.createQuery(COUNT_BY_TARGET_NAME_AND_SUB_TARGET_NAME_AS_REC_IN_ORG)
						.setString("targetName", targetName)
						.setParameter("organization", orgId)
						.setString("subTargetName", subTargetName).uniqueResult();					
			}

			return count.intValue() > 0;
		}
	}

	@Override
	public Recipient findRecipientDevice(Organization org, String recipientName) {
		// Always runs the device query, so the name is expected to carry a '|device' part; no
		// match or several matches throw as in findRecipient.
		String targetName = getLowerTargetName(recipientName);
		String orgDeviceName = getLowerDeviceName(recipientName);
		Query query = getSession()
				.createQuery(QUERY_FIND_BY_TARGET_NAME_AND_DEVICE_NAME_AND_ORG)
				.setParameter("org", org).setString("targetName", targetName)
				.setString("deviceName", orgDeviceName).setFetchSize(2).setMaxResults(2);
		List<Recipient> recipients = HibernateCastUtil.list(query);

		if (recipients.size() < 1) {
			throw new AlarmPointNotFoundException(getLogProxy().format(LogMessages.NO_RECIPIENTS, recipientName));
		} else if (recipients.size() > 1) {
			throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.MANY_RECIPIENTS));
		}

		return recipients.get(0);
	}

	@Override
	public List<String> findRecipientNames(Organization org, Set<String> targetNames) {
		// Builds display labels in the iteration order of targetNames. The query loads only plain
		// recipients, so for 'ops|Pager' the label uses the 'ops' recipient and takes the device
		// text from the input as typed.
		HibernateQueryUtil queryUtil = new HibernateQueryUtil();
		queryUtil.setHibernateSession(getSession());

		List<String> lowerTargetNames = new ArrayList<String>();
		for (String targetName : targetNames) {
			lowerTargetNames.add(getLowerTargetName(targetName));
		}

		// Build main query string
		String queryStr = QUERY_RECIPIENTS
				+ "where rcpt.organization = :org and rcpt.deviceName is null and rcpt.subTargetName is null"
				+ queryUtil.buildInClause("and", "rcpt.lowerTargetName", "names", lowerTargetNames);
		// Set query, named parameters, and parameter lists
		queryUtil.setQueryString(queryStr);
		Query query = queryUtil.getQuery();

		query.setParameter("org", org);
		queryUtil.setInClauseParameters(query, "names", lowerTargetNames);

		List<String> recipientNames = new ArrayList<String>();
		List<Recipient> recipients = HibernateCastUtil.list(query);
		// When nothing matches, the result is empty rather than a copy of the input names, unlike
		// the per-name fallback below.
		if (recipients == null || recipients.size() < 1) {
			return recipientNames;
		}

		for (String targetName : targetNames) {
			Recipient rec = findRecipientByTargetName(recipients, getLowerTargetName(targetName));
			if (rec != null) {
				// Example: 'ops|Pager' gives the display name, ' - Pager-' and the formatted
				// DEVICE category name; 'ops' gives the display name, '-' and the recipient's own
				// category name.
				String deviceName = getDeviceName(targetName, false);
				String name;
				if (!StringUtility.isEmptyString(deviceName)) {
					name = getUsefulDisplayName(rec) + " - " + deviceName + "-" + RecipientCategory.DEVICE.getFormattedName();
				} else {
					name = getUsefulDisplayName(rec) + "-" + rec.getCategoryName();
				}
				recipientNames.add(name);
			} else {
				// A name with no loaded recipient is passed through unchanged.
				recipientNames.add(targetName);
			}
		}

		return recipientNames;
	}

	@Override
	public List<Recipient> getRecipientsByIds(Collection<Long> recipientIds) {
		// One query with the ids bound as a list; without an order by, the result order is not
		// tied to the order of recipientIds.
		Query query = getSession().createQuery(QUERY_RECIPIENTS_BY_IDS).setParameterList("ids", recipientIds);
		return HibernateCastUtil.list(query);
	}

	/**
	 * Linear scan in which the first recipient whose target name equals the lowered name, ignoring
	 * case, wins.
	 */
	private Recipient findRecipientByTargetName(List<Recipient> recipients, String targetName) {
		for (Recipient rec : recipients) {
			if (rec.getTargetName().equalsIgnoreCase(targetName)) {
				return rec;
			}
		}
		return null;
	}

	/**
	 * People are labelled by full name; every other recipient by its display name.
	 */
	private static String getUsefulDisplayName(Recipient recipient) {
		if (recipient instanceof com.mitebex.apex.model.Person) {
			return ((Person) recipient).getFullName();
		}

		return recipient.getDisplayName();
	}

	@Override
	public boolean isTargetNameInUse(Organization org, String recipientName, String currentRecipientId) {
		Query query;
		// True when exactly one other recipient in the organization has the name, false when none
		// does, and more than one throws AlarmPointInvalidDataException. currentRecipientId must
		// be decimal text, since Long.valueOf throws NumberFormatException for null or anything
		// else.
		String targetName = getLowerTargetName(recipientName);
		String orgDeviceName = getLowerDeviceName(recipientName);
		if (orgDeviceName == null) {
			query = getSession()
					.createQuery(QUERY_CHECK_IF_TARGET_NAME_IN_USE);
			query.setParameter("org", org);
			query.setString("name", targetName);
			query.setParameter("id", Long.valueOf(currentRecipientId));
		} else {
			query = getSession().createQuery(
					QUERY_CHECK_IF_TARGET_NAME_AND_DEVICE_NAME_IN_USE);
			query.setParameter("org", org);
			query.setString("targetName", targetName);
			query.setParameter("id", Long.valueOf(currentRecipientId));
			query.setString("deviceName",orgDeviceName);
		}

		long recipients = ((Long) query.uniqueResult()).intValue();
		if (recipients < 1) {
			return false;
		} else if (recipients > 1) {
			throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.MANY_RECIPIENTS));
		}

		return true;
	}

	@Override
	public Recipient findGroupTeamRecipient(Organization org, String recipientName) {
		Query q;
		// Without '|', the whole lowered name is compared with the sub-target name; with '|', the
		// first part must match the target name and the rest the sub-target name, e.g.
		// 'ops|nights' gives 'ops' and 'nights'. Device rows never qualify; no match returns null
		// and two matches throw.
		String targetName = getLowerTargetName(recipientName);
		String teamName = getLowerDeviceName(recipientName);
		if (teamName == null) {
			q = getSession()
					.createQuery(QUERY_GROUP_TEAM_RECIPIENT)
					.setParameter("org", org)
					.setString("name", targetName);
		} else {
			q = getSession()
					.createQuery(QUERY_GROUP_TEAM_RECIPIENT_WITH_TARGET_NAME)
					.setParameter("org", org)
					.setString("targetName", targetName).setString("teamName", teamName);
		}
		Query query = q.setFetchSize(2).setMaxResults(2);
		List<Recipient> recipients = HibernateCastUtil.list(query);

		if (recipients.isEmpty()) {
			return null;
		}
		if (recipients.size() > 1) {
			throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.MANY_RECIPIENTS));
		}
		return recipients.get(0);
	}
	
	/**
	 * Only the first '|' splits: 'a|b|c' gives 'a' and leaves 'b|c' to getDeviceName. A name
	 * ending in '|' is not split at all, so 'ops|' stays 'ops|'. A null name throws
	 * NullPointerException.
	 */
	private String getLowerTargetName(String recipientName) {
		String targetName;
		if (recipientName.contains("|") && !recipientName.endsWith("|")) {
			int pos = recipientName.indexOf('|');
			targetName = recipientName.substring(0, pos).toLowerCase();
		} else {
			targetName = recipientName.toLowerCase();
		}
		return targetName;
	}

	private String getLowerDeviceName(String recipientName) {
		return getDeviceName(recipientName, true);
	}

	/**
	 * Returns null exactly when getLowerTargetName does not split, which callers use to pick the
	 * plain-name query; toLower false keeps the text as typed for display labels.
	 */
	private String getDeviceName(String recipientName, boolean toLower) {
		String deviceName = null;
		if (recipientName.contains("|") && !recipientName.endsWith("|")) {
			int pos = recipientName.indexOf('|');
			if (toLower) {
				deviceName = recipientName.substring(pos + 1, recipientName.length()).toLowerCase();
			} else {
				deviceName = recipientName.substring(pos + 1, recipientName.length());
			}
		}
		return deviceName;
	}
	
	@Override
	public Recipient getRecipient(long id) {
		return get(RecipientImpl.class, Long.valueOf(id));
	}

	@Override
	public Recipient getRecipient(String uuid) {
		return (Recipient) findFirstBy(QUERY_RECIPIENT_BY_UUID, "uuid", uuid);
	}

	@Override
	public Recipient mergeRecipient(Recipient unmergedRecipient) {
		return (Recipient) merge(unmergedRecipient);
	}

	@Override
	public void saveOrUpdateRecipient(Recipient r) {
		saveOrUpdate(r);
	}

	@Override
	public GroupableRecipient getGroupableRecipient(long recipientId) {
		// get may return a lazy proxy of RecipientImpl that does not implement GroupableRecipient;
		// unwrapping to the real implementation lets the cast succeed, while a recipient that is
		// not groupable still fails with ClassCastException.
		Recipient recipient = getRecipient(recipientId);
		if (recipient instanceof HibernateProxy) {
			recipient = (Recipient) ((HibernateProxy) recipient).getHibernateLazyInitializer().getImplementation();
		}

		return (GroupableRecipient) recipient;
	}

	@Override
	public GroupableRecipient getGroupableRecipient(String recipientId) {
		GroupableRecipient result = null;
		// A null id gives null; text that is not a number throws NumberFormatException.
		if (recipientId != null) {
			long id = Long.parseLong(recipientId);
			result = getGroupableRecipient(id);
		}
		return result;
	}

	@Override
	public GroupableRecipient mergeGroupableRecipient(Recipient unmergedRecipient) {
		return (GroupableRecipient) merge(unmergedRecipient);
	}

	@Override
	public Collection<GroupableRecipient> getGroupableRecipients(Collection<String> recipientIds) {
		// The TreeSet orders the merged people, devices and teams by their natural ordering and
		// keeps one of any that compare as equal; each DAO is passed the same id strings.
		Collection<GroupableRecipient> result = new TreeSet<GroupableRecipient>();

		Collection<Person> people = getPersonDAO().getPersons(recipientIds);
		if (people != null && people.size() > 0) {
			result.addAll(people);
		}

		Collection<Device> devices = getDeviceDAO().getDevices(recipientIds);
		if (devices != null && devices.size() > 0) {
			result.addAll(devices);
		}

		Collection<Team> groups = getTeamDAO().getTeams(recipientIds);
		if (groups != null && groups.size() > 0) {
			result.addAll(groups);
		}

		return result;
	}

	public DeviceDAO getDeviceDAO() {
		return deviceDAO;
	}

	public void setDeviceDAO(DeviceDAO deviceDAO) {
		this.deviceDAO = deviceDAO;
	}

	public TeamDAO getTeamDAO() {
		return teamDAO;
	}

	public void setTeamDAO(TeamDAO teamDAO) {
		this.teamDAO = teamDAO;
	}

	public PersonDAO getPersonDAO() {
		return personDAO;
	}

	public void setPersonDAO(PersonDAO personDAO) {
		this.personDAO = personDAO;
	}

	public OrganizationDAO getOrganizationDAO() {
		return organizationDAO;
	}

	public void setOrganizationDAO(OrganizationDAO organizationDAO) {
		this.organizationDAO = organizationDAO;
	}
	
	private LogProxy getLogProxy() {
		return logProxy;
	}

	@Override
	public Person castToPerson(Recipient recipient) {
		// A proxy is typed as the base recipient class and may not be castable to Person, so the
		// row is loaded again through PersonImpl by the same id; a real instance is cast as it is.
		if (recipient instanceof HibernateProxy) {
			recipient = get(PersonImpl.class, Long.valueOf(recipient.getId())); 
		}
		return (Person) recipient;
	}

	@Override
	public Device castToDevice(Recipient recipient) {
		// Same reload by id as castToPerson, through DeviceImpl.
		if (recipient instanceof HibernateProxy) {
			recipient = get(DeviceImpl.class, Long.valueOf(recipient.getId())); 
		}
		return (Device) recipient;
	}
	
	@Override
	public Group castToGroup(Recipient recipient) {
		// Same reload by id as castToPerson, through GroupImpl.
		if (recipient instanceof HibernateProxy) {
			recipient = get(GroupImpl.class, Long.valueOf(recipient.getId())); 
		}
		return (Group) recipient;
	}
	
	@Override
	public DynamicTeam castToDynamicTeam(Recipient recipient) {
		// Same reload by id as castToPerson, through DynamicTeamImpl.
		if (recipient instanceof HibernateProxy) {
			recipient = get(DynamicTeamImpl.class, Long.valueOf(recipient.getId())); 
		}
		return (DynamicTeam) recipient;
	}

	@Override
	public int countRecipientsWithoutUuids() {

		Query query = getSession().createQuery(
				QUERY_COUNT_RECIPIENTS_WITHOUT_UIDS);

		return ((Number) query.uniqueResult()).intValue();
	}

	@Override
	public int addUuidToRecipients(int total, int batchSize) {

		// Repeats batches until one returns nothing or the sum reaches total. The last batch is
		// not shortened, so total 250 with batchSize 100 runs three batches and can return 300.
		int sum = 0;
		int num;
		do {
			num = addUuidInBatch(batchSize);
			sum += num;
		} while (num > 0 && sum < total);

		return sum;
	}

	@Override
	public void deleteFromDefaultOrgByLowerTargetName(String targetName) {
		// Loads the matches and deletes each one through delete; an empty result does nothing.
		Query query = getSession().createQuery(QUERY_RECIPIENTS_DEFAULT_COMP_WS);
		query.setParameter("targetName", targetName);
		List<Recipient> recipients = HibernateCastUtil.list(query);
		if (!recipients.isEmpty()) {
			for (Recipient recipient : recipients) {
				delete(recipient);
			}
		}
	}
	
	private int addUuidInBatch(int batchSize) {

		// Each batch reruns the null-uuid query, so the next batch moves on only once the UUIDs
		// set here are seen by that query; a batchSize of zero or less loads every remaining row
		// in one batch.
		Query query = getSession().createQuery(QUERY_RECIPIENTS_WITHOUT_UIDS);

		if (batchSize > 0) {
			query.setMaxResults(batchSize);
		}

		List<Recipient> recipients = HibernateCastUtil.list(query);

		if (!recipients.isEmpty()) {

			for (Recipient recipient : recipients) {
				recipient.setUuid(UUID.randomUUID().toString());
			}

			saveOrUpdateAll(recipients);
		}

		// The size is the number of rows given a UUID in this batch, and 0 ends the loop in
		// addUuidToRecipients.
		return recipients.size();
	}
}
