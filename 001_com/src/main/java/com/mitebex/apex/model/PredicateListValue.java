package com.mitebex.apex.model;

import com.mitebex.foundation.type.Cacheable;

/**
 * Defines a value of a {@link Predicate} which is constrained to
 * a List possibility.
 *
 * @see Predicate
 */
public interface PredicateListValue extends Comparable<PredicateListValue>, Cacheable {

	/**
	 * Returns the id of this object.
	 *
	 * @return the id of this object.
	 */
	public long getId();

	/**
	 *	Sets the id of the object.
	 *
	 * @param id the new ID of the object.
	 */
	public void setId(long id);

	/**
	 * Gets the value associated with this instance.
	 *
	 * @return the value associated with this instance.
	 */
	public String getValue();

	/**
	 * Sets the value associated with this instance.
	 *
	 * @param value the value associated with this instance.
	 */
	public void setValue(String value);

	/**
	 * Gets the {@link Predicate} which is associated with this {@link PredicateListValue}
	 *
	 * @return the {@link Predicate} which is associated with this {@link PredicateListValue}
	 */
	public Predicate getPredicate();

	/**
	 * Sets the {@link Predicate} which is associated with this {@link PredicateListValue}
	 *
	 * @param predicate the {@link Predicate} which is associated with this {@link PredicateListValue}
	 */
	public void setPredicate(Predicate predicate);

}
