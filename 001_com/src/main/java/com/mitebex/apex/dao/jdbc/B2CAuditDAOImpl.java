/*
 * Writes B2C audit events through a database stored procedure and reads them back from the
 * audit_events table as report rows. audit turns the entry's timestamp into a GMT calendar and its
 * data into JSON with the shared Gson instance, then runs the procedure. The read methods build
 * prepared statements and pass the results to AuditResultExtractor. It turns each row's UTC
 * timestamp, type name, response and JSON message back into a B2CAuditReportRow. Timestamps are
 * bound and read with a GMT calendar on both paths, so stored values do not depend on the server's
 * default time zone.
 */
package com.mitebex.apex.dao.jdbc;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mitebex.apex.audit.B2CAudit;
import com.mitebex.apex.audit.B2CAuditType;
import com.mitebex.apex.dao.B2CAuditDAO;
import com.mitebex.apex.web.reports.B2CAuditReportRow;

import java.lang.reflect.Type;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.sql.DataSource;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.StoredProcedure;

public class B2CAuditDAOImpl extends SpringJDBCDAOImpl implements B2CAuditDAO
{
	private static final String SAVE_AUDIT_STORED_PROCEDURE_NAME = "insert_new_audit_event";
	private static final String QUERY_COUNT = "SELECT count(*) FROM audit_events where event_id = ?";
	private static final String QUERY_ROWS = "SELECT tstamp_utc, type, status, response, message FROM audit_events where event_id = ? ";
	private static final String QUERY_ROWS_WITH_ORDER = "SELECT tstamp_utc, type, status, response, message FROM audit_events where event_id = ?  order by tstamp_utc";
	private static final String QUERY_LATEST_ROW = "SELECT tstamp_utc, type, status, response, message FROM audit_events where event_id = ?  and date_utc >= ? order by tstamp_utc desc limit 1";
	
	/**
	 * Default-configured Gson, built once and shared by audit for serializing and by the inner
	 * AuditResultExtractor for parsing.
	 */
	private final Gson gson;
	
	public B2CAuditDAOImpl()
	{
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
	}

	@Override
	public void audit(B2CAudit auditEntry)
	{
		if (auditEntry == null)
		{
			// A null entry is rejected before any database work.
			throw new IllegalArgumentException();
		}
		
		// The GMT calendar carries the entry's instant and is passed as both the date argument and
		// the timestamp argument.
		Calendar utcTimestamp = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		utcTimestamp.setTime(auditEntry.getTimestamp());
		
		// A new procedure object is built and compiled on every audit call.
		InsertAuditStoredProcedure proc = new InsertAuditStoredProcedure(getJdbcTemplate().getDataSource(), SAVE_AUDIT_STORED_PROCEDURE_NAME);
		
		String jsonData = null;
		// With no data, the message argument stays null.
		if (auditEntry.getData() != null)
		{

			jsonData = gson.toJson(auditEntry.getData());
		}
		proc.execute(auditEntry.getEventId(),
					 auditEntry.getOrgId(),
					 utcTimestamp,
					 utcTimestamp,
					 auditEntry.getType().toString(),
					 auditEntry.getStatus().toString(),
					 auditEntry.getResponse(),
					 jsonData);
	}

	@Override
	public int getTotalAuditRows(long eventId)
	{
		// Counts every audit row of the event; the count is narrowed to int.
		return (int)getJdbcTemplate().queryForObject(QUERY_COUNT, new Object[] { eventId }, Integer.class);
	}

	@Override
	public List<B2CAuditReportRow> getAuditRows(final long eventId, final boolean sortedAscending)
	{
		PreparedStatementCreator creator = new PreparedStatementCreator() 
		{
			@Override
			public PreparedStatement createPreparedStatement(Connection con) throws SQLException 
			{
				// The flag picks the direction of the order by tstamp_utc clause: true gives
				// oldest first, false newest first.
				PreparedStatement statement = con.prepareStatement(QUERY_ROWS_WITH_ORDER + (sortedAscending ? " asc" : " desc"));
				statement.setLong(1, eventId);
				return statement;
			}
			
		};
		// An event with no rows yields an empty list.
		return getJdbcTemplate().query(creator, new AuditResultExtractor(eventId));
	}
	
	@Override
	public B2CAuditReportRow getLatestEventLogReportRow(final long eventId)
	{
		PreparedStatementCreator creator = new PreparedStatementCreator()
		{
			@Override
			public PreparedStatement createPreparedStatement(Connection con) throws SQLException
			{
				PreparedStatement statement = con.prepareStatement(QUERY_LATEST_ROW);
				statement.setLong(1, eventId);
				
				Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
				// The cutoff is now minus one day; at 1,000,000,000 ms it is 1,000,000,000 -
				// 86,400,000 = 913,600,000 ms.
				utc.setTimeInMillis(System.currentTimeMillis() - TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS));
				// Binding with the GMT calendar makes the date_utc comparison use UTC.
				statement.setTimestamp(2, new Timestamp(utc.getTime().getTime()), utc);
				return statement;
			}
		};
		List<B2CAuditReportRow> result = getJdbcTemplate().query(creator, new AuditResultExtractor(eventId));
		// Descending order with limit 1 gives the newest row only; the result is null when no row
		// falls within the last day, even if older rows exist.
		return (result.isEmpty() ? null : result.get(0));
	}
	
	/**
	 * Helper Class for the insert audit stored procedure.  
	 *
	 */
	class InsertAuditStoredProcedure extends StoredProcedure 
	{
		/**
		 * These names are the keys of the input map, and declaration order in the constructor
		 * fixes positional order.
		 */
		private static final String P_EVENT_ID = "@p_event_id";
		private static final String P_ORG_ID = "@p_org_id";
		private static final String P_DATE_UTC = "@p_date_utc";
		private static final String P_TSTAMP_UTC = "@p_tstamp_utc";
		private static final String P_TYPE = "@p_type";
		private static final String P_STATUS = "@p_status";
		private static final String P_RESPONSE = "@p_response";
		private static final String P_MESSAGE = "@p_message";

		public InsertAuditStoredProcedure(DataSource dataSource, String sprocName) 
		{
			super(dataSource, sprocName);
			
			declareParameter(new SqlParameter(P_EVENT_ID, Types.BIGINT));
			declareParameter(new SqlParameter(P_ORG_ID, Types.INTEGER));
			declareParameter(new SqlParameter(P_DATE_UTC, Types.DATE));
			declareParameter(new SqlParameter(P_TSTAMP_UTC, Types.TIMESTAMP));
			declareParameter(new SqlParameter(P_TYPE, Types.VARCHAR));
			declareParameter(new SqlParameter(P_STATUS, Types.VARCHAR));
			declareParameter(new SqlParameter(P_RESPONSE, Types.VARCHAR));
			// The message is declared as Types.OTHER rather than VARCHAR, so the driver chooses
			// how to bind the JSON text.
			declareParameter(new SqlParameter(P_MESSAGE, Types.OTHER));
			// Every parameter must be declared before compile(); Spring rejects declarations made
			// after it.
			compile();
		}

		public Map<String, Object> execute(Long eventId, Integer orgId, java.sql.Date date, Timestamp tstamp, String type, String status, String message, String response)
		{
			Map<String, Object> inputs = new HashMap<String, Object>();
			
			inputs.put(P_EVENT_ID, eventId);
			inputs.put(P_ORG_ID, orgId);
			inputs.put(P_DATE_UTC, date);
			inputs.put(P_TSTAMP_UTC, tstamp);
			inputs.put(P_TYPE, type);
			inputs.put(P_STATUS, status);
			inputs.put(P_MESSAGE, message);
			inputs.put(P_RESPONSE, response);

			// Returns the procedure's output map built by the superclass.
			return super.execute(inputs);
		}
	}
	
	class AuditResultExtractor implements ResultSetExtractor<List<B2CAuditReportRow>>
	{
		/**
		 * Copied into every row because the queries do not select event_id.
		 */
		private final long eventId;
		
		private AuditResultExtractor(long eventId)
		{
			this.eventId = eventId;
		}

		@Override
		public List<B2CAuditReportRow> extractData(ResultSet resultSet) throws SQLException, DataAccessException 
		{
			List<B2CAuditReportRow> result = new ArrayList<B2CAuditReportRow>();
			// One GMT calendar is reused for every row's timestamp.
			Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			while (resultSet.next())
			{
				Date date = resultSet.getTimestamp("tstamp_utc", utc);
				// The type column is parsed by name with valueOf, so stored text must match a
				// B2CAuditType name exactly.
				B2CAuditType type = B2CAuditType.valueOf(resultSet.getString("type"));
				String json = resultSet.getString("message");
				Map<String, String> msg = null;
				if (json == null)
				{
					// A null message becomes an empty map, so every row carries a non-null map.
					msg = new HashMap<String, String>();
				}
				else
				{
					// The TypeToken keeps the generic HashMap<String, String> type so Gson parses
					// the JSON object into string pairs.
					Type jtype = new TypeToken<HashMap<String, String>>(){}.getType();
					msg = gson.fromJson(json, jtype);
				}
				result.add(new B2CAuditReportRow(eventId, date, type, resultSet.getString("response"), msg));
			}
			return result;
		}
	}
}
