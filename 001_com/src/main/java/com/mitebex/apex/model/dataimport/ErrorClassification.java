package com.mitebex.apex.model.dataimport;

/**
 * This class specifies the error classification types.
 * 
 */
public enum ErrorClassification {
    ERROR,
    WARNING,
    MISSING;
}
