/*
 * Two kinds of group: broadcast and on call.
 */
package com.mitebex.apex.model;

public enum GroupType
{
    BROADCAST,
    ON_CALL
}
