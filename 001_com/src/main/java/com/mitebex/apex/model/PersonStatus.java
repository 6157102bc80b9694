package com.mitebex.apex.model;

/**
 * An enum which represents the Status. 
 */
public enum PersonStatus {
	/**
	 * The Person is in an active status.
	 */
	ACTIVE, 
	/**
	 * The Person is in an inactive status.
	 */
	INACTIVE,
	/**
	 * The Person is in an active status.
	 * Used when searching for Coverages only.
	 */
	Y,
	/**
	 * The Person is in an inactive status.
	 * Used when searching for Coverages only.
	 */
	N;
}
