/*
 * Saves or updates scenario option handling through the inherited session and fetches the entry
 * that matches a scenario id.
 */
package com.quabelor.reb.services.scenario;

import com.mitebex.apex.dao.hibernate.GenericDAOImpl;
import com.mitebex.apex.database.HibernateCastUtil;
import com.quabelor.reb.client.scenario.RebScenarioOptionHandling;
import com.quabelor.reb.helper.GwtFriendlyUuid;

import org.hibernate.Query;

public class RebScenarioOptionHandlingDAO extends GenericDAOImpl {

	private static final String HQL_RETRIEVE_OPTION_HANDLING_BY_SCENARIO_ID = "FROM " + RebScenarioOptionHandling.class.getName() + " WHERE scenarioId = :scenarioId";

	public void createOrUpdateRebScenarioOptionHandling(RebScenarioOptionHandling rebScenarioOptionHandling) {
		getSession().saveOrUpdate(rebScenarioOptionHandling);
	}

	/**
	 * Unlike the device-filter lookup, this query sets no row limit, so every matching row is
	 * loaded before the result reaches HibernateCastUtil.listFirst.
	 */
	public RebScenarioOptionHandling retrieveOptionHandlingByScenarioId(GwtFriendlyUuid scenarioId) {
		Query query = getSession()
				.createQuery(HQL_RETRIEVE_OPTION_HANDLING_BY_SCENARIO_ID)
				.setParameter("scenarioId", scenarioId);

		return HibernateCastUtil.listFirst(query, null);
	}
}
