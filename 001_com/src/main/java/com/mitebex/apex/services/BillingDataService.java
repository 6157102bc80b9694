/*
 * Declares one operation that processes billing data and returns an item count.
 */
package com.mitebex.apex.services;

public interface BillingDataService {
    public int processBillingData();
}
