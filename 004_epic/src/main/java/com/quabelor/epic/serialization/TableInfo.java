package com.quabelor.epic.serialization;

import com.quabelor.epic.EpicUploadDataType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * This class contains primary key and other information about tables in dataSync.
 * A new table should be added to the {@link #TABLES} array below.
 * The list is in import order.
 */
public class TableInfo 
{
    /**
     * Table names with their primary key columns and whether they have an externally owned column.
     */
    private static final Info[] TABLES = {
            new Info("DS_SITES", new String[]{"EXTERNAL_KEY"}, true),
            new Info("DS_USERS", new String[]{"EXTERNAL_KEY"}, true),
            new Info("DS_PERSON_SUPERVISORS", new String[]{"USER_EXTERNAL_KEY"}, true),
            new Info("DS_ATTRIBUTE_CATEGORIES", new String[]{"EXTERNAL_KEY"}, true),
            new Info("DS_ATTRIBUTES", new String[]{"EXTERNAL_KEY"}, true),
            new Info("DS_USER_JOIN_ATTRIBUTES", new String[]{"USER_EXTERNAL_KEY", "ATTRIBUTE_EXTERNAL_KEY"}, false),
            new Info("DS_CUSTOM_FIELDS", new String[]{"EXTERNAL_KEY"}, true),
            new Info("DS_CUSTOM_FIELD_JOIN_VALUES", new String[]{"FIELD_VALUE", "FIELD_EXTERNAL_KEY"}, false),
            new Info("DS_USER_CUSTOM_VALUES", new String[]{"EXTERNAL_KEY"}, true),
            new Info("DS_GROUPS", new String[]{"EXTERNAL_KEY"}, true),
            new Info("DS_TEAMS", new String[]{"EXTERNAL_KEY", "ALARMPOINT_ACTION"}, true),
            new Info("DS_TEAM_MEMBERSHIPS", new String[]{"TEAM_KEY", "MEMBER_SEQUENCE_NUMBER"}, true),
            new Info("DS_TEMP_REPLACEMENTS", new String[]{"EXTERNAL_KEY"}, true),
            new Info("DS_HOLIDAY_COVERAGES", new String[]{"EXTERNAL_KEY"}, true),
            new Info("DS_ONE_TIME_COVERAGES", new String[]{"EXTERNAL_KEY"}, true),
            new Info("DS_RECURRENT_COVERAGES", new String[]{"EXTERNAL_KEY"}, true),
            new Info("DS_VOICE_DEVICES", new String[]{"EXTERNAL_KEY"}, true),
            new Info("DS_VOICE_IVR_DEVICES", new String[]{"EXTERNAL_KEY"}, true),
            new Info("DS_EMAIL_DEVICES", new String[]{"EXTERNAL_KEY"}, true),
            new Info("DS_TEXT_PAGER_DEVICES", new String[]{"EXTERNAL_KEY"}, true),
            new Info("DS_TEXT_PHONE_DEVICES", new String[]{"EXTERNAL_KEY"}, true),
            new Info("DS_FAX_DEVICES", new String[]{"EXTERNAL_KEY"}, true),
            new Info("DS_DEVICE_TIMEFRAMES", new String[]{"EXTERNAL_KEY", "DT_OWNING_DEVICE_KEY"}, true),
            new Info("DS_EVENT_DOMAIN_PREDICATES", new String[]{"EXTERNAL_KEY"}, true),
            new Info("DS_PREDICATE_JOIN_VALUES", new String[]{"PREDICATE_EXTERNAL_KEY", "PREDICATE_VALUE"}, false),
        };

    /**
     * A list of columns to exclude from the table during an incremental/delta sync
     */
    private static final String[] columnsToExclude = {"LAST_SYNC_DATE"};

    /**
     * Applied only for zip sync jobs, on top of the delta exclusion list.
     */
    private static final String[] columnsToExcludeInZipSync = {"WEB_LOGIN_TYPE", "WEB_PASSWORD", "PHONE_PASSWORD",
        "HAS_MOBILE_ACCESS", "SERVICE_PROVIDER_NAME", "ADD_24X7_COVERAGE", "ALARMPOINT_ACTION"};

    private TableInfo()
    {
    }

    /**
     * @return the static list of table names
     */
    public static List<String> getTableNames()
    {
        // Follows the TABLES array, so callers receive the tables in import order.
        List<String> names = new ArrayList<>(TABLES.length);
        for (Info info : TABLES)
        {
            names.add(info.tableName);
        }
        // The list is read-only; callers must copy it to change it.
        return Collections.unmodifiableList(names);
    }
    

    /**
     * Return the primary key column names for the given table.
     *
     * @param tableName the name of the table to search
     * @return the primary key column names for the supplied tableName.
     */
    public static String[] getPrimaryKeys(String tableName)
    {
        // The returned array is the shared static one, so changing it alters the key columns for
        // every later caller.
        return getTableInfo(tableName).primaryKeyColumns;
    }

    /**
     * Return a list of column names for the given table name. The list provided can be excluded in a delta sync process.
     *
     * @param tableName the name of the table to search.
     * @param jobType the type of the sync job.
     * @return the list of columns names which can be excluded in a delta sync process for the given table name.
     */
    public static List<String> getDeltaExcludeColumns(String tableName, String jobType)
    {
        // A fresh list on every call, so callers can modify it without affecting the static
        // arrays.
        List<String> modifiedList = new ArrayList<>(Arrays.asList(columnsToExclude));

        if (EpicUploadDataType.isZipSync(jobType))
        {
            modifiedList.addAll(Arrays.asList(columnsToExcludeInZipSync));

            // Pager devices keep the service provider column during zip sync while all other
            // tables exclude it.
            if ("DS_TEXT_PAGER_DEVICES".equals(tableName))
            {
                modifiedList.remove("SERVICE_PROVIDER_NAME");
            }
        }

        return modifiedList;
    }

    public static boolean hasExternallyOwnedColumn(String tableName) 
    {
        return getTableInfo(tableName).hasExternallyOwnedColumn;
    }

    /**
     * The lookup is a linear, case-sensitive match on the table name; an unknown name throws
     * instead of returning null.
     */
    private static Info getTableInfo(String tableName) {
        for (Info info : TABLES)
        {
            if (info.tableName.equals(tableName))
            {
                return info;
            }
        }
        throw new RuntimeException("Cannot find table " + tableName);
    }

    /**
     * Name, primary key columns and external ownership flag of a table.
     */
    static class Info {
        final String tableName;
        final String[] primaryKeyColumns;
        final boolean hasExternallyOwnedColumn;
        Info(String tableName, String[] primaryKeyColumns, boolean hasExternallyOwnedColumn) {
            this.tableName = tableName;
            this.primaryKeyColumns = primaryKeyColumns;
            this.hasExternallyOwnedColumn = hasExternallyOwnedColumn;
        }
    }

}
