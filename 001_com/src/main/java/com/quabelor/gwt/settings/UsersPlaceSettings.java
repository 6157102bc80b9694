package com.quabelor.gwt.settings;

/**
 * Place Level filter and sort settings for Users
 */
public enum UsersPlaceSettings implements HasPlaceSettings
{
	/** First name search filter. */
	FIRST_NAME,
	/** Sort in ascending/descending order. */
	IS_ASCENDING,
	/** Only show inactive users. */
	IS_INACTIVE_USERS,
	/** Only show unsupervised users. */
	IS_UNSUPERVISED_USERS,
	/** Only show users with replacements. */
	IS_USERS_WITH_ASSIGNED_REPLACEMENTS,
	/** Only show users with untested default devices. */
	IS_USERS_WITH_UNTESTED_DEFAULT_DEVICES,
	/** Filter users that have devices untested */
	IS_USERS_WITH_UNTESTED_DEVICES,
	/** Only show users without any devices. */
	IS_USERS_WITHOUT_DEVICES,
	/** Last name search filter. */
	LAST_NAME,
	/** BEGINS WITH or CONTAINS Name search filter. */
	PROPERTY_SEARCH,
	/** Site search filter. */
	SITE,
	/** Last sorted column. */
	SORT_COLUMN,
	/** Username search filter. */
	USERNAME,
	/** Holds the information if current user should view all users or only users they supervise. */
	@PersistSetting
	USERS_I_SUPERVISE,
	/** Filter users that have devices with invalid from and/or to addresses */
	IS_USERS_WITH_INVALID_DEVICES;
		
}
