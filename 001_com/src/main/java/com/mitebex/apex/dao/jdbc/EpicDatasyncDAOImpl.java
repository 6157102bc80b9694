/*
 * Tracks Epic file uploads in the epic_uploads table and moves each row through job statuses. save
 * inserts one row per file, with its id taken from EPIC_UPLOADS_ID_SEQ. The two update methods
 * change rows matched by file name. queueEpicJobs turns every FILE_UPLOADED row into QUEUED for
 * all orgs at once, and invalidateFailedEpicJobs marks stalled rows FILE_UPLOAD_FAILED. The
 * per-org queries then read or delete the QUEUED rows, while hasErrors separately reads
 * AUDIT_EVS_ALL to report which synchronizer names have a FAILURE row.
 */
package com.mitebex.apex.dao.jdbc;

import com.mitebex.apex.dao.EpicDatasyncDAO;
import com.mitebex.foundation.epic.SynchronizationJobStatus;
import com.quabelor.epic.EpicUploadDataType;

import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EpicDatasyncDAOImpl extends SpringJDBCDAOImpl implements EpicDatasyncDAO {

    private static final String POSTGRES_INSERT_EPIC_UPLOAD = "INSERT INTO epic_uploads "
            + "(ID, ORG_ID, FILE_NAME, TIME_ZONE, STATUS, DATA_TYPE) "
            + "VALUES (nextval('EPIC_UPLOADS_ID_SEQ'), ?, ?, ?, ?, ?)";

    private static final String UPDATE_SYNCHRONIZER_AND_UPLOADSTATUS = "UPDATE epic_uploads SET STATUS = ?, SYNCHRONIZER_NAME = ? WHERE FILE_NAME = ?";

    /**
     * Any epic jobs queued for upload or started which are more than 1 minute old will be set to "upload failed"
     */
    private static final String UPDATE_FAILED_EPIC_JOB_STATUSES = "UPDATE epic_uploads SET status = '" + SynchronizationJobStatus.FILE_UPLOAD_FAILED.getDbValue() + "' WHERE status IN ('" + SynchronizationJobStatus.FILE_UPLOAD_QUEUED.getDbValue() + "', '" + SynchronizationJobStatus.JOB_STARTED.getDbValue() + "') AND when_created < (CURRENT_TIMESTAMP - interval '1 minute')";

    /**
     * change every uploaded row to queued
     */
    private static final String UPDATE_STATUS_TO_QUEUED = "UPDATE epic_uploads SET status = '" + SynchronizationJobStatus.QUEUED.getDbValue() + "' WHERE status = '" + SynchronizationJobStatus.FILE_UPLOADED.getDbValue() + "'";

    /**
     * query all file name's with a status of QUEUED for the given org
     */
    private static final String QUERY_QUEUED_FILES_FOR_ORG = "SELECT file_name FROM epic_uploads WHERE org_id = ? AND status = '" + SynchronizationJobStatus.QUEUED.getDbValue() + "'";

    /**
     * delete all epic_uploads with a status of QUEUED for the given org
     */
    private static final String DELETE_QUEUED_FILES_FOR_ORG = "DELETE FROM epic_uploads WHERE org_id = ? AND status = '" + SynchronizationJobStatus.QUEUED.getDbValue() + "'";
    
    @Override
    public void save(String fileName, long orgId, String timeZone, SynchronizationJobStatus status,
            EpicUploadDataType dataType) {

        // The five values follow the insert's placeholder order, org id first; the ID column is
        // filled by the sequence, so it takes no parameter.
        final Object[] params = new Object[5];
        params[0] = Long.valueOf(orgId);
        params[1] = fileName;
        params[2] = timeZone;
        params[3] = status;
        params[4] = dataType;

        final String insertStmt = POSTGRES_INSERT_EPIC_UPLOAD;
        // Each entry gives the SQL type for the value at the same index in params, so the two
        // arrays must change together when a column is added.
        final int[] types = new int[] { Types.BIGINT, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR };
        getJdbcTemplate().update(insertStmt, params, types);
    }

    @Override
    public void updateUploadStatus(String fileName, SynchronizationJobStatus status) {
        StringBuilder query = new StringBuilder("UPDATE epic_uploads SET STATUS = ?");
        // Only a move to FILE_UPLOADED stamps FILE_TRANSFERRED with the database's current time;
        // any other status leaves that column as it was.
        if(SynchronizationJobStatus.FILE_UPLOADED.equals(status))
        {
            query.append(", FILE_TRANSFERRED = current_timestamp");
        }
        query.append(" WHERE FILE_NAME = ?");
        
        final Object[] params = new Object[2];
        params[0] = status;
        params[1] = fileName;

        // Every row with this file name is updated; if none matches, nothing changes and no error
        // is raised here.
        getJdbcTemplate().update(query.toString(), params, new int[] { Types.VARCHAR, Types.VARCHAR });
    }

    @Override
    public void updateSynchronizatioNameAndUploadStatus(String fileName, String synchronizationName,
            SynchronizationJobStatus status) {
        // Values follow the statement's placeholders: status, synchronizer name, then the file
        // name used in the WHERE clause.
        final Object[] params = new Object[3];
        params[0] = status;
        params[1] = synchronizationName;
        params[2] = fileName;

        getJdbcTemplate().update(UPDATE_SYNCHRONIZER_AND_UPLOADSTATUS, params,
                new int[] { Types.VARCHAR, Types.VARCHAR, Types.VARCHAR });
    }

    @Override
    public Map<String, Boolean> hasErrors(List<String> synchronizerNames) {
        Map<String, Boolean> syncStatusMap = new HashMap<String, Boolean>();
        // A null or empty list returns an empty map without querying, since an IN list needs at
        // least one placeholder.
        if (synchronizerNames != null && !synchronizerNames.isEmpty()) {
            StringBuilder strPrefix = new StringBuilder("SELECT SYNC_NAME FROM AUDIT_EVS_ALL WHERE SYNC_NAME IN (");
            for (String syncName : synchronizerNames) {
                strPrefix.append("?,");
                syncStatusMap.put(syncName, false); // Default-value for selected sync names
            }
            // Drops the comma left after the last placeholder, so for ["a","b"] the text ends "IN
            // (?,?" before the closing part is appended.
            String prefix = strPrefix.substring(0, strPrefix.length()-1);
            StringBuilder strSQL = new StringBuilder(prefix);
            strSQL.append(") and STATUS='FAILURE' group by SYNC_NAME");
            // Names bind in list order and GROUP BY returns each failing name once; for ["a","b"]
            // where only b has a FAILURE row, the result is {a=false, b=true}. A name listed twice
            // gets two placeholders but one map entry.
            List<String> failedSynchronizersList = getJdbcTemplate().queryForList(strSQL.toString(), String.class,
                    synchronizerNames.toArray());
            for (String failedSync : failedSynchronizersList) {
                syncStatusMap.put(failedSync, true); // failed sync
            }
        }
        return syncStatusMap;
    }

	@Override
	public void invalidateFailedEpicJobs() {
		// Rows queued for upload or started whose when_created is more than a minute before the
		// database's current time become FILE_UPLOAD_FAILED; newer rows are left for later calls.
		getJdbcTemplate().update(UPDATE_FAILED_EPIC_JOB_STATUSES);
	}
	
    /**
     * queue all uploaded epic jobs to be picked up by synchronizer
     */
	@Override
	public void queueEpicJobs() {
		// Rows in any status other than FILE_UPLOADED are untouched.
		getJdbcTemplate().update(UPDATE_STATUS_TO_QUEUED);
	}

	@Override
	public List<String> getQueuedFilesForOrg(long orgId) {
		// Returns an empty list when the org has no QUEUED rows.
		return getJdbcTemplate().queryForList(QUERY_QUEUED_FILES_FOR_ORG, new Object[]{orgId}, String.class);
	}

	@Override
	public void deleteQueuedFilesForOrg(long orgId) {
		// Removes only this org's QUEUED rows; rows still in FILE_UPLOADED survive until
		// queueEpicJobs has moved them.
		getJdbcTemplate().update(DELETE_QUEUED_FILES_FOR_ORG, new Object[]{orgId});
	}

}
