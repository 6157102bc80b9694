/*
 * Holds the result for a single notification in a CNS post: a numeric code, a message, the
 * notification id, an event id and user data.
 */
package com.mitebex.apex.component.b2c;

public class CnsRestApiResultEntry {

  /**
   * When CNSTransport synthesizes an entry, this holds CommunicationStatus.getStatusCode(): the
   * HTTP code if one was received, otherwise the internal Status code.
   */
  private int systemCode;

  /**
   * CommunicationStatus.isRetriable reads this from the first entry to decide whether a failure is
   * worth retrying.
   */
  private String systemMessage;

  private String eventId;

  private Long ntfnId;

  private String userData;

  public int getSystemCode() {
    return systemCode;
  }

  public void setSystemCode(int systemCode) {
    this.systemCode = systemCode;
  }

  public String getSystemMessage() {
    return systemMessage;
  }

  public void setSystemMessage(String systemMessage) {
    this.systemMessage = systemMessage;
  }

  public String getUserData() {
    return userData;
  }

  public void setUserData(String userData) {
    this.userData = userData;
  }

  public Long getNtfnId() {
    return ntfnId;
  }

  public void setNtfnId(Long ntfnId) {
    this.ntfnId = ntfnId;
  }

  public String getEventId() {
    return eventId;
  }

  public void setEventId(String eventId) {
    this.eventId = eventId;
  }
}
