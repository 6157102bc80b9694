package com.mitebex.apex.dao;

import com.mitebex.apex.dao.hibernate.ImportErrorPage;
import com.mitebex.apex.exceptions.AlarmPointNonUniqueException;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.dataimport.ErrorClassification;
import com.mitebex.apex.model.dataimport.ImportError;
import com.mitebex.apex.model.dataimport.ImportJob;
import com.mitebex.apex.model.dataimport.JobState;
import com.mitebex.apex.services.ImportResult;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Import Job DAO
 */
public interface ImportJobDAO {
    /**
     * Adds an import job
     *
     * @param creator the creator
     * @param name the job name
     * @return the import job object
     * @throws AlarmPointNonUniqueException if there is an existing job with this name for this creator
     */
    ImportJob add(Person creator, String name) throws AlarmPointNonUniqueException;

    /**
     * Updates the job
     *
     * @param job the job
     * @throws AlarmPointNonUniqueException if there is an existing job with this name for this creator
     */
    void update(ImportJob job) throws AlarmPointNonUniqueException;

    /**
     * Load import job
     *
     * @param id the id
     * @return the import job
     */
    ImportJob load(Long id);

    /**
     * Records an input error during processing.
     *
     * @param job the job to add the error to
     * @param row the row
     * @param msg the error message to associate with the row
     * @param header the column header for the error
     */
    void addError(ImportJob job, long row, String msg, String header);

    /**
     * Records a missing value warning during processing.<br/>
     * See {@link #addError(ImportJob, long, String, String)}
     *
     * @param job the job to add the warning to
     * @param row the row
     * @param header the column header for the error
     */
    void addMissingWarning(ImportJob job, long row, String header);

    /**
     * Retrieve the oldest job in the given state, or null if none exists
     * @param state the job state
     * @return the job
     */
    ImportJob retrieveOldest(JobState state);

    /**
     * Deletes errors for the given import job
     *
     * @param importJob the import job
     */
    void deleteErrors(ImportJob importJob);

    /**
     * Retrieves a list of errors
     *
     * @param importJobId the import job id
     * @param state processing status to look for
     * @return the error list
     */
    List<ImportError> retrieveErrors(Long importJobId, JobState state);

    /**
     * Retrieves a page of errors
     *
     * @param importJobId the import job id
     * @param state processing status to look for
     * @param pageNo the page no
     * @param itemsPerPage the page size
     * @return the paged error list
     */
    ImportErrorPage retrievePageOfErrors(Long importJobId, JobState state, int pageNo, int itemsPerPage);

    /**
     * Retrieves a count of errors
     *
     * @param importJobId the job id
     * @param state the job state
     * @param classification the error classification
     * @return the number of errors
     */
    long getErrorCount(Long importJobId, JobState state, ErrorClassification classification);

    /**
     * Retrieves import job statistics
     * @param importJobId the job id
     * @return the statistics list
     */
    List<ImportResult> getStatistics(Long importJobId);

    /**
     * Retrieves a list of the blank fields and number of occurrences for the given job id
     *
     * @param importJobId the job id
     * @return the blank fields
     */
    LinkedHashMap<String, Long> getBlankItems(Long importJobId);

    /**
     * Saves a list of errors
     *
     * @param importErrors the import errors
     */
    void saveErrors(List<ImportError> importErrors);

    /**
     * Transitions the state of an import job
     *
     * @param importJobId the job id
     * @param newState the new state
     */
    void transitionState(Long importJobId, JobState newState);

    /**
     * Retrieve the set of imported user ids for the given import job
     *
     * @param importJobId the import job id
     * @return the set of ids
     */
    Set<String> getImportedUserIds(long importJobId);

    /**
     * Clears the hibernate session
     */
    void clearSession();

    /**
     * Get all import jobs for the given organization.
     * Job delete is a soft delete, so filter is applied to return only jobs w/o Job.DELETED status
     *
     * @param orgId - the organization id
     * @return the import job(s)
     */
    List<ImportJob> getJobsByOrgId(long orgId);

    /**
     * Get all import jobs for the given user.
     * Job delete is a soft delete, so filter is applied to return only jobs w/o Job.DELETED status
     *
     * @param userId - the user id
     * @return the import job(s)
     */
    List<ImportJob> getJobsByUserId(long userId);

    /**
     * Mark job as 'DELETED'. This is a soft delete; the job's new user roles are removed.
     *
     * @param jobId - job id to delete
     */
    void deleteJob(long jobId);

    /**
     * Add an import record - this is a join between recipients and an import_job.
     * An import job can be associated with many recipients ( many to many ),
     * this table functions a way to keep track of that.
     *
     * @param job the import job
     * @param recipient the recipient
     * @param operation the operation
     */
    void addImportRecord(ImportJob job, Recipient recipient, String operation);

    /**
     * Get all import jobs in specific job state
     *
     * @param state the JobState
     * @return the list of import jobs
     */
    List<ImportJob> getImportJobsByState(JobState state);
}
