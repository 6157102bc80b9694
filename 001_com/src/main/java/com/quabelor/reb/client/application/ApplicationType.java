/*
 * Two application kinds; a new Application starts as USER.
 */
package com.quabelor.reb.client.application;

public enum ApplicationType
{
    USER,
    SYSTEM;
}
