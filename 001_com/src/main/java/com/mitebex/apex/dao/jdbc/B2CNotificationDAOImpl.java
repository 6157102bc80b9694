package com.mitebex.apex.dao.jdbc;

import com.mitebex.apex.dao.B2CNotificationDAO;
import com.mitebex.apex.dao.jdbc.B2CNotificationAttributeTracker.NotificationType;
import com.mitebex.apex.dao.jdbc.SqlStatementBuilder.OrderByColumn;
import com.quabelor.reb.client.event.B2CNotificationAttribute;
import com.quabelor.reb.client.reporting.NotificationSortColumn;
import com.quabelor.reb.client.reporting.NotificationsCountReportDTO;
import com.quabelor.reb.client.reporting.NotificationsReportDTO;
import com.quabelor.reb.client.reporting.NotificationsReportDTO.ReportType;
import com.quabelor.reb.client.reporting.b2cnotifications.B2CNotificationSortColumn;
import com.quabelor.reb.client.reporting.b2cnotifications.rows.B2CNotificationsReportDTO;
import com.quabelor.reb.client.reporting.b2cnotifications.rows.B2CNotificationsReportDTO.TotalNotificationsColumn;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TimeZone;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.ResultSetExtractor;

public class B2CNotificationDAOImpl extends SpringJDBCDAOImpl implements B2CNotificationDAO {

    /** The FROM portion of the SQL */
    private static final String NOTIFICATION_FROM_SQL = " summary.notifications sn";
    
    /** The FROM portion of the SQL for the detail query */
    private static final String NOTIFICATION_DETAILS_FROM_SQL = " summary.notifications sn JOIN event ON sn.event_id = event.id ";

    /** The SQL for counting the notifications */
    private static final String NOTIFICATION_COUNT_SQL_PREFIX = "SELECT * FROM" + NOTIFICATION_FROM_SQL + " WHERE TRUE ";
    
  //DB Function to cancel a running query.
    private static final String CANCEL_QUERY = "select * from cancel_user_query(?)";

	public NotificationsCountReportDTO getNotificationReportCounts(final Long orgIdFilter, final Date startDate, final Date endDate, final Collection<Long> validCompanyIds) throws Exception {
		checkDates(startDate, endDate);
		
		// get the creator
	    PreparedStatementCreator creator = new PreparedStatementCreator() {
			public PreparedStatement createPreparedStatement(Connection con) throws SQLException {
				SqlStatementBuilder builder = new SqlStatementBuilder();

				builder.select("status, count(*) ")
					.from(NOTIFICATION_FROM_SQL)
					.addTimestampRange(B2CNotificationAttribute.EVENT_CREATION_TIMESTAMP.getQualifiedFieldName(), startDate, endDate)
					.addNotNullEqualCondition(B2CNotificationAttribute.ORG_ID.getQualifiedFieldName(), orgIdFilter)
	                .addValuesIn(B2CNotificationAttribute.ORG_ID.getQualifiedFieldName(), validCompanyIds)
					.groupBy(B2CNotificationAttribute.STATUS.getQualifiedFieldName());
				return builder.getPreparedStatement(con);
			}
	    };
	    
	    // create the extractor
	    ResultSetExtractor<NotificationsCountReportDTO> resultSet = new ResultSetExtractor<NotificationsCountReportDTO>() {

			public NotificationsCountReportDTO extractData(ResultSet resultSet) throws SQLException, DataAccessException {
				// create the dto
				NotificationsCountReportDTO r = new NotificationsCountReportDTO();
				
				// set the number of records for a status
				while (resultSet.next()) {
					if (resultSet.getString(1).equalsIgnoreCase(NotificationsReportDTO.ReportType.RESPONDED.getDBStatus())) {
						r.setResponded(resultSet.getInt(2));
					} else if (resultSet.getString(1).equalsIgnoreCase(NotificationsReportDTO.ReportType.FAILED.getDBStatus())) {
						r.setFailed(resultSet.getInt(2));
					} else if (resultSet.getString(1).equalsIgnoreCase(NotificationsReportDTO.ReportType.DELIVERED.getDBStatus())) {
						r.setDelivered(resultSet.getInt(2));
					} else if (resultSet.getString(1).equalsIgnoreCase(NotificationsReportDTO.ReportType.PENDING.getDBStatus())) {
						r.setPending(resultSet.getInt(2));
					}
				}
				
                // set the total
                r.setTotal(r.getResponded() + r.getDelivered() + r.getFailed() + r.getPending());
                
				return r;
			}
	    };

		return getJdbcTemplate().query(creator, resultSet);
	}

	public NotificationsCountReportDTO getNotificationReportCounts(final Long orgIdFilter, final long relativeTime, final Collection<Long> validCompanyIds) throws Exception {
		final long currentTime = getUTCDate().getTime();
		
		// get the creator
	    PreparedStatementCreator creator = new PreparedStatementCreator() {
			public PreparedStatement createPreparedStatement(final Connection con) throws SQLException {
				final SqlStatementBuilder builder = 
					new SqlStatementBuilder()
						.select("status, count(*)")
						.from(NOTIFICATION_FROM_SQL)
						.addNotNullEqualCondition(B2CNotificationAttribute.ORG_ID.getQualifiedFieldName(), orgIdFilter)
						.addValuesIn(B2CNotificationAttribute.ORG_ID.getQualifiedFieldName(), validCompanyIds)
						.addRelativeTime(B2CNotificationAttribute.EVENT_CREATION_TIMESTAMP.getQualifiedFieldName(), ">=", relativeTime)
						.groupBy(B2CNotificationAttribute.STATUS.getQualifiedFieldName());
					
					return builder.getPreparedStatement(con);
			}
	    };
	    
	    // create the extractor
	    ResultSetExtractor<NotificationsCountReportDTO> resultSet = new ResultSetExtractor<NotificationsCountReportDTO>() {

			public NotificationsCountReportDTO extractData(ResultSet resultSet) throws SQLException, DataAccessException {
				// create the dto
				NotificationsCountReportDTO r = new NotificationsCountReportDTO();
				
				// set the number of records for a status
				while (resultSet.next()) {
					if (resultSet.getString(1).equalsIgnoreCase(NotificationsReportDTO.ReportType.RESPONDED.getDBStatus())) {
						r.setResponded(resultSet.getInt(2));
					} else if (resultSet.getString(1).equalsIgnoreCase(NotificationsReportDTO.ReportType.FAILED.getDBStatus())) {
						r.setFailed(resultSet.getInt(2));
					} else if (resultSet.getString(1).equalsIgnoreCase(NotificationsReportDTO.ReportType.DELIVERED.getDBStatus())) {
						r.setDelivered(resultSet.getInt(2));
					} else if (resultSet.getString(1).equalsIgnoreCase(NotificationsReportDTO.ReportType.PENDING.getDBStatus())) {
						r.setPending(resultSet.getInt(2));
					}
				}
				
                // set the total
                r.setTotal(r.getResponded() + r.getDelivered() + r.getFailed() + r.getPending());
                r.setStartDate(new Date(currentTime - relativeTime));
                r.setEndDate(new Date(currentTime));
                
				return r;
			}
	    };

		return getJdbcTemplate().query(creator, resultSet);
	}

	public Date getUTCDate() {
		final StringBuffer buffer = new StringBuffer("SELECT CURRENT_TIMESTAMP AT TIME ZONE '");
		
		// check the time zone
		final TimeZone tz = Calendar.getInstance().getTimeZone();
		
		// check for daylight savings time, and use the correct zone name
		if (tz.inDaylightTime(new Date())) {
			buffer.append(tz.getDisplayName(true, TimeZone.SHORT));
		} else {
			buffer.append(tz.getDisplayName(false, TimeZone.SHORT));
		}
		
		// append the closing quote
		buffer.append("'");
		
		return getJdbcTemplate().queryForObject(buffer.toString(), Date.class);
	}

	
	/**
     * {@inheritDoc}
     */
    public Integer getNotificationCountForStatus(final ReportType status, final Map<B2CNotificationAttribute, Object> filters,
            final Date startDate, final Date endDate, final Collection<Long> validCompanyIds, final String cmdUUID) {
        checkDates(startDate, endDate);
        if (ReportType.ALL == status) {
            return getAllNotificationsCount(filters, startDate, endDate, validCompanyIds, cmdUUID);
        } else {
            return internalGetNotificationCountForStatus(status, filters,startDate, endDate, validCompanyIds, cmdUUID);
        }
    }

	
	public List<B2CNotificationsReportDTO.Row> getNotifications(final Boolean isSystem, final NotificationsReportDTO.ReportType reportType,
            final Map<B2CNotificationAttribute, Object> filters, final NotificationSortColumn sortColumn, final boolean ascending,
            final Date startDate, final Date endDate, final int startIdx, final int pageSize, final Collection<Long> validCompanyIds, final String uuid) {
        checkDates(startDate, endDate);
        NotificationSortColumn sortColumnCorrected = sortColumn;
        boolean ascendingCorrected = ascending;
        if (sortColumnCorrected == null) {
            sortColumnCorrected = TotalNotificationsColumn.EVENT_CREATE_TIME;
            ascendingCorrected = false;
        }
        return internalGetNotifications(isSystem? NotificationType.Root : NotificationType.Regular, reportType, sortColumnCorrected,
                ascendingCorrected, filters, startDate, endDate, startIdx, pageSize, validCompanyIds, uuid);
    }

    /**
     * {@inheritDoc}
     */
    public List<B2CNotificationsReportDTO.Row> getExportedRows(final String reportType, final Map<B2CNotificationAttribute, Object> filters,
            final Date startDate, final Date endDate, final int startIdx, final int pageSize, final Collection<Long> validCompanyIds) {

        return internalGetNotifications(NotificationType.Export,
                                        ReportType.valueOf(reportType),
                                        B2CNotificationsReportDTO.TotalNotificationsColumn.EVENT_CREATE_TIME,
                                        false,
                                        filters,
                                        startDate,
                                        endDate,
                                        startIdx,
                                        pageSize,
                                        validCompanyIds,
                                        null);
    }

    public boolean cancelReport(final String cmdUUID) {
        logger.debug("cancelReport (" + cmdUUID + ")");
        // get the creator
        PreparedStatementCreator creator = new PreparedStatementCreator() {
            public PreparedStatement createPreparedStatement(Connection con) throws SQLException {
            	PreparedStatement pstmt = con.prepareStatement(CANCEL_QUERY);
                pstmt.setString(1, cmdUUID);
                return pstmt;
            }
        };

        try {
        	return getJdbcTemplate().query(creator, new ResultSetExtractor<Boolean>() {
        		public Boolean extractData(ResultSet rs) throws SQLException, DataAccessException {
        			final Boolean rv = rs.next()? rs.getBoolean(1) : false;
        			logger.debug("cancelReport: (" + cmdUUID + "): " + rv);
        			return rv;
        		}
        	});
        } catch(Exception e) {
        	logger.debug("cancelReport failed", e);
        	return false;
        }
        
    }

    /**
     * Internal retrieval method that is used for the various get notification functions
     *
     * @param reportType the type of report to run
     * @param sortColumn the column to sort by
     * @param filters the filters to apply to the query
     * @param startDate the date of the earliest response to return
     * @param endDate the date of the latest response to return
     * @return the list of rows
     */
    private List<B2CNotificationsReportDTO.Row> internalGetNotifications(final NotificationType notificationType,
            final NotificationsReportDTO.ReportType reportType, final NotificationSortColumn sortColumn, final boolean ascending,
            final Map<B2CNotificationAttribute, Object> filters, final Date startDate, final Date endDate, final int startIdx,
            final int pageSize, final Collection<Long> validCompanyIds, final String cmdUUID) {
        checkDates(startDate, endDate);
        logger.debug("internalGetNotifications: (" + cmdUUID + ")");
        final B2CNotificationAttributeTracker tracker = new B2CNotificationAttributeTracker(notificationType, reportType);
        // get the creator
        PreparedStatementCreator creator = new PreparedStatementCreator() {
            public PreparedStatement createPreparedStatement(Connection con) throws SQLException {
                PostgreSqlUtil.setConnectionClientInfo(con, "ApplicationName", cmdUUID);
                // create the statement builder
                SqlStatementBuilder builder = new SqlStatementBuilder()
                    .select(tracker.getSelectSqlForNotification())
                    .from(NOTIFICATION_DETAILS_FROM_SQL)
                    .addDateRange(B2CNotificationAttribute.EVENT_DATE.getQualifiedFieldName(), startDate, endDate)
                    .addTimestampRange(B2CNotificationAttribute.EVENT_CREATION_TIMESTAMP.getQualifiedFieldName(), startDate, endDate)
                    .addValuesIn(B2CNotificationAttribute.ORG_ID.getQualifiedFieldName(), validCompanyIds);

                // add the filters
                for (Entry<B2CNotificationAttribute, Object> curr : filters.entrySet() ) {
                    builder.addNotNullEqualCondition(curr.getKey().getQualifiedFieldName(), curr.getKey().getDBValue(curr.getValue()));
                }
                // add the status (if applicable)
                if (NotificationsReportDTO.ReportType.ALL != reportType) {
                    builder = builder.addNotNullEqualCondition(B2CNotificationAttribute.STATUS.getQualifiedFieldName(),
                        B2CNotificationAttribute.STATUS.getDBValue(reportType));
                }
                // properly cast the sort column
                B2CNotificationSortColumn b2cSortColumn = (B2CNotificationSortColumn) sortColumn;
                
                // add the order by column
                builder = builder.orderBy(Arrays.asList(new OrderByColumn[] {tracker.createOrderByColumn(b2cSortColumn, ascending)}));
                builder.offset(startIdx).limit(pageSize);

                // create the PreparedStatement with the tracker the builder. this match up the properly column indices
                return builder.getPreparedStatement(con, tracker);
            }
        };

        return new CustomConnectionJdbcTemplate(getDataSource(), cmdUUID).query(creator, new ResultSetExtractor<List<B2CNotificationsReportDTO.Row>>() {
            public List<B2CNotificationsReportDTO.Row> extractData(ResultSet rs) throws SQLException, DataAccessException {
                List<B2CNotificationsReportDTO.Row> rows = new ArrayList<B2CNotificationsReportDTO.Row>();
                while (rs.next()) {
                    rows.add(tracker.extractRow(rs));
                }
                return rows;
            }
        });
    }

    /**
     * Method that will get the total number of notifications for a given set of filtering criteria across all statuses.
     * 
     * @param filters the filtering criteria
     * @param startDate the earliest date to get notifications for
     * @param endDate the latest date to get notifications for
     * @return the number of notifications matching the criteria
     */
    private Integer getAllNotificationsCount(final Map<B2CNotificationAttribute, Object> filters, final Date startDate, final Date endDate,
        final Collection<Long> validCompanyIds, final String cmdUUID) {
    	String query = PostgreSqlUtil.getEstimatedCountSql(
                getNotificationCountSql(filters, startDate, endDate, validCompanyIds).toString());
    	return new CustomConnectionJdbcTemplate(getDataSource(), cmdUUID).queryForObject(query, Integer.class);
    }

    /**
     * Internal method to get the count for a given status.
     * 
     * @param status the status to get the counts for
     * @param filters the filtering criteria
     * @param startDate the earliest date to get notifications for
     * @param endDate the latest date to get notifications for
     * @return the number of notifications matching the status and criteria
     */
    private Integer internalGetNotificationCountForStatus(final NotificationsReportDTO.ReportType status, final Map<B2CNotificationAttribute,
        Object> filters, final Date startDate, final Date endDate, final Collection<Long> validCompanyIds, final String cmdUUID) {
        final StringBuilder builder = getNotificationCountSql(filters, startDate, endDate, validCompanyIds);
        PostgreSqlUtil.addCondition(builder, B2CNotificationAttribute.STATUS.getQualifiedFieldName(), status.getDBStatus());
        return new CustomConnectionJdbcTemplate(getDataSource(), cmdUUID).queryForObject(
                PostgreSqlUtil.getEstimatedCountSql(builder.toString()), Integer.class);
    }

    /**
     * Internal method to generate the SQL to get the notification counts.
     * 
     * @param filters the filtering criteria
     * @param startDate the earliest date to get notifications for
     * @param endDate the latest date to get notifications for
     * @return the StringBuilder containing the SQL
     */
    private StringBuilder getNotificationCountSql(final Map<B2CNotificationAttribute, Object> filters, final Date startDate, final Date endDate,
            final Collection<Long> validCompanyIds) {
        StringBuilder builder = new StringBuilder();
        builder.append(NOTIFICATION_COUNT_SQL_PREFIX);
        builder = PostgreSqlUtil.addTimestampRange(builder, B2CNotificationAttribute.EVENT_CREATION_TIMESTAMP.getQualifiedFieldName(), startDate, endDate);
        builder = PostgreSqlUtil.addDateRange(builder, B2CNotificationAttribute.EVENT_DATE.getQualifiedFieldName(), startDate, endDate);
        builder = PostgreSqlUtil.addValuesIn(builder, B2CNotificationAttribute.ORG_ID.getQualifiedFieldName(), validCompanyIds);

        // add the filters
        for (Entry<B2CNotificationAttribute, Object> curr : filters.entrySet()) {
            PostgreSqlUtil.addCondition(builder, curr.getKey().getQualifiedFieldName(), curr.getKey().getDBValue(curr.getValue()));
        }
        return builder;
    }
    
    /**
     * Internal method to get check the start and end date on the request.
     * 
     * @param start the start date
     * @param end the end date
     */
    private void checkDates(Date start, Date end) {
        if (start == null) {
            throw new IllegalArgumentException("The start date cannot be null.");
        } else if (end == null) {
            throw new IllegalArgumentException("The end date cannot be null.");
        } 
    }
}
