/*
 * Hibernate data access for a message panel's scenarios and their property values, list values,
 * translations and recipients. Reads use HQL, or native SQL for permission filtering, and the two
 * panel listing queries are cached in a region named after the scenario class. Writes either copy
 * an incoming scenario onto the loaded one, refilling its child collections in place, or run bulk
 * HQL updates and deletes directly on rows.
 */
package com.quabelor.reb.services.scenario;

import com.mitebex.apex.dao.hibernate.GenericDAOImpl;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.client.properties.Property;
import com.quabelor.reb.client.scenario.RebScenario;
import com.quabelor.reb.client.scenario.RebScenarioPropertyValue;
import com.quabelor.reb.client.scenario.RebScenarioRecipient;
import com.quabelor.reb.client.scenario.RebScenarioTranslation;
import com.quabelor.reb.client.scenario.RebScenarioValueItem;
import com.quabelor.reb.helper.GwtFriendlyUuid;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Query;
import org.hibernate.SQLQuery;

/**
 * Every method uses getSession() from GenericDAOImpl; none opens or commits a transaction itself.
 */
public class RebScenarioDAO extends GenericDAOImpl {
    /**
     * Retrieve all rebScenarios of a MessagePanelId, ordered
     */
    private static final String HQL_RETRIEVE_ALL_SCENARIOS_BY_FORM_ID = "FROM " + RebScenario.class.getName()
            + " WHERE messagePanelId = :formId order by order";
    /**
     * Retrieve rebScenarios by MessagePanelId and lower-case Name
     */
    private static final String HQL_RETRIEVE_SCENARIOS_BY_NAME_AND_FORM_ID = "FROM "
            + RebScenario.class.getName() + " WHERE messagePanelId = :formId and lower(name) = :name";
    /**
     * Retrieve rebScenarios of a MessagePanelId permitted to a person or to one of the given roles
     */
    private static final String SQL_RETRIEVE_SCENARIOS_BY_FORM_ID_FOR_USER = "SELECT DISTINCT sc.* "
            + "FROM reb_scenario AS sc INNER JOIN reb_scenario_perms AS rsp ON sc.reb_scenario_id = rsp.reb_scenario_id "
            + "WHERE sc.message_panel_id = :formId AND (rsp.person_id = :personId OR rsp.role_id in (:roleIdList)) "
            + "ORDER BY sc.order_num";
    /**
     * Get max order of reb scenarios for a panel
     */
    private static final String SQL_MAX_ORDER_REB_SCENARIOS = "select max(RS.order) FROM " + RebScenario.class.getName()
            + " as RS WHERE messagePanelId = :formId";
    /**
     * Get number of reb scenarios for a panel
     */
    private static final String SQL_COUNT_REB_SCENARIOS = "select count(*) FROM " + RebScenario.class.getName()
            + " WHERE messagePanelId = :formId";
    /**
     * Retrieve all RebScenario Property Values by property id
     */
    private static final String HQL_RETRIEVE_SCENARIO_PROPERTY_VALUES_BY_PROP_ID = "SELECT value FROM "
            + RebScenario.class.getName()
            + " as sc inner join sc.propertyValues as value WHERE sc.messagePanelId = :panelId and value.propertyId in (:propId)";
    /**
     * Get delete clause for Property Values by property id
     */
    private static final String HQL_DELETE_SCENARIO_PROPERTY_VALUES_BY_PROP_ID = "DELETE FROM "
            + RebScenarioPropertyValue.class.getName()
            + " as val WHERE val in (" + HQL_RETRIEVE_SCENARIO_PROPERTY_VALUES_BY_PROP_ID + ")";

    /**
     * Get delete clause for REB scenario recipient
     */
    private static final String SQL_DELETE_REB_SCENARIO_RECIPIENT = "DELETE "
            + RebScenarioRecipient.class.getName()
            + " WHERE  recipientId = :recipientId";
    
    /**
     * Retrieve scenario property recording phrases by scenario id and property ids list
     */
    private static final String HQL_RETRIEVE_SCENARIO_TEXT_PROPERTY_RECORDING_PHRASES = "SELECT value FROM "
            + RebScenario.class.getName()
            + " as sc inner join sc.propertyValues as value WHERE sc.id = :scenarioId and value.propertyId in (:propId) and"
            + " value.recordingPhrase is not null";

    /**
     * Returns the panel's scenarios sorted by their order property, cached in the region named
     * after RebScenario when Hibernate query caching is enabled.
     */
    public List<RebScenario> retrieveRebScenarios(final long panelId) {
        final Query query = getSession().createQuery(HQL_RETRIEVE_ALL_SCENARIOS_BY_FORM_ID);
        query.setParameter("formId", panelId);
        query.setCacheable(true);
        query.setCacheRegion(RebScenario.class.getCanonicalName());
        return HibernateCastUtil.list(query);
    }

    public List<RebScenario> retrieveRebScenariosForUser(final long panelId, final long personId,
            final List<Long> roleIdList) {
        // The join yields one row per matching permission, so a scenario granted to the person and
        // to two roles would come back three times; DISTINCT collapses these, and addEntity maps
        // the columns back onto RebScenario.
        final SQLQuery query = getSession().createSQLQuery(SQL_RETRIEVE_SCENARIOS_BY_FORM_ID_FOR_USER);
        query.addEntity(RebScenario.class);
        query.setLong("formId", panelId);
        query.setLong("personId", personId);
        query.setParameterList("roleIdList", roleIdList);
        query.setCacheable(true);
        query.setCacheRegion(RebScenario.class.getCanonicalName());

        final List<RebScenario> x = HibernateCastUtil.list(query);
        return x;
    }

    /**
     * Returns the highest order number on the panel, or -1 when it has none: orders 0, 1, 2 give
     * 2, and an empty panel gives -1, so adding one yields 0.
     */
    public short getMaxRebScenarioOrderNum(final long messagePanelId) {
        final Query countQuery = getSession().createQuery(SQL_MAX_ORDER_REB_SCENARIOS);
        countQuery.setParameter("formId", messagePanelId);
        // max over no rows yields null rather than zero, hence the check; the cast expects order
        // to be mapped as a short.
        final Short maxOrderNum = (Short) countQuery.uniqueResult();
        if (maxOrderNum != null) {
            return maxOrderNum;
        }
        // the panel has no scenarios
        return -1;
    }

    public long getRebScenarioCount(final long messagePanelId) {
        final Query countQuery = getSession().createQuery(SQL_COUNT_REB_SCENARIOS);
        countQuery.setParameter("formId", messagePanelId);
        // HQL count(*) returns a Long, so an empty panel gives 0, not null.
        return (Long) countQuery.uniqueResult();
    }

    public void saveOrUpdate(final RebScenario scenario, final Map<Long, Property> propertiesByIds) {
        // Looks up the stored scenario with the same uuid; if none exists the incoming object
        // itself is saved, otherwise its data is copied onto the loaded instance.
        RebScenario rebScenario = getById(scenario.getUuid());
        if (rebScenario != null) {
            // update propertyValues
            if (scenario.getPropertyValues() != null) {
                final Set<RebScenarioPropertyValue> newSet = new HashSet<>();
                for (final RebScenarioPropertyValue val : scenario.getPropertyValues()) {
                    // A null incoming set leaves the stored values untouched, while an empty one
                    // clears them; each value is rebuilt from its fields, so only these fields,
                    // list values and translations carry over.
                    final RebScenarioPropertyValue value = new RebScenarioPropertyValue(val.getPropertyId(),
                            val.getValueBoolean(),
                            val.getValueNumber(),
                            val.getHierarchyValue(),
                            val.getRecordingPhrase());
                    // Scenario List Values
                    if (val.getListValues() != null) {
                        final HashSet<RebScenarioValueItem> listValues = new HashSet<>();
                        for (final RebScenarioValueItem item : val.getListValues()) {
                            listValues.add(new RebScenarioValueItem(item.getListValue()));
                        }
                        // The freshly built value may hold a set or none; either way it ends up
                        // holding exactly the copied items.
                        Set<RebScenarioValueItem> values = value.getListValues();
                        if (values == null) {
                            values = new HashSet<>();
                        }
                        values.clear();
                        values.addAll(listValues);
                        value.setListValues(values);
                    }

                    // Scenario List Values Translations
                    if (val.getListTranslations() != null) {
                        final HashSet<RebScenarioTranslation> listValues = new HashSet<>();
                        for (final RebScenarioTranslation translation : val.getListTranslations()) {
                            listValues.add(
                                    new RebScenarioTranslation(translation.getLanguageCode(), translation.getTextValue()));
                        }
                        Set<RebScenarioTranslation> values = value.getListTranslations();
                        if (values == null) {
                            values = new HashSet<>();
                        }
                        values.clear();
                        values.addAll(listValues);
                        value.setListTranslations(values);
                    }

                    newSet.add(value);
                }
                // Clearing and refilling keeps the collection instance the session already tracks;
                // a missing set is replaced by the new one.
                if (rebScenario.getPropertyValues() != null) {
                    rebScenario.getPropertyValues().clear();
                    rebScenario.getPropertyValues().addAll(newSet);
                } else {
                    rebScenario.setPropertyValues(newSet);
                }

            }
            // update recipients
            if (scenario.getRecipients() != null) {
                // Recipients follow the same rule: null leaves them alone, otherwise each is
                // copied by recipient id and fill count.
                final Set<RebScenarioRecipient> newRecipients = new HashSet<>();
                for (final RebScenarioRecipient recipient : scenario.getRecipients()) {
                    final RebScenarioRecipient newRecipient = new RebScenarioRecipient(recipient.getRecipientId(),
                            recipient.getFillCount());
                    newRecipients.add(newRecipient);

                }
                if (rebScenario.getRecipients() != null) {
                    rebScenario.getRecipients().clear();
                    rebScenario.getRecipients().addAll(newRecipients);
                } else {
                    rebScenario.setRecipients(newRecipients);
                }

            }
            // update main scenario
            rebScenario.setDescription(scenario.getDescription());
            // The panel id is not copied, so a scenario keeps the panel it was stored under.
            rebScenario.setName(scenario.getName());
            rebScenario.setOrder(scenario.getOrder());
            rebScenario.setGeneralFillCount(scenario.getGeneralFillCount());
            rebScenario.setExternalConferenceId(scenario.getExternalConferenceId());
            rebScenario.setBridgeNumber(scenario.getBridgeNumber());
        } else {
            rebScenario = scenario;
        }
        getSession().saveOrUpdate(rebScenario);
    }

    public void updateScenariosWithBridgeNumber(final GwtFriendlyUuid externalConferenceId, final String bridgeNumber) {
        final String SQL_BULK_UPDATE_REB_SCENARIOS_BRIDGE_NUMBER = "UPDATE " + RebScenario.class.getName()
                + " set bridgeNumber = :bridgeNumber where externalConferenceId = :extConfId";
        // Bulk update across every scenario sharing the external conference id; it writes rows
        // directly, so scenarios already loaded in the session keep their old bridge number.
        final Query query = getSession().createQuery(SQL_BULK_UPDATE_REB_SCENARIOS_BRIDGE_NUMBER);
        query.setParameter("extConfId", externalConferenceId);
        query.setParameter("bridgeNumber", bridgeNumber);
        query.executeUpdate();
    }

    public void deleteScenario(final GwtFriendlyUuid scenarioUuid) {
        final RebScenario scenario = getById(scenarioUuid);
        // An unknown uuid is a no-op, not an error.
        if (scenario != null) {
            getSession().delete(scenario);
        }
    }

    public void mergeRebScenario(final RebScenario rebScenario) {
        // merge copies the given state onto the managed instance for its id and leaves the passed
        // object detached.
        getSession().merge(rebScenario);
    }

    public RebScenario getById(final GwtFriendlyUuid scenarioId) {
        // Session.get returns null when no row has this id, which the callers here check for.
        return (RebScenario) getSession().get(RebScenario.class, scenarioId);
    }

    public RebScenarioPropertyValue getPropertyValue(final long messagePanelId, final long propertyId,
            final GwtFriendlyUuid scenarioId) {
        // Scans the scenario's values and returns the first one for the property; it returns null
        // for a null id, a missing scenario or no match.
        if (scenarioId != null) {
            final RebScenario rebScenario = this.getById(scenarioId);
            if (rebScenario != null) {
                final Set<RebScenarioPropertyValue> scenarioValues = rebScenario.getPropertyValues();
                for (final RebScenarioPropertyValue rebScenarioPropertyValue : scenarioValues) {
                    if (rebScenarioPropertyValue.getPropertyId() == propertyId) {
                        return rebScenarioPropertyValue;
                    }
                }
            }
        }
        return null;
    }

    public boolean isPropertiesWithScenarioValues(final long panelId, final List<Long> inUsedPropertyIds) {
        // Returns early so an empty list is never bound into the IN clause.
        if (inUsedPropertyIds.isEmpty()) {
            return false;
        }

        // retrieve scenario property values by property id
        String q = HQL_RETRIEVE_SCENARIO_PROPERTY_VALUES_BY_PROP_ID;
        Query query = getSession().createQuery(q);
        query.setParameter("panelId", panelId);
        query.setParameterList("propId", inUsedPropertyIds);
        List<RebScenarioPropertyValue> values = HibernateCastUtil.list(query);
        // if at least one scenario property value has value then return true, otherwise - false
        for (RebScenarioPropertyValue value : values) {
            // Stops at the first value with content: if properties 7 and 9 have values and only
            // the one for 9 has a number, the result is true.
            if (isRebScenarioPropertyValueValid(value)) {
                return true;
            }
        }

        return false;
    }

    public void deleteOrphanesScenarioPropertyValues(final long panelId, final List<Long> propIds) {
        // Null or empty ids run no delete at all.
        if (propIds == null || propIds.isEmpty()) {
            return;
        }
        // One bulk delete whose subquery selects the panel's values for the listed properties.
        Query query = getSession().createQuery(HQL_DELETE_SCENARIO_PROPERTY_VALUES_BY_PROP_ID);
        query.setParameter("panelId", panelId);
        query.setParameterList("propId", propIds);
        query.executeUpdate();
    }

    public boolean isScenarioNameUnique(final RebScenario scenario) {
        // The name is trimmed and lower-cased and compared with lower(name), so "Fire Drill "
        // matches a stored "fire drill".
        Query query = getSession()
                .createQuery(HQL_RETRIEVE_SCENARIOS_BY_NAME_AND_FORM_ID)
                .setParameter("formId", scenario.getMessagePanelId())
                .setParameter("name", scenario.getName().trim().toLowerCase());

        List<RebScenario> scenarioList = HibernateCastUtil.list(query);
        if (scenarioList.isEmpty()) {
            return true;
        } else {
            // A match clashes only if it has another uuid, so re-saving a scenario under its own
            // name stays unique; the incoming uuid must be set whenever any match exists.
            for (RebScenario s : scenarioList) {
                if (!scenario.getUuid().equals(s.getUuid())) {
                    return false;
                }
            }
            return true;
        }
    }

	public void deleteRecipient(long recipientId) {
		// Deletes every recipient row with this recipient id, in all scenarios.
		Query query = getSession().createQuery(SQL_DELETE_REB_SCENARIO_RECIPIENT);
        query.setParameter("recipientId", recipientId);
        query.executeUpdate();
	}

    public Map<Long, String> getTextPropertyRecordingPhrase(GwtFriendlyUuid scenarioId, List<Long> propertyIds) {
        // retrieve scenario property values having a recording phrase
        String q = HQL_RETRIEVE_SCENARIO_TEXT_PROPERTY_RECORDING_PHRASES;
        // Selects only values of one scenario and the listed properties whose recording phrase is
        // not null.
        Query query = getSession().createQuery(q);
        query.setParameter("scenarioId", scenarioId);
        query.setParameterList("propId", propertyIds);
        List<RebScenarioPropertyValue> values = HibernateCastUtil.list(query);
        // map each property id to its recording phrase
        final Map<Long, String> propertyIdRecPhraseMap = new HashMap<>();
        for (RebScenarioPropertyValue value : values) {
            // A property id seen twice keeps the later row's phrase; properties with no phrase are
            // absent from the map.
            propertyIdRecPhraseMap.put(value.getPropertyId(), value.getRecordingPhrase());
        }
        return propertyIdRecPhraseMap;
    }

    private boolean isRebScenarioPropertyValueValid(final RebScenarioPropertyValue value) {
        // A value counts as filled when its boolean or number is set, its phrase or hierarchy
        // value is non-empty by StringUtility.isEmptyString, or any list item or translation holds
        // text.
        return value.getValueBoolean() != null || value.getValueNumber() != null
                || !StringUtility.isEmptyString(value.getRecordingPhrase())
                || !StringUtility.isEmptyString(value.getHierarchyValue())
                || isListValuesValid(value.getListValues())
                || isTranslationsValid(value.getListTranslations());
    }

    private boolean isListValuesValid(final Set<RebScenarioValueItem> values) {
        // A null set, or one whose items all have empty text, gives false; the translation check
        // below follows the same rule.
        if (values != null) {
            for (RebScenarioValueItem value : values) {
                if (!StringUtility.isEmptyString(value.getListValue())) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isTranslationsValid(final Set<RebScenarioTranslation> values) {
        if (values != null) {
            for (RebScenarioTranslation value : values) {
                if (!StringUtility.isEmptyString(value.getTextValue())) {
                    return true;
                }
            }
        }
        return false;
    }

}
