/*
 * Implements EpicJobDAO with HQL and one native SQL query on the current Hibernate session.
 * Single-job lookups go through the inherited findFirstBy, and date-range reads through
 * findByNamedParams. Status reads bind the EpicJobDAO status lists as IN parameters, and the paged
 * variant runs a count query followed by a windowed query. Several reads touch each job's
 * organization name so the organization is loaded while the session is open, and the queued-job
 * and status-update paths take database row locks.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.model.EpicJob;
import com.mitebex.foundation.epic.SynchronizationJobStatus;
import com.quabelor.reb.client.reporting.BufferedResults;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.LockMode;
import org.hibernate.LockOptions;
import org.hibernate.Query;

public class EpicJobDAOImpl extends GenericDAOImpl implements EpicJobDAO
{
    /**
     * A job matches when any one of its four milestone timestamps falls between start and end,
     * bounds included.
     */
    private static final String QUERY_EPIC_JOBS_IN_DATE_RANGE =
        "FROM EpicJob j WHERE " +
        "(j.jobStarted BETWEEN :start AND :end " +
            "OR j.fileTransferred BETWEEN :start AND :end " +
            "OR j.loadStarted BETWEEN :start AND :end " +
            "OR j.jobConcluded BETWEEN :start AND :end)";

    private static final String QUERY_NOT_IN_STATUSES = "FROM EpicJob j WHERE j.status NOT IN (:statuses)";
    private static final String QUERY_IN_STATUSES = "FROM EpicJob j WHERE j.status IN (:statuses)";
    private static final String COUNT_NOT_IN_STATUSES = "SELECT count(*) FROM EpicJob j WHERE j.status NOT IN (:statuses)";
    private static final String COUNT_IN_STATUSES = "SELECT count(*) FROM EpicJob j WHERE j.status IN (:statuses)";

    private static final String QUERY_IN_SYNC_NAMES = "FROM EpicJob WHERE synchronizer_name IN (:syncNames)";
    
    static final String QUERY_EPIC_JOB_BY_SYNC_NAME =
        "FROM EpicJob j WHERE j.synchronizerName = :syncName";
    
    static final String QUERY_EPIC_JOB_BY_ID =
            "FROM EpicJob j WHERE j.id = :id";

    /**
     * Appended to the date-range query only when a specific organization is requested.
     */
    static final String QUERY_EPIC_JOBS_FILTER_ORG =
        " AND j.organization.id = :org";
    
    private static final String QUERY_DELETE_ALL = "delete from EpicJob ";

    // Native query: takes a row lock on the most recently created queued job of each organization.
    private static final String QUERY_QUEUED_JOBS_BY_ORGS =
        "WITH groupedByOrg AS ("
        + "  SELECT org_id, max(when_created) when_created"
        + "   FROM epic_uploads"
        + "   WHERE status = '" + SynchronizationJobStatus.QUEUED.getDbValue() + "'"
        + "   GROUP BY org_id"
        + "   ORDER BY WHEN_CREATED ASC"
        + ") "
        + "SELECT epicJobs.* FROM" + " epic_uploads epicJobs,"
        + " groupedByOrg WHERE epicJobs.org_id = groupedByOrg.org_id"
        + " AND epicJobs.when_created = groupedByOrg.when_created"
        + " FOR UPDATE";

    /**
     * Delegates to the inherited findFirstBy with a single named parameter.
     */
    public EpicJob getJobBySyncName(String syncName)
    {
        return (EpicJob) findFirstBy(QUERY_EPIC_JOB_BY_SYNC_NAME, "syncName", syncName);
    }
    
    public EpicJob getJob(long id)
    {
        return (EpicJob) findFirstBy(QUERY_EPIC_JOB_BY_ID, "id", id);
    }

    /**
     * A null orgId or -1 means all organizations; any other value, such as 7, adds the
     * organization filter and binds "org" to 7.
     */
    public List<EpicJob> getJobsInRange(final Long orgId, final Date start, final Date end)
    {    	    	
    	Map<String, Object> paramValues = new HashMap<String, Object>();
    	String query = QUERY_EPIC_JOBS_IN_DATE_RANGE;
    	paramValues.put("start", start);
    	paramValues.put("end", end);

    	if(orgId != null && !orgId.equals(-1L)) {
    		query += QUERY_EPIC_JOBS_FILTER_ORG;
    		paramValues.put("org", orgId);
    	}

    	List<EpicJob> epicRecords = this.findByNamedParams(query, paramValues);

        // sort in reverse order by job started
        Collections.sort(epicRecords, new Comparator<EpicJob>()
        {
            @Override
            public int compare(EpicJob epicJob, EpicJob epicJob1)
            {
                if(epicJob.getJobStarted() != null && epicJob1.getJobStarted() != null) {
                    return epicJob1.getJobStarted().compareTo(epicJob.getJobStarted());
                }
                return 1;
            }
        });

        return epicRecords;
    }

    public List<EpicJob> getInProgressJobs()
    {
        // Running jobs, ordered by id.
        Query q = getSession().createQuery(QUERY_IN_STATUSES + " ORDER BY id");
        q.setParameterList("statuses", ACTIVE_STATUSES);
        List<EpicJob> results = HibernateCastUtil.list(q);
        // Touching the name makes Hibernate load the organization now, so callers can read it
        // after the session is gone.
        for(EpicJob job : results)
        {
            // eager load org
            job.getOrganization().getName();
        }
        return results;
    }
    
    public void deleteAll()
    {
    	// Bulk delete of every EpicJob row; it skips the session, so jobs already loaded stay in
    	// memory.
    	getSession().createQuery(QUERY_DELETE_ALL).executeUpdate();
    }

	@Override
	public List<EpicJob> getQueuedJobsByOrgs() {
		
	    // Native SQL mapped onto EpicJob. For each organization it picks the queued jobs with the
	    // latest when_created, so two jobs of one organization created at the same moment are both
	    // returned. FOR UPDATE holds row locks on the returned jobs until the transaction ends.
	    List<EpicJob> results = HibernateCastUtil.list(getSession().createSQLQuery(QUERY_QUEUED_JOBS_BY_ORGS).addEntity(EpicJob.class));

        for(EpicJob job : results)
        {
            // eager load org
            job.getOrganization().getName();
        }
        
	    return results;
	}

	@Override
	public void refreshEpicJob(EpicJob epicJob) {

		// refresh reloads the job from the database, overwriting unsaved changes in memory; the
		// organization is then loaded as well.
		getSession().refresh(epicJob);
        epicJob.getOrganization().getName();
		
	}
	
	@Override
	public BufferedResults<EpicJob> getJobsWithStatuses(List<SynchronizationJobStatus> statuses, int startIndex, int bufferSize, boolean ascending) {

		// Delegates with notIn false, meaning status IN the list.
		return getJobsByStatuses(false, statuses, startIndex, bufferSize, ascending);
	}

	@Override
	public BufferedResults<EpicJob> getJobsNotInStatuses(List<SynchronizationJobStatus> statuses, int startIndex, int bufferSize, boolean ascending) {

		// Delegates with notIn true, meaning status NOT IN the list.
		return getJobsByStatuses(true, statuses, startIndex, bufferSize, ascending);
	}

	@Override
	public void updateJobsWithStatus(List<String> syncNames, SynchronizationJobStatus status) {
	    // Loads the named jobs with a pessimistic write lock, so concurrent writers wait until
	    // this transaction ends; each job then gets the new status and is saved through the
	    // inherited save.
	    Query q = getSession().createQuery(QUERY_IN_SYNC_NAMES);
	    q.setParameterList("syncNames", syncNames);	        
		q.setLockOptions(new LockOptions().setLockMode(LockMode.PESSIMISTIC_WRITE));
		List<EpicJob> results = HibernateCastUtil.list(q);
        for(EpicJob job : results)
        {
        	job.setStatus(status);
        	save(job);
        }

    }
	
	@Override
	public EpicJob getLatestActiveJob() {

		// The newest running job whose id is above the highest id of any job in a failure end
		// state. If no job has ever failed, MAX yields NULL, the comparison matches nothing, and
		// null is returned.
		String queryString = "FROM EpicJob j WHERE j.status IN (:statuses) AND j.id > (SELECT MAX(ej.id) FROM EpicJob ej WHERE ej.status IN (:finalStatuses)) ORDER BY j.id DESC";
		Query q = getSession().createQuery(queryString);
		q.setFetchSize(1).setMaxResults(1);
		q.setParameterList("statuses", ACTIVE_STATUSES);
		q.setParameterList("finalStatuses", NATURALLY_OCCURRING_DEAD_STATUSES);
		
		return (EpicJob) q.uniqueResult();

	}
	
	/**
	 * Count first, then the page. For example, startIndex 20 and bufferSize 10 return rows 21 to
	 * 30 of the ordered matches, with totalSize set to the full count. When bufferSize is 0 or
	 * less, all matches are returned, regardless of startIndex.
	 */
	private BufferedResults<EpicJob> getJobsByStatuses(boolean notIn, List<SynchronizationJobStatus> statuses, int startIndex, int bufferSize, boolean ascending) {

		String countQuery = notIn ? COUNT_NOT_IN_STATUSES : COUNT_IN_STATUSES;
		String query = notIn ? QUERY_NOT_IN_STATUSES : QUERY_IN_STATUSES;
		
		BufferedResults<EpicJob> results = new BufferedResults<EpicJob>();
		results.setStartIndex(startIndex);
		Query q = getSession().createQuery(countQuery);
	    
	    q.setParameterList("statuses", statuses);	        
	    // HQL count(*) comes back as a Long.
	    Long count = (Long) q.setFetchSize(1).setMaxResults(1).uniqueResult();
	    results.setTotalSize(count);
	    
	    String orderByClause = " ORDER BY id desc";
	    if (ascending) {
	    	orderByClause = " ORDER BY id asc";
		}
	    
	    q = getSession().createQuery(query + orderByClause);	        
	    q.setParameterList("statuses", statuses);	        
	    if (bufferSize > 0)
	        q.setFirstResult(startIndex).setMaxResults(bufferSize);
	
	    List<EpicJob> buffer = HibernateCastUtil.list(q);
	    // Records the actual number of rows, which is smaller than bufferSize on the last page.
	    results.setBufferSize(buffer.size());
	    results.setResults(buffer);
	    
	    
	    return results;
	}


}
