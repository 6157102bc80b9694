package com.quabelor.gwt.settings;

/**
 * CNS Registry Place level filter and sort settings
 */
public enum CnsRegistryPlaceSettings implements HasPlaceSettings
{
	/** Company name search filter. */
	COMPANY_NAME,
	/** Client Id search filter. */
	CLIENT_ID,
	/** Service Name search filter. */
	SERVICE_NAME,
	/** Sort in ascending/descending order. */
	IS_ASCENDING,
	/** Last sorted column. */
	SORT_COLUMN;
}
