/*
 * Persists and queries per-user alerts and the alert-generator rules through the Hibernate session
 * inherited from GenericDAOImpl. Every alert query filters on the owning person's id, so the id
 * lookup matches no row for an alert that belongs to someone else. Deletion is a soft flag: the
 * deleted column holds 'Y' or 'N'. Bulk HQL updates set it to 'Y' for expired or stale-license
 * alerts, and retrieveActiveAlerts reads only 'N' rows inside their activation window. Rules carry
 * no user filter and are deleted, read, saved and re-stamped with a license hash as a whole set.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.AlertDAO;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.licensing.LicenseIdentificationChecksum;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.alert.Alert;
import com.mitebex.apex.model.alert.AlertGeneratorRule;
import com.mitebex.apex.model.alert.GeneratorRuleCondition;
import com.mitebex.foundation.interpreter.invoqscript.processor.InterpreterTimerTask;
import com.mitebex.foundation.log.FormattedLogging;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Query;

public class AlertDAOImpl extends GenericDAOImpl implements AlertDAO
{

	private static final FormattedLogging LOGGER = FormattedLogging.getLogger( InterpreterTimerTask.class );

	@Override
	public void deleteAlert(Long id, Person person)
	{
		// Goes through the user-scoped lookup; when that yields null the call does nothing, unlike
		// postponeAlert, which throws.
		Alert alert = find( id, person );

		if ( alert != null )
		{
			// Soft delete: the row stays and only the flag changes, which is what the deleted =
			// 'N' filter in retrieveActiveAlerts and countNonDeletedAlerts excludes.
			alert.setDeleted( true );
			saveOrUpdate( alert );
		}

	}

	@Override
    public Alert find( Long id, Person person )
	{
	    return (Alert)findFirstBy( "from Alert where id = :id and userId = :user", "id", id, "user", person.getId() );
	}

	@Override
    public List<Alert> find(Person person )
	{
		final String hql = "from Alert where userId = :personId";
		return findByNamedParam( hql, "personId", person.getId() );
	}

	@Override
	public void postponeAlert( Long id, Person person, int days )
	{
		Alert alert = find( id, person );

		// An alert with no expiration date is rejected along with a missing one, since the clamp
		// below compares against that date.
		if ( alert == null || alert.getExpirationDate() == null )
		{
			throw new RuntimeException( "Trying to postpone an alert that doesn't exist or doesn't belong to user.  ID = " + id + ", logged in user = " + person );
		}

		long millisPerDay = 86400000;

		// millisPerDay is a long, so days is widened before the multiply and large day counts do
		// not wrap as int; for days = 3 this gives 259,200,000 ms.
		long howMuch = days * millisPerDay;

		// The new activation is measured from the current time, not from the old activation date.
		alert.setActivationDate( new Date( System.currentTimeMillis() + howMuch ) );

		// Clamp: the activation date never ends up later than the expiration date, and the warning
		// records which alert and user were affected.
		if ( alert.getActivationDate().after( alert.getExpirationDate() ) )
		{
			LOGGER.warn( "Postponing until expiration date an alert with id = {0} for user with id = {1}", id, person.getId() );
			alert.setActivationDate( alert.getExpirationDate() );
		}

		saveOrUpdate( alert );
	}

	@SuppressWarnings( "unchecked" )
	@Override
	public List<Alert> retrieveActiveAlerts( final Person person )
	{
		// Both bounds are strict and use one shared timestamp, so an alert is returned only while
		// now lies strictly between activation and expiration; one whose activation equals now is
		// not yet returned.
		final String hql = "from Alert where userId = :userId and deleted = 'N' and activationDate < :now and expirationDate > :now";
		final Query query = getSession().createQuery( hql ).setParameter( "userId", person.getId() )
				.setParameter( "now", new Timestamp( System.currentTimeMillis() ) );
		return HibernateCastUtil.list( query );
	}

	@Override
	public void deleteExpiredAlerts( final Person person )
	{
		// Bulk HQL update that writes straight to the table without loading alerts, so Alert
		// objects already held in the session keep their old deleted value; expired rows that were
		// already deleted match too and are included in the logged count.
		final String hql = "update Alert set deleted = 'Y' where userId = :userId and expirationDate < :now";
		final int result = getSession().createQuery( hql ).setParameter( "userId", person.getId() )
				.setParameter( "now", new Timestamp( System.currentTimeMillis() ) ).executeUpdate();

		LOGGER.trace( "Status of deleteExpiredAlerts update: " + result );
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.mitebex.apex.dao.AlertDAO#deleteRules()
	 */
	@Override
	public int deleteRules()
	{
		// Removes every rule, for all users, in one bulk statement and returns how many rows went;
		// saveRules can then write a fresh set.
		int recordsDeleted = getSession().createQuery( "delete from AlertGeneratorRule" ).executeUpdate();
		return recordsDeleted;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.mitebex.apex.dao.AlertDAO#retrieveRules()
	 */
	@Override
	public List<AlertGeneratorRule> retrieveRules()
	{
		List<AlertGeneratorRule> rules = find( "from AlertGeneratorRule" );
		return rules;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.mitebex.apex.dao.AlertDAO#save(java.util.List)
	 */
	@Override
	public void save( final List<Alert> alerts )
	{
		saveOrUpdateAll( alerts );
	}

	@Override
	public void saveRules( List<AlertGeneratorRule> rulesList )
	{
		saveOrUpdateAll( rulesList );
	}

	@Override
	public void deleteInvalidLicenseAlerts(Person user, String generatorBeanName, String newVsumHash)
	{
		// Soft-deletes this user's alerts from one generator whose instanceKey differs from the
		// new hash, leaving only alerts keyed to the current value; under SQL comparison rules a
		// row whose instanceKey is null does not match != and is left as it is.
		final String hql = "update Alert set deleted = 'Y' where userId = :userId and generatorBeanName = :beanName and instanceKey != :instanceKey";
		final int result = getSession().createQuery( hql ).setParameter( "userId", user.getId() )
				.setParameter( "beanName", generatorBeanName )
				.setParameter( "instanceKey", newVsumHash ).executeUpdate();

		LOGGER.trace( "Status of deleteInvalidLicenseAlerts update: " + result );
	}

	@Override
	public void updateGeneratorLicenses(LicenseIdentificationChecksum checksum, String installDate)
	{
		for ( AlertGeneratorRule rule : retrieveRules() )
		{
			// Only rules whose condition includes ON_LICENSE get the new encoded checksum, and
			// each is saved as soon as it is changed.
			if ( rule.getCondition().contains( GeneratorRuleCondition.ON_LICENSE ) )
			{
				rule.setLicenseHash( checksum.getEncodedMessage() );
				saveOrUpdate( rule );
			}
		}
	}

	@Override
	public long countAlerts(Person recipient,
							String beanName,
							Long roleId,
							String vsumHash)
	{
		// Counts deleted and non-deleted alerts alike; countNonDeletedAlerts is the variant that
		// adds the deleted = 'N' filter.
		return runCountQuery( recipient, beanName, roleId, vsumHash, false );
	}

	@Override
	public long countNonDeletedAlerts(Person recipient,
									  String beanName,
									  Long roleId,
									  String vsumHash)
	{
		return runCountQuery( recipient, beanName, roleId, vsumHash, true );
	}

	/**
	 * Builds the HQL and its bindings side by side in one map so each optional clause and its
	 * parameter stay in step. For roleId 42 and vsumHash "abc" the query gains instanceKey in
	 * (:instanceKeys) bound to ["42", "abc"]. With both null no instanceKey clause is added, and
	 * all of the user's alerts from that generator are counted, subject to the deleted filter.
	 */
	private long runCountQuery(Person recipient,
							   String beanName,
							   Long roleId,
							   String vsumHash,
							   boolean onlyCountNotDeleted)
	{
		StringBuilder sb = new StringBuilder(
			"select count(id) from Alert where userId = :userId and generatorBeanName = :generatorBeanName"
		);

		final Map<String, Object> params = new HashMap<>();
		params.put( "userId", recipient.getId() );
		params.put( "generatorBeanName", beanName );

		if ( onlyCountNotDeleted == true )
		{
			sb.append( " and deleted = 'N'" );
		}

		// Build up the list of all instance keys in question (there might be one from both the role and the vsum)
		List<String> keys = new ArrayList<>();
		if ( roleId != null )
		{
			// The role id is compared as its decimal string, because the same instanceKey column
			// is matched against the hash string.
			keys.add( roleId.toString() );
		}

		if ( vsumHash != null )
		{
			keys.add( vsumHash );
		}

		// If there were any, make params for them too
		if ( keys.isEmpty() == false )
		{
			sb.append( " and instanceKey in (:instanceKeys)" );
			params.put( "instanceKeys", keys );
		}

		Query q = getSession().createQuery( sb.toString() );

		for ( Map.Entry<String, Object> paramEntry : params.entrySet() )
		{
			// A collection value goes through setParameterList so that each element becomes one
			// item of the IN clause; the scalar ids and names use setParameter.
			if ( paramEntry.getValue() instanceof List )
			{
				q.setParameterList( paramEntry.getKey(), (List<?>) paramEntry.getValue() );
			}
			else
			{
				q.setParameter( paramEntry.getKey(), paramEntry.getValue() );
			}
		}

		// A count query yields a single row, so a fetch size and row limit of 1 only match that
		// shape.
		q.setFetchSize( 1 ).setMaxResults( 1 );

		@SuppressWarnings( "unchecked" )
		List<Long> countList = (List<Long>) HibernateCastUtil.list( q );

		// A null or empty result list is reported as a count of zero.
		return ( countList != null && countList.isEmpty() == false ) ? countList.get( 0 ) : 0;
	}
}
