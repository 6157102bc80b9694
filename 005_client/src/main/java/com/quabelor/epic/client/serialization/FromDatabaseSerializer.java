/*
 * Exports database rows as JSON lines to a stream, using a producer and consumer joined by a
 * bounded queue. serialize queues a manifest record and starts a Saver thread, which writes each
 * queued map as one line. It then, inside one transaction, checks the schema patch level and puts
 * every row of each supported snapshot on the queue. Last it queues the END sentinel, which makes
 * the Saver stop and close the stream. applyOwnershipLogic must run before serialize for its
 * column overrides to reach the rows. Failures are handled by logging and exiting the process
 * rather than returning an error.
 */
package com.quabelor.epic.client.serialization;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mitebex.foundation.log.FormattedLogging;
import com.quabelor.epic.serialization.SqlObjectAdapter;
import com.quabelor.epic.serialization.TableInfo;
import com.quabelor.epic.snapshot.Snapshot;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sql.DataSource;

import org.springframework.jdbc.core.ColumnMapRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.CannotCreateTransactionException;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Serializes the data in the database to a file that can be imported instead of the database
 */
public class FromDatabaseSerializer implements Serializer {
    private final static FormattedLogging LOGGER = FormattedLogging.getLogger(FromDatabaseSerializer.class);
    private final static String VERSION_3_2_1 = "3.2.1.x";
    private final static String VERSION_4_0_X = "4.0.x";
    private final static String VERSION_4_1_X = "4.1.x";
    private final static String VERSION_APOD = "apod";
    /**
     * A snapshot whose table name is in this list is skipped by inTransaction and produces no
     * output lines.
     */
    private static final List<String> UNSUPPORTED_CLOUDSYNC_TABLES = Arrays.asList(
            "DS_VOICE_IVR_DEVICES",
            "DS_FAX_DEVICES",
            "DS_EVENT_DOMAIN_PREDICATES");

    /**
     * Saver.run compares against this by reference. Every row map carries at least a tableName
     * entry, so a row is never mistaken for the end marker.
     */
    private final static Map<String, Object> END = Collections.emptyMap();

    private final String dbms;
    private final DataSource dataSource;
    private final Properties manifest;
    /**
     * Holds per-table column overrides keyed by table name. applyOwnershipLogic fills it, and
     * serializeSnapshot writes the overrides into every row of that table, overwriting the value
     * read from the database.
     */
    private Map<String, Map<String, Object>> valueReplacements = new HashMap<>();

    public FromDatabaseSerializer(Properties manifest) {
        // Building the serializer already connects to the database, so a bad configuration ends
        // the process here, before serialize is ever called.
        final DbConnection dbConnection = DbConnection.create();
        this.dataSource = dbConnection.getDataSource();
        this.dbms = dbConnection.getDbms();
        this.manifest = manifest;
    }

    @Override
    public void serialize(OutputStream outputStream) {
        // The queue holds at most 10000 entries, so the reading side blocks on put whenever the
        // writer thread falls behind, which caps memory use.
        final BlockingQueue<Map<String, Object>> queue = new ArrayBlockingQueue<Map<String, Object>>(10000);
        // first enqueue the manifest fields
        Map<String, Object> manifestEntry = new HashMap<String, Object>();
        manifestEntry.put("tableName", "MANIFEST");
        for (Object propKey : manifest.keySet()) {
            manifestEntry.put(propKey.toString(), manifest.getProperty(propKey.toString()));
        }
        try {
            queue.put(manifestEntry);
        } catch (InterruptedException e) {
            interrupted(e);
        }

        // The writer starts after the manifest is queued and before any query runs. Rows therefore
        // drain to the stream while later tables are still being read.
        Thread saver = new Thread(new Saver(queue, outputStream));
        saver.start();

        PlatformTransactionManager txManager = new DataSourceTransactionManager(dataSource);
        TransactionTemplate txTemplate = new TransactionTemplate(txManager);
        // Every query runs in one Spring-managed transaction. JdbcTemplate calls on the same data
        // source reuse the connection bound to this thread.
        try {
            txTemplate.execute(new TransactionCallback<Void>() {
                @Override
                public Void doInTransaction(TransactionStatus status) {
                    inTransaction(new JdbcTemplate(dataSource), queue);
                    return null;
                }
            });
        } catch (CannotCreateTransactionException e) {
            LOGGER.error("Could not access database with the credentials provided.", e);
            System.exit(-1);
        } catch (Exception e) {
            LOGGER.error("Could not export data.  The error was " + e.getMessage(), e);
            System.exit(-1);
        }
    }

    /**
     * Registers the externally owned flag as a value replacement for each table that has the externally owned column
     *
     * @param externallyOwnedFlag value written to the is_externally_owned column
     */
    public void applyOwnershipLogic(Character externallyOwnedFlag) {
        // Every qualifying table shares this one map instance. Calling the method again replaces
        // each table's entry with a map holding the new flag.
        Map<String, Object> ownershipReplacements = new HashMap<>();
        ownershipReplacements.put("is_externally_owned", externallyOwnedFlag);


        for (String tableName : TableInfo.getTableNames()) {
            if (TableInfo.hasExternallyOwnedColumn(tableName)) {
                valueReplacements.put(tableName, ownershipReplacements);
            }
        }
    }

    private void inTransaction(JdbcTemplate template, BlockingQueue<Map<String, Object>> queue) {
        // A schema outside the supported patch range ends the process before any row is read.
        if (!isValidSchema(template)) {
            System.exit(-1);
        }

        // Asks the driver to fetch rows in batches of 1000 rather than loading a whole table at
        // once.
        template.setFetchSize(1000);

        // Tables are exported in the order Snapshot.createSnapshots returns them for this database
        // type.
        for (Snapshot snapshot : Snapshot.createSnapshots(dbms)) {
            if (isTableSupportedByCloudSync(snapshot.getTableName())) {
                LOGGER.debug("Exporting " + snapshot.getTableName());
                serializeSnapshot(template, snapshot, queue);
            }
        }
        try {
            // END must be queued last, because the Saver stops at it and would never write
            // anything queued after it.
            queue.put(END);
        } catch (InterruptedException e) {
            interrupted(e);
        }
    }

    private boolean isTableSupportedByCloudSync(String tableName) {
        return !UNSUPPORTED_CLOUDSYNC_TABLES.contains(tableName);
    }

    /**
     * Streams one snapshot's query result onto the queue row by row, with the table name and any
     * value replacements added, and logs the row count and elapsed time.
     */
    void serializeSnapshot(JdbcTemplate template, final Snapshot snapshot, final BlockingQueue<Map<String, Object>> queue) {
        final ColumnMapRowMapper mapper = new ColumnMapRowMapper();
        final AtomicInteger count = new AtomicInteger(0);
        final long startTime = System.currentTimeMillis();
        Map<String, String> queryReplacements = null;
        // Placeholder values are set only for these two tables and only when the manifest has
        // defaultSupervisor. For defaultSupervisor=admin, "%%_ALLOW_DEFAULT_SUPERVISOR_%%" becomes
        // "1" and the target-name placeholder becomes "admin". In every other case getQuery
        // receives null.
        if (snapshot.getTableName().equals("DS_GROUPS") || snapshot.getTableName().equals("DS_PERSON_SUPERVISORS")) {
            if (manifest.getProperty("defaultSupervisor") != null) {
                queryReplacements = new HashMap<String, String>();
                queryReplacements.put("%%_ALLOW_DEFAULT_SUPERVISOR_%%", "1");
                queryReplacements.put("%%_DEFAULT_SUPERVISOR_TARGET_NAME_%%", manifest.getProperty("defaultSupervisor"));
            }
        }
        template.query(snapshot.getQuery(queryReplacements),
                new RowCallbackHandler() {
                    @Override
                    public void processRow(ResultSet rs) throws SQLException {
                        Map<String, Object> objects = mapper.mapRow(rs, 0);
                        // tableName is added so each JSON line names its table. Replacements are
                        // applied after it, so they win over the database values for the same
                        // column.
                        objects.put("tableName", snapshot.getTableName());
                        if (valueReplacements.get(snapshot.getTableName()) != null) {
                            for (Map.Entry<String, Object> re : valueReplacements.get(snapshot
                                    .getTableName()).entrySet()) {
                                objects.put(re.getKey(), re.getValue());
                            }
                        }

                        try {
                            queue.put(objects);
                            // count rises only after a successful put. It is an AtomicInteger
                            // because the anonymous callback cannot reassign a local variable.
                            count.incrementAndGet();
                        } catch (InterruptedException e) {
                            interrupted(e);
                        }
                    }
                }

        );
        // The row count covers queued rows only. The duration includes the query and any time
        // spent blocked on a full queue.
        LOGGER.info("Export completed for {0} [Rows: {1}; Duration: {2} ms]",
                snapshot.getTableName(),
                count.get(),
                System.currentTimeMillis() - startTime);
    }

    /**
     * Builds a Gson instance for each record. Timestamps go through SqlObjectAdapter, and
     * serializeNulls keeps null columns as explicit null fields. Gson escapes line breaks inside
     * strings, so each map becomes exactly one UTF-8 line ended by '\n'.
     */
    private void serializeMap(Map<String, Object> objects, OutputStream outputStream) throws IOException {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Timestamp.class, new SqlObjectAdapter());
        gsonBuilder.serializeNulls();
        Gson gson = gsonBuilder.create();
        String json = gson.toJson(objects);
        outputStream.write(json.getBytes("UTF-8"));
        outputStream.write('\n');
    }

    /**
     * A partly written export cannot be resumed, so an interrupt on either thread ends the
     * process.
     */
    private void interrupted(InterruptedException e) {
        LOGGER.error("Interrupted while exporting - the file is likely corrupt and should be discarded.", e);
        System.exit(-1);
    }

    /**
     * Reads the lowest filename from DATABASECHANGELOG and splits it at the first '/' and the next
     * '.'. For example, "4.0.x/012.x.xml" gives the folder "4.0.x" and the level "012", which
     * becomes "12" after one leading zero is stripped; since 12 ≤ 35, the check passes. The "apod"
     * folder has no level limit, and an empty changelog is rejected. A non-numeric level makes
     * parseInt throw instead of returning false.
     */
    private boolean isValidSchema(JdbcTemplate template) {
        List<String> patchList = template.queryForList("SELECT filename FROM DATABASECHANGELOG ORDER BY filename", String.class);
        if (!patchList.isEmpty()) {
            String patchFile = patchList.get(0);  // first patch
            int firstIndexOfSlash = patchFile.indexOf('/');
            if (firstIndexOfSlash == -1) {
                LOGGER.error("Invalid patch found in DATABASECHANGELOG, missing / " + patchFile);
                return false;
            }
            String folder = patchFile.substring(0, firstIndexOfSlash);
            String patchLevel = patchFile.substring(firstIndexOfSlash + 1, patchFile.length());
            int firstIndexOfDot = patchLevel.indexOf('.');
            if (firstIndexOfDot == -1) {
                LOGGER.error("Invalid patch found in DATABASECHANGELOG, missing . " + patchFile);
                return false;
            }
            patchLevel = patchLevel.substring(0, firstIndexOfDot);
            if (patchLevel.startsWith("0"))
                patchLevel = patchLevel.substring(1);

            if (!VERSION_3_2_1.equals(folder) && !VERSION_4_0_X.equals(folder) && !VERSION_4_1_X.equals(folder) && !VERSION_APOD.equals(folder)) {
                LOGGER.error("Patch version not supported. " + folder);
                return false;
            }

            // reject patch levels above the highest supported one for the version
            if ((VERSION_3_2_1.equals(folder) && Integer.parseInt(patchLevel) > 6) ||
                    (VERSION_4_0_X.equals(folder) && Integer.parseInt(patchLevel) > 35) ||
                    (VERSION_4_1_X.equals(folder) && Integer.parseInt(patchLevel) > 41)) {
                LOGGER.error("Patch level not supported. " + patchFile);
                return false;
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Consumer thread: take blocks until an entry is available, and each map is written as one
     * line until the END instance arrives. The stream is then closed.
     */
    private class Saver implements Runnable {
        private final BlockingQueue<Map<String, Object>> queue;
        private final OutputStream outputStream;

        private Saver(BlockingQueue<Map<String, Object>> queue, OutputStream outputStream) {
            this.queue = queue;
            this.outputStream = outputStream;
        }

        @Override
        public void run() {
            Map<String, Object> work;
            try {
                while ((work = queue.take()) != END) {
                    serializeMap(work, outputStream);
                }
                outputStream.close();
            } catch (InterruptedException e) {
                interrupted(e);
            } catch (IOException e) {
                LOGGER.error("Could not access export file.", e);
                System.exit(-1);
            } catch (Exception e) {
                LOGGER.error("Could not export data.  The error was " + e.getMessage(), e);
                System.exit(-1);
            }
        }
    }
}
