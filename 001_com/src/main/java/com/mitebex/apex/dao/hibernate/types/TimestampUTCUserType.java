/*
 * Maps a java.util.Date to a TIMESTAMP column and always interprets the column's wall-clock value
 * as UTC. Every read and write passes a UTC Calendar to the JDBC driver, so the JVM's default zone
 * has no effect on the stored value. Values come back as java.sql.Timestamp, and copies for
 * snapshots, the cache and merges are new Timestamps with the same milliseconds.
 */
package com.mitebex.apex.dao.hibernate.types;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.type.CustomType;
import org.hibernate.usertype.UserType;

/**
 * Reads and writes a date in a timestamp column that holds UTC time, whatever the zone of the JVM.
 */
public class TimestampUTCUserType implements UserType {

	private static final int[] SQL_TYPES = { Types.TIMESTAMP };

	/** The type to hand to queries as a parameter or scalar type (declared after SQL_TYPES, which it reads). */
	public static final CustomType INSTANCE = new CustomType(new TimestampUTCUserType());

	private static Calendar utcCalendar() {
		// A new Calendar is built on each call, since a Calendar is mutable and this type is
		// shared across threads through INSTANCE.
		return Calendar.getInstance(TimeZone.getTimeZone("UTC"));
	}

	@Override
	public int[] sqlTypes() {
		return SQL_TYPES;
	}

	@Override
	public Class<?> returnedClass() {
		return Date.class;
	}

	@Override
	public boolean equals(Object x, Object y) throws HibernateException {
		return Objects.equals(x, y);
	}

	@Override
	public int hashCode(Object x) throws HibernateException {
		return Objects.hashCode(x);
	}

	@Override
	public Object nullSafeGet(ResultSet rs, String[] names, SharedSessionContractImplementor session, Object owner)
			throws HibernateException, SQLException {
		// Reading through the UTC calendar means a stored 12:00 becomes the instant 12:00 UTC,
		// which shows as 14:00 on a JVM running at UTC+2.
		Timestamp timestamp = rs.getTimestamp(names[0], utcCalendar());
		// wasNull() must be called after getTimestamp to tell a SQL NULL apart.
		return rs.wasNull() ? null : timestamp;
	}

	@Override
	public void nullSafeSet(PreparedStatement st, Object value, int index, SharedSessionContractImplementor session)
			throws HibernateException, SQLException {
		if (value == null) {
			st.setNull(index, Types.TIMESTAMP);
		} else {
			// The value is rebuilt from getTime(), so any Date subclass is accepted. For a
			// Timestamp input, precision below one millisecond is not carried over.
			st.setTimestamp(index, new Timestamp(((Date) value).getTime()), utcCalendar());
		}
	}

	@Override
	public Object deepCopy(Object value) throws HibernateException {
		// Always yields a Timestamp, whatever Date subclass came in, so later changes to the
		// original do not touch the copy.
		return value == null ? null : new Timestamp(((Date) value).getTime());
	}

	@Override
	public boolean isMutable() {
		// True because a Date can be changed through its setters, so Hibernate keeps a deepCopy
		// snapshot to detect changes.
		return true;
	}

	@Override
	public Serializable disassemble(Object value) throws HibernateException {
		// For a non-null value the copy is a Timestamp, which is Serializable, so the cast holds;
		// null stays null.
		return (Serializable) deepCopy(value);
	}

	@Override
	public Object assemble(Serializable cached, Object owner) throws HibernateException {
		return deepCopy(cached);
	}

	@Override
	public Object replace(Object original, Object target, Object owner) throws HibernateException {
		return deepCopy(original);
	}
}
