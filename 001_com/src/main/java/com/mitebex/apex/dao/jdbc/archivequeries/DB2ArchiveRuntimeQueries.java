/*
 * Supplies DB2 archiving statements for runtime tables as ordered maps from statement text to its
 * bind parameters. Every text is built once at class load by running fixed literals through
 * prepare and then decode. Each public method replaces the batch-size token with the requested
 * size. It returns a LinkedHashMap so callers see entries in insertion order, each mapped to the
 * epoch timestamp followed by the expiry time.
 */
package com.mitebex.apex.dao.jdbc.archivequeries;

import com.mitebex.apex.model.event.EventStatus;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The list of archiving queries (Runtime tables) for DB2.
 */
public class DB2ArchiveRuntimeQueries {
	/**
	 * Declared before the fields that embed it because static initialisers run in textual order;
	 * moved lower, it would still be null when those fields concatenate it.
	 */
	private static final String BATCH_SIZE_TOKEN = decode(prepare(""));
	
	private static final String EVENT_ID_FILTER_BY_WHEN_CREATED = decode(prepare(""));
	
	private static final String EVENT_ID_FILTER_BY_WHEN_CREATED_EXCLUDE_ACTIVE = decode(prepare(""));

	private static final String ARCHIVE_SCRIPT_OBJ_1 = decode(prepare(""));

	private static final String ARCHIVE_SCRIPT_OBJ_2 = decode(prepare(""));

	private static final String ARCHIVE_SCRIPT_OBJ_3 = decode(prepare(""));
	
	private static final String ARCHIVE_INTEPRETER = decode(prepare(""));

	private static final String ARCHIVE_EVENTS_EXCLUDE_ACTIVE = decode(prepare(""));

	private static final String ARCHIVE_EVENTS = decode(prepare(""));

	/**
	 * Splices the enum constant's name between decoded fragments and embeds the token, so the
	 * per-call replace also sets the batch size in this statement.
	 */
	private static final String UPDATE_STATUS_FOR_ACHIVED_EVENTS = decode(prepare("")) + EventStatus.TERMINATED_EXTERNAL.name() + 
	decode(prepare("")) + 
	BATCH_SIZE_TOKEN + decode(prepare(""));

	private static final String ARCHIVE_APIA_OUTBOUND = decode(prepare(""));

	private static final String ARCHIVE_AUDIT_EVENTS = decode(prepare(""));

	private static final String ARCHIVE_AUDIT_EVENTS_EXCLUDE_ACTIVE = decode(prepare(""));

	private static final String ARCHIVE_ORPHANED_AUDIT_EVENTS = decode(prepare(""));

	/**
	 * Get all the required queries set for event related archiving.
	 */
	public static Map<String, List<Object>> getQueries(Timestamp expiryTime, boolean archiveAll, int batchSize) {
		Map<String, List<Object>> queryMaps = new LinkedHashMap<String, List<Object>>();
		// The epoch timestamp and the expiry time are the two bind values, and this one fixed-size
		// list instance is shared by every entry in the map.
		Object[] params = new Object[] {new Timestamp(0), expiryTime};
		List<Object> constParams = Arrays.asList(params);
		
		//Here order is important.
		if (archiveAll) {
			// These six entries keep this sequence; if two texts were identical after replacement,
			// the later put would only overwrite the value at the first position, leaving fewer
			// entries.
			queryMaps.put(ARCHIVE_SCRIPT_OBJ_1.replace(BATCH_SIZE_TOKEN, String.valueOf(batchSize)), constParams);
			queryMaps.put(ARCHIVE_SCRIPT_OBJ_2.replace(BATCH_SIZE_TOKEN, String.valueOf(batchSize)), constParams);
			queryMaps.put(ARCHIVE_SCRIPT_OBJ_3.replace(BATCH_SIZE_TOKEN, String.valueOf(batchSize)), constParams);
			queryMaps.put(ARCHIVE_INTEPRETER.replace(BATCH_SIZE_TOKEN, String.valueOf(batchSize)), constParams);			
			queryMaps.put(UPDATE_STATUS_FOR_ACHIVED_EVENTS.replace(BATCH_SIZE_TOKEN, String.valueOf(batchSize)), constParams);
			queryMaps.put(ARCHIVE_EVENTS.replace(BATCH_SIZE_TOKEN, String.valueOf(batchSize)), constParams);
		}
		else {
			// Without archiveAll, the map holds only the statement that excludes active events.
			queryMaps.put(ARCHIVE_EVENTS_EXCLUDE_ACTIVE.replace(BATCH_SIZE_TOKEN, String.valueOf(batchSize)), constParams);
		}
		
		return queryMaps;
	}

	/**
	 * Gets the APIA archive queries.
	 * @return map of parameterised query with the constraint parameters
	 */
	public static Map<String, List<Object>> getArchiveAPIAQueries(Timestamp expiryTime, int batchSize) {

		Map<String, List<Object>> queryMap = new LinkedHashMap<String, List<Object>>();
		
		Object[] params = new Object[] {new Timestamp(0), expiryTime};
		List<Object> constParams = Arrays.asList(params);

		// add queries
		queryMap.put(ARCHIVE_APIA_OUTBOUND.replace(BATCH_SIZE_TOKEN, String.valueOf(batchSize)), constParams);

		return queryMap;
	}

	/**
	 * Returns one audit-event statement chosen by archiveAll, with the same epoch-to-expiry
	 * parameters as the other methods.
	 */
	public static Map<String, List<Object>> getArchiveAuditEventQueries(Timestamp expiryTime, boolean archiveAll, int batchSize) {
		Map<String, List<Object>> queryMaps = new LinkedHashMap<String, List<Object>>();

		Object[] params = new Object[] {new Timestamp(0), expiryTime};
		List<Object> constParams = Arrays.asList(params);

		if (archiveAll) {
			queryMaps.put(ARCHIVE_AUDIT_EVENTS.replace(BATCH_SIZE_TOKEN, String.valueOf(batchSize)), constParams);
		}
		else {
			queryMaps.put(ARCHIVE_AUDIT_EVENTS_EXCLUDE_ACTIVE.replace(BATCH_SIZE_TOKEN, String.valueOf(batchSize)), constParams);
		}

		return queryMaps;
	}

	/**
	 * Get all the required queries set for the orphaned audit event archival.
	 */
	public static Map<String, List<Object>> getArchiveOrphanedAuditEventQueries(Timestamp expiryTime, int batchSize) {

		// The map gets a single entry, so it always has size one.
		Map<String, List<Object>> queryMaps = new LinkedHashMap<String, List<Object>>();
		
		Object[] params = new Object[] {new Timestamp(0), expiryTime};
		List<Object> constParams = Arrays.asList(params);

		//Here order is important.
		queryMaps.put(ARCHIVE_ORPHANED_AUDIT_EVENTS.replace(BATCH_SIZE_TOKEN, String.valueOf(batchSize)), constParams);

		return queryMaps;
	}

	/**
	 * First step of the string decoding: a single character string gets its character flipped with 0x10.
	 */
	private static char[] prepare(String value) {
		char[] chars = value.toCharArray();
		// Only a one-character input is altered; empty or longer inputs pass to decode unchanged.
		if (chars.length == 1) {
			chars[0] ^= 0x10;
		}
		return chars;
	}

	/**
	 * Second step of the string decoding: each character is XORed with a five-value rotating mask.
	 */
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int mask;
			// The mask repeats every five positions: index 7 gives 7 % 5 = 2, so mask 71; a
			// one-character input already XORed with 0x10 ends at index 0 with a net mask of 16 ^
			// 38 = 54.
			switch (i % 5) {
				case 0:
					mask = 38;
					break;
				case 1:
					mask = 53;
					break;
				case 2:
					mask = 71;
					break;
				case 3:
					mask = 78;
					break;
				default:
					mask = 16;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		// Interning returns the pooled canonical instance, so equal decoded texts share one String
		// object.
		return new String(chars).intern();
	}
}
