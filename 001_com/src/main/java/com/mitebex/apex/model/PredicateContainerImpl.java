package com.mitebex.apex.model;

import com.mitebex.apex.exceptions.AlarmPointBadStateArgumentException;
import com.mitebex.foundation.utility.StringUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * The generic implementation of a class which contains {@link Predicate}s
 */
public abstract class PredicateContainerImpl extends AlarmPointModelObject implements PredicateContainer {
	/**
	 * Changing this value breaks deserialization of instances written with the current value.
	 */
	private static final long serialVersionUID = -2569278759363304385L;

	/**
	 * Lazily created as a TreeSet, so membership and duplicate checks go through compareTo, which
	 * compares names ignoring case.
	 */
	private Collection<Predicate> predicates;
	private Collection<ImportantPredicateImpl> importantPredicates;

	/**
	 * Creates a new instance.
	 */
	protected PredicateContainerImpl() {
		super();
	}

	/**
	 * Returns the predicates valid for the offer.
	 *
	 * @return the predicates valid for the offer.
	 */
	@Override
	public Collection<Predicate> getPredicates() {
		// A null collection is replaced on first read so every method below can assume a non-null
		// collection.
		if (predicates == null) {
			setPredicates(new TreeSet<Predicate>());
		}
		return predicates;
	}

	/**
	 * Returns a sorted set of the predicates for the family
	 *
	 * @return a sorted set of {@link Predicate}s
	 */
	@Override
	public Collection<Predicate> getSortedPredicates() {
		// A fresh TreeSet is returned, so changes to the result do not affect the stored
		// predicates.
		return new TreeSet<Predicate>(getPredicates());
	}

	/**
	 * Returns a {@link List} of ranked {@link Predicate}s, ordered by their ranking.
	 *
	 * @return A {@link List} of ranked {@link Predicate}s, ordered by their ranking
	 */
	@Override
	public List<Predicate> getOrderedImportantPredicates() {
		List<Predicate> preds = new ArrayList<Predicate>(getRankedPredicates());
		Collections.sort(preds, new Comparator<Predicate>(){
			@Override
			public int compare(Predicate p1, Predicate p2){
				// Subtraction can overflow for ranking numbers far apart, for example
				// Integer.MIN_VALUE minus 1, which would flip the sign of the result.
				int difference = p1.getRankingNumber() - p2.getRankingNumber();
				// Dividing by the absolute value reduces the difference to -1, 0 or 1; for ranks 5
				// and 2 the difference 3 becomes 1.
				return (difference == 0 ? 0 : difference / Math.abs(difference));
			}
		});
		return preds;
	}

	/**
	 *
	 *	Returns a {@link List} of all {@link Predicate}s, ordered by their ranking.
	 * @return All {@link Predicate}s, ordered by their ranking.
	 */
	public List<Predicate> getPredicatesOrderedByRanking() {
		List<Predicate> preds = new ArrayList<Predicate>(getPredicates());
		Collections.sort(preds, new Comparator<Predicate>(){
			@Override
			public int compare(Predicate p1, Predicate p2){
				// The same sign-only comparison as above, applied to all predicates rather than
				// only ranked ones.
				int difference = p1.getRankingNumber() - p2.getRankingNumber();
				return (difference == 0 ? 0 : difference / Math.abs(difference));
			}
		});
		return preds;
	}

	/**
	 * Returns the ranked predicates valid for the offer.
	 *
	 * @return the ranked predicates valid for the offer.
	 */
	@Override
	public Collection<Predicate> getRankedPredicates() {
		// A HashSet gives no order, so callers needing rank order should use
		// getOrderedImportantPredicates.
		Collection<Predicate> rankedPredicates = new HashSet<Predicate>();
		for (Predicate predicate : getPredicates()) {
			if (predicate.isRanked()){
				rankedPredicates.add(predicate);
			}
		}
		return rankedPredicates;
	}

	/**
	 * Returns true if there are any predicates for the offer.
	 *
	 * @return true if there are any predicates for the offer.
	 */
	@Override
	public boolean hasPredicates() {
		return !getPredicates().isEmpty();
	}

	/**
	 * Indicates whether or not the specified predicate already exists
	 *
	 * @param predicate
	 *            the name of the predicate to search for
	 * @return true if the predicate exists, false otherwise
	 */
	@Override
	public boolean hasPredicate(final String predicate) {
		// A temporary predicate is built only to carry the name; the name passes through the same
		// length check as setName.
		return hasPredicate(new PredicateImpl(predicate));
	}

	/**
	 * Indicates whether or not the specified predicate already exists
	 *
	 * @param predicate
	 *            the predicate to search for
	 * @return true if the predicate exists, false otherwise
	 */
	@Override
	public boolean hasPredicate(final Predicate predicate) {
		// matches name ignoring case
		for (Predicate pred : getPredicates()) {
			// Matching ignores case, so "State" and "STATE" count as the same predicate.
			if (pred.getName().equalsIgnoreCase(predicate.getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the predicate identified by the specified id
	 *
	 * @param predicateId
	 *            the id to search for
	 * @return the predicate using the specified id, null if no predicate is found
	 */
	@Override
	public Predicate getPredicate(final long predicateId) {
		for (Predicate predicate : getPredicates()) {
			if (predicate.getId() == predicateId) {
				return predicate;
			}
		}
		return null;
	}

	/**
	 * Returns the predicate identified by the specified name, ignoring case
	 *
	 * @param name
	 *            the name to search for
	 * @return the predicate using the specified name, null if no predicate is found
	 */
	@Override
	public Predicate getPredicateByName(final String name) {
		for (Predicate predicate : getPredicates()) {
			// The first case-insensitive name match is returned; a null name argument never
			// matches.
			if (predicate.getName().equalsIgnoreCase(name)) {
				return predicate;
			}
		}
		return null;
	}

	/**
	 * Sets the list of predicates valid on the offer.
	 *
	 * @param predicates
	 *            the {@link Predicate}s to set
	 */
	@Override
	public void setPredicates(final Collection<Predicate> predicates) {
		this.predicates = predicates;
	}

	/**
	 * Sets the list of {@link Predicate}s on the offer such that the
	 * {@link Predicate} objects in the class are modified appropriately and the values
	 * are preserved across the sync operation with the database. Existing
	 * {@link Predicate}s not contained in the parameter are removed, those equal
	 * to one in the parameter are synced with it, and any
	 * {@link Predicate}s found within the parameter which are not found within
	 * the {@link #predicates} member are added unchanged.
	 *
	 * @param predicates
	 * 		the list of predicates valid for the offer.
	 */
	@Override
	public void setModifiedPredicates(Collection<Predicate> predicates) {
		// remove our predicates that are not in the new collection
		getPredicates().retainAll(predicates);
		for (Predicate candidate : predicates) {
			boolean found = false;
			Iterator<Predicate> itr = getPredicates().iterator();
			// The search stops at the first equal predicate, so each candidate syncs at most one
			// existing entry.
			while ( !found && itr.hasNext()) {
				Predicate curr = itr.next();
				// find a match in the holder
				if (curr.equals(candidate)) {
					// found it
					found = true;
					// modify it
					curr.sync(candidate);
				}
			}
			// not found; add the predicate
			if (!found) {
				// Predicates that are new to the collection are added as given, without ranking
				// adjustment.
				getPredicates().add(candidate);
			}
		}
	}

	/**
	 * Removes the specified predicates for this offer
	 *
	 * @param selectedValues
	 *            the {@link Predicate#getName()}s to remove
	 * @return the new list of predicates
	 */
	@Override
	public Collection<Predicate> removePredicates(Collection<String> selectedValues) {
		for (String name : selectedValues) {
			// An unknown name gives null, and removing null from a TreeSet throws
			// NullPointerException. Removal here does not close the ranking gap, unlike
			// removePredicate.
			Predicate p = getPredicateByName(name);
			getPredicates().remove(p);
		}

		return getPredicates();
	}

	/**
	 * Removes the specified predicates for this offer
	 *
	 * @param predicateIds
	 *            a collection of {@link Predicate#getId()}s
	 */
	@Override
	public void removePredicatesById(Collection<String> predicateIds) {
		for (Iterator<Predicate> itr = getPredicates().iterator(); itr.hasNext();) {
			Predicate p = itr.next();
			// Ids are compared as decimal strings, so "007" does not match id 7.
			if (predicateIds.contains(String.valueOf(p.getId()))) {
				// The removal goes through the iterator first, so adjustRankingRemove only
				// renumbers the predicates that remain.
				itr.remove();
				adjustRankingRemove(p);
			}
		}
	}

	/**
	 * Removes the specified predicate from the predicate collection
	 *
	 * @param predicate
	 *            the predicate to remove
	 * @return true if the removal is successful, false otherwise
	 */
	@Override
	public boolean removePredicate(Predicate predicate) {
		// A null or absent predicate leaves the rankings untouched and returns false.
		if (predicate != null && getPredicates().remove(predicate)) {
			adjustRankingRemove(predicate);
			return true;
		}
		return false;
	}

	/**
	 * Removes the specified predicate by ID
	 *
	 * @param id
	 *            the predicate with this ID to remove
	 * @return true if the removal is successful, false otherwise
	 */
	@Override
	public boolean removePredicateById(String id) {
		Predicate pred = getPredicateById(id);
		return removePredicate(pred);
	}

	/**
	 * Returns the predicate identified by the specified ID
	 *
	 * @param predicateId
	 *            the ID of the predicate
	 * @return the predicate identified by <i>predicateId</i>, null if the predicate is not found
	 */
	@Override
	public Predicate getPredicateById(String predicateId) {
		// A non-numeric or null id throws NumberFormatException instead of returning null.
		long predId = Long.valueOf(predicateId);

		// iterate through all the predicates
		for (Predicate pred : getPredicates()) {
			// match the ID for the predicate
			if (pred.getId() == predId) {
				return pred;
			}
		}
		return null;
	}

	/**
	 * Adds the specified predicate name to the predicate list of this offer
	 *
	 * @param predicate
	 *            the predicate to add
	 * @return the new list of predicates
	 */
	@Override
	public Collection<Predicate> addPredicate(String predicate) {
		// Empty names are ignored and the collection is returned unchanged.
		if (!StringUtility.isEmptyString(predicate)) {
			Predicate pred = new PredicateImpl(predicate);
			addPredicate(pred, true);
		}
		return getPredicates();
	}

	/**
	 * Adds the specified predicate to the predicate list
	 *
	 * @param predicate
	 *            the predicate to add
	 * @return the new list of predicates
	 */
	@Override
	public Collection<Predicate> addPredicate(Predicate predicate) {
		return addPredicate(predicate, true);
	}

	/**
	 * Adds a predicate with the specified type
	 *
	 * @param predicate
	 * @param type
	 * @return the new list of predicates
	 */
	@Override
	public Collection<Predicate> addPredicate(String predicate, CustomType type) {
		if (!StringUtility.isEmptyString(predicate) && type != null) {
			Predicate pred = new PredicateImpl(predicate, type);
			addPredicate(pred, true);
		}
		return getPredicates();
	}

	/**
	 * Adds the specified predicate to the predicate list
	 *
	 * @param predicate
	 *            the predicate to add
	 * @param setRanking
	 *            whether to re-rank predicates during add
	 * @return the new list of predicates
	 */
	@Override
	public Collection<Predicate> addPredicate(Predicate predicate, boolean setRanking) {
		if (predicate != null) {
			if (setRanking) {
				// The predicate is added first, then takes the next rank after the highest rank in
				// use; with ranks 1, 2 and 3 the new predicate gets 4.
				getPredicates().add(predicate);
				adjustRankingAdd(predicate);
			} else {
				int rank = predicate.getRankingNumber();
				// An explicit rank must be at least 1, because 0 is the value unRankPredicates
				// uses for no rank.
				if (rank < 1) {
					throw new AlarmPointBadStateArgumentException(logString(LogMessages.ILLEGAL_RN, predicate.getName()));
				}
				// Any other predicate already holding the requested rank is moved to the end, so
				// ranks stay unique; if 2 is taken and the top rank is 3, the holder moves to 4.
				for (Predicate currentPred : getPredicates()) {
					if (currentPred.getRankingNumber() == rank && !currentPred.equals(predicate)) {
						adjustRankingAdd(currentPred);
					}
				}
				getPredicates().add(predicate);
			}
		}

		return getPredicates();
	}

	/**
	 * Un-ranks all the predicates of the family
	 */
	@Override
	public void unRankPredicates() {
		// Rank 0 marks every predicate as unranked.
		for (Predicate predicate : getPredicates()) {
			predicate.setRankingNumber(0);
		}
	}

	/**
	 * Gives the parameter a ranking number one past the highest current ranking number
	 */
	private void adjustRankingAdd(Predicate pred) {
		// Find the highest rank in use
		int lowestRank = 0;
		for (Predicate p : getPredicates()) {
			if (p.getRankingNumber() > lowestRank) {
				lowestRank = p.getRankingNumber();
			}
		}

		pred.setRankingNumber(lowestRank + 1);
	}

	/**
	 * Decrements all predicates with a ranking number greater than the parameter
	 */
	private void adjustRankingRemove(Predicate pred) {
		// Ensure the ranks behind the removed predicate are decreased
		for (Predicate p : getPredicates()) {
			// Every rank above the removed one shifts down by one; removing rank 2 from ranks 1, 2
			// and 3 leaves 1 and 2.
			if (p.getRankingNumber() > pred.getRankingNumber()) {
				p.setRankingNumber(p.getRankingNumber() - 1);
			}
		}
	}

	/**
	 * Create a new predicate instance of the proper type (List or String)
	 *
	 * @return
	 * 		the new predicate instance
	 */
	@Override
	public Predicate makePredicate() {
		return new PredicateImpl();
	}

	/**
	 * Creates a new predicate instance of the proper type (List or String)
	 *
	 * @param predicate
	 *            the predicate to make a new instance from
	 * @return the new predicate instance
	 */
	@Override
	public Predicate makePredicate(final Predicate predicate) {
		Predicate result = makePredicate();
		// Only important, name, rank, type and list values are copied; required, validation flags
		// and the regular expression keep their defaults.
		result.setImportant(predicate.isImportant());
		result.setName(predicate.getName());
		result.setRankingNumber(predicate.getRankingNumber());
		result.setType(predicate.getType());
		// The list values of the source are added to the new predicate's own set rather than
		// sharing the source's set.
		result.setModifiedListValues(predicate.getListValues());
		return result;
	}

	/**
	 * Creates a value list predicate with the specified type
	 * @param predicate
	 *            the name of the predicate
	 * @param type
	 *            the type of the predicate
	 * @return the generated predicate
	 */
	@Override
	public Predicate makePredicate(final String predicate, final CustomType type) {
		final Predicate result = makePredicate();
		result.setName(predicate);
		result.setType(type);
		return result;
	}


	/**
	 * Creates a new predicate instance of the proper type (List or String)
	 *
	 * @param predicate
	 *            the name of the predicate
	 * @return the new predicate
	 */
	@Override
	public Predicate makePredicate(final String predicate) {
		Predicate result = makePredicate();
		result.setName(predicate);
		return result;
	}

	/**
	 * This collection is not lazily created and may be null.
	 */
	public Collection<ImportantPredicateImpl> getImportantPredicates() {
		return importantPredicates;
	}

	public void setImportantPredicates(final Collection<ImportantPredicateImpl> importantPredicates) {
		this.importantPredicates = importantPredicates;
	}

}
