/*
 * Three ordered status values with no behaviour; ordinal order is OK, WARN, LIMIT_REACHED.
 */
package com.mitebex.apex.model;

public enum TrialLimitStatus {
	OK, WARN, LIMIT_REACHED
}
