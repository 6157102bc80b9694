package com.mitebex.foundation.utility;

import com.mitebex.foundation.exceptions.FoundationNullArgumentException;

import java.io.Closeable;
import java.io.IOException;

/**
 * 
 * Contains methods for manipulating and extracting information from
 * exceptions.
 *
 */
public class ExceptionUtility {

  //---------------------------------------------------------------------
  // Static methods
  //---------------------------------------------------------------------

  // Assumes: ex != null
  public static Throwable getRoot(Throwable ex) {
    // Throws instead of returning null, so callers can rely on a non-null result.
    if (ex == null) {
      throw new FoundationNullArgumentException("ex");
    }

    Throwable cause = ex;
    // Follows the cause chain to its end; a chain of length one returns ex itself.
    while (cause.getCause() != null) {
      cause = cause.getCause();
    }

    return cause;
  }

  // Assumes: ex != null
  public static Throwable getDescriptiveRoot(Throwable ex) {
    if (ex == null) {
      throw new FoundationNullArgumentException("ex");
    }

    // The deepest throwable whose message is not blank wins; blank counts as only whitespace.
    Throwable bestRoot = null;
    Throwable cause = ex;

    if (cause.getMessage() != null && cause.getMessage().trim().length() > 0) {
      bestRoot = cause;
    }

    while (cause.getCause() != null) {
      cause = cause.getCause();

      if (cause.getMessage() != null && cause.getMessage().trim().length() > 0) {
        bestRoot = cause;
      }
    }

    // When no message in the chain has text, falls back to the root, the same result as getRoot.
    if (bestRoot != null) {
      return bestRoot;
    } else {
      return cause;
    }
  }
  
  // Assumes: ex != null
  public static RuntimeException recastToRuntime(final Exception ex) {
    if (ex == null) {
      throw new FoundationNullArgumentException("ex");
    }

    if (ex instanceof RuntimeException) {
      return (RuntimeException) ex;
    } else {
      // Wraps checked exceptions with ex as the cause, so getRoot can still reach the original.
      return new RuntimeException(ex);
    }
  }


  /**
   * Always throws: a RuntimeException with the message, whose cause is ex.
   */
  public static void rethrowAsRuntimeWithMessage(final String message, final Exception ex) {
    throw new RuntimeException(message, ex);
  }

  /**
   * Closes the stream, if there is one, ignoring a failure to close it.
   */
  public static void close(final Closeable closeable) {
    if (closeable == null) {
      return;
    }
    try {
      closeable.close();
    } catch (IOException ex) {
      // nothing more can be done with a stream that fails to close
    }
  }

}
