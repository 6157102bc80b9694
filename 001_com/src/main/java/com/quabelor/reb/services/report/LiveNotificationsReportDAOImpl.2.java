package com.quabelor.reb.services.report;

import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.dao.hibernate.types.DeviceTypeUserType;
import com.mitebex.apex.dao.hibernate.types.TimestampUTCUserType;
import com.mitebex.apex.database.AlarmPointSupportedDBMS;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.event.EventStatus;
import com.mitebex.apex.model.notifications.NotificationCategory;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.client.reporting.NotificationSortColumn;
import com.quabelor.reb.client.reporting.livenotifications.LiveNotificationsReportDTO;

import java.util.Date;
import java.util.List;

import org.hibernate.SQLQuery;
import org.hibernate.type.CustomType;
import org.hibernate.type.StandardBasicTypes;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public class LiveNotificationsReportDAOImpl extends HibernateDaoSupport implements LiveNotificationsReportDAO {

	private static final String AUDIT_EVS_ALL;

	private static final String MSP_CLAUSE;

	private static final String NONMSP_FILTER_SQL;

	private static final String MSP_FILTER_SQL;

	private static final String CUSTOM_FILTER;

	private static final String CUSTOM_FILTER_EVENT_DOMAIN_SQL;

	private static final String CUSTOM_FILTER_DEVICE_TYPE_SQL;

	private static final String CUSTOM_FILTER_NOTIFICATION_ID_SQL;

	private static final String QUERY_DEVICE_TYPES;

	/**
	 * Decoded string table.
	 */
	private static final String[] STRINGS;

	@Override
	public List<DeviceType> getDeviceTypes(long organziationId, boolean includeSystemDefaultOption, long userId) {
		// When the extra clause is spliced in, it brings the user parameter with it, so the user
		// id is bound only in that case. Otherwise the query has no such placeholder and binding
		// it would fail.
		String sql = QUERY_DEVICE_TYPES.replace(MSP_CLAUSE, includeSystemDefaultOption ? STRINGS[34] : "");
		SQLQuery query = getSession().createSQLQuery(sql);
		query.setParameter(STRINGS[5], organziationId);
		if (includeSystemDefaultOption) {
			query.setParameter(STRINGS[12], userId);
		}
		query.addScalar(STRINGS[33], new CustomType(new DeviceTypeUserType()));
		return query.list();
	}

	private SQLQuery getCountQuery(String sql, AlarmPointAuditEventType[] categoryTypes,
			AlarmPointAuditEventType[] requestTypes, AlarmPointAuditEventType[] responseTypes, long organziationId,
			String[] filters, Date startDate, Date endDate, boolean includeSystemDefaultOption, long userId) {
		
		// Filters are applied before the organization clause, matching the report and export
		// queries, so all three share the same placeholder handling.
		sql = this.addCustomFilters(sql, filters);
		sql = this.addOrgFilters(sql, organziationId, includeSystemDefaultOption);
		
		SQLQuery query = getSession().createSQLQuery(sql);
		// Declares the audit table as touched so Hibernate flushes pending changes to it before
		// this native query runs, and so cached results tied to it stay consistent.
		query.addSynchronizedQuerySpace(AUDIT_EVS_ALL);

		setNamedParameters(query, categoryTypes, requestTypes, responseTypes, organziationId, filters, startDate,
				endDate, includeSystemDefaultOption, userId);

		return query;
	}
	
	private SQLQuery getReportQuery(String sql, AlarmPointAuditEventType[] categoryTypes,
			AlarmPointAuditEventType[] requestTypes, AlarmPointAuditEventType[] responseTypes, long organziationId,
			NotificationSortColumn sortColumn, boolean isSortDescending, String[] filters, Date startDate, Date endDate,
			int pageNumber, int pageSize, boolean includeSystemDefaultOption, long userId) {

		// Dialect-specific rewriting runs before the filters are inserted, so it only touches the
		// base statement.
		sql = processOracleMSSQLFuction(sql);
		sql = this.addCustomFilters(sql, filters);
		sql = this.addOrgFilters(sql, organziationId, includeSystemDefaultOption);
				
		// Sort columns are referenced by position, so NotificationSortColumn's declaration order
		// must match the select-list order. For example, ordinal 0 sorts by column 1 and ordinal 2
		// by column 3.
		String orderClause = STRINGS[31] + (sortColumn.ordinal() + 1);
		if (isSortDescending) {
			orderClause += STRINGS[30];
		} else {
			orderClause += STRINGS[29];
		}
		sql += orderClause;
		
		SQLQuery query = getSession().createSQLQuery(sql);
		query.addSynchronizedQuerySpace(AUDIT_EVS_ALL);

		setNamedParameters(query, categoryTypes, requestTypes, responseTypes, organziationId, filters, startDate,
				endDate, includeSystemDefaultOption, userId);

		addCommonReportScalars(query);

		// setFirstResult takes a row offset, not a page index, so callers must pass pageNumber
		// already scaled by the page size.
		query.setFirstResult(pageNumber);
		query.setMaxResults(pageSize);

		return query;
	}
	
	private SQLQuery getExportQuery(String sql, AlarmPointAuditEventType[] categoryTypes,
			AlarmPointAuditEventType[] requestTypes, AlarmPointAuditEventType[] responseTypes, long organziationId,
			String[] filters, Date startDate, Date endDate, int pageNumber, int pageSize,
			boolean includeSystemDefaultOption, long userId) {

		sql = processOracleMSSQLFuction(sql);
		sql = this.addCustomFilters(sql, filters);
		sql = this.addOrgFilters(sql, organziationId, includeSystemDefaultOption);
			
		// Export always uses a fixed ordering and ignores the caller's sort choice.
		String orderClause = STRINGS[57];
		sql += orderClause;
		
		SQLQuery query = getSession().createSQLQuery(sql);
		query.addSynchronizedQuerySpace(AUDIT_EVS_ALL);

		setNamedParameters(query, categoryTypes, requestTypes, responseTypes, organziationId, filters, startDate,
				endDate, includeSystemDefaultOption, userId);

		addCommonExportScalars(query);

		query.setFirstResult(pageNumber);
		query.setMaxResults(pageSize);

		return query;
	}
	
	/**
	 * Builds the optional filter clauses from positional entries indexed by FilterColumn ordinal.
	 * A null array or all-empty entries removes the placeholder entirely, so the query runs
	 * unfiltered. A shorter array simply contributes no clause for the missing positions.
	 */
	private String addCustomFilters(String baseSql, String[] filters) {
		if (filters == null) {
			// The placeholder must always be removed, or the raw marker would reach the database
			// as invalid SQL.
			return baseSql.replace(CUSTOM_FILTER, "");
		}
		String customFilters = "";
		for (int i = 0; i < filters.length; i++) {

			if (i == LiveNotificationsReportDTO.FilterColumn.EVENT_DOMAIN.ordinal()) {
				if (!StringUtility.isEmptyString(filters[i])) {
					customFilters += CUSTOM_FILTER_EVENT_DOMAIN_SQL;
				}
			}

			if (i == LiveNotificationsReportDTO.FilterColumn.DEVICE_TYPE.ordinal()) {
				if (!StringUtility.isEmptyString(filters[i])) {
					customFilters += CUSTOM_FILTER_DEVICE_TYPE_SQL;
				}
			}

			if (i == LiveNotificationsReportDTO.FilterColumn.NOTIFICATION_ID.ordinal()) {
				if (!StringUtility.isEmptyString(filters[i])) {
					customFilters += CUSTOM_FILTER_NOTIFICATION_ID_SQL;
				}
			}

		}
		if (StringUtility.isEmptyString(customFilters)) {
			return baseSql.replace(CUSTOM_FILTER, "");
		} else {
			return baseSql.replace(CUSTOM_FILTER, customFilters);
		}
	}
	
	/**
	 * An organization id of 0 removes the organization restriction altogether. Any other id adds
	 * one of two restrictions depending on includeSystemDefaultOption.
	 */
	private String addOrgFilters(String baseSql, long organizationId, boolean includeSystemDefaultOption) {
		if (organizationId != 0) {
			return baseSql.replace(MSP_CLAUSE, includeSystemDefaultOption ? MSP_FILTER_SQL : NONMSP_FILTER_SQL);
		} else {
			return baseSql.replace(MSP_CLAUSE, "");
		}
	}

	private void setNamedParameters(SQLQuery query, AlarmPointAuditEventType[] categoryTypes,
			AlarmPointAuditEventType[] requestTypes, AlarmPointAuditEventType[] responseTypes, long organizationId,
			String[] filters, Date startDate, Date endDate, boolean includeSystemDefaultOption, long userId) {
		// Only placeholders that survived the clause substitutions are bound. Setting a parameter
		// absent from the SQL would fail, so the order "substitute first, then bind" must be kept.
		String[] paramStr = query.getNamedParameters();
		for (String param : paramStr) {
			if (STRINGS[14].equals(param)) {
				query.setParameter(STRINGS[14], NotificationCategory.LIVE.toString());
			} else if (STRINGS[8].equals(param)) {
				query.setParameter(STRINGS[8], startDate, new CustomType(new TimestampUTCUserType()));
			} else if (STRINGS[13].equals(param)) {
				query.setParameter(STRINGS[13], endDate, new CustomType(new TimestampUTCUserType()));
			} else if (STRINGS[17].equals(param)) {
				query.setParameterList(STRINGS[17], StringUtility.asStringList(categoryTypes));
			} else if (STRINGS[15].equals(param)) {
				query.setParameterList(STRINGS[15], StringUtility.asStringList(requestTypes));
			} else if (STRINGS[9].equals(param)) {
				query.setParameterList(STRINGS[9], StringUtility.asStringList(responseTypes));
			} else if (STRINGS[10].equals(param)) {
				query.setParameter(STRINGS[10], EventStatus.ACTIVE.toString());
			} else if (STRINGS[11].equals(param)) {
				// Reached only when the event-domain filter clause was inserted, which requires a
				// non-empty entry. A non-numeric value throws NumberFormatException here.
				query.setParameter(STRINGS[11],
						Long.valueOf(filters[LiveNotificationsReportDTO.FilterColumn.EVENT_DOMAIN.ordinal()]));
			} else if (STRINGS[1].equals(param)) {
				query.setParameter(STRINGS[1],
						filters[LiveNotificationsReportDTO.FilterColumn.DEVICE_TYPE.ordinal()]);
			} else if (STRINGS[3].equals(param)) {
				query.setParameter(STRINGS[3],
						filters[LiveNotificationsReportDTO.FilterColumn.NOTIFICATION_ID.ordinal()]);
			} else if (STRINGS[5].equals(param)) {
				query.setParameter(STRINGS[5], organizationId);
			} else if (STRINGS[12].equals(param)) {
				query.setParameter(STRINGS[12], userId);
			} else if (STRINGS[6].equals(param)) {
				query.setParameter(STRINGS[6], AlarmPointAuditEventType.LIVE_NOTIFICATION_CREATED.toString());
			} else if (STRINGS[2].equals(param)) {
				query.setParameter(STRINGS[2], AlarmPointAuditEventType.NOTIFICATION_RESPONSE_INJECTED.toString());
			} else if (STRINGS[18].equals(param)) {
				query.setParameter(STRINGS[18], AlarmPointAuditEventType.LIVE_NOTIFICATION_DELINKED.toString());
			} else if (STRINGS[16].equals(param)) {
				query.setParameter(STRINGS[16], AlarmPointAuditEventType.CREATE_SUBSCRIPTION.toString());
			} else if (STRINGS[0].equals(param)) {
				query.setParameterList(STRINGS[0],
						StringUtility.asStringList(LiveNotificationReportState.DELIVERED.getIncluded()));
			} else if (STRINGS[4].equals(param)) {
				query.setParameterList(STRINGS[4],
						StringUtility.asStringList(LiveNotificationReportState.RESPONDED.getIncluded()));
			} else if (STRINGS[7].equals(param)) {
				query.setParameterList(STRINGS[7],
						StringUtility.asStringList(LiveNotificationReportState.FAILURE.getIncluded()));
			}
		}
	}

	/**
	 * Registration order defines the order of values in each returned Object[] row, and consumers
	 * read those values by index.
	 */
	private void addCommonReportScalars(SQLQuery query) {

		query.addScalar(STRINGS[25], StandardBasicTypes.STRING);
		query.addScalar(STRINGS[3], StandardBasicTypes.LONG);
		query.addScalar(STRINGS[23], StandardBasicTypes.LONG);
		query.addScalar(STRINGS[27], StandardBasicTypes.STRING);
		query.addScalar(STRINGS[24], StandardBasicTypes.STRING);
		query.addScalar(STRINGS[26], StandardBasicTypes.STRING);
		query.addScalar(STRINGS[1], new CustomType(new DeviceTypeUserType()));
	}

	/**
	 * Starts with the same leading columns as the report query, followed by the export-only
	 * columns. The registration order defines the order of values in each returned row.
	 */
	private void addCommonExportScalars(SQLQuery query) {
		
		query.addScalar(STRINGS[25], StandardBasicTypes.STRING);
		query.addScalar(STRINGS[3], StandardBasicTypes.LONG);
		query.addScalar(STRINGS[23], StandardBasicTypes.LONG);
		query.addScalar(STRINGS[27], StandardBasicTypes.STRING);
		query.addScalar(STRINGS[24], StandardBasicTypes.STRING);
		query.addScalar(STRINGS[26], StandardBasicTypes.STRING);
		query.addScalar(STRINGS[1], new CustomType(new DeviceTypeUserType()));
		query.addScalar(STRINGS[49], StandardBasicTypes.STRING);
		query.addScalar(STRINGS[25], StandardBasicTypes.STRING);
		query.addScalar(STRINGS[52], StandardBasicTypes.STRING);
		query.addScalar(STRINGS[51], StandardBasicTypes.STRING);
		query.addScalar(STRINGS[56], StandardBasicTypes.STRING);
		query.addScalar(STRINGS[46], StandardBasicTypes.STRING);
		query.addScalar(STRINGS[54], new CustomType(new TimestampUTCUserType()));
		query.addScalar(STRINGS[37], new CustomType(new TimestampUTCUserType()));
		query.addScalar(STRINGS[36], StandardBasicTypes.STRING);
		query.addScalar(STRINGS[48], new CustomType(new TimestampUTCUserType()));
		query.addScalar(STRINGS[55], StandardBasicTypes.STRING);
		query.addScalar(STRINGS[53], StandardBasicTypes.STRING);
		query.addScalar(STRINGS[50], StandardBasicTypes.STRING);
		query.addScalar(STRINGS[47], StandardBasicTypes.STRING);
	}

	/**
	 * Adapts shared SQL text to the connected database. Any DBMS other than the three handled here
	 * makes report and export queries throw IllegalArgumentException.
	 */
	private String processOracleMSSQLFuction(String baseSql) {
		AlarmPointSupportedDBMS dbtype = AlarmPointSupportedDBMS.getDBType(getSessionFactory());

		if (dbtype.equals(AlarmPointSupportedDBMS.SQLSERVER)) {
			// For SQL Server, two substitutions are applied in sequence on the same text.
			return baseSql.replace(STRINGS[45], "+").replace(STRINGS[41], STRINGS[43]);
		}

		if (dbtype.equals(AlarmPointSupportedDBMS.ORACLE)) {
			return baseSql.replace(STRINGS[41], STRINGS[44]);
		}

		if (dbtype.equals(AlarmPointSupportedDBMS.POSTGRES)) {
			return baseSql.replace(STRINGS[41], STRINGS[40]);
		}
		throw new IllegalArgumentException(STRINGS[42] + dbtype);
	}

	/**
	 * First step of decoding an entry of the string table: single characters get an extra XOR.
	 */
	private static char[] toChars(final String s) {
		// An empty entry would throw ArrayIndexOutOfBoundsException here, so every table entry
		// must have at least one character. One-character entries receive an extra XOR before the
		// shared key is applied.
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x29;
		}
		return chars;
	}

	/**
	 * Second step of decoding: XOR with a repeating five-character key.
	 */
	private static String decode(final char[] chars) {
		// The do-while touches index 0 before checking the length, which is a second reason
		// entries must be non-empty.
		int length = chars.length;
		int i = 0;
		do {
			int key;
			// The key repeats every five characters: position 7 uses the same key as position 2.
			switch (i % 5) {
				case 0:
					key = 81;
					break;
				case 1:
					key = 6;
					break;
				case 2:
					key = 52;
					break;
				case 3:
					key = 98;
					break;
				default:
					key = 41;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < length);
		// Interning makes decoded entries canonical, so identical entries share one instance.
		return new String(chars).intern();
	}
}
