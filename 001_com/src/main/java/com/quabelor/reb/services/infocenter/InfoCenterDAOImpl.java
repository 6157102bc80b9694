/*
 * Reads and writes the Info Center state holders for organizations and persons using HQL. Lookups
 * go by owner id, with an optional row lock. Updates are bulk statements that change only the
 * state column, keyed by the holder's uuid. New holders are inserted through persist.
 */
package com.quabelor.reb.services.infocenter;

import com.mitebex.apex.dao.hibernate.GenericDAOImpl;
import com.mitebex.apex.database.HibernateCastUtil;

import org.hibernate.LockMode;
import org.hibernate.LockOptions;
import org.hibernate.Query;

public class InfoCenterDAOImpl extends GenericDAOImpl implements InfoCenterDAO {

	private static final String QUERY_ORG_STATE = "from InfoCenterOrgStateHolder where organization.id = :organizationId";
	private static final String QUERY_USER_STATE = "from InfoCenterUserStateHolder where person.id = :personId";
	private static final String QUERY_UPDATE_USER_STATE = "UPDATE InfoCenterUserStateHolder SET state = :state WHERE uuid= :userStateUuid";
	private static final String QUERY_UPDATE_ORG_STATE = "UPDATE InfoCenterOrgStateHolder SET state = :state WHERE uuid= :orgStateUuid";

	/**
	 * getOrgState and getUserState share this lock option and apply it only when forUpdate is
	 * true, so the caller holds the row until its transaction ends.
	 */
	private static final LockOptions PESSIMISTIC_WRITE = new LockOptions( LockMode.PESSIMISTIC_WRITE );


	/** {@inheritDoc} */
	@Override
	public InfoCenterOrgStateHolder getOrgState(Long organizationId, boolean forUpdate) {
		Query query = this.getSession().createQuery(QUERY_ORG_STATE)
				.setParameter("organizationId", organizationId)
				.setFetchSize( 1 )
				.setMaxResults( 1 );
		if( forUpdate )
			query.setLockOptions( PESSIMISTIC_WRITE );

		return HibernateCastUtil.listFirst(query, null);
	}
	
	/** {@inheritDoc} */
	@Override
	public void updateOrgState(InfoCenterOrgStateHolder orgState) {
		final Query query = getSession().createQuery( QUERY_UPDATE_ORG_STATE );
		query.setParameter("state", orgState.getState());
		query.setParameter("orgStateUuid", orgState.getUuid() );
		// The bulk UPDATE writes only the state column and does not go through the loaded entity,
		// so changes to the holder's organization are not saved here.
		query.executeUpdate();
	}

	/** {@inheritDoc} */
	@Override
	public void saveOrgState(InfoCenterOrgStateHolder orgState) {
		getSession().persist(orgState);
	}

	@Override
	public InfoCenterUserStateHolder getUserState(Long userId, boolean forUpdate) {
		final Query query = this.getSession().createQuery(QUERY_USER_STATE)
				.setParameter("personId", userId)
				.setFetchSize( 1 )
				.setMaxResults( 1 );
		if( forUpdate )
			query.setLockOptions( PESSIMISTIC_WRITE );

		return HibernateCastUtil.listFirst(query, null);
	}

	/** {@inheritDoc} */
	@Override
	public void updateUserState(InfoCenterUserStateHolder userState) {
		final Query query = getSession().createQuery(QUERY_UPDATE_USER_STATE);
		query.setParameter("state", userState.getState());
		query.setParameter("userStateUuid", userState.getUuid());
		query.executeUpdate();
	}


	@Override
	public void saveUserState(InfoCenterUserStateHolder userStateHolder) {
		getSession().persist( userStateHolder );
	}
	
	
}
