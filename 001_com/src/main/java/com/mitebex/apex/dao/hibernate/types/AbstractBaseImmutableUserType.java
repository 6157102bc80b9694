package com.mitebex.apex.dao.hibernate.types;

import java.io.Serializable;
import java.util.Objects;

import org.hibernate.HibernateException;
import org.hibernate.usertype.UserType;

/**
 * Base of the user types whose values are immutable: copies, caching and merging hand the value on
 * as it is. Subclasses give the column types and read and bind the value.
 */
public abstract class AbstractBaseImmutableUserType implements UserType {

	private final Class<?> returnedClass;

	protected AbstractBaseImmutableUserType(Class<?> returnedClass) {
		this.returnedClass = returnedClass;
	}

	@Override
	public Class<?> returnedClass() {
		return returnedClass;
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
	public Object deepCopy(Object value) throws HibernateException {
		return value;
	}

	@Override
	public boolean isMutable() {
		return false;
	}

	@Override
	public Serializable disassemble(Object value) throws HibernateException {
		return (Serializable) value;
	}

	@Override
	public Object assemble(Serializable cached, Object owner) throws HibernateException {
		return cached;
	}

	@Override
	public Object replace(Object original, Object target, Object owner) throws HibernateException {
		return original;
	}
}
