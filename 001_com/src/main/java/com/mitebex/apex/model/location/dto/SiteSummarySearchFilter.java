/*
 * Paging and name criteria for a site summary search. They are set through the full constructor or
 * setters and shown as text by toString.
 */
package com.mitebex.apex.model.location.dto;

public class SiteSummarySearchFilter
{

  /**
   * The no-argument constructor leaves this at -1.
   */
  private int maxResults = -1;
  /**
   * Null unless a starting site id is supplied.
   */
  private Long startAfterSiteId;
  private String name;

  public SiteSummarySearchFilter(int maxResults, Long startAfterSiteId, String name)
  {
    super();
    this.maxResults = maxResults;
    this.startAfterSiteId = startAfterSiteId;
    this.name = name;
  }

  public SiteSummarySearchFilter()
  {
    super();
  }

  public String toString()
  {
    // Writes one labelled line per field after a leading newline. Null fields print as "null".
    StringBuilder result = new StringBuilder();
    result.append("\nSiteDTOSearchFilter: " + "\n");
    result.append("maxResults: " + maxResults + "\n");
    result.append("startAfterSiteId: " + startAfterSiteId + "\n");
    result.append("name: " + name + "\n");
    return result.toString();
  }

  public int getMaxResults()
  {
    return maxResults;
  }

  public void setMaxResults(int maxResults)
  {
    this.maxResults = maxResults;
  }

  public Long getStartAfterSiteId()
  {
    return startAfterSiteId;
  }

  public void setStartAfterSiteId(Long startAfterSiteId)
  {
    this.startAfterSiteId = startAfterSiteId;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

}
