/*
 * Empty marker subtype of HasPlaceSettings, implemented by RecipientSearchBoxViewSettings.
 */
package com.quabelor.gwt.settings;

public interface HasViewSettings extends HasPlaceSettings
{
}
