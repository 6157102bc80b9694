/*
 * Builds ordered maps from SQL statement text to bind parameters for archive jobs. The statement
 * texts are stored as char sequences that the static initializer passes through prepare and then
 * restore once, at class load. Each getter replaces a batch-size token with the caller's batch
 * size and returns a LinkedHashMap, so callers iterate the statements in insertion order. Every
 * entry in a map shares one two-element parameter list: an epoch timestamp, then the caller's
 * cutoff.
 */
package com.mitebex.apex.dao.jdbc.archivequeries;

import com.mitebex.apex.model.event.EventStatus;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OracleArchiveRuntimeQueries {

    /**
     * Placeholder that every getter replaces with the batch size; it is assigned first because the
     * status-update statement below appends it.
     */
    private static final String BATCH_SIZE_TOKEN;

    private static final String EVENT_ID_FILTER_BY_WHEN_CREATED;
    private static final String ARCHIVE_SCRIPT_OBJ_1;
    private static final String ARCHIVE_SCRIPT_OBJ_2;
    private static final String ARCHIVE_SCRIPT_OBJ_3;
    private static final String ARCHIVE_INTEPRETER;
    private static final String ARCHIVE_EVENTS;
    private static final String ARCHIVE_EVENTS_EXCLUDE_ACTIVE;
    private static final String ARCHIVE_AUDIT_EVENTS;
    private static final String ARCHIVE_AUDIT_EVENTS_EXCLUSIVE_ACTIVE;
    private static final String ARCHIVE_ORPHANED_AUDIT_EVENTS;
    private static final String UPDATE_STATUS_FOR_ACHIVED_EVENTS;
    private static final String ARCHIVE_APIA_OUTBOUND;

    static {
        BATCH_SIZE_TOKEN = restore(prepare(""));
        EVENT_ID_FILTER_BY_WHEN_CREATED = restore(prepare(""));
        ARCHIVE_SCRIPT_OBJ_1 = restore(prepare(""));
        ARCHIVE_SCRIPT_OBJ_2 = restore(prepare(""));
        ARCHIVE_SCRIPT_OBJ_3 = restore(prepare(""));
        ARCHIVE_INTEPRETER = restore(prepare(""));
        ARCHIVE_EVENTS = restore(prepare(""));
        ARCHIVE_EVENTS_EXCLUDE_ACTIVE = restore(prepare(""));
        ARCHIVE_AUDIT_EVENTS = restore(prepare(""));
        ARCHIVE_AUDIT_EVENTS_EXCLUSIVE_ACTIVE = restore(prepare(""));
        ARCHIVE_ORPHANED_AUDIT_EVENTS = restore(prepare(""));
        // Built from two restored pieces around the enum constant's declared name, with the token
        // appended so that batch-size replacement also reaches this statement.
        UPDATE_STATUS_FOR_ACHIVED_EVENTS = restore(prepare("")) + EventStatus.TERMINATED_EXTERNAL.name()
                + restore(prepare("")) + BATCH_SIZE_TOKEN;
        ARCHIVE_APIA_OUTBOUND = restore(prepare(""));
    }

    /**
     * When archiveUncleared is true, the map holds six statements in the order put; otherwise it
     * holds only the exclude-active one. Keys are SQL text, so identical texts would collapse into
     * one entry that keeps its first position but takes the later value.
     */
    public static Map<String, List<Object>> getQueries(Timestamp oldestEventTimeAllowed, boolean archiveUncleared, int batchSize) {
        Map<String, List<Object>> queries = new LinkedHashMap<>();
        // A fixed-size list backed by the array, shared by every entry; binds new Timestamp(0)
        // (the epoch) first and the cutoff second.
        List<Object> queryParams = Arrays.asList(new Object[]{new Timestamp(0), oldestEventTimeAllowed});
        if (archiveUncleared) {
            // String.replace substitutes every occurrence, so batchSize 500 becomes the text 500;
            // zero or negative values pass through unchecked.
            queries.put(ARCHIVE_SCRIPT_OBJ_1.replace(BATCH_SIZE_TOKEN, String.valueOf(batchSize)), queryParams);
            queries.put(ARCHIVE_SCRIPT_OBJ_2.replace(BATCH_SIZE_TOKEN, String.valueOf(batchSize)), queryParams);
            queries.put(ARCHIVE_SCRIPT_OBJ_3.replace(BATCH_SIZE_TOKEN, String.valueOf(batchSize)), queryParams);
            queries.put(ARCHIVE_INTEPRETER.replace(BATCH_SIZE_TOKEN, String.valueOf(batchSize)), queryParams);
            // The status update is inserted after the four script and interpreter statements and
            // before the events statement, so callers that follow map order run it at that point.
            queries.put(UPDATE_STATUS_FOR_ACHIVED_EVENTS.replace(BATCH_SIZE_TOKEN, String.valueOf(batchSize)), queryParams);
            queries.put(ARCHIVE_EVENTS.replace(BATCH_SIZE_TOKEN, String.valueOf(batchSize)), queryParams);
            return queries;
        }
        queries.put(ARCHIVE_EVENTS_EXCLUDE_ACTIVE.replace(BATCH_SIZE_TOKEN, String.valueOf(batchSize)), queryParams);
        return queries;
    }

    /**
     * Returns a single-entry map with the same parameter layout as the other getters.
     */
    public static Map<String, List<Object>> getArchiveAPIAQueries(Timestamp oldestEventTimeAllowed, int batchSize) {
        Map<String, List<Object>> queries = new LinkedHashMap<>();
        List<Object> queryParams = Arrays.asList(new Object[]{new Timestamp(0), oldestEventTimeAllowed});
        queries.put(ARCHIVE_APIA_OUTBOUND.replace(BATCH_SIZE_TOKEN, String.valueOf(batchSize)), queryParams);
        return queries;
    }

    /**
     * Picks one of two audit statements depending on archiveUncleared; the map never holds both.
     */
    public static Map<String, List<Object>> getArchiveAuditEventQueries(Timestamp oldestEventTimeAllowed, boolean archiveUncleared, int batchSize) {
        Map<String, List<Object>> queries = new LinkedHashMap<>();
        List<Object> queryParams = Arrays.asList(new Object[]{new Timestamp(0), oldestEventTimeAllowed});
        if (archiveUncleared) {
            queries.put(ARCHIVE_AUDIT_EVENTS.replace(BATCH_SIZE_TOKEN, String.valueOf(batchSize)), queryParams);
        } else {
            queries.put(ARCHIVE_AUDIT_EVENTS_EXCLUSIVE_ACTIVE.replace(BATCH_SIZE_TOKEN, String.valueOf(batchSize)), queryParams);
        }
        return queries;
    }

    /**
     * Single entry, again bound to the epoch and the cutoff.
     */
    public static Map<String, List<Object>> getArchiveOrphanedAuditEventQueries(Timestamp oldestEventTimeAllowed, int batchSize) {
        Map<String, List<Object>> queries = new LinkedHashMap<>();
        List<Object> queryParams = Arrays.asList(new Object[]{new Timestamp(0), oldestEventTimeAllowed});
        queries.put(ARCHIVE_ORPHANED_AUDIT_EVENTS.replace(BATCH_SIZE_TOKEN, String.valueOf(batchSize)), queryParams);
        return queries;
    }

    // First decoding step: single-character strings get their first char's low bit flipped.
    private static char[] prepare(String encoded) {
        // toCharArray yields a new array, so later in-place changes leave the input string
        // untouched; arrays of two or more chars are returned unchanged.
        char[] chars = encoded.toCharArray();
        int length;
        do {
            length = chars.length;
            if (length >= 2) {
                return chars;
            }
        } while (length == 0);
        // Example: 'a' (97) becomes 96.
        chars[0] ^= 1;
        return chars;
    }

    // Second decoding step: XORs every char with a repeating five-value key.
    private static String restore(char[] chars) {
        // Mutates the array in place; XOR with the same key is its own inverse, so running the
        // same pass twice restores the input.
        int index = 0;
        do {
            int key;
            // The key cycles every five positions; for example, index 7 gives 7 % 5 = 2 and key
            // 30.
            switch (index % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 30;
                    break;
                case 3:
                    key = 25;
                    break;
                default:
                    key = 1;
                    break;
            }
            // Every key is below 64, so only the low six bits of each char can change.
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        // intern returns the pooled canonical instance of the resulting text.
        return new String(chars).intern();
    }
}
