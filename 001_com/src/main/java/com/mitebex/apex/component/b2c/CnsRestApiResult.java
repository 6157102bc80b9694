/*
 * The outcome of one CNS post: the event id, free-form user data and one entry per notification.
 * Gson fills it from a JSON response, or CNSTransport builds it when the body is not JSON.
 */
package com.mitebex.apex.component.b2c;

import java.util.ArrayList;
import java.util.List;

public class CnsRestApiResult {

  private Long b2bEventId;

  private String userData;

  private List<CnsRestApiResultEntry> entries;

  /**
   * The list starts empty, so callers can add to getEntries() directly. Gson uses this no-argument
   * constructor, so a response without "entries" also leaves an empty list.
   */
  public CnsRestApiResult() {
    entries = new ArrayList<CnsRestApiResultEntry>();
  }

  public Long getB2bEventId() {
    return b2bEventId;
  }

  public void setB2bEventId(Long b2bEventId) {
    this.b2bEventId = b2bEventId;
  }

  public String getUserData() {
    return userData;
  }

  public void setUserData(String userData) {
    this.userData = userData;
  }

  public List<CnsRestApiResultEntry> getEntries() {
    return entries;
  }

  public void setEntries(List<CnsRestApiResultEntry> entries) {
    this.entries = entries;
  }

}
