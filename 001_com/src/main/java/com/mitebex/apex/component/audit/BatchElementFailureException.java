package com.mitebex.apex.component.audit;

/**
 * Exception indicating that an individual element in a batch processor should fail.
 */
public class BatchElementFailureException extends RuntimeException {
  
  /**
   * Both this and RetryableBatchFailureException are unchecked, so they pass through callers that
   * declare no exceptions.
   */
  private static final long serialVersionUID = -2089456479412132962L;

  public BatchElementFailureException() {
    super();
  }

  public BatchElementFailureException(String message) {
    super(message);
  }

  public BatchElementFailureException(String message, Throwable cause) {
    super(message, cause);
  }

  public BatchElementFailureException(Throwable cause) {
    super(cause);
  }

}
