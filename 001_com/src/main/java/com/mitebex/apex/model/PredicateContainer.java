package com.mitebex.apex.model;

import java.util.Collection;
import java.util.List;

/**
 * Containers hold predicates for an owning object and keep their ranking numbers consistent as
 * predicates are added and removed.
 */
public interface PredicateContainer {
	/**
	 * Sets the list of predicates valid on the offer.
	 *
	 * @param predicates
	 *            the {@link Predicate}s to set
	 */
	public void setPredicates(Collection<Predicate> predicates);

	/**
	 * Sets the list of {@link Predicate}s on the offer such that the
	 * {@link Predicate} objects in the class are modified appropriately and the values
	 * are preserved across the sync operation with the database.
	 *
	 * @param predicates
	 * 		the list of predicates valid for the offer.
	 */
	public void setModifiedPredicates(Collection<Predicate> predicates);

	/**
	 * Returns the predicates valid for the offer.
	 *
	 * @return the predicates valid for the offer.
	 */
	public Collection<Predicate> getPredicates();

	/**
	 * Returns a sorted collection of the predicates for the family
	 *
	 * @return a sorted set of {@link Predicate}s
	 */
	public Collection<Predicate> getSortedPredicates();

	/**
	 * Returns the ranked predicates valid for the offer.
	 *
	 * @return the ranked predicates valid for the offer.
	 */
	public Collection<Predicate> getRankedPredicates();

	/**
	 * Returns true if there are any predicates for the offer.
	 *
	 * @return true if there are any predicates for the offer.
	 */
	public boolean hasPredicates();

	/**
	 * Indicates whether or not the specified predicate already exists
	 *
	 * @param predicate
	 *            the name of the predicate to search for
	 * @return true if the predicate exists, false otherwise
	 */
	public boolean hasPredicate(String predicate);

	/**
	 * Indicates whether or not the specified predicate already exists
	 *
	 * @param predicate
	 *            the predicate to search for
	 * @return true if the predicate exists, false otherwise
	 */
	public boolean hasPredicate(Predicate predicate);

	/**
	 * Returns the predicate identified by the specified id
	 *
	 * @param predicateId
	 *            the id to search for
	 * @return the predicate using the specified id, null if no predicate is found
	 */
	public Predicate getPredicate(long predicateId);

	/**
	 * Adds the specified predicate name to the predicate list of this offer
	 *
	 * @param predicate
	 *            the predicate to add
	 * @return the new list of predicates
	 */
	public Collection<Predicate> addPredicate(String predicate);

	/**
	 * Adds the specified predicate to the predicate list
	 *
	 * @param predicate
	 *            the predicate to add
	 * @return the new list of predicates
	 */
	public Collection<Predicate> addPredicate(Predicate predicate);

	/**
	 * Adds a predicate with the specified type
	 *
	 * @param predicate
	 * @param type
	 * @return the new list of predicates
	 */
	public Collection<Predicate> addPredicate(String predicate, CustomType type);

	/**
	 * Adds the specified predicate to the predicate list
	 *
	 * @param predicate
	 *            the predicate to add
	 * @param setRanking
	 *            whether to re-rank predicates during add
	 * @return the new list of predicates
	 */
	public Collection<Predicate> addPredicate(Predicate predicate, boolean setRanking);

	/**
	 * Un-ranks all the predicates of the family
	 */
	public void unRankPredicates();

	/**
	 * Removes the specified predicates for this offer
	 *
	 * @param selectedValues
	 *            the {@link Predicate#getName()}s to remove
	 * @return the new list of predicates
	 */
	public Collection<Predicate> removePredicates(Collection<String> selectedValues);

	/**
	 * Removes the specified predicates for this offer
	 *
	 * @param selectedValues
	 *            a collection of {@link Predicate#getId()}s
	 */
	public void removePredicatesById(Collection<String> selectedValues);

	/**
	 * Removes the specified predicate from the predicate collection
	 *
	 * @param predicate
	 *            the predicate to remove
	 * @return true if the removal is successful, false otherwise
	 */
	public boolean removePredicate(Predicate predicate);

	/**
	 * Removes the specified predicate by ID
	 *
	 * @param id
	 *            the predicate with this ID to remove
	 * @return true if the removal is successful, false otherwise
	 */
	public boolean removePredicateById(String id);

	/**
	 * Returns the predicate identified by the specified ID
	 *
	 * @param predicateId
	 *            the ID of the predicate
	 * @return the predicate identified by <i>predicateId</i>, null if the predicate is not found
	 */
	public Predicate getPredicateById(String predicateId);

	/**
	 * Returns the predicate identified by the specified name
	 *
	 * @param name
	 *            the name of the predicate
	 * @return the predicate identified by <i>name</i>, null if the predicate is not found
	 */
	public Predicate getPredicateByName(String name);

	/**
	 * Returns a {@link List} of ranked {@link Predicate}s, ordered according to their ranking
	 *
	 * @return a {@link List} of ranked {@link Predicate}s, ordered according to their ranking
	 * @see Predicate#getRankingNumber()
	 */
	public List<Predicate> getOrderedImportantPredicates();

	/**
	 * Creates a new predicate instance with the specified name
	 *
	 * @param predicate
	 *            the name of the predicate
	 * @return the generated predicate
	 */
	public Predicate makePredicate(String predicate);

	/**
	 * Creates a value list predicate with the specified type
	 * @param predicate
	 *            the name of the predicate
	 * @param type
	 *            the type of the predicate
	 * @return the generated predicate
	 */
	public Predicate makePredicate(String predicate, CustomType type);

	/**
	 * Creates a new predicate instance of the proper type (List or String)
	 *
	 * @param predicate
	 *            the predicate to make a new instance from
	 * @return the new predicate instance
	 */
	public Predicate makePredicate(Predicate predicate);

	/**
	 * Create a new predicate instance of the proper type (List or String)
	 *
	 * @return
	 * 		the new predicate instance
	 *
	 */
	public Predicate makePredicate();

}
