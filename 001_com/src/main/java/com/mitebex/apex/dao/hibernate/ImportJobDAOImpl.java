/*
 * Implements import-job persistence on a Hibernate session. It covers creating and renaming jobs
 * with a per-creator name-uniqueness check, and recording row errors and missing-value warnings
 * under the job's current state. It also reads errors in pages, builds statistics from named
 * queries, and soft-deletes jobs. Most job lookups first enable the session filter
 * ExcludeDeletedJobs, so they see only what that filter lets through. Some writes go straight to
 * the database as bulk or native SQL statements. These writes skip the session's copies of loaded
 * objects, so callers that hold a job must update its fields themselves.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.ImportJobDAO;
import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.exceptions.AlarmPointNonUniqueException;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.dataimport.ErrorClassification;
import com.mitebex.apex.model.dataimport.ImportError;
import com.mitebex.apex.model.dataimport.ImportJob;
import com.mitebex.apex.model.dataimport.JobState;
import com.mitebex.apex.services.ImportResult;
import com.mitebex.foundation.log.LogProxy;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

/**
 * Import Job database access implementation
 */
public class ImportJobDAOImpl extends GenericDAOImpl implements ImportJobDAO {

    private static final LogProxy LOG_PROXY = new LogProxy(ImportJobDAOImpl.class);
    /**
     * Native SQL on the roles join table, run by deleteJobRoles after a soft delete.
     */
    private static final String QUERY_DELETE_IMPORT_JOB_ROLES = "delete from IMPORT_JOB_NEW_USER_ROLES where JOB_ID = :jobId";

    /**
     * {@inheritDoc}
     */
    @Override
    public ImportJob add(Person creator, String name) throws AlarmPointNonUniqueException {

        ImportJob importJob = new ImportJob();
        importJob.setName(name);
        getSession().enableFilter("ExcludeDeletedJobs");

        // check for existing imported file name for this creator
        Criteria criteria = getSession().createCriteria(importJob.getClass());
        // ilike without wildcards acts as a case-insensitive equality, so "Staff.csv" conflicts
        // with an existing "staff.csv" from the same creator.
        criteria.add(Restrictions.ilike("name", name));
        criteria.add(Restrictions.eq("creator", creator));
        // At most one row is fetched, so count is 0 or 1; only its being non-zero matters.
        int count = criteria.setFetchSize(1).setMaxResults(1).list().size();
        if (count != 0) {
            throw new AlarmPointNonUniqueException("NAME", name,
                    LOG_PROXY.format(LogMessages.NON_UNIQUE_FIELD, "NAME", name));
        }

        // The creator, time, empty role set and NEW state are set only after the uniqueness check
        // passes.
        importJob.setCreator(creator);
        importJob.setCreationTime(new Date());
        importJob.setNewUserRoles(new HashSet<>());
        importJob.setState(JobState.NEW);

        getSession().save(importJob);
        return importJob;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void update(ImportJob job) throws AlarmPointNonUniqueException {
        String name = job.getName();
        getSession().enableFilter("ExcludeDeletedJobs");
        // The job's own id is passed to the named query along with name and creator, and a
        // non-zero count rejects the rename.
        Long count = (Long) getSession().getNamedQuery("countImportJobNames")
                .setParameter("name", name)
                .setParameter("creator", job.getCreator())
                .setParameter("id", job.getId())
                .uniqueResult();
        if (count != 0) {
            throw new AlarmPointNonUniqueException(
                    "NAME", name, LOG_PROXY.format(LogMessages.NON_UNIQUE_FIELD, "NAME", name));
        }
        // merge in the decoupled object
        ImportJob refreshed = (ImportJob) getSession().merge(job);
        getSession().saveOrUpdate(refreshed);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ImportJob load(Long id) {
        final ImportJob importJob = (ImportJob) getSession().get(ImportJob.class, id);
        if (importJob != null) {
            // Touching a creator property loads the lazy creator while the session is open, so
            // callers can use it later.
            importJob.getCreator().getWebLogin(); // initialize creator
        }
        return importJob;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void addError(ImportJob job, long row, String error, String field) {
        saveImportError(job, row, error, field, ErrorClassification.ERROR);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addMissingWarning(ImportJob job, long row, String field) {
        // The warning text is built from the field name and row number, then stored with
        // classification MISSING.
        String error = LOG_PROXY.format(LogMessages.MISSING_VALUE, field, row);
        saveImportError(job, row, error, field, ErrorClassification.MISSING);
    }

    private void saveImportError(ImportJob job, long row, String error, String field,
                                 ErrorClassification classification) {
        ImportError importError = new ImportError();
        importError.setRow(row);
        importError.setError(error);
        importError.setFieldName(field);
        importError.setParent(job);
        // Each error carries the job's state at the time it is recorded, and the retrieve and
        // count queries filter on that state.
        importError.setState(job.getState());
        importError.setClassification(classification);
        getSession().save(importError);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ImportJob retrieveOldest(JobState state) {
        // Returns the first row the named query yields, limited to one, or null when no job in
        // this state passes the filter.
        getSession().enableFilter("ExcludeDeletedJobs");
        Query query = getSession().getNamedQuery("retrieveByStatus")
                .setParameter("state", state)
                .setFetchSize(1)
                .setMaxResults(1);
        List<ImportJob> list = HibernateCastUtil.list(query);
        if (list.isEmpty()) {
            return null;
        }
        ImportJob importJob = list.get(0);
        // initialize lazily loaded associations
        importJob.getName();
        importJob.getCreator().getPreferredTimezone().getOrganization();
        importJob.getCreator().getOwnedDevices().size();

        return importJob;
    }

    /*
    * Get all import jobs in specific job state
    *
    * @param state - the job state
    * @return the list of import jobs in that state
    */
    @Override
    public List<ImportJob> getImportJobsByState(JobState state) {
        // Uses the same named query as retrieveOldest but with no row limit.
        getSession().enableFilter("ExcludeDeletedJobs");
        Query query = getSession().getNamedQuery("retrieveByStatus")
                .setParameter("state", state);
        return HibernateCastUtil.list(query);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void deleteErrors(ImportJob importJob) {
        // A bulk delete of every error row for the job, run directly against the database.
        getSession().getNamedQuery("deleteErrorsByJob")
                .setParameter("importJob", importJob)
                .executeUpdate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<ImportError> retrieveErrors(Long importJobId, JobState state) {
        // Only ERROR rows are returned, so MISSING warnings recorded through addMissingWarning are
        // left out.
        Query query = getSession().getNamedQuery("retrieveErrorsByJob")
                .setParameter("jobID", importJobId)
                .setParameter("jobState", state)
                .setParameter("error", ErrorClassification.ERROR);
        return HibernateCastUtil.list(query);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ImportErrorPage retrievePageOfErrors(Long importJobId, JobState state, int pageNumber, int pageSize) {
        // need to know if this page is at the end of the list and needs to be adjusted
        int firstRecord = (pageNumber - 1) * pageSize;
        // The total is counted first so the offset can be clamped and the page count derived.
        Query q = getSession().getNamedQuery("countErrorsForJob");
        q.setParameter("jobID", importJobId);
        q.setParameter("jobState", state);
        q.setParameter("error", ErrorClassification.ERROR);

        int size = ((Long) q.uniqueResult()).intValue();

        // This is the end of the list so must be adjusted
        if (firstRecord > size) {
            // Example: with 25 errors, page 3 of size 10 gives offset 20 (rows 20 to 24). Page 5
            // gives 40, which is clamped to 25 and returns an empty list.
            firstRecord = size;
        }

        // Get this page worth of errors to display
        q = getSession().getNamedQuery("retrieveErrorsByJob");
        q.setParameter("jobID", importJobId);
        q.setParameter("jobState", state);
        q.setParameter("error", ErrorClassification.ERROR);

        // A page size of zero or less sets no limit, so every error from the offset onward is
        // returned.
        if (pageSize > 0) {
            q.setMaxResults(pageSize);
        }

        // An offset of zero or less, as from page 1 or page 0, leaves the query starting at the
        // first row.
        if (firstRecord > 0) {
            q.setFirstResult(firstRecord);
        }

        List<ImportError> errorList = HibernateCastUtil.list(q);

        int numberOfPages;
        if (pageSize > 0) {
            // Rounds up: 25 errors at 10 per page gives 2 full pages plus 1 for the remainder, so
            // 3.
            numberOfPages = (size / pageSize);
            if ((size % pageSize) > 0) {
                numberOfPages++;
            }
        } else {
            // without a page size all errors fit on one page
            numberOfPages = size > 0 ? 1 : 0;
        }
        return new ImportErrorPage(errorList, numberOfPages, size);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getErrorCount(Long importJobId, JobState state, ErrorClassification classification) {
        // The Long from the count query is unboxed into the primitive return value.
        return (Long) getSession().getNamedQuery("countErrorsForStateClassifJob")
                .setParameter("id", importJobId)
                .setParameter("state", state)
                .setParameter("classification", classification)
                .uniqueResult();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<ImportResult> getStatistics(Long importJobId) {

        // get user statistics
        Query q1 = getSession().getNamedQuery("countUserOperations")
                .setParameter("importJobId", importJobId);
        // Each user row holds a string at index 0, passed as the result's first value, and a
        // numeric count at index 1.
        List<Object[]> userStats = HibernateCastUtil.list(q1);

        // get device statistics
        Query q2 = getSession().getNamedQuery("countDeviceOperations")
                .setParameter("importJobId", importJobId);
        List<Object[]> deviceStats = HibernateCastUtil.list(q2);

        // Sized for one result per user row plus one per device row.
        List<ImportResult> results = new ArrayList<ImportResult>(userStats.size() + deviceStats.size());
        // transform into ImportResult and aggregate data
        for (Object[] stat : userStats) {
            results.add(new ImportResult((String) stat[0],
                    /* item type is always 'person' for users */ "person",
                    ((Number) stat[1]).longValue()));
        }
        for (Object[] stat : deviceStats) {
            // Device rows carry the name at index 1 and the count at index 2, and a null name
            // becomes the generic "device".
            String deviceName = (String) stat[1];
            if (deviceName == null) {
                deviceName = "device";
            }
            results.add(new ImportResult((String) stat[0],
                    deviceName,
                    ((Number) stat[2]).longValue()));
        }
        return results;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LinkedHashMap<String, Long> getBlankItems(Long importJobId) {
        // Counts MISSING warnings recorded while the job was in PROCESSING, grouped by whatever
        // the query returns at index 0.
        Query query = getSession().getNamedQuery("countBlankItems")
                .setParameter("importJobId", importJobId)
                .setParameter("missing", ErrorClassification.MISSING)
                .setParameter("processing", JobState.PROCESSING);
        List<Object[]> blankValues = HibernateCastUtil.list(query);
        // LinkedHashMap keeps the query's row order. A repeated key would keep only the last
        // count.
        LinkedHashMap<String, Long> items = new LinkedHashMap<String, Long>();
        for (Object[] addedDevice : blankValues) {
            items.put((String) addedDevice[0], (Long) addedDevice[1]);
        }
        return items;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void saveErrors(List<ImportError> importErrors) {
        // Each error is saved in the current session without a flush, so the inserts are written
        // whenever the session next flushes.
        Session session = getSession();
        for (ImportError importError : importErrors) {
            session.save(importError);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void transitionState(Long importJobId, JobState newState) {
        Query query = getSession().getNamedQuery("transitionState");
        // The state is passed as its string form. Being a bulk update, it does not change any
        // ImportJob object already loaded in the session.
        query.setParameter("state", newState.toString());
        query.setParameter("jobId", importJobId);
        query.executeUpdate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Set<String> getImportedUserIds(long importJobId) {
        Query query = getSession().getNamedQuery("selectAddedUserIds")
                .setParameter("importJobId", importJobId);
        List<String> users = HibernateCastUtil.list(query);
        // Copying into a HashSet drops any duplicate ids the query returns.
        return new HashSet<String>(users);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clearSession() {
        // Flushing first writes pending changes so that clear detaches every loaded object without
        // losing them.
        getSession().flush();
        getSession().clear();
    }

    /*
    * Get all import jobs for the given organization
    *
    * @param orgId - the organization id
    * @return the list of import jobs for the organization
    */
    @Override
    public List<ImportJob> getJobsByOrgId(long orgId) {
        Session session = getSession();
        session.enableFilter("ExcludeDeletedJobs");
        Query query = session.getNamedQuery("selectJobsByOrgId")
                .setParameter("orgId", orgId);
        return HibernateCastUtil.list(query);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<ImportJob> getJobsByUserId(long userId) {
        Session session = getSession();
        session.enableFilter("ExcludeDeletedJobs");
        Query query = session.getNamedQuery("selectJobByUserId")
                .setParameter("userId", userId);
        return HibernateCastUtil.list(query);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void deleteJob(long jobId) {
        // uniqueResult yields null when no job has this id. The assert only checks this when the
        // JVM runs with assertions enabled.
        ImportJob job = (ImportJob) getSession().getNamedQuery("selectJobById")
                .setParameter("jobId", jobId)
                .uniqueResult();
        assert job != null;
        // a soft delete
        job.setState(JobState.DELETED);
        // clear this job's roles
        job.setNewUserRoles(new HashSet<>());
        // The job is kept with state DELETED and an empty role set rather than removed from the
        // table.
        getSession().saveOrUpdate(job);
        // delete records from the roles join table
        deleteJobRoles(jobId);
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public void addImportRecord(ImportJob job, Recipient recipient, String operation) {
        // Flushing first writes any pending inserts so the job and recipient rows exist before the
        // native insert references their ids.
        getSession().flush();
        getSession().createSQLQuery("insert into IMPORTED_RECIPIENT (IMPORT_JOB_ID, RECIPIENT_ID, OPERATION) values (?, ?, ?)")
                .setLong(0, job.getId())
                .setLong(1, recipient.getId())
                .setString(2, operation)
                .executeUpdate();
    }

    private void deleteJobRoles(long jobId) {
        // Native SQL bypasses the session, so the join rows are removed in the database directly,
        // alongside the emptied set saved in deleteJob.
        Query query = getSession().createSQLQuery(QUERY_DELETE_IMPORT_JOB_ROLES);
        query.setParameter("jobId", jobId);
        query.executeUpdate();
    }
}
