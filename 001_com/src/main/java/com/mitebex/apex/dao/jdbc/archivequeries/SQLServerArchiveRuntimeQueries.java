/*
 * Builds the SQL Server statements for an archive run, keyed by statement text, each paired with
 * the bind values it needs. A static initializer unmasks every stored template once through
 * toChars and decode and keeps the interned results in constants. The public getters copy those
 * templates and fill in the batch size, a notification category and a shared event filter for
 * their placeholder tokens. They put the results into a LinkedHashMap so callers can run them in
 * insertion order. Every entry in one map shares one two-element list holding an epoch timestamp
 * and the caller's cutoff.
 */
package com.mitebex.apex.dao.jdbc.archivequeries;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.model.event.EventStatus;
import com.mitebex.apex.model.notifications.NotificationCategory;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SQLServerArchiveRuntimeQueries {

    /**
     * Placeholder tokens for batch size, category and filter are matched by String.replace, which
     * swaps every literal occurrence, so a template may hold the same token more than once.
     */
    private static final String BATCH_SIZE_TOKEN;
    private static final String EVENT_ID_FILTER_BY_WHEN_CREATED;
    private static final String EVENT_ID_FILTER_BY_WHEN_CREATED_NO_ACTIVE;
    private static final String ARCHIVE_SCRIPT_OBJ_1;
    private static final String ARCHIVE_SCRIPT_OBJ_2;
    private static final String ARCHIVE_SCRIPT_OBJ_3;
    private static final String ARCHIVE_INTEPRETER;
    private static final String ARCHIVE_APIA_OUTBOUND;
    private static final String CATEGORY_TOKEN;
    private static final String FILTER_TOKEN;
    private static final String NOTIFICATION_CATEGORIES;
    private static final String ARCHIVE_NOTIFICATION_EVENTS;
    private static final String ARCHIVE_NOTIFICATIONS_BY_CATEGORY;
    private static final String ARCHIVE_PERSON_ESCALATION;
    private static final String ARCHIVE_RECIPIENT_NOTIFICATIONS;
    private static final String ARCHIVE_TEAM_ESCALATION;
    private static final String ARCHIVE_SNS;
    private static final String ARCHIVE_ENHANCED_MESSAGES;
    private static final String ARCHIVE_EVENTS_IACTIVE;
    private static final String ARCHIVE_EVENTS_NOACTIVE;
    private static final String ARCHIVE_AUDIT_EVENTS;
    private static final String ARCHIVE_AUDIT_EVENTS_EXCLUSIVE_ACTIVE;
    private static final String ARCHIVE_ORPHANED_AUDIT_EVENTS;
    private static final String UPDATE_STATUS_FOR_ACHIVED_EVENTS;

    static {
        // Each constant is unmasked here before any public method can run, because class
        // initialization completes before the first static call.
        ARCHIVE_SCRIPT_OBJ_3 = decode(toChars(""));
        ARCHIVE_AUDIT_EVENTS = decode(toChars(""));
        ARCHIVE_EVENTS_IACTIVE = decode(toChars(""));
        ARCHIVE_PERSON_ESCALATION = decode(toChars(""));
        ARCHIVE_SCRIPT_OBJ_2 = decode(toChars(""));
        ARCHIVE_NOTIFICATION_EVENTS = decode(toChars(""));
        EVENT_ID_FILTER_BY_WHEN_CREATED = decode(toChars(""));
        ARCHIVE_SNS = decode(toChars(""));
        ARCHIVE_TEAM_ESCALATION = decode(toChars(""));
        NOTIFICATION_CATEGORIES = decode(toChars(""));
        ARCHIVE_AUDIT_EVENTS_EXCLUSIVE_ACTIVE = decode(toChars(""));
        ARCHIVE_NOTIFICATIONS_BY_CATEGORY = decode(toChars(""));
        ARCHIVE_APIA_OUTBOUND = decode(toChars(""));
        ARCHIVE_EVENTS_NOACTIVE = decode(toChars(""));
        EVENT_ID_FILTER_BY_WHEN_CREATED_NO_ACTIVE = decode(toChars(""));
        CATEGORY_TOKEN = decode(toChars(""));
        ARCHIVE_SCRIPT_OBJ_1 = decode(toChars(""));
        ARCHIVE_INTEPRETER = decode(toChars(""));
        ARCHIVE_RECIPIENT_NOTIFICATIONS = decode(toChars(""));
        BATCH_SIZE_TOKEN = decode(toChars(""));
        ARCHIVE_ENHANCED_MESSAGES = decode(toChars(""));
        ARCHIVE_ORPHANED_AUDIT_EVENTS = decode(toChars(""));
        FILTER_TOKEN = decode(toChars(""));

        // The status update is assembled around the enum constant's name, so renaming
        // TERMINATED_EXTERNAL changes the generated statement text.
        StringBuilder builder = new StringBuilder();
        builder = builder.append(decode(toChars(""))).append(EventStatus.TERMINATED_EXTERNAL.name());
        UPDATE_STATUS_FOR_ACHIVED_EVENTS = builder.append(decode(toChars(""))).toString();
    }

    /**
     * Returns the event archive statements in run order. With includeActive, five statements for
     * script objects, the interpreter and the status update come first; then come thirteen
     * notification, escalation and message statements, with the event statement last. Identical
     * rendered text would collapse into one entry, since the text is the key.
     */
    public static Map<String, List<Object>> getQueries(Timestamp timestamp, boolean includeActive, int batchSize) {
        int flag = EventRelatedTableCleanupDefinitions.flag;
        Map<String, List<Object>> queries = new LinkedHashMap<>();
        // Arrays.asList gives a fixed-size list, and this one instance is shared by every entry,
        // so changing an element would change the values for all statements.
        List<Object> params = Arrays.asList(new Object[]{new Timestamp(0L), timestamp});
        String eventFilter;
        String archiveEvents;
        // The branch picks both the event filter and the final event statement, so active and
        // non-active variants never mix within one map.
        if (includeActive) {
            queries.put(ARCHIVE_SCRIPT_OBJ_1.replace(BATCH_SIZE_TOKEN, String.valueOf(batchSize)), params);
            queries.put(ARCHIVE_SCRIPT_OBJ_2.replace(BATCH_SIZE_TOKEN, String.valueOf(batchSize)), params);
            queries.put(ARCHIVE_SCRIPT_OBJ_3.replace(BATCH_SIZE_TOKEN, String.valueOf(batchSize)), params);
            queries.put(ARCHIVE_INTEPRETER.replace(BATCH_SIZE_TOKEN, String.valueOf(batchSize)), params);
            queries.put(UPDATE_STATUS_FOR_ACHIVED_EVENTS.replace(BATCH_SIZE_TOKEN, String.valueOf(batchSize)), params);
            eventFilter = EVENT_ID_FILTER_BY_WHEN_CREATED.replace(BATCH_SIZE_TOKEN, String.valueOf(batchSize));
            archiveEvents = ARCHIVE_EVENTS_IACTIVE.replace(BATCH_SIZE_TOKEN, String.valueOf(batchSize));
        } else {
            eventFilter = EVENT_ID_FILTER_BY_WHEN_CREATED_NO_ACTIVE.replace(BATCH_SIZE_TOKEN, String.valueOf(batchSize));
            archiveEvents = ARCHIVE_EVENTS_NOACTIVE.replace(BATCH_SIZE_TOKEN, String.valueOf(batchSize));
        }

        // The rendered filter, which already carries the batch size, is spliced into each
        // dependent statement; these templates are not given the batch size directly.
        queries.put(ARCHIVE_NOTIFICATION_EVENTS.replace(FILTER_TOKEN, eventFilter), params);
        // One category template serves six categories. The category is substituted before the
        // filter, so tokens inside the filter text are never touched by the category replacement.
        queries.put(ARCHIVE_NOTIFICATIONS_BY_CATEGORY.replace(CATEGORY_TOKEN, NotificationCategory.LIVE.getName())
                .replace(FILTER_TOKEN, eventFilter), params);
        queries.put(ARCHIVE_PERSON_ESCALATION.replace(FILTER_TOKEN, eventFilter), params);
        queries.put(ARCHIVE_RECIPIENT_NOTIFICATIONS.replace(FILTER_TOKEN, eventFilter), params);
        queries.put(ARCHIVE_NOTIFICATIONS_BY_CATEGORY.replace(CATEGORY_TOKEN, NotificationCategory.DEVICE.getName())
                .replace(FILTER_TOKEN, eventFilter), params);
        queries.put(ARCHIVE_TEAM_ESCALATION.replace(FILTER_TOKEN, eventFilter), params);
        queries.put(ARCHIVE_NOTIFICATIONS_BY_CATEGORY.replace(CATEGORY_TOKEN, NotificationCategory.PERSON.getName())
                .replace(FILTER_TOKEN, eventFilter), params);
        queries.put(ARCHIVE_NOTIFICATIONS_BY_CATEGORY.replace(CATEGORY_TOKEN, NotificationCategory.TEAM.getName())
                .replace(FILTER_TOKEN, eventFilter), params);
        queries.put(ARCHIVE_NOTIFICATIONS_BY_CATEGORY.replace(CATEGORY_TOKEN, NotificationCategory.GROUP.getName())
                .replace(FILTER_TOKEN, eventFilter), params);
        queries.put(ARCHIVE_SNS.replace(FILTER_TOKEN, eventFilter), params);
        queries.put(ARCHIVE_NOTIFICATIONS_BY_CATEGORY.replace(CATEGORY_TOKEN, NotificationCategory.SOURCE.getName())
                .replace(FILTER_TOKEN, eventFilter), params);
        queries.put(ARCHIVE_ENHANCED_MESSAGES.replace(FILTER_TOKEN, eventFilter), params);
        // The event statement is the last entry in insertion order, after every statement that
        // uses the event filter.
        queries.put(archiveEvents, params);
        if (flag != 0) {
            AlarmPointObject.flag = !AlarmPointObject.flag;
        }

        return queries;
    }

    /**
     * Returns one statement, the outbound template with the batch size filled in, bound to the
     * same epoch-to-cutoff pair.
     */
    public static Map<String, List<Object>> getArchiveAPIAQueries(Timestamp timestamp, int batchSize) {
        Map<String, List<Object>> queries = new LinkedHashMap<>();
        List<Object> params = Arrays.asList(new Object[]{new Timestamp(0L), timestamp});
        queries.put(ARCHIVE_APIA_OUTBOUND.replace(BATCH_SIZE_TOKEN, String.valueOf(batchSize)), params);
        return queries;
    }

    /**
     * With includeActive false, only the exclusive-active statement is returned. With
     * includeActive true, the plain audit statement comes first, and the exclusive-active one
     * follows only when EventRelatedTableCleanupDefinitions.flag is nonzero.
     */
    public static Map<String, List<Object>> getArchiveAuditEventQueries(Timestamp timestamp, boolean includeActive, int batchSize) {
        Map<String, List<Object>> queries = new LinkedHashMap<>();
        List<Object> params = Arrays.asList(new Object[]{new Timestamp(0L), timestamp});
        if (includeActive) {
            queries.put(ARCHIVE_AUDIT_EVENTS.replace(BATCH_SIZE_TOKEN, String.valueOf(batchSize)), params);
            if (EventRelatedTableCleanupDefinitions.flag == 0) {
                return queries;
            }
        }

        queries.put(ARCHIVE_AUDIT_EVENTS_EXCLUSIVE_ACTIVE.replace(BATCH_SIZE_TOKEN, String.valueOf(batchSize)), params);
        return queries;
    }

    /**
     * Returns a single orphaned audit statement with the batch size filled in, in a map so callers
     * can treat it like the other getters' results.
     */
    public static Map<String, List<Object>> getArchiveOrphanedAuditEventQueries(Timestamp timestamp, int batchSize) {
        Map<String, List<Object>> queries = new LinkedHashMap<>();
        List<Object> params = Arrays.asList(new Object[]{new Timestamp(0L), timestamp});
        queries.put(ARCHIVE_ORPHANED_AUDIT_EVENTS.replace(BATCH_SIZE_TOKEN, String.valueOf(batchSize)), params);
        return queries;
    }

    // Single-character values get an extra mask on their only character
    private static char[] toChars(String value) {
        // Works on a fresh array from toCharArray, so masking never alters the argument String.
        char[] chars = value.toCharArray();
        // The extra 0x36 mask combines with decode's first key, so a one-character value ends up
        // XORed with 0x36 and then with 26.
        if (chars.length == 1) {
            chars[0] ^= 0x36;
        }
        return chars;
    }

    // Reverses the rotating five-key XOR mask used for the stored query text
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles with the index. For example, index 7 gives 7 % 5 = 2 and key 20, and
            // index 9 gives key 54.
            switch (i % 5) {
                case 0:
                    key = 26;
                    break;
                case 1:
                    key = 101;
                    break;
                case 2:
                    key = 20;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 54;
                    break;
            }
            // XOR is its own inverse, so applying the same key at the same index restores the
            // masked character; decode changes the passed array in place.
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the canonical pooled instance, so equal decoded strings share one object.
        return new String(chars).intern();
    }
}
