package com.quabelor.epic.util;

/**
 * Thrown after a call that never returns, such as System.exit, so that the compiler sees the path
 * end.
 */
public class UnreachableException extends RuntimeException {
    private static final long serialVersionUID = 1L;
}
