/*
 * Builds one SQL query per sync table from classpath resources and answers key-column questions
 * for that table. createSnapshots makes one Snapshot per entry of tableKeys, in its insertion
 * order, all bound to one dbms name. getQuery reads the table's base query once, caches it, and
 * then substitutes replacement tokens, either the caller's or the table's defaults. isKeyColumn
 * consults the same static tableKeys map that drives the list of snapshots.
 */
package com.quabelor.epic.snapshot;

import com.mitebex.foundation.log.FormattedLogging;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class Snapshot {
    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(Snapshot.class);
    //initial assumption is one table per snapshot
    public static final String DEFAULT_SUPERVISOR_REPLACEMENT_TOKEN = "%%_DEFAULT_SUPERVISOR_TARGET_NAME_%%";
    public static final String ALLOW_DEFAULT_SUPERVISOR_REPLACEMENT_TOKEN = "%%_ALLOW_DEFAULT_SUPERVISOR_%%";
    public static final String ALLOW_DEFAULT_SUPERVISOR_REPLACEMENT_TRUE = "1";
    public static final String ALLOW_DEFAULT_SUPERVISOR_REPLACEMENT_FALSE = "0";

    /**
     * Keyed by table name, in insertion order, so this order is the order of the list
     * createSnapshots returns; the arrays hold the column names isKeyColumn matches.
     */
    private static Map<String, String[]> tableKeys = new LinkedHashMap<>(25);
    
    static {
        tableKeys.put("DS_SITES", new String[]{"EXTERNAL_KEY"});
        tableKeys.put("DS_USERS", new String[]{"EXTERNAL_KEY"});
        tableKeys.put("DS_PERSON_SUPERVISORS", new String[]{"USER_EXTERNAL_KEY", "PARENT_KEY", "INNER_USER_EXTERNAL_KEY"});
        tableKeys.put("DS_ATTRIBUTE_CATEGORIES", new String[]{"EXTERNAL_KEY"});
        tableKeys.put("DS_ATTRIBUTES", new String[]{"EXTERNAL_KEY", "ATTRIBUTE_CATEGORY_KEY"});
        tableKeys.put("DS_USER_JOIN_ATTRIBUTES", new String[]{"USER_EXTERNAL_KEY", "ATTRIBUTE_EXTERNAL_KEY"});
        tableKeys.put("DS_CUSTOM_FIELDS", new String[]{"EXTERNAL_KEY"});
        tableKeys.put("DS_CUSTOM_FIELD_JOIN_VALUES", new String[]{"FIELD_EXTERNAL_KEY", "FIELD_VALUE"});
        tableKeys.put("DS_USER_CUSTOM_VALUES", new String[]{"EXTERNAL_KEY"});
        tableKeys.put("DS_GROUPS", new String[]{"EXTERNAL_KEY"});
        tableKeys.put("DS_TEAMS", new String[]{"EXTERNAL_KEY", "GROUP_KEY", "INNER_EXTERNAL_KEY", "INNER_GROUP_KEY", "ALARMPOINT_ACTION"});
        tableKeys.put("DS_TEAM_MEMBERSHIPS", new String[]{"TEAM_KEY", "MEMBER_KEY"});
        tableKeys.put("DS_TEMP_REPLACEMENTS", new String[]{"EXTERNAL_KEY"});
        tableKeys.put("DS_HOLIDAY_COVERAGES", new String[]{"EXTERNAL_KEY", "OWNING_GROUP_KEY"});
        tableKeys.put("DS_ONE_TIME_COVERAGES", new String[]{"EXTERNAL_KEY", "OWNING_GROUP_KEY"});
        tableKeys.put("DS_RECURRENT_COVERAGES", new String[]{"EXTERNAL_KEY", "OWNING_GROUP_KEY", "WORKER_TEAM_KEY"});
        tableKeys.put("DS_VOICE_DEVICES", new String[]{"EXTERNAL_KEY"});
        tableKeys.put("DS_VOICE_IVR_DEVICES", new String[]{"EXTERNAL_KEY"});
        tableKeys.put("DS_EMAIL_DEVICES", new String[]{"EXTERNAL_KEY"});
        tableKeys.put("DS_TEXT_PAGER_DEVICES", new String[]{"EXTERNAL_KEY"});
        tableKeys.put("DS_TEXT_PHONE_DEVICES", new String[]{"EXTERNAL_KEY"});
        tableKeys.put("DS_FAX_DEVICES", new String[]{"EXTERNAL_KEY"});
        tableKeys.put("DS_DEVICE_TIMEFRAMES", new String[]{"EXTERNAL_KEY", "DT_OWNING_DEVICE_KEY"});
        tableKeys.put("DS_EVENT_DOMAIN_PREDICATES", new String[]{"EXTERNAL_KEY"});
        tableKeys.put("DS_PREDICATE_JOIN_VALUES", new String[]{"PREDICATE_EXTERNAL_KEY", "PREDICATE_VALUE"});
    }

    /**
     * Default tokens used when getQuery gets a null map: DS_GROUPS and DS_PERSON_SUPERVISORS get
     * target name "-" and allow flag "0"; any other table gets no substitution.
     */
    private static Map<String, Map<String, String>> tableDefaultReplacementTokens;

    static {
        tableDefaultReplacementTokens = new LinkedHashMap<>();
        Map<String,String> groupTokens = new LinkedHashMap<>();
        groupTokens.put(DEFAULT_SUPERVISOR_REPLACEMENT_TOKEN, "-");
        groupTokens.put(ALLOW_DEFAULT_SUPERVISOR_REPLACEMENT_TOKEN, ALLOW_DEFAULT_SUPERVISOR_REPLACEMENT_FALSE);
        tableDefaultReplacementTokens.put("DS_GROUPS", groupTokens);

        Map<String,String> personSupTokens = new LinkedHashMap<>();
        personSupTokens.put(DEFAULT_SUPERVISOR_REPLACEMENT_TOKEN, "-");
        personSupTokens.put(ALLOW_DEFAULT_SUPERVISOR_REPLACEMENT_TOKEN, ALLOW_DEFAULT_SUPERVISOR_REPLACEMENT_FALSE);
        tableDefaultReplacementTokens.put("DS_PERSON_SUPERVISORS", groupTokens);
    }

    private String dbms;
    private String tableName;
    private String query;
    private String baseQuery;

    public static List<Snapshot> createSnapshots() {
        // With no dbms given, queries come from the /snapshot/postgresql/ resource folder.
        return createSnapshots("postgresql");
    }

    public static List<Snapshot> createSnapshots(String dbms) {
        List<Snapshot> snapshots = new ArrayList<>();
        for (String tableName : tableKeys.keySet()) {
            snapshots.add(new Snapshot(dbms, tableName));
        }
        return snapshots;
    }

    /**
     * Package-private, so code outside this package gets instances only through createSnapshots.
     */
    Snapshot(String dbms, String tableName) {
        this.dbms = dbms;
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }
    
    public String getQuery() {
        return this.getQuery(null);
    }

    /**
     * A non-null map replaces the defaults entirely rather than merging with them, and an empty
     * map returns the base query unchanged. Each call starts again from the cached base query, so
     * earlier substitutions never carry over; the result is also kept in the query field, which
     * every call overwrites.
     */
    public String getQuery(Map<String,String> replacementTokens) {
        if (replacementTokens == null) {
            replacementTokens = tableDefaultReplacementTokens.containsKey(this.tableName) ?
                                tableDefaultReplacementTokens.get(this.tableName) :
                                null;

            if (replacementTokens == null) {
                replacementTokens = new LinkedHashMap<>();
            }
        }

        query = getBaseQuery();

        // Tokens are replaced in the map's iteration order; for the LinkedHashMap defaults that is
        // the target-name token first, then the allow flag.
        for (Map.Entry<String, String> entry : replacementTokens.entrySet()) {
            query = query.replace(entry.getKey(), quoteLiteralContent(entry.getValue()));
        }
        
        return query;
    }

    /**
     * Doubles each single quote so the value can sit inside a SQL string literal: O'Neil becomes
     * O''Neil.
     */
    private static String quoteLiteralContent(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Lazily loads /snapshot/<dbms>/<tableName>.sql once per instance; for example, dbms
     * "postgresql" and table DS_USERS read /snapshot/postgresql/DS_USERS.sql.
     */
    private String getBaseQuery() {
        if (baseQuery == null) {
            try (InputStream is = getClass().getResourceAsStream("/snapshot/" + dbms + "/" + tableName + ".sql")) {
                baseQuery = IOUtils.toString(is);
            } catch (IOException e) {
                LOGGER.error("Could not read query for table " + tableName, e);
                // A read failure ends the whole JVM with status -1 instead of throwing to the
                // caller.
                System.exit(-1);
            }
        }
        return baseQuery;
    }

    public String getDbms() {
        return dbms;
    }

    /**
     * Matching is exact and case-sensitive against this table's entry in tableKeys, which can list
     * more columns than a primary key, e.g. DS_TEAMS includes GROUP_KEY and INNER_GROUP_KEY.
     */
    public boolean isKeyColumn(String column) {
        List<String> keyColumns = Arrays.asList(tableKeys.get(tableName));
        return keyColumns.contains(column);
    }

}
