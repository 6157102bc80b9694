/*
 * Wraps one two-column query row holding a last response text and a count.
 */
package com.quabelor.reb.client.reporting;

/**
 * Audit data POJO for storing last response details of an audit row
 */
public class PersonDeliveryResponseAuditData {
	private static final int NUM_OF_QUERY_FIELDS = 2;
	
	String lastResponse;
	long count;
	
	/**
	 * Leaves the defaults (null text, count 0) when the array is null or shorter than two, or when
	 * a column has another type; extra columns are ignored. The count takes any Number, so an
	 * Integer 5 gives 5L.
	 */
	public PersonDeliveryResponseAuditData(Object[] fields) {
		if ((fields != null) && (fields.length >= PersonDeliveryResponseAuditData.NUM_OF_QUERY_FIELDS)) {
			Object lastResponseObj = fields[0];
			Object countObj = fields[1];
			
			if (lastResponseObj instanceof String) {
				this.lastResponse = (String) lastResponseObj;
			}
			if (countObj instanceof Number) {
				this.count = ((Number) countObj).longValue();
			}
		}
	}
	
	public String getLastResponse() {
		return this.lastResponse;
	}

	public long getCount() {
		return this.count;
	}

}
