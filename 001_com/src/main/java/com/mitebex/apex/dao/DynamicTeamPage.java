package com.mitebex.apex.dao;

import com.mitebex.apex.model.DynamicTeam;

import java.util.List;

/**
 * Interface for the paging system associated with the DynamicTeam entity.
 * 
 * DynamicTeamPages are returned from paging/filter searches for teams.  
 * The page contains the list of teams that match the search parameters for the current page, as well as page
 * metrics.  See the implementing class for the difference between "Total" and "Number of Pages" 
 *
 */
public interface DynamicTeamPage {
	
	/**
	 * @return The list of dynamic teams
	 */
	public List<DynamicTeam> getDynamicTeams();
	
	
	/**
	 * @param teams Set the page's dynamic teams.
	 */
	public void setDynamicTeams(List<DynamicTeam> teams);

	
	/**
	 * @return The number of pages
	 */
	public int getNumberOfPages();

	
	/** 
	 * @param pages Set the number of pages.
	 */
	public void setNumberOfPages(int pages);

	/**
	 * @return total number of results
	 */
	public int getTotal();
	
	/** 
	 * @param total total number of results
	 */
	public void setTotal(int total);
}
