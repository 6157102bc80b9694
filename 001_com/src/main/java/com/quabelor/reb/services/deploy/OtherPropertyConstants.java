package com.quabelor.reb.services.deploy;

/**
 * Class containing constants that are used as map entry keys when replacing properties content.
 */
public class OtherPropertyConstants{

	/**
	 * Keys are built as "other." + name, for example "other.companyName".
	 */
	public static final String PREFIX = "other.";
	
	/**
	 * The property holding the company name.
	 */
	public static final String COMPANY_NAME = PREFIX+"companyName";
}
