/*
 * Defines the data access contract for EpicJob synchronization jobs, along with status groupings
 * shared by implementations. The three constant lists sort SynchronizationJobStatus values into
 * waiting, running and failed-at-end groups, and queries pass them as IN-list parameters. The
 * paged status queries return BufferedResults, which carry a window of jobs plus a total count.
 */
package com.mitebex.apex.dao.hibernate;

import static com.mitebex.foundation.epic.SynchronizationJobStatus.*;

import com.mitebex.apex.dao.GenericDAO;
import com.mitebex.apex.model.EpicJob;
import com.mitebex.foundation.epic.SynchronizationJobStatus;
import com.quabelor.reb.client.reporting.BufferedResults;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public interface EpicJobDAO extends GenericDAO
{
    /**
     * Statuses of a job that has not started processing yet, covering the upload and queue stages.
     */
    List<SynchronizationJobStatus> QUEUED_STATUSES =
        Arrays.asList(
            FILE_UPLOAD_QUEUED,
            FILE_UPLOADING,
            FILE_TRANSFERED,
            WAITING, 
            QUEUED, 
            FILE_UPLOADED);

    /**
     * Statuses of a job that is actively running; getInProgressJobs and getLatestActiveJob filter
     * on this list.
     */
    List<SynchronizationJobStatus> ACTIVE_STATUSES =
        Arrays.asList(
            JOB_STARTED, 
            FILE_LOADING, 
            LOAD_PROCESSING, 
            TRANSFORM_RUNNING, 
            DELTA_RUNNING,
            DATA_SYNC_PROCESSING, 
            PROCESSING);
    
    /**
     * Failure end states; getLatestActiveJob uses the newest job in one of these as its cutoff.
     */
    List<SynchronizationJobStatus> NATURALLY_OCCURRING_DEAD_STATUSES = 
        Arrays.asList(
            COMPLETED_WITH_ERRORS,
            DATA_SYNC_FAILED,
            DELTA_FAILED,
            FILE_LOAD_FAILED,
            MAX_FAILURES_EXCEEDED,
            TRANSFORM_FAILED);
    
    List<EpicJob> getJobsInRange(final Long orgId, final Date start, final Date end);

    List<EpicJob> getInProgressJobs();

    List<EpicJob> getQueuedJobsByOrgs();

    EpicJob getJobBySyncName(final String syncName);

    EpicJob getJob(final long id);

    void refreshEpicJob(final EpicJob epicJob);

    void deleteAll();

    /**
     * startIndex and bufferSize select a window of the matching jobs; ascending orders them by id.
     */
    BufferedResults<EpicJob> getJobsWithStatuses(List<SynchronizationJobStatus> statuses,
		int startIndex, int bufferSize, boolean ascending);

	public BufferedResults<EpicJob> getJobsNotInStatuses(List<SynchronizationJobStatus> statuses,
				int startIndex, int bufferSize, boolean ascending);

	EpicJob getLatestActiveJob();

	/**
	 * Sets the given status on every job whose synchronizer name is in syncJobList.
	 */
	void updateJobsWithStatus(List<String> syncJobList, SynchronizationJobStatus status);

}
