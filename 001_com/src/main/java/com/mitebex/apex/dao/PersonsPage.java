package com.mitebex.apex.dao;

import com.mitebex.apex.model.Person;

import java.util.List;

/**
 * One page of a person search, with the page count and total hits for the whole result.
 */
public interface PersonsPage {
    
    /**
     * Returns the list of persons.
     * 
     * @return
     */
    public List<Person> getPersons();
    
    /**
     * Sets the list of persons.
     * 
     * @param persons
     */
    public void setPersons(List<Person> persons);
    
    /**
     * Gets the number of pages in the whole contact list.
     * 
     * @return
     */
    public int getNumberOfPages();
    
    /**
     * Sets the number of pages in the whole contact list.
     * 
     * @param numberOfPages
     */
    public void setNumberOfPages(int numberOfPages);

    /**
     * Gets the total number of users matching the filter conditions
     * @return the total number of users
     */
    int getTotal();

    /**
     * Sets the total number of users matching the filter conditions
     * @param total the total number of users matching the filter conditions
     */
    void setTotal(int total);

    /**
     * The bypass total is a long while getTotal is an int, so the two can differ in range as well
     * as value.
     */
    public void setTotalBypassPermissionCheck(long totalBypassPermissionCheck);

    public long getTotalBypassPermissionCheck();

}
