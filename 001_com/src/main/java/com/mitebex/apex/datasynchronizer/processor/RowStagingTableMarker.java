/*
 * Intercepts calls on a row synchronizer and, for processRow only, records the outcome in the
 * staging table row that was just processed. invoke runs the real call and then writes a marker
 * and the process timestamp into alarmpoint_action and last_sync_date. After success the marker is
 * the success marker of the row's action; after any exception it is the failure marker. The
 * updates run on the connection of the result set that processRow receives as its first argument.
 * A failure is counted on the synchronizer and not rethrown, so processRow callers always get
 * null.
 */
package com.mitebex.apex.datasynchronizer.processor;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.dao.AlarmPointDataSource;
import com.mitebex.apex.datasynchronizer.processor.field.FieldSynchronizer;
import com.mitebex.apex.exceptions.AlarmPointDatabaseAccessException;
import com.mitebex.apex.model.time.DateUtil;
import com.mitebex.foundation.utility.StringUtility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.jdbc.support.SQLErrorCodeSQLExceptionTranslator;

/**
 * Marks staging_table rows with the result of the transaction as part of a method interception.
 */
public class RowStagingTableMarker extends AlarmPointObject implements MethodInterceptor {
	//	CHECKSTYLE:OFF
	protected static final String LAST_CHANGE_FIELD = "last_sync_date";
	//	CHECKSTYLE:ON

	/**
	 * Method interception in which rows are marked as successful, failed sync.
	 *
	 * @param invocation the intercepted method
	 * @return null for processRow, otherwise the result of the invocation
	 * @throws Throwable The exception if the interception fails
	 */
	@Override
	public Object invoke(MethodInvocation invocation) throws Throwable {
		// Only processRow is wrapped; every other method passes straight through to the return
		// below.
		if (invocation.getMethod().getName().equals("processRow")) {
			EnterpriseRowSynchronizer object = (EnterpriseRowSynchronizer) invocation.getThis();

			ResultSet resultSet = (ResultSet) invocation.getArguments()[0];
			try {
				invocation.proceed();
				markStagingSuccess(object, resultSet);
			} catch (Exception ex) {
				// Also reached when markStagingSuccess throws, after it has already written the
				// failure marker itself.
				markStagingFailure(object, resultSet);
				object.incrementFailureCount(ex);
			}
			// The exception is not rethrown; the synchronizer's failure count is the only trace
			// the caller sees.
			return null;
		}
		return invocation.proceed();
	}

	private void markStagingSuccess(EnterpriseRowSynchronizer object, ResultSet resultSet) throws SQLException {
		try {
			// The row's own alarmpoint_action value selects, through RowAction, which success
			// marker is written back.
			String action = resultSet.getString("alarmpoint_action");
			markStaging(RowAction.fromString(action).getSuccessMarker(), object, resultSet);

		} catch (SQLException | RuntimeException t) {
			// A failed read, failed update or wrong row count still leaves the row marked as
			// failed before the exception goes on to invoke.
			markStaging(RowAction.getFailureMarker(), object, resultSet);
			throw t;
		}
	}

	private void markStagingFailure(EnterpriseRowSynchronizer object, ResultSet resultSet) {
		// An empty external key cannot select a single row, so the keyless update is used instead.
		if (StringUtility.isEmptyString(object.getExternalKey())) {
			markRowsWithNullExternalKey(object, resultSet);
		} else {
			markStaging(RowAction.getFailureMarker(), object, resultSet);
		}
	}

	private void markRowsWithNullExternalKey(EnterpriseRowSynchronizer object, ResultSet resultSet) {
		String sqlString = markNoExternalKeySQL(object);
		try {
			// The marks use the same connection the processed result set was read from.
			Connection conn = resultSet.getStatement().getConnection();
			PreparedStatement preparedStatement = conn.prepareStatement(sqlString);
			preparedStatement.setTimestamp(1, object.getProcessTimestamp(), DateUtil.getGMTCalendar());
			update(sqlString, preparedStatement, object.getStagingDataSource());
		} catch (SQLException ex) {
			throw new SQLErrorCodeSQLExceptionTranslator(object.getStagingDataSource())
					.translate("ConnectionCallback", sqlString, ex);
		}
	}

	private void markStaging(String stagingState, EnterpriseRowSynchronizer object, ResultSet resultSet) {
		String sqlString = makeStagingSQL(object);
		try {
			Connection conn = resultSet.getStatement().getConnection();
			PreparedStatement preparedStatement = conn.prepareStatement(sqlString);
			preparedStatement.setString(1, stagingState);
			preparedStatement.setTimestamp(2, object.getProcessTimestamp(), DateUtil.getGMTCalendar());
			preparedStatement.setString(3, object.getExternalKey());
			// Parameter 4 matches the extra device name condition that makeStagingSQL adds for
			// device synchronizers, so the two checks must stay in step.
			if (object instanceof EnterpriseDeviceRowSynchronizer) {
				preparedStatement.setString(4, ((EnterpriseDeviceRowSynchronizer) object).getDeviceNameValue());
			}
			int rows = update(sqlString, preparedStatement, object.getStagingDataSource());
			// Any count other than one, zero included, raises the exception.
			if (rows != 1) {
				throw new AlarmPointDatabaseAccessException("More than one database objects have identical External Keys,"
						+ " which may have caused unexpected updates or removals. "
						+ "Ensure that data synchronization has not modified a USER KEY value for a given External Key: "
						+ object.getExternalKey());
			}
		} catch (SQLException ex) {
			SQLErrorCodeSQLExceptionTranslator translator = new SQLErrorCodeSQLExceptionTranslator(object.getStagingDataSource());
			throw translator.translate("ConnectionCallback", sqlString, ex);
		}
	}


	/**
	 * Closes the statement whether or not the update succeeds, and turns a SQLException into
	 * Spring's data access exception using the data source's error codes.
	 */
	private int update(String sqlString, PreparedStatement preparedStatement, AlarmPointDataSource ds) {
		try {
			return preparedStatement.executeUpdate();
		} catch (SQLException ex) {
			throw new SQLErrorCodeSQLExceptionTranslator(ds).translate("ConnectionCallback", sqlString, ex);
		} finally {
			JdbcUtils.closeStatement(preparedStatement);
		}
	}

	/**
	 * Builds the SQL that sets the action marker and sync date of the processed row.
	 *
	 * @param object the RowSynchronizer doing the work
	 * @return a prepared SQL statement
	 */
	protected String makeStagingSQL(EnterpriseRowSynchronizer object) {
		// With table T and an external key stage column K this gives "UPDATE T SET
		// alarmpoint_action = ? ,last_sync_date = ?  WHERE K = ?", with parameters marker,
		// timestamp and key in that order.
		String query = new StringBuilder()
			.append("UPDATE ")
			.append(object.getTableName())
			.append(" SET ")
			.append("alarmpoint_action")
			.append(" = ? ,")
			.append(LAST_CHANGE_FIELD)
			.append(" = ?  WHERE ")
			.append(((FieldSynchronizer) object.getFieldSynchronizers().get("external_key")).getStageFieldName())
			.append(" = ?" ).toString();

			if (object instanceof EnterpriseDeviceRowSynchronizer) {
				// device rows are additionally matched on the device name
				query += " AND " + ((EnterpriseDeviceRowSynchronizer) object).getDeviceNameField() + " = ? ";
			}

		return query;
	}


	// Marks the rows as failed when the row could not be identified by an external key
	private String markNoExternalKeySQL(EnterpriseRowSynchronizer object) {
		StringBuilder result = new StringBuilder();
		// There is no WHERE clause, so every row of the table gets 'F' and the timestamp.
		result.append("UPDATE ").append(object.getTableName()).append(" SET ").append("alarmpoint_action").append(" = 'F' ,")
			.append(LAST_CHANGE_FIELD).append(" = ? ");
		return result.toString();
	}
}
