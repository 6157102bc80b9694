package com.mitebex.foundation.exceptions;

/**
 * StaleNotificationState Exception is thrown from the Notification interface when an acknowledge
 * or clear is attempted on a notification which is no longer in an acked or reported state.
 */
public class StaleNotificationStateException extends FoundationRuntimeException {
  private static final long serialVersionUID = -9167338039228637257L;
  long notificationId;

  /**
   * Constructor for StaleNotificationState Exception
   *
   * @param  notificationId -
   *         notification that is no longer acknowledged
   */
  public StaleNotificationStateException(long notificationId) {
    super();
    this.notificationId = notificationId;
  }
  
  /**
   * Constructor for StaleNotificationState exception with description
   *
   * @param  notificationId -
   *         notification that is no longer acknowledged
   * @param  msg -
   *         notification id and description message
   */
  public StaleNotificationStateException(long notificationId, String msg) {
    super(msg);
    this.notificationId = notificationId;
  }

  public StaleNotificationStateException(Throwable wrappedException) {
    super(wrappedException);
  }
  
  public StaleNotificationStateException(String msg, Throwable wrappedException) {
    super(msg, wrappedException);
  }
  
  /**
   * Returns the notification id associated with the invalid state
   *
   * @return notification id
   */
  public long getNotificationId() {
    return notificationId;
  }
  
}
