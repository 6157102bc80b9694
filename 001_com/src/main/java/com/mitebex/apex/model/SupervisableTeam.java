package com.mitebex.apex.model;

import com.mitebex.apex.access.AdministrativeGroup;

import java.util.Set;

/**
 * Supervised Team Interface.
 * The supervisors of a supervised team is the collection of Person instances
 * who are considered the supervisors of the group. 
 */
public interface SupervisableTeam extends GroupableRecipient {

	/**
     * Returns all the supervisors for the team. 
     * @return Set<Person> instances who are supervisors for this team. 
     */
	Set<Person> getSupervisors();
	
	/**
	 * Sets a given set of Person instances as supervisors for the team. 
	 * @param supervisors collection of Person instances who are supervisors for the team. 
	 */
	void setSupervisors(Set<Person> supervisors);
	
	/**
	 * Adds a given person as a supervisor for the team. 
	 * @param supervisor Person to be added as a supervisor for the team
	 */
	void addSupervisor(Person supervisor);
	
	/**
	 * Removes a given person as a supervisor for the team. 
	 * @param supervisor Person to be removed as a supervisor for the team
	 */
	void removeSupervisor(Person supervisor);

	/**
	 * Returns true if this group has the given supervisor
	 */
	boolean hasSupervisor(Person supervisor);
	
	/**
	 * Returns the set of observers of the team. 
	 * @return Set<AdministrativeGroup> instances who are observers for this team.
	 */
	Set<AdministrativeGroup> getObservers();
	
	/**
	 * Sets a given set of AdministrativeGroup instances as Observers for the team.
	 * @param observers collection of AdministrativeGroup instances who are observers for the team. 
	 */
	void setObservers(Set<AdministrativeGroup> observers);
	
	/**
	 * Adds an AdministrativeGroup to the list of observers of the group.
	 */
	void addObserver(AdministrativeGroup observer);

	/**
	 * Removes an AdministrativeGroup from the list of observers of the group.
	 */
	void removeObserver(AdministrativeGroup observer);
	
	/**
	 * Returns true if the group has the given observer. 
	 */
    boolean hasObserver(AdministrativeGroup observer);
    
}
