/*
 * Stores and queries on-call shift notification rows through Hibernate. Both finders select a
 * half-open notify-date window [rangeStart, rangeEnd) for one status and cap the row count; one
 * returns mapped entities via HQL, the other a native SQL projection with org and group names
 * mapped into OncallShiftNotificationProperties. Status changes and deletes run as bulk HQL
 * statements, so entities already loaded in the session are not refreshed by them.
 */
package com.quabelor.reb.services.oncall;

import com.mitebex.apex.dao.hibernate.GenericDAOImpl;
import com.mitebex.apex.dao.hibernate.types.OncallShiftNotificationStatusType;
import com.mitebex.apex.dao.hibernate.types.TimestampUTCUserType;
import com.mitebex.apex.database.HibernateCastUtil;
import com.quabelor.model.oncall.OncallShiftNotification;
import com.quabelor.model.oncall.OncallShiftNotificationProperties;
import com.quabelor.model.oncall.OncallShiftNotificationStatus;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.collections.CollectionUtils;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.transform.Transformers;
import org.hibernate.type.CustomType;
import org.hibernate.type.StandardBasicTypes;

public class OncallShiftNotificationDAOImpl extends GenericDAOImpl implements OncallShiftNotificationDAO {

	private static final String QUERY_GET_ONCALL_SHIFT_DATA_BY_DATE_RANGE = "from OncallShiftNotification where notifyDate >= :rangeStart "
			+ "and notifyDate < :rangeEnd and status = :status";

	private static final String QUERY_UPDATE_ONCALL_SHIFT_DATA_STATUS = "update OncallShiftNotification set status = :status where uuid in (:ids)";

	private static final String QUERY_DELETE_ONCALL_SHIFT_DATA_BY_NOTIFY_DATE = "delete from OncallShiftNotification where notifyDate < :beforeNotifyDate and status = :status";
	
	/**
	 * The joins return a notification only if its person and group are ACTIVE and the group,
	 * person and both recipients rows have deleted_id = -1; rows whose org_id is in
	 * excludedCompanies are skipped.
	 */
	private static final String SQLQUERY_GET_ONCALL_SHIFT_DATA_BY_DATE_RANGE = "select os.oncall_shift_data_uuid uuid,"
			+ " os.person_id personId, os.org_id orgId, os.grp_tf_id shiftId, os.notify_date notifyDate, os.shift_start_date shiftStartDate,"
			+ " os.shift_end_date shiftEndDate, os.status status, o.name companyName, gr.target_name groupName "
			+ "FROM oncall_shift_data os INNER JOIN orgs o ON os.org_id = o.org_id INNER JOIN grp g ON os.grp_id = g.grp_id "
			+ "INNER JOIN recipients gr ON gr.recipient_id = g.grp_id INNER JOIN recipients pr ON pr.recipient_id = os.person_id "
			+ "INNER JOIN persons p ON p.person_id = os.person_id "
			+ "WHERE os.notify_date >= :rangeStart AND os.notify_date < :rangeEnd AND os.status = :status AND os.org_id NOT IN (:excludedCompanies) "
			+ "AND gr.deleted_id = -1 AND pr.deleted_id = -1 AND p.status = 'ACTIVE' AND g.status = 'ACTIVE' AND p.deleted_id = -1 AND g.deleted_id = -1 ";
	
	@Override
	public void saveAllOncallShiftNtfns(final Collection<OncallShiftNotification> oncallShiftNotifications) {
		saveOrUpdateAll(oncallShiftNotifications);
	}

	@Override
	public List<OncallShiftNotification> findByNotifyDateRangeAndStatus(final Date rangeStart, final Date rangeEnd,
			final OncallShiftNotificationStatus status, final int maxResults) {
		// A null bound, or a range where rangeEnd is not after rangeStart, gives an empty list
		// with no query; equal start and end, for example, return nothing.
		if (rangeStart == null || rangeEnd == null || !rangeEnd.after(rangeStart)) {
			return Collections.emptyList();
		}

		final Query query = getSession().createQuery(QUERY_GET_ONCALL_SHIFT_DATA_BY_DATE_RANGE)
				.setParameter("rangeStart", rangeStart).setParameter("rangeEnd", rangeEnd)
				.setParameter("status", status).setMaxResults(maxResults);

		final List<OncallShiftNotification> result = HibernateCastUtil.list(query);
		return result;
	}
	
	@Override
	public List<OncallShiftNotificationProperties> findOncallShiftPropertiesByNotifyDateAndStatus(final Date rangeStart,
			final Date rangeEnd, final OncallShiftNotificationStatus status, final int maxResults,
			Set<Long> excludedCompanies) {
		if (rangeStart == null || rangeEnd == null || !rangeEnd.after(rangeStart)) {
			return Collections.emptyList();
		}
		
		// An empty set gets -1 added so the bound NOT IN list has at least one element; the set
		// passed in is changed, so it must be non-null and modifiable, and the caller keeps the
		// added entry.
		if(excludedCompanies.isEmpty())
		{
			excludedCompanies.add((long) -1);
		}
		
		final SQLQuery query = getSession().createSQLQuery(SQLQUERY_GET_ONCALL_SHIFT_DATA_BY_DATE_RANGE);
		// Each scalar alias matches a column alias in the SQL and a property that aliasToBean
		// fills on OncallShiftNotificationProperties; dates are read with the UTC timestamp type
		// and status through its custom type, while the status parameter is bound as the enum name
		// because this is native SQL.
		query.addScalar("uuid", StandardBasicTypes.UUID_CHAR)
				.addScalar("personId", StandardBasicTypes.LONG)
				.addScalar("orgId", StandardBasicTypes.LONG)
				.addScalar("shiftId", StandardBasicTypes.LONG)
				.addScalar("notifyDate", TimestampUTCUserType.INSTANCE)
				.addScalar("shiftStartDate", TimestampUTCUserType.INSTANCE)
				.addScalar("shiftEndDate", TimestampUTCUserType.INSTANCE)
				.addScalar("status", new CustomType(new OncallShiftNotificationStatusType()))
				.addScalar("groupName", StandardBasicTypes.STRING)
				.addScalar("companyName", StandardBasicTypes.STRING)
				.setParameter("rangeStart", rangeStart)
				.setParameter("rangeEnd", rangeEnd)
				.setParameter("status", status.name())
				.setParameterList("excludedCompanies", excludedCompanies)
				.setResultTransformer(Transformers.aliasToBean(OncallShiftNotificationProperties.class))
				.setMaxResults(maxResults);

		final List<OncallShiftNotificationProperties> properties = HibernateCastUtil.list(query);
		return properties;
	}


	@Override
	public void deleteByNotifyDateRange(final Date beforeNotifyDate, final OncallShiftNotificationStatus status) {
		// A null cutoff deletes nothing; otherwise rows strictly before it with the given status
		// are removed.
		if (beforeNotifyDate != null) {
			final Query query = getSession().createQuery(QUERY_DELETE_ONCALL_SHIFT_DATA_BY_NOTIFY_DATE)
					.setParameter("beforeNotifyDate", beforeNotifyDate).setParameter("status", status);
			query.executeUpdate();
		}
	}

	@Override
	public void updateStatus(final List<UUID> ids, final OncallShiftNotificationStatus status) {
		// A null or empty ID list skips the statement, which would otherwise bind an empty IN
		// list.
		if (CollectionUtils.isNotEmpty(ids)) {
			final Query query = getSession().createQuery(QUERY_UPDATE_ONCALL_SHIFT_DATA_STATUS)
					.setParameterList("ids", ids).setParameter("status", status);
			query.executeUpdate();
		}
	}

}
