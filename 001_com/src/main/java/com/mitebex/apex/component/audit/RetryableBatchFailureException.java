package com.mitebex.apex.component.audit;

/**
 * Exception indicating that the current batch should fail and be retried.  
 */
public class RetryableBatchFailureException extends RuntimeException {
  
  /**
   * Unchecked, unlike BatchElementFailureException in meaning: it fails the whole batch rather
   * than one element.
   */
  private static final long serialVersionUID = -5496321775395403103L;

  public RetryableBatchFailureException() {
    super();
  }

  public RetryableBatchFailureException(String message) {
    super(message);
  }

  public RetryableBatchFailureException(String message, Throwable cause) {
    super(message, cause);
  }

  public RetryableBatchFailureException(Throwable cause) {
    super(cause);
  }

}
