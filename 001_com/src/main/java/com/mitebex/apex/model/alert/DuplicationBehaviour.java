/*
 * Values for the duplication behaviour setting of an alert generator rule.
 */
package com.mitebex.apex.model.alert;

public enum DuplicationBehaviour {
    GENERATE,
    IGNORE,
    KEEP_ONE_ACTIVE;

}
