/*
 * Declares the contract for synchronization jobs: lookups by date range, status and sync name,
 * status updates, notification sending and paged listings. A nested enum pairs each notification
 * kind with an engine name and a form name.
 */
package com.mitebex.apex.services.view;

import com.mitebex.apex.model.EpicJob;
import com.mitebex.foundation.epic.SynchronizationJobStatus;
import com.quabelor.reb.client.reporting.BufferedResults;

import java.util.Date;
import java.util.List;

public interface EpicJobService
{
    /**
     * Each constant holds two strings that are fixed once by the constructor and exposed through
     * getters.
     */
    public enum DatasyncNotificationType
    {
        EPIC_NOTIFICATION_V1("quabeLor Data Synchronization", "Data Synchronization Job Failure"),
        EPIC_NOTIFICATION_V2("quabeLor Data Synchronization v2", "quabeLor EPIC Synchronization");

        private final String engineName;
        private final String formName;

        DatasyncNotificationType(String engineName, String formName)
        {
            this.engineName = engineName;
            this.formName = formName;
        }

        public String getFormName()
        {
            return formName;
        }

        public String getEngineName()
        {
            return engineName;
        }

        /**
         * Wraps each part in double quotes with a colon between them. For example, engine E and
         * form F yield "E" : "F" with the quotes included.
         */
        public String toString()
        {
            return "\"" + engineName + "\" : \"" + formName + "\"";
        }
    }

    /**
     * Interface fields are implicitly public static final, so this is a shared boxed constant.
     * When the other side is also a boxed Long, compare with equals rather than ==.
     */
    Long ORGID_FOR_ALL_ORGS = -1L;

    public List<EpicJob> getJobsInRange(Long orgId, Date startDate, Date endDate);

    public List<EpicJob> getInProgressJobs();

    public List<EpicJob> getQueuedJobsByOrgs();

    public EpicJob getJobBySyncName(String jobSyncName);

    public EpicJob getJob(long jobId);

    public void updateJob(EpicJob epicJob);

    public void updateJobsWithStatus(List<String> jobSyncNames, SynchronizationJobStatus jobStatus);

    public void checkEpicJob(EpicJob epicJob);

    /**
     * Despite the parameter name, callers can pass any DatasyncNotificationType constant.
     */
    void sendApplicationMessage(EpicJob epicJob, DatasyncNotificationType epicNotificationV1);

    /**
     * This method and getToBeProcessedJobs take the page, the page size and a date-ordering flag,
     * and return BufferedResults of EpicJob.
     */
    public BufferedResults<EpicJob> getTerminatedJobs(int page, int pageSize, boolean orderDateAsc);

    public BufferedResults<EpicJob> getToBeProcessedJobs(int page, int pageSize, boolean orderDateAsc);

    public EpicJob getLatestActiveJob();

    public void seedJob();
}
