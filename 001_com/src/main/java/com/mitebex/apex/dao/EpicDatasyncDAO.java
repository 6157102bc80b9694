/*
 * Declares storage for upload-file records keyed by file name. Each record is saved with an
 * organization, a synchronization name, a job status and a data type, can later have its status or
 * name updated, and can be queued, checked for errors or deleted per organization.
 */
package com.mitebex.apex.dao;

import com.mitebex.foundation.epic.SynchronizationJobStatus;
import com.quabelor.epic.EpicUploadDataType;

import java.util.List;
import java.util.Map;

public interface EpicDatasyncDAO {

    void save(String fileName, long orgId, String synchronizationName,
              SynchronizationJobStatus synchronizationJobStatus,
              EpicUploadDataType epicUploadDataType );

    void updateUploadStatus(String fileName, SynchronizationJobStatus synchronizationJobStatus );

    void updateSynchronizatioNameAndUploadStatus(String fileName, String synchronizationName, SynchronizationJobStatus synchronizationJobStatus );

    Map<String, Boolean> hasErrors(List<String> fileNames);

    void invalidateFailedEpicJobs();

    void queueEpicJobs();

    List<String> getQueuedFilesForOrg(long orgId);

    void deleteQueuedFilesForOrg(long orgId);
    
}
