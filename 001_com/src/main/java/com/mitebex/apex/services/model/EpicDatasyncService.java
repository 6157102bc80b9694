package com.mitebex.apex.services.model;

import com.mitebex.apex.model.EpicJob;
import com.mitebex.foundation.epic.SynchronizationJobStatus;

import java.util.List;

/**
 * Service contract for performing task related to Epic DataSync
 */
public interface EpicDatasyncService {
	
	/**
	 * Save epic job records
	 * @param epicJob
	 */
	public void save(EpicJob epicJob);
	
	/**
	 * update the status of upload
	 * 
	 * @param fileName
	 * @param status
	 */
	public void updateUploadStatus(String fileName, SynchronizationJobStatus status);
	
	/**
	 * Update the synchronization name and file upload status
	 * 
	 * @param fileName
	 * @param synchronizationName
	 * @param status
	 */
	public void updateSynchronizatioNameAndUploadStatus(String fileName, String synchronizationName, SynchronizationJobStatus status);
	
	/**
	 * Invalidate the epic jobs that have failed
	 */
	public void invalidateFailedEpicJobs();

	/**
	 * Queue the pending epic jobs
	 */
	public void queueEpicJobs();
	
	/**
	 * Get all the queued files for given organization
	 * 
	 * @param organizationId
	 * @return Queued files for given organization
	 */
	public List<String> getQueuedFilesForOrg(long organizationId);
	
	/**
	 * Delete the list of queued files for given organization
	 * 
	 * @param organizationId
	 */
	public void deleteQueuedFilesForOrg(long organizationId);
}
