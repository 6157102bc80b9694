/*
 * Builds the batched PostgreSQL delete and update statements that archive old events, audit
 * events, outbound queue rows and orphaned resource rows. Each public method returns an
 * insertion-ordered map from SQL text to the values for its placeholders, with the batch size
 * written into the text in place of a token. Most statements cap a key subquery at the batch size
 * and pick rows created between the epoch and the expiry time, both inclusive. Map order matters:
 * in getQueries, the script object and interpreter deletes reach their rows through EVS, so they
 * are placed before the event delete.
 */
package com.mitebex.apex.dao.jdbc.archivequeries;

import com.mitebex.apex.model.event.EventStatus;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This class defines the archival queries for postgres
 *
 */
public class PostgresArchiveRuntimeQueries {

	/**
	 * The archival process is written using postgres, thus the query parameters and
	 * syntax of queries is dbms specific
	 */
	private static final String BATCH_SIZE_TOKEN = "%%BATCHSIZE%%";

	/**
	 * WARNING ----- ARCHIVE_SCRIPT_OBJ QUERIES SHOULD BE SPECIFIED FIRST 
	 */
	
	/** POS(state) script objects **/
	private static final String ARCHIVE_SCRIPT_OBJ_1 =
	"DELETE FROM SCR_OBJS WHERE OBJ_KEY IN (\n"
  	+ "  SELECT O.SCR_OBJ_KEY \n"
  	+ "  FROM POS_OBJS O \n"
  	+ "    INNER JOIN PROCES P ON P.PROC_ID = O.PROC_ID \n"
  	+ "    INNER JOIN EVS E ON E.EV_ID = P.EV_ID AND E.STATUS != 'ACTIVE' \n"
  	+ "  WHERE (E.WHEN_CREATED BETWEEN ? AND ?) " + "  LIMIT " + BATCH_SIZE_TOKEN
	+ "\n" + ")";
	
	/** NOTIFICATION SCRIPT OBJECT **/
	private static final String ARCHIVE_SCRIPT_OBJ_2 =
	"DELETE FROM SCR_OBJS WHERE OBJ_KEY IN (\n"
	+ "  SELECT SCRIPT_OBJECT_KEY "
	+ "  FROM SNS "
	+ "    INNER JOIN NTFN N ON SNS.NTFN_ID = N.NTFN_ID "
	+ "   INNER JOIN EVS E ON E.EV_ID = N.EV_ID AND E.STATUS != 'ACTIVE' \n"
	+ "  WHERE (E.WHEN_CREATED BETWEEN ? AND ?) " + "  LIMIT " + BATCH_SIZE_TOKEN
	+ "\n" + ")";

	//ev recipient delete script
	private static final String ARCHIVE_SCRIPT_OBJ_3 =
	"DELETE FROM SCR_OBJS WHERE OBJ_KEY IN (\n"
	+ "  SELECT erso .SCR_OBJ_ID "
	+ "  FROM EV_RECIPIENT_SO erso "
	+ "    INNER JOIN EVS E ON E.EV_ID = erso.EV_ID AND E.STATUS != 'ACTIVE' \n"
	+ "  WHERE (E.WHEN_CREATED BETWEEN ? AND ?) " + "  LIMIT " + BATCH_SIZE_TOKEN
	+ "\n" + ")";
	
	
	/** DELETE FROM SCS (INTERPRETERS) **/
	private static final String ARCHIVE_INTEPRETER =
	"DELETE FROM SCS WHERE INTERPRETER_ID IN ("
	+ "  SELECT P.INTERPRETER_ID "
	+ "  FROM PROCES P "
   	+ "    INNER JOIN EVS E ON E.EV_ID = P.EV_ID AND E.STATUS != 'ACTIVE' \n"
   	+ "  WHERE (E.WHEN_CREATED BETWEEN ? AND ?) " + "  LIMIT " + BATCH_SIZE_TOKEN
	+ "\n" + ")";

	
	
	/**  DELETE FROM EVS (EVENTS) **/
	private static final String ARCHIVE_EVENTS =
		"DELETE FROM EVS WHERE EV_ID IN ("
		+ "  SELECT EV_ID "
		+ "  FROM EVS E "
		+ "  WHERE (E.WHEN_CREATED BETWEEN ? AND ?) \n"
		+ "  LIMIT " + BATCH_SIZE_TOKEN
		+ "\n" + ")";

	/** (non-active events) Deletion : DELETE FROM EVS (EVENTS) **/
	private static final String ARCHIVE_EVENTS_EXCLUDE_ACTIVE =
		"DELETE FROM EVS WHERE EV_ID IN ("
		+ "  SELECT EV_ID "
		+ "  FROM EVS E "
		+ "  WHERE (E.WHEN_CREATED BETWEEN ? AND ?) AND E.STATUS != 'ACTIVE' \n"
		+ "  LIMIT " + BATCH_SIZE_TOKEN
		+ "\n" + ")";
	
	/**
	 * Deletes audit events in the time window whatever the status of their event.
	 */
	private static final String ARCHIVE_AUDIT_EVENTS =
		"DELETE FROM AUDIT_EVS_ALL WHERE AUDIT_EV_ID IN "	
		+ "  (SELECT AUDIT_EV_ID FROM AUDIT_EVS_ALL WHERE WHEN_CREATED BETWEEN ? AND ? "
		+ "LIMIT " + BATCH_SIZE_TOKEN + ")";
	
	/**
	 * EXISTS needs a matching event that is not ACTIVE, so audit events whose event is active,
	 * missing or unset are all kept.
	 */
	private static final String ARCHIVE_AUDIT_EVENTS_EXCLUSIVE_ACTIVE =
		"DELETE FROM AUDIT_EVS_ALL WHERE AUDIT_EV_ID IN "	
		+ "(SELECT AUDIT_EV_ID FROM AUDIT_EVS_ALL WHERE WHEN_CREATED BETWEEN ? AND ? "
		+ " AND EXISTS (SELECT 1 FROM EVS e WHERE e.STATUS <> 'ACTIVE' AND e.EV_ID = AUDIT_EVS_ALL.EV_ID) "
		+ "LIMIT " + BATCH_SIZE_TOKEN + ")";

	/**
	 * Uses PostgreSQL DELETE ... USING and takes only an upper bound. It removes audit events
	 * created at or before that time whose event id is null or names no row in evs.
	 */
	private static final String ARCHIVE_ORPHANED_AUDIT_EVENTS =
		"DELETE FROM audit_evs_all aea \n" +  
	    "USING ( SELECT aea.audit_ev_id \n" + 
	    "        FROM audit_evs_all aea \n" + 
	    "        LEFT JOIN evs ON evs.ev_id = aea.ev_id \n" + 
	    "        WHERE aea.when_created <= ? \n" + 
	    "        AND ((aea.ev_id IS NOT NULL AND evs.ev_id IS NULL) \n" + 
	    "            OR aea.ev_id IS NULL) \n" + 
	    "        LIMIT " + BATCH_SIZE_TOKEN + ") aea2 \n" +  
		"WHERE aea.audit_ev_id = aea2.audit_ev_id";

	// Resource values which have no associated resource item
	private static final String ARCHIVE_ORPHAN_RECORDINGS = 
			"delete from resrc_values where resrc_value_id in (\n" +
			"  select v.resrc_value_id\n" +
			"  from resrc_values v\n" +
			"    left join resrc_items i on i.resrc_value_id = v.resrc_value_id\n" +
			"  where i.resrc_item_id is null " + " limit " + BATCH_SIZE_TOKEN +
			"\n) ";

	/**
	 * Deletes resource items whose detail id has no row in resrc_item_detail; the statement has no
	 * placeholders.
	 */
	private static final String ARCHIVE_ORPHAN_RESOURCE_ITEMS =
			"delete from resrc_items i\n" +
			"where exists (\n" +
			"  select *\n" +
			"  from resrc_items i2\n" +
			"  where i2.resrc_item_id = i.resrc_item_id\n" +
			"    and not exists (\n" +
			"      select * from resrc_item_detail d\n" +
			"      where d.resrc_item_detail_id = i.resrc_item_detail_id\n" +
			"    )\n" +
			"  limit " + BATCH_SIZE_TOKEN +
			"\n) ";

	/**
	 * With includesActive, events in the window are removed along with their script objects,
	 * interpreters and orphaned resource rows. Otherwise only non-ACTIVE events are deleted, with
	 * no dependent cleanup.
	 */
	public static Map<String, List<?>> getQueries(final Timestamp expiryTime, final boolean includesActive, final int batchSize) {
		
		// A LinkedHashMap keeps insertion order for callers that iterate it. Keys are the SQL
		// text, so two identical statements would collapse into one entry.
		final Map<String, List<?>> querySet =  new LinkedHashMap<String, List<?>>();
		// Timestamp(0) is the epoch, so BETWEEN covers everything created up to and including
		// expiryTime; this one list is shared by every time-based entry.
		final List<?> bindVariablesList = Arrays.asList(new Timestamp(0), expiryTime);
		if(includesActive){
			//NOTE: Ordering is important: scr_objs scripts to be appended first
			querySet.put(ARCHIVE_SCRIPT_OBJ_1.replace(BATCH_SIZE_TOKEN, String.valueOf(batchSize)), bindVariablesList);
			// The scr_objs deletes, and the interpreter delete after them, find their keys by
			// joining through EVS to non-ACTIVE events. If they ran after the event delete, those
			// joins would find nothing.
			querySet.put(ARCHIVE_SCRIPT_OBJ_2.replace(BATCH_SIZE_TOKEN, String.valueOf(batchSize)), bindVariablesList);
			querySet.put(ARCHIVE_SCRIPT_OBJ_3.replace(BATCH_SIZE_TOKEN, String.valueOf(batchSize)), bindVariablesList);
			querySet.put(ARCHIVE_INTEPRETER.replace(BATCH_SIZE_TOKEN, String.valueOf(batchSize)), bindVariablesList);
			// Marks up to batchSize events in the window as TERMINATED_EXTERNAL, active ones
			// included, before the event delete runs.
			querySet.put(UPDATE_STATUS_FOR_ACHIVED_EVENTS.replace(BATCH_SIZE_TOKEN, String.valueOf(batchSize)), bindVariablesList);
			querySet.put(ARCHIVE_EVENTS.replace(BATCH_SIZE_TOKEN, String.valueOf(batchSize)), bindVariablesList);
			// The orphan queries have no placeholders and select by missing references rather than
			// by time, hence the empty bind list.
			querySet.put(ARCHIVE_ORPHAN_RECORDINGS.replace(BATCH_SIZE_TOKEN, String.valueOf(batchSize)), Collections.emptyList());
			querySet.put(ARCHIVE_ORPHAN_RESOURCE_ITEMS.replace(BATCH_SIZE_TOKEN, String.valueOf(batchSize)), Collections.emptyList());
		}else{
			// Excludes ACTIVE events in its own WHERE clause, so active events in the window
			// remain.
			querySet.put(ARCHIVE_EVENTS_EXCLUDE_ACTIVE.replace(BATCH_SIZE_TOKEN, String.valueOf(batchSize)), bindVariablesList);
		}
		return querySet;
	}
	
	/** Update event status for archived event **/
	private static final String UPDATE_STATUS_FOR_ACHIVED_EVENTS =
		"UPDATE EVS SET STATUS='"+EventStatus.TERMINATED_EXTERNAL.name()+"' WHERE EV_ID IN ("
		+ "  SELECT EV_ID "
		+ "  FROM EVS E "
		+ "  WHERE (E.WHEN_CREATED BETWEEN ? AND ?) \n"
		+ "  LIMIT " + BATCH_SIZE_TOKEN
		+ "\n" + ")";

	
	/**
	 * Outbound queue rows are deleted by creation time only.
	 */
	private static final String ARCHIVE_APIA_OUTBOUND = 
			"DELETE FROM APIA_OUTBOUND_QUEUE WHERE APXML_ID IN "	
			+ "  (SELECT APXML_ID FROM APIA_OUTBOUND_QUEUE WHERE WHEN_CREATED BETWEEN ? AND ? "
			+ "LIMIT " + BATCH_SIZE_TOKEN + ")";
	
	public static Map<String, List<?>> getArchiveAPIAQueries(final Timestamp expiryTime, final int batchSize) {
		final Map<String, List<?>> querySet = new LinkedHashMap<String, List<?>>();
		List<?> bindVariablesList = Arrays.asList(new Timestamp(0), expiryTime);
		// The token is replaced as text rather than bound; for example, batchSize 1000 makes the
		// subquery end in LIMIT 1000.
		querySet.put(ARCHIVE_APIA_OUTBOUND.replace(BATCH_SIZE_TOKEN, String.valueOf(batchSize)), bindVariablesList);
		return querySet;
	}
	
	public static Map<String, List<?>> getArchiveAuditEventQueries(final Timestamp expiryTime, final boolean includesActive, final int batchSize) {
		final Map<String, List<?>> querySet = new LinkedHashMap<String, List<?>>();
		List<?> bindVariablesList = Arrays.asList(new Timestamp(0), expiryTime);
		// Chooses between deleting every audit event in the window and deleting only those tied to
		// a non-ACTIVE event.
		if(includesActive){
			querySet.put(ARCHIVE_AUDIT_EVENTS.replace(BATCH_SIZE_TOKEN, String.valueOf(batchSize)), bindVariablesList);
		}else{
			querySet.put(ARCHIVE_AUDIT_EVENTS_EXCLUSIVE_ACTIVE.replace(BATCH_SIZE_TOKEN, String.valueOf(batchSize)), bindVariablesList);
		}
		return querySet;
	}
	
	/**
	 * Build an archive query for deletion of audit events of evs that no longer exist
	 */
	public static Map<String, List<?>> getArchiveOrphanedAuditEventQueries(
			final Timestamp expiryTime, final int batchSize) {
		final Map<String, List<?>> querySet = new LinkedHashMap<String, List<?>>();
		// Only one value is bound, because the orphaned audit query has just an upper bound.
		List<?> bindVariablesList = Arrays.asList(expiryTime);
		querySet.put(ARCHIVE_ORPHANED_AUDIT_EVENTS.replace(BATCH_SIZE_TOKEN, String.valueOf(batchSize)), bindVariablesList);
		return querySet;
	}
}
