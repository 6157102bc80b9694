/*
 * Kinds of commodity; Commodity equality and hashing include this value.
 */
package com.mitebex.apex.component.communication;

public enum CommodityType {
    EVENT, NOTIFICATION, GENERIC_NOTIFICATION
}
