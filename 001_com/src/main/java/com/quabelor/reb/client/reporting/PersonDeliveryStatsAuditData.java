/*
 * Wraps one two-column query row as a delivery status and a count.
 */
package com.quabelor.reb.client.reporting;

import com.quabelor.reb.client.reporting.drillthrough.PersonDeliveryStatus;

/**
 * Audit data POJO for storing person delivery statistics of an audit row
 */
public class PersonDeliveryStatsAuditData {
	private static final int NUM_OF_QUERY_FIELDS = 2;
	
	PersonDeliveryStatus personDeliveryStatus;
	long count;
	
	/**
	 * A null array, one shorter than two, or a column of another type leaves the status null and
	 * the count 0; columns past the second are ignored.
	 */
	public PersonDeliveryStatsAuditData(Object[] fields) {
		if ((fields != null) && (fields.length >= PersonDeliveryStatsAuditData.NUM_OF_QUERY_FIELDS)) {
			Object personDeliveryStatusObj = fields[0];
			Object countObj = fields[1];
			
			if (personDeliveryStatusObj instanceof String) {
				// valueOf needs the exact constant name, case included; any other string throws
				// IllegalArgumentException, so the constructor fails instead of leaving the status
				// null.
				this.personDeliveryStatus = PersonDeliveryStatus.valueOf((String) personDeliveryStatusObj);
			}
			if (countObj instanceof Number) {
				this.count = ((Number) countObj).longValue();
			}
		}
	}
	
	public PersonDeliveryStatus getPersonDeliveryStatus() {
		return this.personDeliveryStatus;
	}

	public long getCount() {
		return this.count;
	}

}
