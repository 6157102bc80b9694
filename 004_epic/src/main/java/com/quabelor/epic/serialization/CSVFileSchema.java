/*
 * Defines, in static tables filled once at class load, which CSV entries an upload ZIP may hold,
 * each with its columns, their required flags and the manifest version it is accepted from. The
 * static block registers files through add, and addDevice puts the shared device columns first.
 * getValidCSVFiles filters by manifest version in registration order, and isCSVFileOptional checks
 * a name against the two required files.
 */
package com.quabelor.epic.serialization;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The CSV files a ZIP upload may hold, each with its columns: the entry names and column names
 * are lowercase, a column name ending in '*' below is required, and each file is valid from a
 * manifest version on. Each file fills the staging table of its name (users.csv fills DS_USERS).
 */
public class CSVFileSchema
{
    /**
     * addDevice copies these into a new list before appending its own columns, so the array itself
     * is never changed.
     */
    private static final String[] DEVICE_COLUMNS = {"external_key*", "owner_key*", "name*", "sequence_number", "delay"};

    /**
     * LinkedHashMap, so iteration follows the order of the add calls in the static block.
     */
    private static final Map<String, List<ColumnSchema>> VALID_HEADER_MAP = new LinkedHashMap<>();
    private static final Map<String, Manifest.Version> VALID_FROM = new LinkedHashMap<>();
    /**
     * isCSVFileOptional compares these against lowercased names, so they must stay lowercase.
     */
    private static final List<String> REQUIRED_FILES = Arrays.asList("sites.csv", "users.csv");

    /**
     * The order of these calls is the order in which getValidCSVFiles lists the files.
     */
    static
    {
        add("sites.csv", Manifest.Version.V_1_0, "external_key*", "name*", "time_zone*", "language", "address1",
            "address2", "city", "state", "country", "postal_code", "status");
        add("users.csv", Manifest.Version.V_1_0, "external_key*", "target_name*", "first_name*", "last_name*",
            "site_key*", "roles", "language", "time_zone", "status");
        add("user_join_attributes.csv", Manifest.Version.V_1_0, "user_external_key*", "attribute_external_key*");
        add("user_custom_values.csv", Manifest.Version.V_1_0, "external_key*", "user_external_key*",
            "field_external_key*", "field_value");
        add("person_supervisors.csv", Manifest.Version.V_1_0, "user_external_key*", "parent_key*");
        add("groups.csv", Manifest.Version.V_1_0, "external_key*", "target_name*", "description", "site_key",
            "supervisor_key", "status");
        add("teams.csv", Manifest.Version.V_1_0, "external_key*", "group_key*", "name*", "description");
        add("team_memberships.csv", Manifest.Version.V_1_0, "team_key*", "member_key*", "member_sequence_number*");
        // Each device file gets the five device columns first, e.g. email_devices.csv has
        // external_key, owner_key, name, sequence_number, delay and email_address, of which the
        // first three and email_address are required.
        addDevice("email_devices.csv", "email_address*");
        addDevice("text_pager_devices.csv", "pin*", "service_provider_name*");
        addDevice("text_phone_devices.csv", "phone_number*");
        addDevice("fax_devices.csv", "phone_number*");
        addDevice("voice_devices.csv", "phone_number*", "extension");
        addDevice("voice_ivr_devices.csv", "phone_number*", "pin");
        // Accepted only from V_1_3 on, as is the next file.
        add("event_domain_predicates.csv", Manifest.Version.V_1_3, "external_key*", "event_domain*", "name*",
            "data_type*");
        add("predicate_join_values.csv", Manifest.Version.V_1_3, "predicate_external_key*", "predicate_value*");
    }

    /**
     * A column of a CSV file.
     */
    public static class ColumnSchema
    {
        private final String columnName;
        private final boolean required;

        ColumnSchema(final String columnName, final boolean required)
        {
            this.columnName = columnName;
            this.required = required;
        }

        public String getColumnName()
        {
            return columnName;
        }

        public boolean isRequired()
        {
            return required;
        }
    }

    private CSVFileSchema()
    {
    }

    private static void addDevice(final String fileName, final String... columns)
    {
        List<String> all = new ArrayList<>(Arrays.asList(DEVICE_COLUMNS));
        all.addAll(Arrays.asList(columns));
        add(fileName, Manifest.Version.V_1_0, all.toArray(new String[all.size()]));
    }

    private static void add(final String fileName, final Manifest.Version validFrom, final String... columns)
    {
        List<ColumnSchema> schema = new ArrayList<>(columns.length);
        for (String column : columns)
        {
            // For example, 'name*' gives the required column 'name', and 'status' stays an
            // optional 'status'.
            boolean required = column.endsWith("*");
            schema.add(new ColumnSchema(required ? column.substring(0, column.length() - 1) : column, required));
        }
        // Adding a name again replaces its schema and version but keeps its first position in both
        // maps.
        VALID_HEADER_MAP.put(fileName, Collections.unmodifiableList(schema));
        VALID_FROM.put(fileName, validFrom);
    }

    /**
     * @return the columns of every known CSV file, by lowercase entry name
     */
    public static Map<String, List<ColumnSchema>> getValidHeaderMap()
    {
        return Collections.unmodifiableMap(VALID_HEADER_MAP);
    }

    /**
     * @return the entry names of the CSV files valid for the manifest's version, in import order
     */
    public static List<String> getValidCSVFiles(final Manifest manifest)
    {
        final Manifest.Version version = manifest.getVersion();
        List<String> files = new ArrayList<>();
        for (Map.Entry<String, Manifest.Version> entry : VALID_FROM.entrySet())
        {
            // A file is kept unless its valid-from version is newer than the manifest's, so a
            // V_1_0 manifest gets the fourteen V_1_0 files but not the two V_1_3 ones.
            if (!entry.getValue().isNewerThan(version))
            {
                files.add(entry.getKey());
            }
        }
        return files;
    }

    public static boolean isCSVFileOptional(final String fileName)
    {
        // Lowercases the name first, so 'Users.CSV' counts as required; any other name, known or
        // not, counts as optional, and a null name throws NullPointerException.
        return !REQUIRED_FILES.contains(fileName.toLowerCase());
    }
}
