/*
 * Product tiers written to Marketo leads; Disabled serves as the fallback value.
 */
package com.quabelor.reb.services.analytics;

public enum ProductTier {
    Trial,
    Free,
    Paid,
    Disabled;
}
