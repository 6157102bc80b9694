/*
 * Three attribute keys; ordinal values follow declaration order from zero.
 */
package com.quabelor.reb.client.admin;

public enum CnsRegistryAttribute
{
    COMPANY_NAME,
    CLIENT_ID,
    SERVICE_NAME;
}
