/*
 * Holds the numeric limits, input lengths and field ids used for number properties.
 */
package com.quabelor.reb.client.properties;

public interface NumberPropertyConstants {

	/**
	 * These equal Long.MAX_VALUE and Long.MIN_VALUE, whose magnitudes have 19 digits, the width
	 * used by the MAX_CHARS limits below.
	 */
	public static final long MAX_VALUE = 9223372036854775807L;
	
	public static final long MIN_VALUE = -9223372036854775808L;
	
	public static final int UNITS_MAX_CHARS = 20;

	public static final int MAXVALUE_MAX_CHARS = 19;
	
	public static final int MIMVALUE_MAX_CHARS = 19;
	
	public static final int NUMBER_DEFAULT_VALUE_MAX_CHARS = 19;
	
	public static final String MINVALUE_FIELD_ID = "minimumValueId";

	public static final String MAXVALUE_FIELD_ID = "maximumValueId";

	public static final String UNITS_FIELD_ID = "unitsId";
}
