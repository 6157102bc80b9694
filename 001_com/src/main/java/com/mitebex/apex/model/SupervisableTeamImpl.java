/*
 * Adds supervisor people and observer administrative groups to a groupable recipient, each kept in
 * a set that is created as a TreeSet on first access. Membership checks go through those sets, and
 * a person counts as an observer through any of their administrative groups. Marking the team
 * deleted empties both sets.
 */
package com.mitebex.apex.model;

import com.mitebex.apex.access.AdministrativeGroup;

import java.util.Set;
import java.util.TreeSet;

/**
 * Supervised Team bean.
 * 
 * The people who supervise this group regardless of it's type.
 */
public abstract class SupervisableTeamImpl extends GroupableRecipientImpl implements SupervisableTeam {
	
	private static final long serialVersionUID = 8779434208877286187L;
	
	private Set<Person> supervisors;
	private Set<AdministrativeGroup> observers;
	
	@Override
	public Set<Person> getSupervisors() {
		
		// A TreeSet with no comparator sorts and matches elements with compareTo, so Person must
		// be Comparable, and add, remove and contains follow that ordering rather than equals.
		if (supervisors == null) {
			supervisors = new TreeSet<Person>();
		}
		
		return supervisors;
	}

	@Override
	public void setSupervisors(Set<Person> supervisors) {
		// Stores the given set itself, so later adds, removes and the clearing on deletion act on
		// the caller's set. Passing null lets the next get create a fresh TreeSet.
		this.supervisors = supervisors;
	}
	
	@Override
	public void addSupervisor(Person supervisor) {
		ensureValidParameter(supervisor);
		final Set<Person> currSupervisors = getSupervisors();
		currSupervisors.add(supervisor);
	}

	@Override
	public void removeSupervisor(Person supervisor) {
		final Set<Person> supers = getSupervisors();
		supers.remove(supervisor);
	}

	@Override
	public boolean hasSupervisor(Person supervisor) {
		final Set<Person> supers = getSupervisors();	
		return supers.contains(supervisor);
	}
	
	// Observers
	@Override
	public Set<AdministrativeGroup> getObservers() {
		
		if (observers == null) {
			observers = new TreeSet<AdministrativeGroup>();
		}
		
		return observers;
	}

	@Override
	public void setObservers(Set<AdministrativeGroup> observers) {
		this.observers = observers;
	}
	
	@Override
	public void addObserver(AdministrativeGroup observer) {
		ensureValidParameter(observer);
		final Set<AdministrativeGroup> observerGroups = getObservers();
		observerGroups.add(observer);
	}

	@Override
	public void removeObserver(AdministrativeGroup observer) {
		final Set<AdministrativeGroup> observerGroups = getObservers();
		observerGroups.remove(observer);
	}

	@Override
	public boolean hasObserver(AdministrativeGroup observer) {
		final Set<AdministrativeGroup> observerGroups = getObservers();	
		return observerGroups.contains(observer);
	}
	
	/**
	 * Checks if the given person is an observer.
	 * @param person
	 * @return True if the person is an observer
	 */
	public boolean checkObserverStatus(Person person) {
		// The person must be non-null. Returns true at the first of their groups found among the
		// observers, and false if none is found.
		for (AdministrativeGroup role : person.getAdministrativeGroups()) {
			if (hasObserver(role)) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void setIsDeleted(boolean isDeleted) {
		super.setIsDeleted(isDeleted);
		
		// Clearing runs after the base update and only when deleting; undeleting does not restore
		// the emptied sets.
		if (isDeleted) {
			getSupervisors().clear();
			getObservers().clear();
		}
	}
}
