package com.mitebex.foundation.component.variables;

/**
 * This enum defines the various types of variables supported in Foundation.  Currently, only string and list
 * variables are supported.
 */
public enum VariableType
{
    /** Denotes that this variable represents a variable that contains a Java string. */
    STRING,
    
    /** Denotes that this variable represents a variable that contains a list of variables. */
    LIST;
}
