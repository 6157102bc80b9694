/*
 * Saves or updates scenario sender overrides and reads back the single entry tied to a scenario
 * id.
 */
package com.quabelor.reb.services.scenario;

import com.mitebex.apex.dao.hibernate.GenericDAOImpl;
import com.quabelor.reb.client.scenario.RebScenarioSenderOverrides;
import com.quabelor.reb.helper.GwtFriendlyUuid;

public class RebScenarioSenderOverridesDAO extends GenericDAOImpl {

	private static final String HQL_RETRIEVE_SENDER_OVERRIDES_BY_SCENARIO_ID = "FROM " + RebScenarioSenderOverrides.class.getName() + " WHERE scenarioId = :scenarioId";

	public void createOrUpdateScenarioSenderOverrides(RebScenarioSenderOverrides rebScenarioSenderOverrides) {
		getSession().saveOrUpdate(rebScenarioSenderOverrides);
	}

	/**
	 * uniqueResult returns null when no row matches and throws NonUniqueResultException when more
	 * than one does, so this assumes one row per scenario.
	 */
	public RebScenarioSenderOverrides retrieveSenderOverridesByScenarioId(GwtFriendlyUuid scenarioId) {
        return (RebScenarioSenderOverrides) getSession()
                .createQuery(HQL_RETRIEVE_SENDER_OVERRIDES_BY_SCENARIO_ID)
                .setParameter("scenarioId", scenarioId)
                .uniqueResult();
    }
}
