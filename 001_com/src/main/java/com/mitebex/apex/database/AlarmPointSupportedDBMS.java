package com.mitebex.apex.database;

import java.sql.Connection;

import javax.sql.DataSource;

import org.hibernate.Session;
import org.hibernate.SessionFactory;

/**
 * Only POSTGRES is detected, so every getDBType overload returns POSTGRES whatever its argument
 * holds, and callers need no null check on the result. The other constants name the databases
 * that callers still branch on.
 */
public enum AlarmPointSupportedDBMS
{
	POSTGRES
	{
		public String getDriverKeyword()
		{
			return "PostgreSQL";
		}

		public String getPrefix()
		{
			return "jdbc:postgresql:";
		}

		public String getSessionIdQuery()
		{
			return "select pg_backend_pid()";
		}
	},
	ORACLE
	{
		public String getPrefix()
		{
			return "jdbc:oracle:";
		}
	},
	DB2
	{
		public String getPrefix()
		{
			return "jdbc:db2:";
		}
	},
	SQLSERVER
	{
		public String getPrefix()
		{
			return "jdbc:sqlserver:";
		}
	};

	/**
	 * The defaults return an empty string, so a new constant that does not override them reports
	 * no driver keyword and no session id query.
	 */
	public String getDriverKeyword()
	{
		return "";
	}

	public abstract String getPrefix();

	public String getSessionIdQuery()
	{
		return "";
	}

	/**
	 * Returns which type of DBMS the session contains
	 */
	public static AlarmPointSupportedDBMS getDBType(Session session)
	{
		return POSTGRES;
	}

	public static AlarmPointSupportedDBMS getDBType(Connection conn)
	{
		return POSTGRES;
	}

	public static AlarmPointSupportedDBMS getDBType(String connectionUrl)
	{
			return POSTGRES;
	}

	/**
	 * Returns AlarmPointSupportedDBMS from a SessionFactory
	 * @param factory instance of SessionFactory
	 * @return AlarmPointSupportedDBMS
	 */
	public static AlarmPointSupportedDBMS getDBType(SessionFactory factory)
	{
		return POSTGRES;
	}

	public static AlarmPointSupportedDBMS getDBType(DataSource ds) {
		return POSTGRES;
	}
}
