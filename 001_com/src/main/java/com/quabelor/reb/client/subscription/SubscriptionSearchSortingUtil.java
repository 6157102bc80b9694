/*
 * Maps each SubscriptionSearchSortableField constant to the alias-qualified columns its ordering
 * uses, then hands that map, the chosen field and the direction to SortingUtil.buildOrderByClause.
 * The column lists and the map are filled once, in static initializers, when the class loads, and
 * are only read after that. The aliases must name tables that appear in the query the clause is
 * appended to.
 */
package com.quabelor.reb.client.subscription;

import com.quabelor.reb.helper.sorting.SortableColumn;
import com.quabelor.reb.helper.sorting.SortableField;
import com.quabelor.reb.helper.sorting.SortingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  Contains the mapping of the sort fields in the SubscriptionSearchSortableField enum
 *  and the columns in the DB.
 */
public class SubscriptionSearchSortingUtil {
	/**
	 * Each column is paired with one of these aliases. That pairing is what keeps apart the two
	 * columns that are both called "name": sb.name for the subscription and sd.name for its
	 * domain.
	 */
	private static final String SUBSCRIPTION_TABLE_ALIAS = "sb";
	private static final String SUBSCRIPTION_DOMAIN_TABLE_ALIAS = "sd";
	private static final String SUBSCRIPTION_TYPE_TABLE_ALIAS = "sa";
	private static final String SUBSCRIPTION_OWNER_TABLE_ALIAS = "ps";

	private static final String COL_SUBSCRIPTION_NAME = "name";
	private static final String COL_SUBSCRIPTION_DOMAIN_NAME = "name";
	/**
	 * TYPE sorts on the column "assigned" under alias sa, not on a column named after the field.
	 */
	private static final String COL_TYPE = "assigned";
	private static final String COL_OWNER_FIRSTNAME = "first_name";
	private static final String COL_OWNER_LASTNAME = "last_name";
	private static final String COL_SUBSCRIPTION_DESC = "description";

	private static final List<SortableColumn> SUBSCRIPTION_NAME_COLS = new ArrayList<SortableColumn>();
	static {
		SUBSCRIPTION_NAME_COLS.add(new SortableColumn(SUBSCRIPTION_TABLE_ALIAS, COL_SUBSCRIPTION_NAME, null, false));
	}

	private static final List<SortableColumn> SUBSCRIPTION_DESC_COLS = new ArrayList<SortableColumn>();
	static {
		SUBSCRIPTION_DESC_COLS.add(new SortableColumn(SUBSCRIPTION_TABLE_ALIAS, COL_SUBSCRIPTION_DESC, null, false));
	}

	private static final List<SortableColumn> SUBSCRIPTION_DOMAIN_NAME_COLS = new ArrayList<SortableColumn>();
	static {
		SUBSCRIPTION_DOMAIN_NAME_COLS.add(new SortableColumn(SUBSCRIPTION_DOMAIN_TABLE_ALIAS, COL_SUBSCRIPTION_DOMAIN_NAME, null, false));
	}

	private static final List<SortableColumn> TYPE_COLS = new ArrayList<SortableColumn>();
	static {
		// This entry uses the two-argument SortableColumn constructor, while every other entry
		// passes null and false explicitly.
		TYPE_COLS.add(new SortableColumn(SUBSCRIPTION_TYPE_TABLE_ALIAS, COL_TYPE));
	}

	private static final List<SortableColumn> OWNER_NAME_COLS = new ArrayList<SortableColumn>();
	static {
		// Owner name uses two columns, first name and then last name. List order is the order they
		// reach SortingUtil, so swapping these two lines changes the ordering.
		OWNER_NAME_COLS.add(new SortableColumn(SUBSCRIPTION_OWNER_TABLE_ALIAS, COL_OWNER_FIRSTNAME, null, false));
		OWNER_NAME_COLS.add(new SortableColumn(SUBSCRIPTION_OWNER_TABLE_ALIAS, COL_OWNER_LASTNAME, null, false));
	}

	/**
	 * The map is keyed by the SortableField interface, so any constant added to the enum needs its
	 * own put below, or it has no columns mapped.
	 */
	private static final Map<SortableField, List<SortableColumn>> SORTABLE_COLUMNS = new HashMap<SortableField, List<SortableColumn>>();
	static {
		SORTABLE_COLUMNS.put(SubscriptionSearchSortableField.NAME, SUBSCRIPTION_NAME_COLS);
		SORTABLE_COLUMNS.put(SubscriptionSearchSortableField.DESCRIPTION, SUBSCRIPTION_DESC_COLS);
		SORTABLE_COLUMNS.put(SubscriptionSearchSortableField.DOMAIN_NAME, SUBSCRIPTION_DOMAIN_NAME_COLS);
		SORTABLE_COLUMNS.put(SubscriptionSearchSortableField.TYPE, TYPE_COLS);
		SORTABLE_COLUMNS.put(SubscriptionSearchSortableField.OWNER_NAME, OWNER_NAME_COLS);
	}

	/**
	 * For example, OWNER_NAME with ascending true gives SortingUtil the columns ps.first_name and
	 * ps.last_name, in that order.
	 */
	public static StringBuilder buildOrderByClause(SortableField sortableField, boolean sortingAscending) {
		return SortingUtil.buildOrderByClause(SORTABLE_COLUMNS, sortableField, sortingAscending);
	}
}
