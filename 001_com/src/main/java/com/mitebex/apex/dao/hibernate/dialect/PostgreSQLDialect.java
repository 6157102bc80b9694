package com.mitebex.apex.dao.hibernate.dialect;

import com.mitebex.apex.dao.hibernate.types.TimestampUTCUserType;

import java.sql.Types;

import org.hibernate.dialect.PostgreSQL9Dialect;
import org.hibernate.dialect.function.NoArgSQLFunction;
import org.hibernate.dialect.function.SQLFunctionTemplate;
import org.hibernate.type.StandardBasicTypes;

/**
 * Currently GetUTCDate(), GetCurrentDate() & SecondsBetween() are supported functions.
 * <p/>
 * GetUtcDate(); This function returns the current date in utc.
 * <p/>
 * GetCurrentDate(); This function returns the current date in the timezone of the
 * database server.
 * <p/>
 * SecondsBetween(); This function returns the number of seconds passed between
 * the given date and the current timestamp.
 */
public class PostgreSQLDialect extends PostgreSQL9Dialect {

	/**
	 * Registers HQL functions and column types for PostgreSQL. Both date functions map their
	 * result through TimestampUTCUserType, so the SQL expression decides which zone the value is
	 * in.
	 */
	public PostgreSQLDialect() {
		// Date and Time Functions
		registerFunction("getutcdate", new NoArgSQLFunction("CURRENT_TIMESTAMP AT TIME ZONE 'UTC'", TimestampUTCUserType.INSTANCE, false));
		// Unlike getutcdate, there is no AT TIME ZONE here, so the server's own zone applies.
		registerFunction("getcurrentdate", new NoArgSQLFunction("CURRENT_TIMESTAMP", TimestampUTCUserType.INSTANCE, false));

		// ?1 is the first argument, subtracted from the database's current timestamp, and the
		// epoch seconds come back as an INTEGER.
		registerFunction("secondsbetween", new SQLFunctionTemplate(StandardBasicTypes.INTEGER, "EXTRACT(EPOCH FROM (current_timestamp - ?1))"));

		// Column types
		//json
		registerColumnType(Types.OTHER, "json");
	}

}
