/*
 * Classifies the outcome of a delivery attempt. It pairs a Status with the raw server code, a
 * detail message, optional error code text and user data. Fixed sets decide whether an outcome
 * counts as success or as a query result. convertHttpStatus maps HTTP codes by their hundreds
 * class. isRetriable combines the status code, the Status and the first CnsRestApiResult entry's
 * message.
 */
package com.mitebex.apex.component.b2c;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

import redis.clients.jedis.exceptions.JedisConnectionException;

public class CommunicationStatus {

  /**
   * A sentinel meaning no HTTP code was recorded. getStatusCode then falls back to the Status
   * code.
   */
  private static final int INVALID_SERVER_CODE = -1;
  /**
   * The key is the HTTP code divided by 100, so 404 looks up 4.
   */
  private static final Map<Integer, Status> HTTP_STATUS_MAP;
  private static final Set<Status> QUERY_RESULT;
  private static final Set<Status> SUCCESS;
  /**
   * Resolves to "JedisConnectionException", which isRetriable looks for as a substring of the
   * system message.
   */
  private static final String REDIS_ERROR = JedisConnectionException.class.getSimpleName();
  private static final String SQL_ERROR = "Failed to save the event to the report database.";
  static {
    HTTP_STATUS_MAP = new HashMap<>();
    HTTP_STATUS_MAP.put(1, Status.HTTP_INFORMATION);
    HTTP_STATUS_MAP.put(2, Status.SUCCESS);
    HTTP_STATUS_MAP.put(3, Status.HTTP_REDICATION);
    HTTP_STATUS_MAP.put(4, Status.HTTP_CLIENT_ERROR);
    HTTP_STATUS_MAP.put(5, Status.HTTP_SERVER_ERROR);

    // DEVICE_DELIVERED_FAILED counts as a query result but is not in SUCCESS.
    QUERY_RESULT = new HashSet<>(Arrays.asList(new Status[] {Status.DEVICE_DELIVERED_FAILED, Status.DEVICE_DELIVERED,
        Status.RESPONDED, Status.QUEUED}));

    SUCCESS = new HashSet<>(Arrays.asList(new Status[] {Status.SUCCESS, Status.ACCEPTED, Status.DEVICE_DELIVERED,
      Status.RESPONDED, Status.QUEUED}));
  }


  /**
   * The codes are HTTP values for SUCCESS, ACCEPTED and THROTTLED, and internal 1xxx or 9xxx
   * values for the rest. failure marks the error outcomes.
   */
  public enum Status {
    HTTP_INFORMATION(1100, "Http information", false),
    HTTP_REDICATION(1300, "Http redirection", false),
    HTTP_CLIENT_ERROR(1400, "Http client error", true),
    HTTP_SERVER_ERROR(1500, "Http server error", true),
    FATAL_ERROR(9500, "Fatal error", true),
    RECOVERABLE_ERROR(9300, "Recoverable error", true),
    DEVICE_BLOCKED(9700, "Device blocked", true),
    INVALID_CLIENTID(9701, "Invalid Client Identifier", true),
    ACCEPTED(202, "Accepted", false),
    THROTTLED(429, "Too many requests", true),
    SMS_OPT_OUT(9702, "Opt out service", true),
    SMS_BOUNCED(9703, "Notification message bounced", true),
    DEVICE_DELIVERED_FAILED(9704, "Notification delivered failed", true),
    DEVICE_DELIVERED(9200, "Notification delivered", false),
    RESPONDED(9201, "Notification responded", false),
    QUEUED(9202, "Notification queued", false),
    SUCCESS(200, "OK", false);

    private int code;
    private String description;
    private boolean failure;

    Status(int code, String description, boolean failure) {
      this.code = code;
      this.description = description;
      this.failure = failure;
    }

    public int getCode() {
      return code;
    }

    public String getDescription() {
      return description;
    }

    /**
     * These setters change the single shared constant, so the change is seen everywhere and
     * affects getStatus(int) lookups.
     */
    public void setCode(int code) {
      this.code = code;
    }

    public void setDescription(String description) {
      this.description = description;
    }

    public boolean isFailure() {
      return failure;
    }
    /**
     * Searches linearly and returns the first constant with a matching code, or null when none
     * matches.
     */
    public static Status getStatus(int systemCode) {
      for (Status s : values()) {
        if (s.getCode() == systemCode) {
          return s;
        }
      }
      return null;
    }
  }

  private String detailedMessage;

  private int serverReturnedCode = INVALID_SERVER_CODE;

  private Status status;

  private Object userData;

  private String code;

  private String codeDescription;

  public boolean isSuccess() {
    return SUCCESS.contains(status);
  }

  public boolean isRecoverableFailed() {
    return status == Status.RECOVERABLE_ERROR ? true : false;
  }

  public boolean isQueryResult() {
    return QUERY_RESULT.contains(status);
  }

  public CommunicationStatus(Status status) {
    this(status, "");
  }

  public CommunicationStatus(Status status, String response) {
    this(status, response, "", "");
  }

  public CommunicationStatus(Status status, String response, String code, String codeDescription) {
    this.status = status;
    this.detailedMessage = response;
    this.code = code;
    this.codeDescription = codeDescription;
  }

  /**
   * The hundreds class picks the Status: 404 gives HTTP_CLIENT_ERROR and 503 gives
   * HTTP_SERVER_ERROR. Codes 202 and 429 override the class result with ACCEPTED and THROTTLED. A
   * code outside 100 to 599, such as 600, leaves status null, so isSuccess returns false. The raw
   * code is kept for getStatusCode.
   */
  public static CommunicationStatus convertHttpStatus(int httpStatusCode, String response) {
    CommunicationStatus result;
    CommunicationStatus.Status status = HTTP_STATUS_MAP.get(httpStatusCode / 100);
    if (httpStatusCode == 202) {
      status = Status.ACCEPTED;
    } else if (httpStatusCode == 429) {
      status = Status.THROTTLED;
    }
    result = new CommunicationStatus(status, response);
    result.serverReturnedCode = httpStatusCode;

    return result;
  }

  public String getDetailedMessage() {
    return detailedMessage;
  }

  public Status getStatus() {
    return status;
  }

  public void setStatus(Status status) {
    this.status = status;
  }

  /**
   * Prefers the HTTP code that was actually received. A status built directly, such as new
   * CommunicationStatus(Status.QUEUED), reports 9202.
   */
  public int getStatusCode() {
    if (serverReturnedCode == INVALID_SERVER_CODE) {
      return this.getStatus().getCode();
    } else {
      return this.serverReturnedCode;
    }
  }


  public Object getUserData() {
    return userData;
  }

  public void setUserData(Object userData) {
    this.userData = userData;
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public String getCodeDescription() {
    return codeDescription;
  }

  public void setCodeDescription(String codeDescription) {
    this.codeDescription = codeDescription;
  }

  /**
   * A 401 is never retried. RECOVERABLE_ERROR and HTTP_SERVER_ERROR always are. Otherwise userData
   * must be a CnsRestApiResult or null. With no result or no entries the answer is true. Otherwise
   * only a first-entry message that contains the Redis or SQL error text retries. For example, a
   * 400 whose entry says "Failed to save the event to the report database." returns true.
   */
  public boolean isRetriable() {
    if (getStatusCode() == 401) {
      return false;
    }
    if (EnumSet.of(Status.RECOVERABLE_ERROR, Status.HTTP_SERVER_ERROR).contains(getStatus())) {
      return true;
    } else {
      CnsRestApiResult result = (CnsRestApiResult) getUserData();

      if (result != null && !result.getEntries().isEmpty()) {
        String systemMessage = result.getEntries().get(0).getSystemMessage();

        if (StringUtils.isEmpty(systemMessage)) {
          return false;
        } else if (systemMessage.contains(REDIS_ERROR) || systemMessage.contains(SQL_ERROR)) {
          return true;
        }
        return false;
      } else {
        return true;
      }
    }
  }
}
