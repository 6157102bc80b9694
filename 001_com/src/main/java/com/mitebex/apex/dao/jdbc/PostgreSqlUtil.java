package com.mitebex.apex.dao.jdbc;

import com.mitebex.apex.model.time.DateUtil;
import com.quabelor.database.NativeJdbcExtractor;

import java.sql.Connection;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utility class to perform common date range operations on PostgresSql.
 * <p/>
 * This utility class provides methods to transform java.util.Date objects into a
 * string representing the format that PostgreSql understands, and to build other
 * SQL fragments such as conditions, IN lists and hstore parameters.
 *
 */
public class PostgreSqlUtil {
	
		private static final Log logger = LogFactory.getLog(PostgreSqlUtil.class);
	
		public static final String APPLICATION_NAME = "ApplicationName";

		static final String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";
	
		static final String DATE_FORMAT = "yyyy-MM-dd";
	
		static final String TIMESTAMP_CAST = "::TIMESTAMP";
	
		static final String DATE_CAST = "::DATE";
		
		public static void setConnectionClientInfo(Connection con, String propName, String value) {
			
			try {
				Connection nativeCon = NativeJdbcExtractor.getNativeConnection(con);
				nativeCon.setClientInfo(propName, value);
			}
			catch (Exception e) {
				//if we don't find the connection or are unable to set client info, we'll just log
				//warning and not throw exception
				logger.warn("Setting client info field: "+propName+":"+value);
			}
			
		}
	
		/**
		 * Backslash escape sequences used by the addKeyValueToHStore method below.
		 */
		enum EscapeString {
			SINGLE("\\"),
	
			DOUBLE("\\\\"),
	
			FOURTIMES("\\\\\\\\"),
	
			EIGHTTIMES("\\\\\\\\\\\\\\\\");
	
	
			private String escapeString;
	
			EscapeString(String escapeString) {
				this.escapeString = escapeString;
			}
	
			String getEscapeString() {
				return escapeString;
			}
	
		}
	
		private static final Transformer quoteValueTransformer = new Transformer() {
			@Override
			public Object transform(Object input) {
				return "'"+input.toString().replace("'", "''")+"'";
			}
		};
	
		private static final Transformer valueTransformer = new Transformer() {
			@Override
			public Object transform(Object input) {
				return input;
			}
		};
	
	
		public static StringBuilder addTimestampRange(StringBuilder builder, String dateField, Date start, Date end) {
			if (start == null && end == null) {
				//no bounds given, nothing to add
			} else {
				builder.append(" AND timezone('UTC', ").append(dateField);
				builder.append(")");
	
				if (start != null && end != null) {
					builder.append(" BETWEEN ").append(getFormattedTimestampString(start)).append(" AND ").append(getFormattedTimestampString(end));
				} else if (start != null && end == null) {
					builder.append(" >= ").append(getFormattedTimestampString(start));
				} else if (start == null && end != null) {
					builder.append(" <= ").append(getFormattedTimestampString(end));
				}
			}
			return builder;
		}
	
		public static StringBuilder addDateRange(StringBuilder builder, String dateField, Date start, Date end) {
			if (start == null && end == null) {
				//no bounds given, nothing to add
			} else {
				builder.append(" AND ").append(dateField);
	
				if (start != null && end != null) {
					if (DateUtil.getInstance().sameDate(start, end)) {
						builder.append(" = ").append(getFormattedDateString(start));
					} else {
						builder.append(" BETWEEN ").append(getFormattedDateString(start)).append(" AND ").append(getFormattedDateString(end));
					}
				} else if (start != null && end == null) {
					builder.append(" >= ").append(getFormattedDateString(start));
				} else if (start == null && end != null) {
					builder.append(" <= ").append(getFormattedDateString(end));
				}
			}
			return builder;
	
		}
	
		public static StringBuilder addCondition(StringBuilder builder, String field, Object value) {
			if (value == null) {
				return builder;
			}
			builder.append(" AND ");
			if (value instanceof String) {
				builder.append(field).append(" = '").append(((String) value).replace("'", "''")).append("' ");
			} else {
				builder.append(field).append(" = ").append(value).append(" ");
			}
			return builder;
		}
	
		public static StringBuilder addILike(StringBuilder builder, String field, String value) {
			if (value == null) {
				return builder;
			}
	
			//Escape the following characters so that they aren't treated as wildcards
			//1. '%' Percent   -> Escaped because it is a SQL multi-char wildcard
			//2. '_' Underscore-> Escaped because it is a SQL single-char wildcard
	
			builder.append(" AND ").append(field).append(" ilike E'%").append(value.replace("\\", "\\\\\\\\").replace("'", "''").replace("%", "\\%").replace("_", "\\_")).append("%' ");
			return builder;
		}
	
		public static StringBuilder limit(StringBuilder builder, int limit)
		{
			builder.append(" LIMIT ").append(limit);
			return builder;
		}
	
		public static String getEstimatedCountSql(String sql) {
			return "SELECT estimated_rows from get_estimated_rowcount(E'"+sql.replace("\\", "\\\\").replace("'", "\\'")+"')";
		}
	
		public static String getElapsedSecondsSql(String from) {
			return "EXTRACT(EPOCH FROM (CURRENT_TIMESTAMP AT TIME ZONE 'UTC')) - EXTRACT(EPOCH FROM ("+from+"))";
		}
	
	
		/**
		 * Add a hstore key-value parameter to a string builder
		 * @param builder StringBuilder to add the constraint to
		 * @param key name of the key in the hstore
		 * @param value value to be matched
		 * @return StringBuilder -- the original builder with the value appended to it
		 */
		public static StringBuilder addKeyValueToHStore(StringBuilder builder, String key, String value,
														EscapeString escapeString, EscapeString slashEscapeString) {
			if (value == null) {
				value = "";
			}
			//Replace each backslash with the given escape sequence
			value = value.trim().replace("\\", slashEscapeString.getEscapeString());
			//Escape the following characters so that they aren't treated as wildcards
			//1. '%' Percent   -> Escaped because it is a SQL multi-char wildcard
			//2. '_' Underscore-> Escaped because it is a SQL single-char wildcard
			value = value.replace("_", escapeString.getEscapeString()+"_");
			value = value.replace("%", escapeString.getEscapeString()+"%");
			builder.append("\"").append(key).append("\"=>\"").append(value).append("\"");
			return builder;
		}
	
	
		public static StringBuilder addParameter(StringBuilder builder, Object value, int type, boolean hasMore) {
			if (type == Types.TIMESTAMP) {
				if (value == null) {
					builder.append("null::timestamp");
				} else {
					builder.append(getFormattedTimestampString((Date)value));
					builder.append("::timestamp");
				}
			} else if (type == Types.VARCHAR) {
				if (value == null) {
					builder.append("null::text");
				} else {
					builder.append("'");
					builder.append(value.toString().replace("'", "''"));
					builder.append("'::text");
				}
			} else {
				builder.append(value.toString());
			}
	
			if (hasMore) {
				builder.append(",");
			}
			return builder;
		}
	
	
		public static StringBuilder addHstoreParameter(StringBuilder builder, String value, boolean hasMore) {
			if (value == null) {
				builder.append("null::hstore");
			} else {
				builder.append("'");
				builder.append(value.replace("'", "''"));
				builder.append("'::hstore");
			}
	
			if (hasMore) {
				builder.append(",");
			}
			return builder;
		}
	
	
	
		public static StringBuilder addValuesIn(StringBuilder builder, String field, Collection<? extends Object> values) {
			if (values.isEmpty()) {
				return builder;
			}
			//Quote the values when the collection holds strings
			Transformer transformer = values.iterator().next() instanceof String ? quoteValueTransformer : valueTransformer;
			builder.append(" AND ").append(field).append(" IN (")
					.append(StringUtils.join(CollectionUtils.collect(values, transformer), ","))
					.append(")");
			return builder;
		}
	
	
	
	
		private static String getFormattedDateString(Date date, String dateFormatString, String typeCast) {
			SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatString);
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			return "'" + dateFormat.format(date) + "'" + typeCast;
		}
	
		private static String getFormattedTimestampString(Date toFormat) {
			return getFormattedDateString(toFormat, TIMESTAMP_FORMAT, TIMESTAMP_CAST);
		}
	
		private static String getFormattedDateString(Date toFormat) {
			return getFormattedDateString(toFormat, DATE_FORMAT, DATE_CAST);
		}

}
