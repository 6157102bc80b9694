/*
 * Stores and reads B2C events in PostgreSQL. New events go through the insert_new_event stored
 * procedure, which hands back the generated id. Single events are loaded by numeric id or by UUID,
 * and paged searches go through the event_property_search function. getEvents first swaps the
 * lowercase property-filter keys for the key spellings stored in the database. It then runs a
 * count query built as literal SQL and fetches the page through bound parameters only when that
 * count is positive. Every event row becomes a B2CEventImpl through getEventFromResultSet, which
 * decodes the JSON columns with the same static Gson used to encode them on insert.
 */
package com.mitebex.apex.dao.jdbc;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mitebex.apex.dao.B2CEventDAO;
import com.mitebex.apex.dao.jdbc.PostgreSqlUtil.EscapeString;
import com.mitebex.apex.exceptions.AlarmPointDatabaseException;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.exceptions.AlarmPointNotFoundException;
import com.mitebex.apex.model.b2c.B2CEvent;
import com.mitebex.apex.model.b2c.B2CEventImpl;
import com.mitebex.apex.model.messaging.b2c.NotificationCallbackItem;
import com.mitebex.foundation.log.LogProxy;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.client.common.SuggestionResult;
import com.quabelor.reb.client.event.B2CEventAttribute;
import com.quabelor.reb.client.event.EventAttribute;
import com.quabelor.reb.client.event.EventsFilter;
import com.quabelor.reb.client.reporting.BufferedResults;

import java.lang.reflect.Type;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.SqlOutParameter;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.core.simple.SimpleJdbcCall;

public class B2CEventDAOImpl extends SpringJDBCDAOImpl implements B2CEventDAO {

	/**
	 * Look-back window in days, used as the search start when a filter has no start date; for
	 * example, 15 days is 1,296,000,000 ms before now.
	 */
	private static final long DEFAULT_START_DATE = 15;
	/**
	 * getEvent and getEventByUUID use this column list, and getEventFromResultSet reads the same
	 * names. The search function's rows go through that same reader, so a column added here must
	 * also be read there. The leading and trailing spaces let it sit directly between SELECT and
	 * FROM.
	 */
	private static final String EVENT_COLUMN_NAME = " e.id, e.uuid, e.org_id, e.tstamp_utc, e.device, e.provider, e.form, e.engine, e.user_service_provider, e.sender, e.properties, e.delivery_windows, e.callbackurls ";

	private static final LogProxy LOGGER = new LogProxy(B2CEventDAOImpl.class);
	private static final String SAVE_EVENT_STORED_PROCEDURE_NAME = "insert_new_event";
	private static final String EVENT_ID_PARAM_NAME = "v_id";
	/**
	 * The arguments follow the function's positional order: property filters, query filters, org,
	 * sort column, start, end, sort order, offset, limit. getTotalEventCount writes the same call
	 * with literal values in this same order.
	 */
	private static final String SEARCH_WITH_PROPERTIES_SQL = "select * from event_property_search(:p_properties_filters, :p_query_filters, :p_org_id, :p_sort_column, :p_start_timestamp, :p_end_timestamp, :p_sort_order, :p_offset, :p_limit)";
	/**
	 * Returns each distinct lowercased key for one org, sorted and capped. :search is the escaped
	 * LIKE pattern built in findEventPropertyNames.
	 */
	private static final String SEARCH_SUGGESTION = "select distinct(lower(key)) as lkey from event_properties_keys "
			+ "where org_id = :orgId and lower(key) like :search ORDER BY lkey LIMIT :limit";

	/**
	 * Turns every row into an event through getEventFromResultSet. No rows give an empty list,
	 * which the single-event lookups report as not found.
	 */
	private static final class EventResultSetExtractor implements ResultSetExtractor<List<B2CEvent>> {

		@Override
		public List<B2CEvent> extractData(final ResultSet resultSet) throws SQLException, DataAccessException {
			final List<B2CEvent> r = new ArrayList<B2CEvent>();

			while (resultSet.next()) {
				r.add(getEventFromResultSet(resultSet));
			}

			return r;
		}
	}

	/**
	 * Because column metadata lookup is switched off, only the parameters declared here, with
	 * these types, are sent to the procedure. A fresh instance is built for each saveEvent call.
	 */
	private class InsertEventStoredProcedure extends SimpleJdbcCall {
		private static final String P_ORG_ID = "p_org_id";
		private static final String P_DEVICE = "p_device";
		private static final String P_PROVIDER= "p_provider";
		private static final String P_FORM = "p_form";
		private static final String P_ENGINE = "p_engine";
		private static final String P_DATE_UTC = "p_date_utc";
		private static final String P_TSTAMP_UTC = "p_tstamp_utc";
		private static final String P_USER_SERVICE_PROVIDER = "p_user_service_provider";
		private static final String P_SENDER = "p_sender";
		private static final String P_PROPERTIES = "p_properties";
		private static final String P_DELIVERY_WINDOWS = "p_delivery_windows";
		private static final String P_ID = "v_id";
		private static final String P_DEVICE_TYPE = "p_device_type_id";
		private static final String P_CALLBACK_URLS = "p_callbackurls";

		public InsertEventStoredProcedure(JdbcTemplate jdbcTemplate, String sprocName) {
			super(jdbcTemplate);
			// Properties, delivery windows and callback URLs travel as JSON text under
			// Types.OTHER. v_id is the only out parameter and carries the id of the new row.
			this.declareParameters(new SqlParameter[] { new SqlParameter(P_ORG_ID, Types.INTEGER),
					new SqlParameter(P_DEVICE, Types.VARCHAR), new SqlParameter(P_PROVIDER, Types.VARCHAR),
					new SqlParameter(P_FORM, Types.VARCHAR), new SqlParameter(P_ENGINE, Types.VARCHAR),
					new SqlParameter(P_DATE_UTC, Types.DATE), new SqlParameter(P_TSTAMP_UTC, Types.TIMESTAMP),
					new SqlParameter(P_USER_SERVICE_PROVIDER, Types.VARCHAR), new SqlParameter(P_SENDER, Types.VARCHAR),
					new SqlParameter(P_PROPERTIES, Types.OTHER), 
					new SqlParameter(P_DELIVERY_WINDOWS, Types.OTHER), new SqlParameter(P_DEVICE_TYPE, Types.SMALLINT),
					new SqlParameter(P_CALLBACK_URLS, Types.OTHER), new SqlOutParameter(P_ID, Types.BIGINT) });
			this.withProcedureName(sprocName);
			this.withoutProcedureColumnMetaDataAccess();
			this.compile();
		}

		/**
		 * The date and timestamp inputs are always passed as null, so the event's own create date
		 * is never sent. A null collection becomes SQL NULL rather than the JSON text null; a
		 * non-null map such as {a=1} is sent as {"a":"1"}.
		 */
		public Map<String, Object> execute(B2CEvent event) {
			Map<String, Object> inputs = new HashMap<String, Object>();
			inputs.put(P_ORG_ID, event.getOrgId());
			inputs.put(P_DEVICE, event.getDevicePIN());
			inputs.put(P_PROVIDER, event.getProviderName());
			inputs.put(P_FORM, event.getFormName());
			inputs.put(P_ENGINE, event.getEngineName());
			inputs.put(P_DATE_UTC, null);
			inputs.put(P_TSTAMP_UTC, null);
			inputs.put(P_USER_SERVICE_PROVIDER, event.getUserServiceProviderName());
			inputs.put(P_SENDER, event.getSender());
			inputs.put(P_DEVICE_TYPE, event.getDeviceType());
			if (event.getProperties() == null) {
				inputs.put(P_PROPERTIES, null);
			}
			else {
				inputs.put(P_PROPERTIES, gson.toJson(event.getProperties()));
			}
			if (event.getDeliveryWindows() == null) {
				inputs.put(P_DELIVERY_WINDOWS, null);
			}
			else {
				inputs.put(P_DELIVERY_WINDOWS, gson.toJson(event.getDeliveryWindows()));
			}
			
			if(event.getCallbackUrls() == null){
				inputs.put(P_CALLBACK_URLS, null);
			}else{
				inputs.put(P_CALLBACK_URLS, gson.toJson(event.getCallbackUrls()));
			}

			return super.execute(inputs);
		}
	}

	/**
	 * Shared by insert and read so the JSON written and parsed has the same shape. Gson instances
	 * are thread-safe, so one static instance serves all calls.
	 */
	private static final Gson gson;
	static {
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
	}

	/**
	 * Instance copy of the look-back in days; both getStartUTCCalendar and getTotalEventCount read
	 * it through getDefaultStartDate.
	 */
	private long defaultStartDate = DEFAULT_START_DATE;

	/**
	 * Returns the v_id out value. A null result map or a missing v_id ends in
	 * AlarmPointDatabaseException instead of a return value.
	 */
	@Override
	public long saveEvent(B2CEvent event) throws Exception {
		InsertEventStoredProcedure proc = new InsertEventStoredProcedure(this.getJdbcTemplate(),
				SAVE_EVENT_STORED_PROCEDURE_NAME);
		
		Map<String, Object> result = proc.execute(event);

		// The stored procedure "insert_new_event" should return a long value
		// that is equal to the
		// event's id that's stored in the database. Check that value and
		// validate the result.
		if (result != null) {
			Long returnValue = (Long) result.get(EVENT_ID_PARAM_NAME);
			if (returnValue != null) {
				return returnValue.longValue();
			}			
		}

		throw new AlarmPointDatabaseException(LOGGER.format(LogMessages.NO_B2CEVENT_ID));
	}

	@Override
	public BufferedResults<B2CEvent> getEvents(Long orgId, int startIndex, int bufferSize,
			B2CEventAttribute sortColumn, boolean isAscending, EventsFilter filter) throws Exception {

		// The keys of this map must already be lowercase, because the lookup below lowercases each
		// stored key before reading from it.
		Map<String, String> lowCaseProperties = filter.getEventPropertyFields();

		// copy lowercase search parameters to boundle with actual keys
		if (lowCaseProperties != null && lowCaseProperties.size() > 0) {
			Map<String, String> properties = new HashMap<>();
			List<String> realKeys = getRealKeys(lowCaseProperties.keySet());
			// Every stored spelling that matches a filter key gets that key's value. For example,
			// stored "Color" and "COLOR" both take the value of "color". Filter keys with no
			// stored match are dropped, and getRealKeys may return the same key twice, which only
			// rewrites the same entry.
			for (String key : realKeys) {
				properties.put(key, lowCaseProperties.get(key.toLowerCase()));
			}

			// This replaces the map on the caller's filter object, so the caller sees the stored
			// spellings afterwards.
			filter.setEventPropertyFields(properties);
		}

		// The count comes first. When it is zero or less, the page query is skipped and an empty
		// BufferedResults with no fields set is returned.
		long total = getTotalEventCount(orgId, startIndex, bufferSize, sortColumn, isAscending, filter);

		BufferedResults<B2CEvent> result = new BufferedResults<B2CEvent>();

		// if we found actual events for the values in here.
		if (total > 0) {
			List<B2CEvent> data = getData(orgId, startIndex, bufferSize, sortColumn, isAscending, filter);
			result.setResults(data);
			result.setStartIndex((int) startIndex);
			result.setTotalSize(total);
			result.setBufferSize(bufferSize);
		}
		return result;
	}

	@Override
	public B2CEvent getEventByUUID(String eventUUID) {
		SqlParameterSource namedParameters = new MapSqlParameterSource("eventUUID", eventUUID);
		StringBuilder sql = new StringBuilder();

		sql.append("SELECT ").append(EVENT_COLUMN_NAME).append(" FROM event e ").append("WHERE e.uuid = :eventUUID::uuid");

		List<B2CEvent> events = getNamedParameterJdbcTemplate().query(sql.toString(), namedParameters,
				new EventResultSetExtractor());

		if (events.size() == 0) {
			throw new AlarmPointNotFoundException(LOGGER.format(LogMessages.INVALID_B2CEVENT_ID, eventUUID));
		}

		if (events.size() != 1) {
			throw new AlarmPointInvalidDataException(LOGGER.format(LogMessages.MULTIPLE_B2CEVENTS_ID, eventUUID));
		}

		return events.get(0);
	}

	@Override
	public B2CEvent getEvent(long eventId) {
		SqlParameterSource namedParameters = new MapSqlParameterSource("eventId", eventId);
		StringBuilder sql = new StringBuilder();

		sql.append("SELECT ").append(EVENT_COLUMN_NAME).append(" FROM event e ").append("WHERE e.id = :eventId");

		List<B2CEvent> events = getNamedParameterJdbcTemplate().query(sql.toString(), namedParameters,
				new EventResultSetExtractor());

		if (events.size() == 0) {
			throw new AlarmPointNotFoundException(LOGGER.format(LogMessages.INVALID_B2CEVENT_ID, eventId));
		}

		if (events.size() != 1) {
			throw new AlarmPointInvalidDataException(LOGGER.format(LogMessages.MULTIPLE_B2CEVENTS_ID, eventId));
		}

		return events.get(0);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public SuggestionResult<String> findEventPropertyNames(Long orgId, EventsFilter filter, String searchText,
			int limit) {
		MapSqlParameterSource namedParameters = new MapSqlParameterSource();
		// Backslash is escaped first, so the backslashes added for _ and % are not doubled again;
		// "a_b" becomes "%a\_b%". Backslash is PostgreSQL's default LIKE escape, so _ and % in the
		// user's text match literally. A null searchText throws here.
		String search = "%" + searchText.toLowerCase().replace("\\", "\\\\").replace("_", "\\_").replace("%", "\\%") + "%";

		namedParameters.addValue("orgId", orgId, Types.INTEGER);
		namedParameters.addValue("search", search, Types.VARCHAR);
		namedParameters.addValue("limit", limit, Types.INTEGER);

		List<String> result = getNamedParameterJdbcTemplate().queryForList(SEARCH_SUGGESTION, namedParameters, String.class);

		if (result != null) {
			return new SuggestionResult<>(result);
		}

		return new SuggestionResult<>();
	}

	/**
	 * Finds the stored spellings of the given lowercase keys by matching lower(key) against the
	 * set. It returns the first column of every row, without removing duplicates.
	 */
	private List<String> getRealKeys(final Set<String> lowCaseKeys) {
		PreparedStatementCreator creator = new PreparedStatementCreator() {
			@Override
			public PreparedStatement createPreparedStatement(Connection con) throws SQLException {
				SqlStatementBuilder builder = new SqlStatementBuilder();
				builder.select("key").from("event_properties_keys").addValuesIn("lower(key)", lowCaseKeys);
				return builder.getPreparedStatement(con);
			}
		};

		ResultSetExtractor<List<String>> resultSet = new ResultSetExtractor<List<String>>() {
			@Override
			public List<String> extractData(ResultSet resultSet) throws SQLException, DataAccessException {
				List<String> keys = new ArrayList<>();
				while (resultSet.next()) {
					keys.add(resultSet.getString(1));
				}
				return keys;
			}
		};

		List<String> keys = getJdbcTemplate().query(creator, resultSet);
		return keys;
	}

	/**
	 * Returns an empty list when a numeric attribute filter holds non-digits, in step with
	 * getTotalEventCount returning 0. The hstore strings are built for bound parameters
	 * (insideSQLString false), so they carry one less level of escaping than in the count query.
	 */
	private List<B2CEvent> getData(Long orgId, long startIndex, int bufferSize, B2CEventAttribute sortColumn,
			boolean isAscending, EventsFilter filter) {
		if (!validateFilterAttributeValues(filter.getEventAttributes())) {
			return Collections.emptyList();
		}

		MapSqlParameterSource namedParameters = new MapSqlParameterSource();
		namedParameters.addValue("p_org_id", orgId, Types.INTEGER);
		namedParameters.addValue("p_properties_filters", buildPropertyHStore(filter.getEventPropertyFields(), false),
				Types.OTHER);
		namedParameters.addValue("p_query_filters", buildQueryHStore(filter.getEventAttributes(), false), Types.OTHER);
		namedParameters.addValue("p_sort_column", sortColumn.getFieldName(), Types.VARCHAR);
		namedParameters.addValue("p_sort_order", (isAscending ? "asc" : "desc"), Types.VARCHAR);
		// A null start falls back to the default look-back in getStartUTCCalendar; a null end
		// binds as NULL.
		namedParameters.addValue("p_start_timestamp", getStartUTCCalendar(filter.getDateRange().getStartDate()),
				Types.TIMESTAMP);
		namedParameters.addValue("p_end_timestamp", getEndUTCCalendar(filter.getDateRange().getEndDate()),
				Types.TIMESTAMP);
		namedParameters.addValue("p_offset", startIndex, Types.INTEGER);
		namedParameters.addValue("p_limit", bufferSize, Types.INTEGER);

		List<B2CEvent> events = getNamedParameterJdbcTemplate().query(SEARCH_WITH_PROPERTIES_SQL, namedParameters,
				new EventResultSetExtractor());
		return events;
	}

	/**
	 * Builds the same function call as literal SQL and hands it to
	 * PostgreSqlUtil.getEstimatedCountSql, so the hstore text is built with insideSQLString true.
	 * The sort column is passed as null and the limit as the text null; startIndex is still passed
	 * as the offset.
	 */
	private long getTotalEventCount(Long orgId, long startIndex, int bufferSize, B2CEventAttribute sortColumn,
			boolean isAscending, EventsFilter filter) {
		if (!validateFilterAttributeValues(filter.getEventAttributes())) {
			return 0;
		}

		StringBuilder builder = new StringBuilder("select * from event_property_search (");
		PostgreSqlUtil.addHstoreParameter(builder, buildPropertyHStore(filter.getEventPropertyFields(), true), true);
		PostgreSqlUtil.addHstoreParameter(builder, buildQueryHStore(filter.getEventAttributes(), true), true);
		PostgreSqlUtil.addParameter(builder, orgId, Types.INTEGER, true);
		PostgreSqlUtil.addParameter(builder, null, Types.VARCHAR, true);
		Date start = filter.getDateRange().getStartDate();
		// This repeats the fallback in getStartUTCCalendar; both must change together, or the
		// count and the page would cover different time ranges.
		if (start == null) {
			start = new Date(System.currentTimeMillis() - TimeUnit.MILLISECONDS.convert(getDefaultStartDate(), TimeUnit.DAYS));
		}
		PostgreSqlUtil.addParameter(builder, start, Types.TIMESTAMP, true);
		PostgreSqlUtil.addParameter(builder, filter.getDateRange().getEndDate(), Types.TIMESTAMP, true);
		PostgreSqlUtil.addParameter(builder, (isAscending ? "asc" : "desc"), Types.VARCHAR, true);
		PostgreSqlUtil.addParameter(builder, startIndex, Types.INTEGER, true);
		PostgreSqlUtil.addParameter(builder, "null", Types.INTEGER, false);
		builder.append(")");

		return getJdbcTemplate().queryForObject(PostgreSqlUtil.getEstimatedCountSql(builder.toString()), Long.class);

	}

	/**
	 * tstamp_utc is read with a GMT calendar so the stored value is taken as UTC. The uuid column
	 * is cast to UUID, relying on the driver returning UUID objects for it. JSON columns that are
	 * NULL become an empty map or empty lists, never null.
	 */
	private static B2CEvent getEventFromResultSet(final ResultSet resultSet) throws SQLException {
		B2CEventImpl event = new B2CEventImpl();

		event.setId(resultSet.getLong("id"));
		event.setUuid((UUID) resultSet.getObject("uuid"));
		event.setOrgId(resultSet.getInt("org_id"));

		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

		event.setCreateDate(resultSet.getTimestamp("tstamp_utc", utc));
		event.setDevicePIN(resultSet.getString("device"));
		event.setProviderName(resultSet.getString("provider"));
		event.setFormName(resultSet.getString("form"));
		event.setEngineName(resultSet.getString("engine"));
		event.setUserServiceProviderName(resultSet.getString("user_service_provider"));
		event.setSender(resultSet.getString("sender"));

		// build properties
		String json = resultSet.getString("properties");
		if (json == null) {
			event.setProperties(new HashMap<String, String>());
		}
		else {
			Type type = new TypeToken<HashMap<String, String>>() {
			}.getType();
			Map<String, String> properties = gson.fromJson(json, type);
			event.setProperties(properties);
		}

		// parse delivery windows
		json = resultSet.getString("delivery_windows");

		if (json == null) {
			event.setDeliveryWindows(new ArrayList<String>(0));
		}
		else {
			Type type = new TypeToken<List<String>>() {
			}.getType();
			List<String> deliveryWindows = gson.fromJson(json, type);
			event.setDeliveryWindows(deliveryWindows);
		}
		
		//parse callback urls
		json = resultSet.getString("callbackurls");
		
		if(json == null){
			event.setCallbackUrls(new ArrayList<NotificationCallbackItem>(0));
		}else{			
			Type type = new TypeToken<List<NotificationCallbackItem>>(){}.getType();
			List<NotificationCallbackItem> items = gson.fromJson(json, type);
			event.setCallbackUrls(items);
		}

		return event;
	}

	/**
	 * Skips entries with empty values and joins the rest with commas, trimming the last comma. For
	 * example, {a=1, b=""} yields just the pair for a. It returns null when nothing was added, so
	 * the function receives SQL NULL. Escape levels double when the text is embedded in a SQL
	 * literal: DOUBLE/FOURTIMES instead of SINGLE/DOUBLE.
	 */
	private String buildPropertyHStore(Map<String, String> props, boolean insideSQLString) {
		StringBuilder builder = new StringBuilder();
		for (String k : props.keySet()) {
			if (!StringUtility.isEmptyString(props.get(k))) {
				PostgreSqlUtil.addKeyValueToHStore(builder, k, props.get(k),
						insideSQLString ? EscapeString.DOUBLE : EscapeString.SINGLE,
						insideSQLString ? EscapeString.FOURTIMES : EscapeString.DOUBLE);
				builder.append(",");
			}
		}

		if (builder.length() > 0) {
			builder.setLength(builder.length() - 1);
			return builder.toString();
		}

		return null;
	}

	/**
	 * Same as buildPropertyHStore, but the keys are attribute field names and each escape level is
	 * one step higher: DOUBLE/FOURTIMES when bound, FOURTIMES/EIGHTTIMES when inside SQL text.
	 */
	private String buildQueryHStore(Map<EventAttribute, String> atts, boolean insideSQLString) {
		StringBuilder builder = new StringBuilder();
		for (EventAttribute att : atts.keySet()) {
			if (!StringUtility.isEmptyString(atts.get(att))) {
				PostgreSqlUtil.addKeyValueToHStore(builder, att.getFieldName(), atts.get(att),
						insideSQLString ? EscapeString.FOURTIMES : EscapeString.DOUBLE,
						insideSQLString ? EscapeString.EIGHTTIMES : EscapeString.FOURTIMES);
				builder.append(",");
			}
		}

		if (builder.length() > 0) {
			builder.setLength(builder.length() - 1);
			return builder.toString();
		}

		return null;
	}

	/**
	 * Always returns a GMT calendar. A null date means now minus getDefaultStartDate() days.
	 */
	private Calendar getStartUTCCalendar(Date date) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		if (date != null) {
			c.setTimeInMillis(date.getTime());
		}
		else {
			c.setTimeInMillis(System.currentTimeMillis() - TimeUnit.MILLISECONDS.convert(getDefaultStartDate(), TimeUnit.DAYS));
		}

		return c;
	}

	/**
	 * Returns null for a null date, which leaves the search window open-ended.
	 */
	private Calendar getEndUTCCalendar(Date date) {
		if (date != null) {
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			c.setTimeInMillis(date.getTime());
			return c;
		}

		return null;
	}

	/**
	 * Every key must be a B2CEventAttribute, or the cast throws. A numeric attribute with a
	 * non-blank value that is not all digits fails: "12" passes, while "12a" and "-5" fail. Blank
	 * values and an empty map pass.
	 */
	private boolean validateFilterAttributeValues(Map<EventAttribute, String> attributes) {
		for (Entry<EventAttribute, String> curr : attributes.entrySet()) {
			B2CEventAttribute attribute = (B2CEventAttribute) curr.getKey();

			if (attribute.isNumeric() && StringUtils.isNotBlank(curr.getValue()) && !NumberUtils.isDigits(curr.getValue())) {
				return false;
			}
		}

		return true;
	}
	
	/**
	 * In days; it is converted to milliseconds wherever a default start date is computed.
	 */
	public long getDefaultStartDate() {
		return defaultStartDate;
	}

	/**
	 * Changes the look-back for this instance only; the count and page queries pick it up on their
	 * next call.
	 */
	public void setDefaultStartDate(long defaultStartDate) {
		this.defaultStartDate = defaultStartDate;
	}
}
