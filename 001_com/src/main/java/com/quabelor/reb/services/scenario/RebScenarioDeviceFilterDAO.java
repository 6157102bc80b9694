/*
 * Persists scenario device filters through the inherited Hibernate session and finds one by
 * scenario id, using an HQL query built from the entity class name.
 */
package com.quabelor.reb.services.scenario;

import com.mitebex.apex.dao.hibernate.GenericDAOImpl;
import com.mitebex.apex.database.HibernateCastUtil;
import com.quabelor.reb.client.scenario.RebScenarioDeviceFilter;
import com.quabelor.reb.helper.GwtFriendlyUuid;

import org.hibernate.Query;

public class RebScenarioDeviceFilterDAO extends GenericDAOImpl {

	private static final String HQL_RETRIEVE_DEVICE_FILTER_BY_SCENARIO_ID = "FROM " + RebScenarioDeviceFilter.class.getName() + " WHERE scenarioId = :scenarioId";

	public void createOrUpdateRebScenarioDeviceFilter(RebScenarioDeviceFilter rebScenarioDeviceFilter) {
		getSession().saveOrUpdate(rebScenarioDeviceFilter);
	}

	/**
	 * The database returns at most one row, and the query has no ORDER BY, so if several filters
	 * share a scenario id nothing decides which one comes back.
	 */
	public RebScenarioDeviceFilter retrieveDeviceFilterByScenarioId(GwtFriendlyUuid scenarioId) {
		Query query = getSession()
				.createQuery(HQL_RETRIEVE_DEVICE_FILTER_BY_SCENARIO_ID)
				.setParameter("scenarioId", scenarioId)
				.setFetchSize(1)
				.setMaxResults(1);

		return HibernateCastUtil.listFirst(query, null);
	}
}
