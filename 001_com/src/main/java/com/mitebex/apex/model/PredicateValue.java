package com.mitebex.apex.model;

import java.util.Collection;

/**
 * <code>PredicateValue</code> represents the value of an object of type
 * {@link Predicate} for a specific property.
 */
public interface PredicateValue extends SubscriptionPredicateValue
{
	// predicate value for any/all selection
	public final static String ANY_PREDICATE_LIST_VALUE = "%";
	/**
	 * The display text paired with the "%" list value for an any selection.
	 */
	public final static String ANY_VALUE_STRING = "Any";

	/**
	 * Returns the {@link Predicate} for which this value object is associated
	 *
	 * @return the {@link Predicate} for which this value object is associated
	 */
	public Predicate getPredicate();

	/**
	 * Returns a collection of the possible values for this predicate
	 *
	 * @return the possible values for this predicate
	 */
	public Collection<String> getPredicateValues();

	/**
	 * Retrieves the name of the predicate value from the PredicateValue
	 * object
	 *
	 * @return the name of the predicate object
	 */
	public String getPredicateName();

	/**
	 * Returns the {@link CustomType} for this value object
	 *
	 * @return a {@link CustomType} for this value object
	 */
	public CustomType getPredicateType();

	/**
	 * Indicates whether this predicate value is a list predicate or not
	 *
	 * @return true if this value object refers to a list predicate, false
	 *         otherwise
	 */
	public boolean isListPredicate();

	/**
	 * Indicates whether this predicate value is a string predicate or not
	 *
	 * @return true if this predicate value object refers to a string predicate,
	 *         false otherwise
	 */
	public boolean isStringPredicate();

	/**
	 * Indicates whether this predicate value is an integer predicate or not
	 *
	 * @return true if this predicate value object refers to an integer
	 *         predicate, false otherwise
	 */
	public boolean isIntegerPredicate();

	/**
	 * Indicates whether this predicate value is an boolean predicate or not
	 *
	 * @return true if this predicate value object refers to an boolean
	 *         predicate, false otherwise
	 */
	public boolean isBooleanPredicate();

	/**
	 * Indicates whether this predicate value is an float predicate or not
	 *
	 * @return true if this predicate value object refers to an float predicate,
	 *         false otherwise
	 */
	public boolean isFloatPredicate();

	/**
	 * Sets the {@link Predicate} on this value object
	 *
	 * @param predicate
	 *            the {@link Predicate} on this value object
	 */
	public void setPredicate(Predicate predicate);

	/**
	 * Used to determine if this predicate value is the ANY selector
	 *
	 * @return true if this predicate value is the ANY selector, false otherwise
	 */
	public boolean isAnyPredicateValue();
}
