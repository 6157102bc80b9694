/*
 * Saves CDCAudit records through the Hibernate session and purges old ones with a native SQL
 * delete. Both methods reject null input with the project's own exceptions before touching the
 * session.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.CDCAuditDAO;
import com.mitebex.apex.exceptions.AlarmPointCouldNotRemoveException;
import com.mitebex.apex.exceptions.AlarmPointCouldNotSaveOrUpdateException;
import com.mitebex.apex.model.cdcaudit.CDCAudit;

import java.time.Instant;
import java.util.Date;

import org.hibernate.Query;

/**
 * This class implements the interface {@link CDCAuditDAO}
 * 
 */
public class CDCAuditDAOImpl extends GenericDAOImpl implements CDCAuditDAO
{
	// SQL statement used to purge CDC audits created before a given time.
	private static final String PURGE_CDC_AUDITS_SQL = "DELETE FROM cdc_audits cdc WHERE cdc.creation_date < :purgeBefore";
	
	@Override
	public void save( CDCAudit cdcAudit )
	{
		if ( cdcAudit == null )
		{
			throw new AlarmPointCouldNotSaveOrUpdateException( "Cannot persist a null CDCAudit." );
		}
		getSession().save( cdcAudit );
	}

	@Override
	public long purgeOlderThan( Instant when )
	{
		if ( when == null )
		{
			throw new AlarmPointCouldNotRemoveException( "Cannot delete CDCAudits with a null Instant." );
		}
		// Native SQL against the cdc_audits table, so the delete runs in the database without
		// loading, and without evicting, any CDCAudit already held in the session.
		Query query = getSession().createSQLQuery( PURGE_CDC_AUDITS_SQL );
		// Rows whose creation_date equals the given instant are kept, because the comparison is
		// strict.
		query.setParameter( "purgeBefore", Date.from( when ) );
		// The int row count from executeUpdate is widened to long for the return value.
		return query.executeUpdate();
	}
}
