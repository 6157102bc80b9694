/*
 * Empty marker interface the place settings enums implement as a shared type.
 */
package com.quabelor.gwt.settings;

public interface HasPlaceSettings
{
}
