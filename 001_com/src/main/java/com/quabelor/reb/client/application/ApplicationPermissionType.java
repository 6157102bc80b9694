/*
 * Holder kinds that ApplicationPermission.getType picks from its set ids.
 */
package com.quabelor.reb.client.application;

public enum ApplicationPermissionType
{
    USER,
    GROUP,
    ROLE
}
