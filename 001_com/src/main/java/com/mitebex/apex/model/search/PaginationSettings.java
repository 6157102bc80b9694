package com.mitebex.apex.model.search;

import java.util.Comparator;

/**
 * Wrapper class holding together all of the settings necessary for
 * result list pagination for a search.
 *  
 *
 */
public class PaginationSettings
{   
	// A display list size of 0 means no limit on results per page
	private static final int NO_LIMIT = 0;
    
    /**
     * Zero-based by default; no range check is made, so negative numbers are stored as given.
     */
    private int currentPageNumber = 0;
    /**
     * Zero means every result goes on one page; negatives aren't rejected.
     */
    private int displayListSize = NO_LIMIT;
    private String sortDirectionLabel = "NORMAL";
    /**
     * Null when no comparator has been set.
     */
    private Comparator<Object> comparator = null;
    
    /**
     * @return the currentPageNumber
     */
    public int getCurrentPageNumber()
    {
        return currentPageNumber;
    }
    
    /**
     * Defaults to 0.
     * 
     * @param currentPageNumber the currentPageNumber to set
     * @return this
     */
    public PaginationSettings setCurrentPageNumber(int currentPageNumber)
    {
        this.currentPageNumber = currentPageNumber;
        return this;
    }
    
    /**
     * @return the displayListSize
     */
    public int getDisplayListSize()
    {
        return displayListSize;
    }
    
    /**
     * @param displayListSize the displayListSize to set
     * @return this
     */
    public PaginationSettings setDisplayListSize(int displayListSize)
    {
        this.displayListSize = displayListSize;
        return this;
    }
    
    /**
     * @return the sortDirectionLabel
     */
    public String getSortDirectionLabel()
    {
        return sortDirectionLabel;
    }
    
    /**
     * @param sortDirectionLabel the sortDirectionLabel to set
     * @return this
     */
    public PaginationSettings setSortDirectionLabel(String sortDirectionLabel)
    {
        this.sortDirectionLabel = sortDirectionLabel;
        return this;
    }
    
	public Comparator<Object> getComparator()
	{
		return comparator;
	}
	
	public PaginationSettings setComparator(Comparator<Object> comparator)
	{
		this.comparator = comparator;
		return this;
	}
}
