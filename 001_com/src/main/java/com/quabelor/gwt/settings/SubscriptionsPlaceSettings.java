package com.quabelor.gwt.settings;

public enum SubscriptionsPlaceSettings implements HasPlaceSettings
{
	/** Holds the selected view type */
	VIEW_TYPE;
}
