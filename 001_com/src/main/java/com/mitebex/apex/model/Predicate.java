package com.mitebex.apex.model;

import com.mitebex.foundation.type.Cacheable;

import java.util.Collection;
import java.util.Set;

/**
 * Predicates are ordered through Comparable, so sorted collections of them depend on compareTo
 * rather than on equals.
 */
public interface Predicate extends Comparable<Predicate>, Cacheable {
	/**
	 * Returns the id of this object.
	 *
	 * @return the id of this object.
	 */
	public long getId();

	/**
	 * Indicates whether the id of the object
	 * is zero, indicating no such id has been assigned to the object.
	 *
	 * @return whether the id of the object
	 * is zero.
	 */
	public boolean isNew();

	/**
	 * Sets the name of the predicate.
	 *
	 * @param name
	 *            the name of the predicate.
	 */
	public void setName(String name);

	/**
	 * Returns the name of the predicate.
	 *
	 * @return the name of the predicate.
	 */
	public String getName();

	/**
	 * Returns the collection of values held within this predicate
	 *
	 * @return the values eligible as values of this predicate
	 */
	public Collection<String> getValues();

	/**
	 * Sets the collection of values held within this predicate.
	 *
	 * @param values
	 *            the values held within this predicate
	 * @deprecated
	 */
	@Deprecated
	public void setValues(Collection<String> values);

	/**
	 * Adds a value to this predicate
	 *
	 * @param value
	 *            the String value to be added to this predicate
	 */
	public void addValue(String value);

	/**
	 * Removes a value to this predicate
	 *
	 * @param value
	 *            the String value to be removed from this predicate
	 */
	public void removeValue(String value);

	/**
	 * Returns a {@link Set} of {@link PredicateListValue}s which contains
	 * the values of this list predicate.
	 *
	 * @return a {@link Set} of {@link PredicateListValue}s
	 */
	public Set<PredicateListValue> getListValues();

	/**
	 * Sets a {@link Set} of {@link PredicateListValue}s which represent
	 * the values of this list predicate.
	 *
	 * @param values
	 *            a {@link Set} of {@link PredicateListValue}s
	 */
	public void setListValues(Set<PredicateListValue> values);

	/**
	 * Modifies the list predicate values for this predicate instance such that the
	 * objects in the class are modified appropriately and the values
	 * are preserved across the sync operation with the database.
	 *
	 * @param values
	 *            a {@link Set} of {@link PredicateListValue}s
	 */
	public void setModifiedListValues(Set<PredicateListValue> values);

	/**
	 * Adds a new list value to the collection of list values.
	 *
	 * @param value
	 */
	public void addListValue(PredicateListValue value);

	/**
	 * Removes a list value from the collection of list values.
	 *
	 * @param value
	 */
	public void removeListValue(PredicateListValue value);

	/**
	 * Retrieves the type of this predicate
	 *
	 * @return the type of this predicate
	 */
	public CustomType getType();

	/**
	 * Indicates whether this predicate is a text predicate
	 *
	 * @return true if the predicate is a text predicate, false otherwise
	 */
	public boolean isTextPredicate();

	/**
	 * Indicates whether this predicate is a list predicate
	 *
	 * @return true if the predicate is a list predicate, false otherwise
	 */
	public boolean isListPredicate();

	/**
	 * Adds a type to this predicate
	 *
	 * @param type
	 *            the {@link CustomType} to set for this predicate
	 */
	public void setType(CustomType type);

	/**
	 * Returns the description of the type of this predicate
	 *
	 * @return the description of the type of this predicate
	 */
	public String getTypeDescription();

	/**
	 * Returns the rank of this predicate
	 *
	 * @return the rank of this predicate
	 */
	public int getRankingNumber();

	/**
	 * Sets the rank of the predicate
	 *
	 * @param rankingNumber
	 *            the rank of the predicate
	 */
	public void setRankingNumber(int rankingNumber);

	/**
	 * Indicates whether this instance is ranked
	 *
	 * @return true if this instance is ranked, false otherwise
	 */
	public boolean isRanked();

	/**
	 * Indicates whether this instance is an important predicate
	 *
	 * @return true if this instance is an important predicate, false otherwise
	 */
	public boolean isImportant();

	/**
	 * Sets whether this instance is an important predicate
	 *
	 * @param important
	 *            whether the predicate is an important predicate
	 */
	public void setImportant(boolean important);

	/**
	 * Indicates whether this predicate is required.
	 *
	 * @return true if this predicate is required, false otherwise
	 */
	public boolean isRequired();

	/**
	 * Sets whether this predicate is required.
	 *
	 * @param required set whether this predicate is required.
	 */
	public void setRequired(boolean required);

	/**
	 * Indicates whether this predicate's values will be validated when
	 * importing values for this predicate.
	 *
	 * @return whether this predicate should be validated upon import
	 */
	public boolean isValidateValues();

	/**
	 * Sets the flag to indicate whether this predicate's values will be
	 * validated when importing values for this predicate.
	 *
	 * @param validateValues flag to enable validation upon import
	 */
	public void setValidateValues(boolean validateValues);

	/**
	 * Retrieves the regular expression associated with this predicate
	 *
	 * @return returns predicate's Regular Expression
	 */
	public String getValidateRegularExpression();

	/**
	 * Sets the regular expression for this predicate
	 *
	 * @param regularExpression the regular expression used to validate values
	 */
	public void setValidateRegularExpression(String regularExpression);

	/**
	 * Copies the properties of the specified predicate onto this one. If the
	 * predicates are not equal, an AlarmPointInvalidArgumentException is thrown.
	 *
	 * @param predicate
	 */
	public void sync(Predicate predicate);

}
