/*
 * Declares an empty final class that cannot be subclassed and has no members.
 */
package com.mitebex.apex.component.hub.ape2.foundation;

public final class APXMLConstants {
}
