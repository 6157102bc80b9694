/*
 * Maps each site sort field to an ordered list of columns on the site and address aliases, and
 * turns the chosen field and direction into an ORDER BY string via SortingUtil. COUNTRY, LOCATION
 * and STATUS list site.name after their main column, while ADDRESS and NAME use a single column
 * each. The map is filled once when the class loads and is only read afterwards.
 */
package com.quabelor.reb.services.site;

import com.quabelor.reb.client.site.SiteSortableField;
import com.quabelor.reb.helper.sorting.SortableColumn;
import com.quabelor.reb.helper.sorting.SortableField;
import com.quabelor.reb.helper.sorting.SortingUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SiteSortingUtil {

	private static final String SITE_TABLE_ALIAS = "site";
	private static final String ADDRESS_TABLE_ALIAS = "address";

	private static final String COL_ADDRESS = "lineOne";
	private static final String COL_COUNTRY = "country.name";
	private static final String COL_LOCATION = "geoLocated";
	private static final String COL_NAME = "name";
	private static final String COL_STATUS = "status";

	/**
	 * Arrays.asList returns fixed-size lists, so these column sets cannot have entries added or
	 * removed after class load.
	 */
	private static final List<SortableColumn> ADDRESS_COLS = Arrays.asList(new SortableColumn(ADDRESS_TABLE_ALIAS, COL_ADDRESS, null, true));
	private static final List<SortableColumn> COUNTRY_COLS = Arrays.asList(new SortableColumn(ADDRESS_TABLE_ALIAS, COL_COUNTRY, null, false), new SortableColumn(SITE_TABLE_ALIAS, COL_NAME, null, false));
	private static final List<SortableColumn> LOCATION_COLS = Arrays.asList(new SortableColumn(SITE_TABLE_ALIAS, COL_LOCATION, null, true), new SortableColumn(SITE_TABLE_ALIAS, COL_NAME, null, false));
	private static final List<SortableColumn> NAME_COLS = Arrays.asList(new SortableColumn(SITE_TABLE_ALIAS, COL_NAME, null, false));
	private static final List<SortableColumn> STATUS_COLS = Arrays.asList(new SortableColumn(SITE_TABLE_ALIAS, COL_STATUS, null, false), new SortableColumn(SITE_TABLE_ALIAS, COL_NAME, null, false));

	/**
	 * Keyed by SiteSortableField constants; every lookup passes through SortingUtil with this map.
	 */
	private static final Map<SortableField,List<SortableColumn>> SORTABLE_COLUMNS = new HashMap<SortableField,List<SortableColumn>>();

	static {
	    SORTABLE_COLUMNS.put(SiteSortableField.ADDRESS, ADDRESS_COLS);
	    SORTABLE_COLUMNS.put(SiteSortableField.COUNTRY, COUNTRY_COLS);
	    SORTABLE_COLUMNS.put(SiteSortableField.LOCATION, LOCATION_COLS);
	    SORTABLE_COLUMNS.put(SiteSortableField.NAME, NAME_COLS);
	    SORTABLE_COLUMNS.put(SiteSortableField.STATUS, STATUS_COLS);
	}

	/**
	 * Converts the StringBuilder from SortingUtil to a String, unlike the scheduled-message
	 * version, which returns the builder itself.
	 */
	public static String buildOrderByClause(final SortableField sortableField, final boolean sortingAscending){
		return SortingUtil.buildOrderByClause(SORTABLE_COLUMNS, sortableField, sortingAscending).toString();
	}

}
