/*
 * Thin service for Epic data synchronization that adds no logic of its own. Saving a job goes to
 * EpicJobDAO through saveOrUpdate, so new and existing jobs take the same path. Upload status
 * updates, invalidating failed jobs, queueing jobs and per-organization lookup or deletion of
 * queued files are all passed straight to EpicDatasyncDAO. Both DAOs are injected by setter and
 * are used without null checks, so both must be set before use. Any order between the calls, such
 * as invalidating before queueing, is left to callers and the DAO.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.dao.EpicDatasyncDAO;
import com.mitebex.apex.dao.hibernate.EpicJobDAO;
import com.mitebex.apex.model.EpicJob;
import com.mitebex.apex.services.model.EpicDatasyncService;
import com.mitebex.foundation.epic.SynchronizationJobStatus;

import java.util.List;

public class EpicDatasyncServiceImpl implements EpicDatasyncService {

	private EpicDatasyncDAO epicDatasyncDAO;
	private EpicJobDAO epicJobDAO;

	@Override
	public void save(EpicJob job) {
		epicJobDAO.saveOrUpdate(job);
	}
	
	public void setEpicDatasyncDAO(EpicDatasyncDAO epicDatasyncDAO) {
		this.epicDatasyncDAO = epicDatasyncDAO;
	}

	public void setEpicJobDAO(EpicJobDAO epicJobDAO) {
		this.epicJobDAO = epicJobDAO;
	}

	@Override
	public void updateUploadStatus(String fileName, SynchronizationJobStatus status) {
		epicDatasyncDAO.updateUploadStatus(fileName, status);
		
	}

	@Override
	public void updateSynchronizatioNameAndUploadStatus(String filename, String synchronizationName,
			SynchronizationJobStatus status) {
		epicDatasyncDAO.updateSynchronizatioNameAndUploadStatus(filename,synchronizationName, status);
	}

	@Override
	public void invalidateFailedEpicJobs() {
		epicDatasyncDAO.invalidateFailedEpicJobs();
	}

	@Override
	public void queueEpicJobs() {
		epicDatasyncDAO.queueEpicJobs();
	}

	@Override
	public List<String> getQueuedFilesForOrg(long orgId) {
		return epicDatasyncDAO.getQueuedFilesForOrg(orgId);
	}

	@Override
	public void deleteQueuedFilesForOrg(long orgId) {
		epicDatasyncDAO.deleteQueuedFilesForOrg(orgId);
	}

}
