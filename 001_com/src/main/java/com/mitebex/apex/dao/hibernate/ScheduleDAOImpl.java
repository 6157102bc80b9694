package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.dao.ScheduleDAO;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.exceptions.AlarmPointCouldNotSaveOrUpdateException;
import com.mitebex.apex.model.time.CoverageTimeframe;
import com.mitebex.apex.model.time.CoverageTimeframeImpl;
import com.mitebex.apex.model.time.DateRangeImpl;
import com.mitebex.apex.model.time.DateRuleContainer;
import com.mitebex.apex.model.time.DateUtil;
import com.mitebex.foundation.log.LogProxy;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.hibernate.LockOptions;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.springframework.dao.DataAccessException;

/**
 * Implementation of {@link ScheduleDAO}.
 */
public class ScheduleDAOImpl
    extends GenericDAOImpl
	implements ScheduleDAO
{
    /** The logProxy. */
	private LogProxy	logProxy				= new LogProxy(getClass());

	/**
     * Query all coverage schedules with the specified name.
     */
	private static final String QUERY_COVERAGES_BY_NAME = 
	    "from com.mitebex.apex.model.time.CoverageTimeframeImpl cov where cov.name = :covName";
    /**
     * Query all coverage schedules that with the specified name, regardless of case.
     */
    private static final String QUERY_COVERAGES_BY_NAME_CASE_INSENSITIVE = 
        "from com.mitebex.apex.model.time.CoverageTimeframeImpl cov where lower(cov.name) = :covName";

    /** Query all coverage schedules with the specified name and organization.*/
    private static final String QUERY_COVERAGES_IN_ORG_BY_NAME = 
        "from com.mitebex.apex.model.time.CoverageTimeframeImpl cov where cov.name = :covName and cov.owner.organization.id = :orgId";

    /** Query for all active coverage schedules in the database. */
    private final String QUERY_COVERAGES =
        "from com.mitebex.apex.model.time.CoverageTimeframeImpl cov where cov.deletedId = -1";
    /** Query to extract deleted coverage */
    private final static String EXTRACT_DELETED_COVERAGE = "select gtf.grp_tf_id, gtf.drs_id, gtf.date_rng_id from grp_tf gtf "
            + "  left join tm t on (t.rotation_grp_tf_id = gtf.grp_tf_id) "
            + "  left join tm_ntfn tntfn on (tntfn.timeframe_id = gtf.grp_tf_id) "
            + "  where gtf.deleted_id != -1 "
            + "    and t.rotation_grp_tf_id is NULL "
            + "    and tntfn.timeframe_id is NULL "
            + "    and gtf.when_updated <= :date " ;

    /** Delete deleted coverage datecontainer step. */
    private final static String DELETED_DATE_CONTAINER = "delete from " + DateRuleContainer.class.getName() 
            + "  where id in (:ids) ";
    /** Delete deleted coverage daterange step. */
    private final static String DELETED_DATE_RANGE = "delete from " + DateRangeImpl.class.getName() 
            + "  where id in (:ids) ";
    /** Delete deleted coverage timeframe step. */
    private final static String DELETED_COVERAGE = "delete from " + CoverageTimeframeImpl.class.getName() 
            + "  where id in (:ids) ";
    
    /** Default batch size. Used for batching all queries and deletes for the {@link ScheduleDAO#purgeDeletedCoverages(long)} */
    private int batchSize = 200;    

	/** 
	 * Constructor.
	 */
	public ScheduleDAOImpl() {}

	/**
	 * Get a coverage schedule by its internal ID.
	 * 
	 * @param scheduleId
	 *                  id of the desired coverage schedule.
	 * @return The retrieved coverage schedule, null if there is no coverage schedule with the associated it.
	 */
	public CoverageTimeframe getSchedule(long scheduleId)
	{
		return get(CoverageTimeframeImpl.class, scheduleId);
	}

	/** 
	 * Get the first coverage schedule with the specified name.
	 * 
	 * @see com.mitebex.apex.dao.ScheduleDAO#getScheduleByName(java.lang.String)
	 */
	public CoverageTimeframe getScheduleByName(String name)
	{
        Query query = getSession().createQuery(QUERY_COVERAGES_BY_NAME)
                .setString("covName", name);
        // Only the first match is taken; names are not assumed unique across owners.
        return (CoverageTimeframe) HibernateCastUtil.iterateFirst(query, null);
	}

	
    /**
     * @see com.mitebex.apex.dao.ScheduleDAO#getScheduleByCaseInsensitiveName(java.lang.String)
     */
    public CoverageTimeframe getScheduleByCaseInsensitiveName(String name) {
        Query query = getSession().createQuery(QUERY_COVERAGES_BY_NAME_CASE_INSENSITIVE)
                .setString("covName", name.toLowerCase());
        return (CoverageTimeframe) HibernateCastUtil.iterateFirst(query, null);
    }

    
	
	/** 
	 * Get coverage schedules by the specified name within the organization (determined by the owner
	 * that is assigned to each coverage schedule in the database).
	 * 
	 * @see com.mitebex.apex.dao.ScheduleDAO#getScheduleInOrgByName(java.lang.String, long)
	 */
	public CoverageTimeframe getScheduleInOrgByName(String name, long orgId)
	{
        Query query = getSession().createQuery(QUERY_COVERAGES_IN_ORG_BY_NAME)
                .setParameter("covName", name)
                .setParameter("orgId", orgId);
        return (CoverageTimeframe) HibernateCastUtil.iterateFirst(query, null);
	}
	
	
	/* (non-Javadoc)
	 * @see com.mitebex.apex.dao.ScheduleDAO#mergeSchedule(com.mitebex.apex.model.time.CoverageTimeframe)
	 */
	public CoverageTimeframe mergeSchedule(CoverageTimeframe unmergedSchedule) {
	    return merge(unmergedSchedule);
	}

	/** 
	 * @see com.mitebex.apex.dao.ScheduleDAO#saveOrUpdate(com.mitebex.apex.model.time.CoverageTimeframe)
	 */
	public void saveOrUpdate( CoverageTimeframe schedule )
	{
		if( schedule == null )
	    	throw new AlarmPointCouldNotSaveOrUpdateException(
	    				getLogProxy().format(LogMessages.INVALID_SCH_PERSIST));
	    
	    super.saveOrUpdate(schedule);
	}
	
	/**
	 * Attach the schedule to the session, merging it if it cannot be
	 * saved or updated.
	 * 
	 * @see com.mitebex.apex.dao.ScheduleDAO#attachCoverage( com.mitebex.apex.model.time.CoverageTimeframe )
	 */
	public CoverageTimeframe attachCoverage(CoverageTimeframe coverage)
	{
		if( coverage == null )
	    	throw new AlarmPointCouldNotSaveOrUpdateException(
	    				getLogProxy().format(LogMessages.INVALID_SCH_GRP_ATT));

	    try
	    {	// fall back to merging if the schedule cannot be saved or updated
	    	// saveOrUpdate throws when the session already holds another instance with this id;
	    	// the merge fallback returns the managed copy, which callers must use instead of the
	    	// argument.
	    	saveOrUpdate(coverage);
	    	return coverage;
	    }
	    catch( DataAccessException dae )
	    {
	    	return mergeSchedule( coverage );
	    }
	}
	
    /** 
     * @see com.mitebex.apex.dao.ScheduleDAO#persistCoverage( com.mitebex.apex.model.time.CoverageTimeframe )
     */
    public void persistCoverage(CoverageTimeframe coverage) {
        // The coverage argument is unused; this writes every pending change in the session and
        // then detaches all loaded entities.
        flush();
        clear();
    }

	
	public void removeSchedule(CoverageTimeframe schedule)
	{
		if( schedule == null )
	    	throw new AlarmPointCouldNotSaveOrUpdateException(
	    				getLogProxy().format(LogMessages.INVALID_SCH_PERSIST));
		
		// This is a soft delete: the row stays until purgeDeletedCoverages removes it after the
		// retention period.
		schedule.setIsDeleted(true);
	    saveOrUpdate(schedule);
	}
	
	
	private LogProxy getLogProxy()													{ return logProxy; }

    /** 
     * @see com.mitebex.apex.dao.ScheduleDAO#getAllSchedules()
     */
    public List<CoverageTimeframe> getAllSchedules() {
	    final Query query = getSession().createQuery(QUERY_COVERAGES);
	    return HibernateCastUtil.list(query);
    }

    /** 
     * @see com.mitebex.apex.dao.ScheduleDAO#countAllSchedules()
     */
    public long countAllSchedules() {
        final Long count = (Long)getSession()
            .createQuery("select count(cov) " + QUERY_COVERAGES).uniqueResult();
        
        return count.longValue();
    }

    /** 
     * @see com.mitebex.apex.dao.ScheduleDAO#getSchedules(int)
     */
    public List<CoverageTimeframe> getSchedules(final int firstResult) {
        final Query query = getSession().createQuery(QUERY_COVERAGES)
        		.setFirstResult(firstResult);
        // A batch size of zero or less disables paging, so everything from firstResult onward is
        // returned.
        if (batchSize > 0) {
            query.setFetchSize(batchSize);
            query.setMaxResults(batchSize);
        }
        return HibernateCastUtil.list(query);
    }

	/**
     * {@inheritDoc}
     */
    public int getBatchSize() {
        return batchSize;
    }

    /**
     * {@inheritDoc}
     */
    public void lockSchedule(long coverageId) {
        final CoverageTimeframe schedule = getSchedule(coverageId);
        // UPGRADE takes a pessimistic row lock (SELECT FOR UPDATE) held until the transaction
        // ends; an unknown id passes null to lock.
        getSession().buildLockRequest(LockOptions.UPGRADE).lock(schedule);        
    }

    private class DeleteIds {
        /**
         * These ids are collected per batch; one row can contribute to all three lists, and null
         * columns are skipped.
         */
        final List<Long> converageIds = new ArrayList<Long>();
        final List<Long> dateRuleIds = new ArrayList<Long>();
        final List<Long> dateRangeIds = new ArrayList<Long>();
    }
    
    
    /**
     * This method use a straightforward approach to deletion so it may require maintenance
     * if additional deletion steps are needed.
     * @see com.mitebex.apex.dao.ScheduleDAO#purgeDeletedCoverages(long)
     */
    public long purgeDeletedCoverages(final long retentionPeriod) {
        int deleteEntities = 0;
        DeleteIds ids = getDeletedIds(retentionPeriod);
            
        // The loop re-queries after each batch because deleted rows drop out of the extract query;
        // it stops when no date rule or coverage ids remain, even if date range ids are left.
        while ( CollectionUtils.isNotEmpty( ids.dateRuleIds ) || 
                CollectionUtils.isNotEmpty( ids.converageIds)) {             

            // Continue to batch while deleted coverages remain.
                      
            if (CollectionUtils.isNotEmpty( ids.dateRuleIds)) {
                // The date rule containers and date ranges are removed before the coverage
                // timeframes that point to them, so the deletes do not violate foreign keys.
                final Query query = getSession().createQuery(DELETED_DATE_CONTAINER);
                query.setParameterList("ids", ids.dateRuleIds);
                deleteEntities = deleteEntities + query.executeUpdate();
            }
            
            if (CollectionUtils.isNotEmpty( ids.dateRangeIds)) {
                final Query query = getSession().createQuery(DELETED_DATE_RANGE);
                query.setParameterList("ids", ids.dateRangeIds);
                deleteEntities = deleteEntities + query.executeUpdate();
            }
            
            if (CollectionUtils.isNotEmpty( ids.converageIds)) {
                final Query query = getSession().createQuery(DELETED_COVERAGE);
                query.setParameterList("ids", ids.converageIds);
                deleteEntities = deleteEntities + query.executeUpdate();
            }
            // deleteEntities is a running total across all batches, not the count for this batch.
            logProxy.info(LogMessages.DELETE_COVERAGE,deleteEntities);
            ids = getDeletedIds( retentionPeriod);
        }
        return deleteEntities;
    }

    /**
     * Retrieve a batch of the Ids required by the purge.
     * 
     * @param retentionPeriod
     *            The retentionPeriod to purge.
     * @return The ids that will be deleted.
     */
    private ScheduleDAOImpl.DeleteIds getDeletedIds(final long retentionPeriod) {
        
        final DeleteIds ids = new DeleteIds();
        
        final SQLQuery query = getSession().createSQLQuery(EXTRACT_DELETED_COVERAGE);        
        // The cutoff is the GMT now minus retentionPeriod in milliseconds; for example, 86400000
        // purges coverages last updated a day or more ago.
        final Date date = new Date(DateUtil.getInstance().getGMTDate().getTime() - retentionPeriod);
        query.setParameter("date", date);
        // Batch size caps the rows per pass; a value of zero or less would mean no limit here.
        query.setMaxResults(batchSize);
        
        // Only soft-deleted timeframes that no team rotation or notification references are
        // returned, so referenced coverages are never purged.
        final List<Object[]> result = HibernateCastUtil.list(query);
        for (final Object[] obj : result) { 
            if (obj[0] != null)
                ids.converageIds.add(((Number)obj[0]).longValue());
            if (obj[1] != null)
                ids.dateRuleIds.add(((Number)obj[1]).longValue());
            if (obj[2] != null)
                ids.dateRangeIds.add(((Number)obj[2]).longValue());
        }
        
        return ids;
    }
        

    /**
     * Sets the batch size.
     */
    public void setBatchSize(final int batchSize) {
        this.batchSize = batchSize;        
    }

   
}
