/*
 * Declares two operations that fill billing data, one for voice; each returns an int.
 */
package com.mitebex.apex.dao;

public interface BillingDataDAO {
	public int populateBillingData();
	public int populateVoiceBilling();
}
