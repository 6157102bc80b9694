package com.quabelor.gwt.settings;

/**
 * Place Level filter and sort settings for Sites
 */
public enum SitesPlaceSettings implements HasPlaceSettings
{
	/** Site Name search filter. */
	SITE_NAME,
	/** Site Address search filter. */
	SITE_ADDRESS,
	/** Site Country search filter. */
	SITE_COUNTRY,
	/** Sort in ascending/descending order. */
	IS_ASCENDING,	
	/** Last sorted column. */
	SORT_COLUMN,
	/** Filter which sites should be shwon -- with location. */
	SITES_WITH_LOCATION,
	/** Filter which sites should be shwon -- without location. */
	SITES_WITHOUT_LOCATION;
}
