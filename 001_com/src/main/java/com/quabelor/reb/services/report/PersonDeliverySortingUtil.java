/*
 * Builds the ORDER BY clause for the person delivery report. Each
 * PersonDeliveryReportSortableField maps to an ordered list of SortableColumn entries on the
 * aliases ps and ae, and that map goes to SortingUtil together with the chosen field and
 * direction. The lists and the map are filled once in static initializers when the class loads and
 * are shared by all calls. The aliases must match the ones in the report query the clause is
 * appended to, the same ae used by the filter fragments.
 */
package com.quabelor.reb.services.report;

import com.quabelor.reb.client.reporting.drillthrough.PersonDeliveryReportSortableField;
import com.quabelor.reb.helper.sorting.SortableColumn;
import com.quabelor.reb.helper.sorting.SortableField;
import com.quabelor.reb.helper.sorting.SortingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper class to build the order by clause on the query for the 
 * report and person id back from the report.
 */
public class PersonDeliverySortingUtil {

    /**
     * Alias for the table holding FIRST_NAME, LAST_NAME and RECORDED_NAME. It must match the alias
     * in the report's FROM clause.
     */
    private static final String PERSON_TABLE_ALIAS = "ps";
    private static final String EVENT_AUDIT_TABLE_ALIAS = "ae";

    private static final String COL_CREATION_DATE = "CREATION_DATE";
    /**
     * Sorting by delivery status uses this display-order column instead of the status text.
     */
    private static final String COL_PERSON_DELIVERY_STATUS = "DELIVERY_STATUS_DISPLAY_ORDER";
    private static final String COL_FIRST_NAME = "FIRST_NAME";
    private static final String COL_LAST_NAME = "LAST_NAME";
    private static final String COL_RECORDED_NAME = "RECORDED_NAME";
    private static final String COL_RESPONSE = "RESPONSE";

    /**
     * Delivery time sorts on the audit row's CREATION_DATE alone.
     */
    private static final List<SortableColumn> DELIVERY_TIME_COLS = new ArrayList<SortableColumn>();
    static {
        DELIVERY_TIME_COLS.add(
            new SortableColumn(EVENT_AUDIT_TABLE_ALIAS, COL_CREATION_DATE));
    }

    /**
     * Status comes first, then first name, last name and creation date. The later entries take the
     * extra constructor flags that SortableColumn interprets.
     */
    private static final List<SortableColumn> DELIVERY_STATUS_COLS = new ArrayList<SortableColumn>();
    static {
        DELIVERY_STATUS_COLS.add(
            new SortableColumn(EVENT_AUDIT_TABLE_ALIAS, COL_PERSON_DELIVERY_STATUS));
        DELIVERY_STATUS_COLS.add(
            new SortableColumn(PERSON_TABLE_ALIAS, COL_FIRST_NAME, true, false));
        DELIVERY_STATUS_COLS.add(
            new SortableColumn(PERSON_TABLE_ALIAS, COL_LAST_NAME, true, false));
        DELIVERY_STATUS_COLS.add(
            new SortableColumn(EVENT_AUDIT_TABLE_ALIAS, COL_CREATION_DATE, true));
    }

    /**
     * Person name sorts on first then last name, each built with a null third argument and false
     * fourth.
     */
    private static final List<SortableColumn> PERSON_NAME_COLS = new ArrayList<SortableColumn>();
    static {
        PERSON_NAME_COLS.add(
            new SortableColumn(PERSON_TABLE_ALIAS, COL_FIRST_NAME, null, false));
        PERSON_NAME_COLS.add(
            new SortableColumn(PERSON_TABLE_ALIAS, COL_LAST_NAME, null, false));
    }

    /**
     * User id sorts on RECORDED_NAME.
     */
    private static final List<SortableColumn> USER_ID_COLS = new ArrayList<SortableColumn>();
    static {
        USER_ID_COLS.add(
            new SortableColumn(PERSON_TABLE_ALIAS, COL_RECORDED_NAME));
    }

    /**
     * Same column pattern as delivery status, but led by the RESPONSE column.
     */
    private static final List<SortableColumn> RESPONSE_COLS = new ArrayList<SortableColumn>();
    static {
        RESPONSE_COLS.add(
            new SortableColumn(EVENT_AUDIT_TABLE_ALIAS, COL_RESPONSE));
        RESPONSE_COLS.add(
            new SortableColumn(PERSON_TABLE_ALIAS, COL_FIRST_NAME, true, false));
        RESPONSE_COLS.add(
            new SortableColumn(PERSON_TABLE_ALIAS, COL_LAST_NAME, true, false));
        RESPONSE_COLS.add(
            new SortableColumn(EVENT_AUDIT_TABLE_ALIAS, COL_CREATION_DATE, true));
    }

    /**
     * Key is the field the caller sorts by; value is the column list SortingUtil turns into the
     * clause.
     */
    private static final Map<SortableField, List<SortableColumn>> SORTABLE_COLUMNS =
        new HashMap<SortableField, List<SortableColumn>>();
    static {
        SORTABLE_COLUMNS.put(PersonDeliveryReportSortableField.DELIVERY_TIME, DELIVERY_TIME_COLS);
        SORTABLE_COLUMNS.put(PersonDeliveryReportSortableField.DELIVERY_STATUS, DELIVERY_STATUS_COLS);
        SORTABLE_COLUMNS.put(PersonDeliveryReportSortableField.PERSON_NAME, PERSON_NAME_COLS);
        SORTABLE_COLUMNS.put(PersonDeliveryReportSortableField.USER_ID, USER_ID_COLS);
        SORTABLE_COLUMNS.put(PersonDeliveryReportSortableField.RESPONSE, RESPONSE_COLS);
    }

    /**
     * Delegates to SortingUtil with this report's column map, passing the field and ascending flag
     * through unchanged.
     */
    public static StringBuilder buildOrderByClause(SortableField sortableField, boolean sortingAscending) {
        return SortingUtil.buildOrderByClause(SORTABLE_COLUMNS, sortableField, sortingAscending);
    }

}
