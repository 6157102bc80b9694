/*
 * Data access over the Hibernate session inherited from GenericDAOImpl, for integrations and their
 * endpoints, constants, shared functions, script steps, logs, agent links and flow blocks. Most
 * reads bind parameters into HQL or native SQL constants declared at the top. Name-uniqueness
 * checks reuse the name lookups and compare ids so that an entity can keep its own name when it is
 * updated. Every save method first looks the entity up by id, then calls save or persist when
 * nothing is found and merge otherwise. Integration saves also enforce unique trigger ids and,
 * when the stored subtype differs from the incoming one, run makeCompatible, which calls save
 * again. Paged reads pair a count query with a windowed query, and native SQL handles log
 * projection, agent links and bulk purges.
 */
package com.quabelor.reb.services.integrations;

import com.cronutils.utils.StringUtils;
import com.mitebex.apex.dao.hibernate.GenericDAOImpl;
import com.mitebex.apex.dao.hibernate.types.JsonUserType;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.model.flow.FlowBlock;
import com.quabelor.model.integrations.Integration;
import com.quabelor.model.integrations.IntegrationAssociation;
import com.quabelor.model.integrations.IntegrationConstant;
import com.quabelor.model.integrations.IntegrationEndpoint;
import com.quabelor.model.integrations.IntegrationEndpointType;
import com.quabelor.model.integrations.IntegrationLog;
import com.quabelor.model.integrations.IntegrationLogCounter;
import com.quabelor.model.integrations.IntegrationLogStatus;
import com.quabelor.model.integrations.IntegrationOperation;
import com.quabelor.model.integrations.IntegrationScript;
import com.quabelor.model.integrations.IntegrationScriptStep;
import com.quabelor.model.integrations.IntegrationScriptStepField;
import com.quabelor.model.integrations.IntegrationScriptStepInput;
import com.quabelor.model.integrations.IntegrationScriptStepOutput;
import com.quabelor.model.integrations.IntegrationSharedFunction;
import com.quabelor.model.integrations.IntegrationType;
import com.quabelor.model.integrations.OutboundIntegration;
import com.quabelor.model.integrations.SendToIaIntegration;
import com.quabelor.model.integrations.SendWebhookIntegration;
import com.quabelor.reb.client.reporting.BufferedResults;
import com.quabelor.reb.helper.GwtFriendlyUuid;
import com.quabelor.reb.helper.NullUtil;
import com.quabelor.security.permission.PermissionConstants;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.InvalidParameterException;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.transform.Transformers;
import org.hibernate.type.CustomType;
import org.hibernate.type.StandardBasicTypes;

/**
 * Data access for {@link Integration}s and several other entities.
 */
public class IntegrationDAO extends GenericDAOImpl {

  /**
   * Sorting on lower(name) lists integrations alphabetically regardless of capitalization.
   */
  private static final String GET_INTEGRATIONS_BY_APPLICATION_ID = "from Integration where applicationId = :applicationId ORDER BY lower(name)";
  private static final String GET_INTEGRATIONS_BY_FORM_UUID_AND_TYPE = "from Integration where defaultFormUuid = :formUUID and type = :type ORDER BY lower(name)";
  private static final String GET_INTEGRATION_SCRIPT_BY_APPLICATION_ID = "from IntegrationScript where applicationId = :applicationId";
  /**
   * Both sides are lowercased, so "Alpha" and "alpha" count as the same name; the integration
   * uniqueness and existence checks below depend on this.
   */
  private static final String GET_INTEGRATION_BY_NAME_AND_APPLICATION_ID = "from Integration where lower(name) = lower(:name) and applicationId = :applicationId";
  private static final String GET_INTEGRATION_BY_UUID = "from Integration where uuid = :uuid";
  private static final String GET_INTEGRATION_BY_TRIGGER_ID = "from Integration where triggerId = :triggerId";
  /**
   * An HQL bulk update runs directly against the database and does not touch instances already
   * loaded in the session, so those keep their old flag values.
   */
  private static final String UPDATE_INTEGRATION_STATUS = "UPDATE Integration SET deployed = :deployed, flood_control = :flood_control WHERE id = :id";
  private static final String GET_INTEGRATION_ASSOCIATION_BY_PERSON = "from IntegrationAssociation where integrationId = :integrationId and personId = :personId";
  /**
   * Endpoints of type XM_FORM are filtered out, and rows are ordered by type descending, then by
   * name without regard to case.
   */
  private static final String GET_INTEGRATION_ENDPOINTS_BY_APPLICATION_ID = "from IntegrationEndpoint where applicationId = :applicationId AND type != 'XM_FORM' order by type desc, lower(name)";
  private static final String GET_INTEGRATION_ENDPOINT_COUNT_BY_APPLICATION_ID = "SELECT count (*) FROM IntegrationEndpoint WHERE applicationId = :applicationId";
  private static final String GET_INTEGRATION_ENDPOINT_BY_NAME_AND_APPLICATION_ID = "from IntegrationEndpoint where lower(name) = lower(:name) and applicationId = :applicationId";
  private static final String GET_INTEGRATION_ENDPOINTS_BY_TYPE_AND_APPLICATION_ID = "from IntegrationEndpoint where type = :type and applicationId = :applicationId";
  private static final String GET_INTEGRATION_CONSTANTS_BY_APPLICATION_ID = "from IntegrationConstant where applicationId = :applicationId order by name";
  private static final String GET_INTEGRATION_CONSTANT_COUNT_BY_APPLICATION_ID = "SELECT count(*) FROM IntegrationConstant WHERE applicationId = :applicationId";
  /**
   * Unlike the other name lookups, constant names are matched with exact case, and
   * isIntegrationConstantNameUnique compares with equals to match.
   */
  private static final String GET_INTEGRATION_CONSTANT_BY_NAME_AND_APPLICATION_ID = "from IntegrationConstant where name = :name and applicationId = :applicationId";
  private static final String GET_INTEGRATION_SHARED_FUNCTION_BY_APPLICATION_ID = "from IntegrationSharedFunction where applicationId = :applicationId order by name";
  private static final String GET_INTEGRATION_SHARED_FUNCTION_BY_NAME_AND_APPLICATION_ID = "from IntegrationSharedFunction where lower(name) = lower(:name) and applicationId = :applicationId";
  private static final String GET_INTEGRATION_LOG_COUNT_BY_INTEGRATION_ID = "from IntegrationLogCounter where integrationId = :integrationId";
  /**
   * Only logs completed strictly after the given timestamp are counted.
   */
  private static final String COUNT_LOG_SINCE_TSTAMP_FOR_INTEGRATION = "SELECT count(integrationLog) FROM IntegrationLog integrationLog WHERE integrationId = :integrationId AND jobCompletedTime > :since_tstamp";
  /**
   * Native PostgreSQL: job_result is cast to jsonb so that the - operator can drop its top-level
   * 'job' key, then cast back to json. Each column alias matches an IntegrationLog property so
   * that aliasToBean can fill the bean.
   */
  private static final String GET_INTEGRATION_LOGS_BY_TIME_DESC = "SELECT integration_log_id AS id, org_id AS orgId, application_id AS applicationId, integration_id AS integrationId, created_date_utc AS createdDate, when_created AS whenCreated, uuid, CAST(CAST(job_result AS jsonb) - 'job' AS json) AS jobResult, job_completed_time AS jobCompletedTime FROM integration_logs where integration_id = :integrationId order by job_completed_time desc";
  private static final String GET_INTEGRATION_LOGS_BY_UUID = "from IntegrationLog where uuid = :uuid and orgId = :orgId";
  private static final String UPDATE_INTEGRATION_OPERATION = "UPDATE Integration SET operation = :operation WHERE id = :id";
  /**
   * Rows with a builtInType are excluded, so only steps defined by the application itself are
   * returned.
   */
  private static final String GET_INTEGRATION_SCRIPT_STEP_BY_APPLICATION_ID = "from IntegrationScriptStep where applicationId = :applicationId AND builtInType IS NULL order by name";
  /**
   * Rows with a null applicationId, which belong to no application, are included, and builtInType
   * is not filtered here.
   */
  private static final String GET_INTEGRATION_SCRIPT_STEP_BY_APPLICATION_ID_INCLUDING_SHARED_STEPS = "from IntegrationScriptStep where applicationId = :applicationId OR applicationId IS NULL order by name";
  private static final String GET_INTEGRATION_SCRIPT_STEP_INPUT_BY_SCRIPT_STEP_ID = "from IntegrationScriptStepInput where scriptStep = :scriptStepId order by position";
  private static final String GET_INTEGRATION_SCRIPT_STEP_OUTPUT_BY_SCRIPT_STEP_ID = "from IntegrationScriptStepOutput where scriptStep = :scriptStepId order by position";
  private static final String GET_INTEGRATION_SCRIPT_STEP_BY_NAME_AND_APPLICATION_ID = "from IntegrationScriptStep where lower(name) = lower(:name) and applicationId = :applicationId";
  /**
   * The names bound here must already be lowercase to match lower(name); getScriptStepsByNames
   * does that lowering.
   */
  private static final String GET_INTEGRATION_SCRIPT_STEP_BY_NAMES_AND_APPLICATION_ID = "from IntegrationScriptStep where lower(name) in (:names) and applicationId = :applicationId";
  /**
   * Matches by UUID among the application's own steps plus the steps with no application.
   */
  private static final String GET_INTEGRATION_SCRIPT_STEP_BY_IDS_AND_APPLICATION_ID = "from IntegrationScriptStep where uuid in (:uuids)  and (applicationId = :applicationId OR applicationId IS NULL)";
  /**
   * Scopes by org through a join to Application, because Integration only carries an
   * applicationId.
   */
  private static final String GET_INTEGRATIONS_BY_ORG_ID = "SELECT integ FROM Integration integ, Application app WHERE integ.applicationId = app.id AND app.orgId = :orgId";
  /**
   * The join compares the integration's default form UUID, cast to string, with the message
   * panel's uuid, and keeps only integrations whose triggeredBy is set.
   */
  private static final String GET_INTEGRATIONS_BY_FORM_ID_AND_TYPE = "SELECT integ FROM Integration integ, MessagePanel mp WHERE cast(integ.defaultFormUuid as string) = mp.uuid AND mp.id = :formId AND integ.type = :type AND integ.triggeredBy IS NOT NULL";
  private static final String GET_OUTBOUND_INTEGRATIONS_BY_FORM_ID = "SELECT integ FROM OutboundIntegration integ, MessagePanel mp WHERE cast(integ.defaultFormUuid as string) = mp.uuid AND mp.id = :formId AND integ.triggeredBy IS NOT NULL";
  /**
   * Native count limited to integrations whose application has type USER and is not built in.
   */
  private static final String SQL_GET_COUNT_USER_INTEGRATIONS_BY_ORG_ID = "SELECT count(*) from integrations int INNER JOIN application app on int.application_id = app.application_id WHERE app.org_id = :orgId and app.type = 'USER' and (app.built_in = false)";
  private static final String GET_ENDPOINT_BY_UUID = "from IntegrationEndpoint where uuid = :uuid";
  /**
   * Walks from integration to linked agent, then to the agent's API keys, then to the person who
   * owns each key. Because the joins are LEFT JOINs, an agent with no key still produces a row
   * with a null userId.
   */
  private static final String SQL_GET_INTEGRATION_OWNERS =
      "SELECT person_api_keys.person_id as userId " +
          "FROM integrations_xagents " +
          "LEFT JOIN xagents ON integrations_xagents.xagent_uuid = xagents.uuid " +
          "LEFT JOIN xagents_api_keys ON xagents_api_keys.xagent_uuid = xagents.uuid " +
          "LEFT JOIN person_api_keys ON person_api_keys.api_key = xagents_api_keys.person_api_key " +
          "WHERE integrations_xagents.integration_id = :id";

  /**
   * A non-zero count means that a flow edge, within the same canvas, starts at a block whose step
   * id is this integration's uuid.
   */
  private static final String SQL_CHECK_IF_INTEGRATION_HAS_FLOW_DESIGN = """
      SELECT COUNT(1)
          FROM flow_edges edge
          INNER JOIN flow_blocks fromBlock ON edge.from_block_id = fromBlock.flow_block_id
                                           AND edge.flow_canvas_id = fromBlock.flow_canvas_id
          INNER JOIN integrations i ON fromBlock.step_id = i.uuid 
          WHERE i.integration_id = :id
          AND (fromBlock.step_type = 'INTEGRATION'
               -- HACK remove the check for OUTBOUND_WEBHOOK when BUG-13264 is fixed.
               OR fromBlock.step_type = 'OUTBOUND_WEBHOOK')
      """;
  /**
   * HQL over the FlowBlock entity that matches blocks referencing the given endpoint.
   */
  private static final String SQL_GET_INTEGRATION_ENDPOINTS_USED_IN_FLOW_BLOCKS = """
      FROM FlowBlock WHERE endpoint = :endpoint_id
      """;
  /**
   * HQL that reaches the application through each block's canvas association.
   */
  private static final String SQL_GET_FLOW_BLOCKS_IN_PLAN = """
      FROM FlowBlock WHERE canvas.applicationId = :application_id
      """;

  /**
   * Retrieve all the integrations for an application.
   *
   * @param applicationId A unique application identifier.
   * @return A list of {@link Integration}s.
   */
  @SuppressWarnings("unchecked")
  public List<Integration> getIntegrationsByApplicationId(final long applicationId) {
    // HibernateCastUtil.list runs the query and returns its rows, ordered by name without regard
    // to case.
    Query query = getSession().createQuery(GET_INTEGRATIONS_BY_APPLICATION_ID).setLong("applicationId", applicationId);
    return (List<Integration>) HibernateCastUtil.list(query);
  }

  /**
   * Count all user-defined integrations for an org.
   *
   * @param orgId A unique org identifier.
   * @return Count of integrations.
   */
  public int getIntegrationCountByOrgId(final long orgId) {
    // The native count yields a single row, so the fetch size and the row cap are both set to one.
    Query query = getSession()
        .createSQLQuery(SQL_GET_COUNT_USER_INTEGRATIONS_BY_ORG_ID)
        .setParameter("orgId", orgId)
        .setFetchSize(1)
        .setMaxResults(1);

    // The cast assumes the native count comes back as BigInteger. A null or empty result yields 0,
    // and intValue keeps only the low 32 bits of a larger count.
    List<BigInteger> results = (List<BigInteger>) HibernateCastUtil.list(query);
    return results == null || results.isEmpty() ? 0 : results.get(0).intValue();
  }

  /**
   * Retrieve all integrations for a given form UUID and integration type.
   *
   * @param formUUID The UUID of the form panel message.
   * @param type The integration type.
   * @return A list of {@link Integration}s.
   */
  @SuppressWarnings("unchecked")
  public List<Integration> getIntegationsByFormUUIDAndType(final String formUUID, final IntegrationType type) {
    // UUID.fromString throws IllegalArgumentException on a malformed formUUID, and the type is
    // compared by its enum constant name.
    Query query = getSession()
                      .createQuery(GET_INTEGRATIONS_BY_FORM_UUID_AND_TYPE)
                      .setParameter("formUUID", UUID.fromString(formUUID))
                      .setString("type", type.name());

    return (List<Integration>) HibernateCastUtil.list(query);
  }

  /**
   * Retrieve the list of (standard) integrations specific to a message panel (form).
   *
   * @param messagePanelId The message panel id.
   * @param type The integration type.
   * @return A list of integrations.
   */
  @SuppressWarnings("unchecked")
  public List<Integration> getIntegrationsByMsgPanelIdAndType(final long messagePanelId, final IntegrationType type) {
    // Unlike getIntegationsByFormUUIDAndType, this looks the form up by its numeric message panel
    // id and returns only integrations with a trigger set.
    Query query = getSession().createQuery(GET_INTEGRATIONS_BY_FORM_ID_AND_TYPE);
    query.setLong("formId", messagePanelId);
    query.setString("type", type.name());
    return (List<Integration>) HibernateCastUtil.list(query);
  }

  /**
   * Retrieve the list of (outbound) integrations specific to a message panel (form).
   *
   * @param messagePanelId The message panel id.
   * @return A list of {@link OutboundIntegration}s.
   */
  @SuppressWarnings("unchecked")
  public List<OutboundIntegration> getOutboundIntegrationsByMsgPanelId(final long messagePanelId) {
    Query query = getSession().createQuery(GET_OUTBOUND_INTEGRATIONS_BY_FORM_ID);
    query.setLong("formId", messagePanelId);
    // The raw list is returned without HibernateCastUtil; the HQL selects only OutboundIntegration
    // rows.
    return query.list();
  }

  /**
   * setMaxResults(1) keeps uniqueResult from throwing when several scripts share the application;
   * whichever row the database returns first is used.
   */
  public IntegrationScript getIntegrationScriptByApplicationId(final long applicationId) {
    Query query = getSession().createQuery(GET_INTEGRATION_SCRIPT_BY_APPLICATION_ID);
    query.setLong("applicationId", applicationId);
    query.setMaxResults(1);

    return (IntegrationScript) query.uniqueResult();
  }

  /**
   * Combines two reads into one status: the number of logs completed after lastCompletedTime, and
   * the remaining logged-request allowance from the integration's log counter.
   */
  public IntegrationLogStatus getIntegrationLogStatusByTime(final long integrationId, final Date lastCompletedTime) {
    IntegrationLogStatus integrationLogStatus = new IntegrationLogStatus();

    Query query = getSession().createQuery(COUNT_LOG_SINCE_TSTAMP_FOR_INTEGRATION);
    query.setLong("integrationId", integrationId);
    query.setTimestamp("since_tstamp", lastCompletedTime);

    // A count query returns a Long; null or anything below 1 is normalised to 0 before it is
    // narrowed with intValue.
    Long newLogCount = (Long) query.uniqueResult();
    if (newLogCount == null || newLogCount < 1) {
      newLogCount = 0L;
    }
    integrationLogStatus.setNewLogs(newLogCount.intValue());

    query = getSession().createQuery(GET_INTEGRATION_LOG_COUNT_BY_INTEGRATION_ID);
    query.setLong("integrationId", integrationId);

    // When there is no counter row, loggedRequestsRemaining keeps whatever default
    // IntegrationLogStatus gives it.
    IntegrationLogCounter integrationLogCounter = (IntegrationLogCounter) query.uniqueResult();
    if (integrationLogCounter != null) {
      integrationLogStatus.setLoggedRequestsRemaining(integrationLogCounter.getRequestsToLog());
    }
    return integrationLogStatus;
  }

  @SuppressWarnings("unchecked")
  public List<IntegrationLog> getIntegrationLogsByIntegrationId(final long integrationId) {
    SQLQuery query = getSession().createSQLQuery(GET_INTEGRATION_LOGS_BY_TIME_DESC);
    query.setLong("integrationId", integrationId);
    query.setMaxResults(50);
    // Necessary to convert the annoying UUID char to actual UUID :(
    query.addScalar("id", StandardBasicTypes.LONG);
    // addScalar declares a Hibernate type for every alias, since a native query otherwise maps
    // columns with the driver's default types.
    query.addScalar("orgId", StandardBasicTypes.LONG);
    query.addScalar("applicationId", StandardBasicTypes.LONG);
    query.addScalar("integrationId", StandardBasicTypes.LONG);
    query.addScalar("createdDate", StandardBasicTypes.DATE);
    query.addScalar("whenCreated", StandardBasicTypes.TIMESTAMP);
    // UUID_CHAR reads the uuid column's character form into a java.util.UUID.
    query.addScalar("uuid", StandardBasicTypes.UUID_CHAR);
    query.addScalar("jobCompletedTime", StandardBasicTypes.TIMESTAMP);
    // jobResult is read through JsonUserType wrapped in a CustomType, because the json column has
    // no standard basic type.
    query.addScalar("jobResult", new CustomType(new JsonUserType()));
    // aliasToBean needs every alias above to match a settable IntegrationLog property, or the
    // transform fails.
    query.setResultTransformer(Transformers.aliasToBean(IntegrationLog.class));
    return (List<IntegrationLog>) HibernateCastUtil.list(query);
  }

  /**
   * The org id is part of the lookup, so a log UUID that belongs to another org returns null; a
   * malformed logUUID throws in UUID.fromString.
   */
  public IntegrationLog getIntegrationLogByLogUUID(final long orgId, final String logUUID) {
    Query query = getSession().createQuery(GET_INTEGRATION_LOGS_BY_UUID).setParameter("uuid", UUID.fromString(logUUID))
                      .setLong("orgId", orgId);
    return (IntegrationLog) query.uniqueResult();
  }

  /**
   * No entity is loaded or returned; the flags change directly in the database by id.
   */
  public void updateIntegrationStatus(final boolean deployed, final boolean floodControlEnabled, final long id) {
    Query query = getSession().createQuery(UPDATE_INTEGRATION_STATUS);
    query.setBoolean("deployed", deployed);
    query.setBoolean("flood_control", floodControlEnabled);
    query.setParameter("id", id);
    query.executeUpdate();
  }

  /**
   * Stores the enum constant name of the operation. makeCompatible calls this before its recursive
   * save, so that the operation change reaches the row.
   */
  public void updateIntegrationOperation(final IntegrationOperation operation, final long id) {
    Query query = getSession().createQuery(UPDATE_INTEGRATION_OPERATION);
    query.setString("operation", operation.name());
    query.setParameter("id", id);
    query.executeUpdate();
  }

  /**
   * Re-reads by id so that a detached instance can be passed. An id with no row makes the call a
   * no-op instead of an error.
   */
  public void delete(final Integration integration) {
    Integration loaded = (Integration) getSession().get(Integration.class, integration.getId());
    if (loaded != null) {
      getSession().delete(loaded);
    }
  }

  public Integration getIntegrationById(final long integrationId) {
    return (Integration) getSession().get(Integration.class, integrationId);
  }

  /**
   * A malformed integrationUuid throws IllegalArgumentException, and an unknown UUID returns null.
   */
  public Integration getIntegrationByUuid(final String integrationUuid) {
    Query query = getSession().createQuery(GET_INTEGRATION_BY_UUID);
    query.setParameter("uuid", UUID.fromString(integrationUuid));
    return (Integration) query.uniqueResult();
  }

  public IntegrationAssociation getIntegrationAssociationById(final long integrationAssociationId) {
    return (IntegrationAssociation) getSession().get(IntegrationAssociation.class, integrationAssociationId);
  }

  /**
   * uniqueResult throws if more than one association exists for the same integration and person;
   * no match returns null.
   */
  public IntegrationAssociation getIntegrationAssociationByPerson(final long integrationId, final long personId) {
    Query query = getSession().createQuery(GET_INTEGRATION_ASSOCIATION_BY_PERSON);
    query.setParameter("integrationId", integrationId);
    query.setParameter("personId", personId);
    return (IntegrationAssociation) query.uniqueResult();
  }

  public IntegrationScript getIntegrationScriptById(final long scriptId) {
    return (IntegrationScript) getSession().get(IntegrationScript.class, scriptId);
  }

  public IntegrationEndpoint getIntegrationEndpointById(final long endpointId) {
    return (IntegrationEndpoint) getSession().get(IntegrationEndpoint.class, endpointId);
  }

  /**
   * Looks up by UUID rather than by numeric id, and returns null when no endpoint matches.
   */
  public IntegrationEndpoint getIntegrationEndpointByUUID(final UUID uuid) {
    Query query = getSession().createQuery(GET_ENDPOINT_BY_UUID);
    query.setParameter("uuid", uuid);
    return (IntegrationEndpoint) query.uniqueResult();
  }

  public IntegrationConstant getIntegrationConstantById(final long constantId) {
    return (IntegrationConstant) getSession().get(IntegrationConstant.class, constantId);
  }

  public IntegrationSharedFunction getIntegrationSharedFunctionById(final long sharedFunctionId) {
    return (IntegrationSharedFunction) getSession().get(IntegrationSharedFunction.class, sharedFunctionId);
  }

  public IntegrationScriptStep getIntegrationScriptStepById(final long scriptStepId) {
    return (IntegrationScriptStep) getSession().get(IntegrationScriptStep.class, scriptStepId);
  }

  /**
   * The counter's primary key is the integration id itself, which is why the save for counters
   * looks it up by getIntegrationId.
   */
  public IntegrationLogCounter getIntegrationLogCounterById(final long integrationId) {
    return (IntegrationLogCounter) getSession().get(IntegrationLogCounter.class, integrationId);
  }

  /**
   * The match ignores case, so uniqueResult would throw NonUniqueResultException if two names in
   * the same application differ only by case.
   */
  public Integration getIntegrationByNameAndApplicationId(final String name, final long applicationId) {
    Query query = getSession().createQuery(GET_INTEGRATION_BY_NAME_AND_APPLICATION_ID);
    query.setString("name", name);
    query.setLong("applicationId", applicationId);

    return (Integration) query.uniqueResult();
  }

  @SuppressWarnings("unchecked")
  public List<IntegrationEndpoint> getIntegrationEndpointsByTypeAndApplicationId(final IntegrationEndpointType type, final long applicationId) {
    Query query = getSession().createQuery(GET_INTEGRATION_ENDPOINTS_BY_TYPE_AND_APPLICATION_ID)
                      .setString("type", type.name()).setLong("applicationId", applicationId);
    return (List<IntegrationEndpoint>) HibernateCastUtil.list(query);
  }

  public IntegrationEndpoint getIntegrationEndpointByNameAndApplicationId(final String name, final long applicationId) {
    Query query = getSession().createQuery(GET_INTEGRATION_ENDPOINT_BY_NAME_AND_APPLICATION_ID);
    query.setString("name", name);
    query.setLong("applicationId", applicationId);

    return (IntegrationEndpoint) query.uniqueResult();
  }

  public IntegrationConstant getIntegrationConstantByNameAndApplicationId(final String name, final long applicationId) {
    Query query = getSession().createQuery(GET_INTEGRATION_CONSTANT_BY_NAME_AND_APPLICATION_ID);
    query.setString("name", name);
    query.setLong("applicationId", applicationId);

    return (IntegrationConstant) query.uniqueResult();
  }

  /**
   * Retrieves a shared function based on name and application id
   *
   * @param name The shared function name, matched case-insensitively.
   * @param applicationId A unique application identifier.
   *
   * @return The matching shared function, or null if none exists.
   */
  public IntegrationSharedFunction getIntegrationSharedFunctionByNameAndApplicationId(final String name, final long applicationId) {
    Query query = getSession().createQuery(GET_INTEGRATION_SHARED_FUNCTION_BY_NAME_AND_APPLICATION_ID);
    query.setString("name", name);
    query.setLong("applicationId", applicationId);

    return (IntegrationSharedFunction) query.uniqueResult();
  }

  /**
   * applicationId is unboxed for setLong, so a null value throws NullPointerException. Steps that
   * belong to no application are never found here.
   */
  public IntegrationScriptStep getIntegrationScriptStepByNameAndApplicationId(final String name, final Long applicationId) {
    Query query = getSession().createQuery(GET_INTEGRATION_SCRIPT_STEP_BY_NAME_AND_APPLICATION_ID);
    query.setString("name", name);
    query.setLong("applicationId", applicationId);

    return (IntegrationScriptStep) query.uniqueResult();
  }

  /**
   * Returns false only when another row with a different id holds the same name, ignoring case.
   * Example: saving id 7 as "Sync" while row 7 is "sync" stays unique; saving a new integration as
   * "Sync" while row 7 exists does not.
   */
  public boolean isIntegrationNameUnique(final Integration integration) {
    NullUtil.assertNotNull(integration, "integration");

    boolean isUnique = true;

    Integration loaded = getIntegrationByNameAndApplicationId(integration.getName(), integration.getApplicationId());
    // is the integration name supplied loaded? If so, make sure we're not saving an updated instance.
    if (loaded != null && loaded.getName().equalsIgnoreCase(integration.getName())
            && loaded.getId() != integration.getId()) {
      isUnique = false;
    }

    return isUnique;
  }

  /**
   * Unlike isIntegrationNameUnique, ids are ignored, so an integration's own name reports as
   * existing.
   */
  public boolean doesIntegrationNameExist(final String name, final long applicationId) {
    Integration loaded = getIntegrationByNameAndApplicationId(name, applicationId);
    return loaded != null && loaded.getName().equalsIgnoreCase(name);
  }

  /**
   * Same rule as isIntegrationNameUnique, applied to endpoints: a clash counts only when it comes
   * from a different id.
   */
  public boolean isIntegrationEndpointNameUnique(final IntegrationEndpoint integrationEndpoint) {
    NullUtil.assertNotNull(integrationEndpoint, "integrationEndpoint");

    boolean isUnique = true;

    IntegrationEndpoint loaded = getIntegrationEndpointByNameAndApplicationId(integrationEndpoint.getName(),
        integrationEndpoint.getApplicationId());
    // is the integration endpoint name supplied loaded? If so, make sure we're not saving an updated instance.
    if (loaded != null && loaded.getName().equalsIgnoreCase(integrationEndpoint.getName())
            && loaded.getId() != integrationEndpoint.getId()) {
      isUnique = false;
    }

    return isUnique;
  }

  /**
   * Reports true for any endpoint in the application holding the name, ignoring case, including
   * the caller's own endpoint.
   */
  public boolean doesIntegrationEndpointNameExist(final String name, final long applicationId) {
    IntegrationEndpoint loaded = getIntegrationEndpointByNameAndApplicationId(name, applicationId);
    return loaded != null && loaded.getName().equalsIgnoreCase(name);
  }

  /**
   * Same id-aware rule, but the name comparison is case-sensitive, which matches the exact-case
   * constant query.
   */
  public boolean isIntegrationConstantNameUnique(final IntegrationConstant integrationConstant) {
    NullUtil.assertNotNull(integrationConstant, "integrationConstant");
    boolean isUnique = true;
    IntegrationConstant loaded = getIntegrationConstantByNameAndApplicationId(integrationConstant.getName(),
        integrationConstant.getApplicationId());
    if (loaded != null && loaded.getName().equals(integrationConstant.getName())
            && loaded.getId() != integrationConstant.getId()) {
      isUnique = false;
    }
    return isUnique;
  }

  /**
   * A shared function may keep its own name on update; any other shared function with the name,
   * ignoring case, makes it non-unique.
   */
  public boolean isIntegrationSharedFunctionNameUnique(final IntegrationSharedFunction integrationSharedFunction) {
    NullUtil.assertNotNull(integrationSharedFunction, "integrationSharedFunction");

    boolean isUnique = true;

    IntegrationSharedFunction loaded = getIntegrationSharedFunctionByNameAndApplicationId(
        integrationSharedFunction.getName(),
        integrationSharedFunction.getApplicationId());
    // is the integration shared function name supplied loaded? If so, make sure we're not saving an updated instance.
    if (loaded != null && loaded.getName().equalsIgnoreCase(integrationSharedFunction.getName())
            && loaded.getId() != integrationSharedFunction.getId()) {
      isUnique = false;
    }

    return isUnique;
  }

  /**
   * Same id-aware, case-insensitive rule for script steps; the application id is unboxed, so it
   * must not be null.
   */
  public boolean isIntegrationScriptStepNameUnique(final IntegrationScriptStep integrationScriptStep) {
    NullUtil.assertNotNull(integrationScriptStep, "integrationScriptStep");

    boolean isUnique = true;

    IntegrationScriptStep loaded = getIntegrationScriptStepByNameAndApplicationId(integrationScriptStep.getName(),
        integrationScriptStep.getApplicationId());
    // is the integration script step name supplied loaded? If so, make sure we're not saving an updated instance.
    if (loaded != null && loaded.getName().equalsIgnoreCase(integrationScriptStep.getName())
            && loaded.getId() != integrationScriptStep.getId()) {
      isUnique = false;
    }

    return isUnique;
  }

  /**
   * A null or empty trigger id always counts as unique. Otherwise any integration with the same
   * trigger id, including the one being saved, makes it non-unique, so on updates save calls this
   * only when the trigger id has changed.
   */
  public boolean isTriggerIdUnique(Integration integration) {
    if (StringUtils.isEmpty(integration.getTriggerId()))
      return true;

    Query query = getSession().createQuery(GET_INTEGRATION_BY_TRIGGER_ID);
    query.setParameter("triggerId", integration.getTriggerId());

    // The full matching rows are listed and counted rather than running a count query.
    return query.list().size() == 0;
  }

  /**
   * Saves any type of integration. If the existing integration is of a different type, it is first made compatible
   * with the new type, which also updates its operation.
   *
   * @param integration A {@link Integration} instance to save.
   * @return The persisted entity.
   */
  public Integration save(Integration integration) {
    // Lookup by the incoming id decides the branch: with no row it inserts, otherwise it updates.
    NullUtil.assertNotNull(integration, "integration");

    Integration existingIntegration = getIntegrationById(integration.getId());
    if (existingIntegration == null) {
      if (!isTriggerIdUnique(integration))
        throw new InvalidParameterException(
            "Integration with trigger name [" + integration.getTriggerId() + "] exists already.");
      // A new integration always gets a fresh random UUID, replacing any it carried, and save
      // returns the generated id, which is written back.
      integration.setUuid(UUID.randomUUID());
      integration.setId((long) getSession().save(integration));
    } else {
      // The uniqueness check is skipped when the trigger id is empty or unchanged, because the
      // integration's own row would otherwise count as a clash.
      if (!StringUtils.isEmpty(integration.getTriggerId()) &&
          !integration.getTriggerId().equals(existingIntegration.getTriggerId()) &&
          !isTriggerIdUnique(integration))
        throw new InvalidParameterException(
            "Integration with trigger name [" + integration.getTriggerId() + "] exists already.");

      // Differing runtime classes mean the caller is changing the integration's subtype. For
      // example, if the stored row loads as SendWebhookIntegration and a different subclass
      // arrives, makeCompatible runs first.
      if (existingIntegration.getClass() != integration.getClass()) {
        // We are dealing with generic integrations
        integration = makeCompatible(integration, existingIntegration);
      }
      // Session.merge copies the state of the given object onto the persistent object with the same identifier.
      integration = (Integration) getSession().merge(integration);
    }

    return integration;
  }

  /**
   * Clears the subtype-specific fields on the stored instance, flushes, evicts it so that the
   * session no longer holds an instance of the old class under this id, rewrites the operation,
   * then saves the incoming instance recursively. The incoming instance is returned, and the
   * calling save merges it once more.
   */
  private Integration makeCompatible(Integration integration, Integration existingIntegration) {
    if (existingIntegration instanceof SendWebhookIntegration) {
      SendWebhookIntegration sendWebhookIntegration = (SendWebhookIntegration) existingIntegration;
      sendWebhookIntegration.setEndpointId(null);
      sendWebhookIntegration.setEndpointPath(null);
      // On an already-managed instance, save only confirms it; the cleared fields are written by
      // the flush that follows.
      getSession().save(sendWebhookIntegration);
    } else if (existingIntegration instanceof SendToIaIntegration) {
      SendToIaIntegration sendToIaIntegration = (SendToIaIntegration) existingIntegration;
      sendToIaIntegration.setIntegrationService(null);
      sendToIaIntegration.setIntegrationAgentId(null);
      getSession().save(sendToIaIntegration);
    }
    // The flush must come before evict, because changes to an evicted instance are never written
    // to the database.
    getSession().flush();
    getSession().evict(existingIntegration);// detaches the existing instance from the session
    // The operation is written by a bulk update by id, so it reaches the row before the recursive
    // save reloads it.
    updateIntegrationOperation(integration.getOperation(), integration.getId());
    save(integration);

    return integration;
  }

  /**
   * Same pattern as the other saves: with no row for the id it inserts and writes back the
   * generated id; otherwise it returns the managed copy from merge, not the argument.
   */
  public IntegrationAssociation save(final IntegrationAssociation integrationAuth) {
    NullUtil.assertNotNull(integrationAuth, "integrationAuthentication");

    IntegrationAssociation existingAuth = getIntegrationAssociationById(integrationAuth.getId());
    if (existingAuth == null) {
      integrationAuth.setId((long) getSession().save(integrationAuth));
    } else {
      return (IntegrationAssociation) getSession().merge(integrationAuth);
    }

    return integrationAuth;
  }

  /**
   * Inserts when no script has this id and writes back the generated id; otherwise the merged,
   * session-managed copy is returned.
   */
  public IntegrationScript save(final IntegrationScript integrationScript) {
    NullUtil.assertNotNull(integrationScript, "integrationScript");

    IntegrationScript existingScript = getIntegrationScriptById(integrationScript.getId());
    if (existingScript == null) {
      integrationScript.setId((long) getSession().save(integrationScript));
    } else {
      return (IntegrationScript) getSession().merge(integrationScript);
    }

    return integrationScript;
  }

  public IntegrationEndpoint save(final IntegrationEndpoint integrationEndpoint) {
    NullUtil.assertNotNull(integrationEndpoint, "integrationEndpoint");

    IntegrationEndpoint existingEndpoint = getIntegrationEndpointById(integrationEndpoint.getId());

    if (existingEndpoint == null) {
      integrationEndpoint.setId((long) getSession().save(integrationEndpoint));
    } else {
      // A null password means "not edited", so the stored one is copied over; an empty string is
      // not null and would replace it.
      if (integrationEndpoint.getPassword() == null) {
        // Password was not edited, make sure we don't wipe out the existing one.
        integrationEndpoint.setPassword(existingEndpoint.getPassword());
      }

      return (IntegrationEndpoint) getSession().merge(integrationEndpoint);
    }

    return integrationEndpoint;
  }

  /**
   * Inserts new constants with a generated id; existing ones are merged, and the managed copy is
   * returned.
   */
  public IntegrationConstant save(final IntegrationConstant integrationConstant) {
    NullUtil.assertNotNull(integrationConstant, "integrationConstant");

    IntegrationConstant existingConstant = getIntegrationConstantById(integrationConstant.getId());
    if (existingConstant == null) {
      integrationConstant.setId((long) getSession().save(integrationConstant));
    } else {
      return (IntegrationConstant) getSession().merge(integrationConstant);
    }

    return integrationConstant;
  }

  /**
   * The key is the integration id, which the caller sets, so persist is used and no generated id
   * is written back.
   */
  public IntegrationLogCounter save(final IntegrationLogCounter integrationLogCounter) {
    NullUtil.assertNotNull(integrationLogCounter, "integrationLogCounter");

    IntegrationLogCounter existingLogCounter = getIntegrationLogCounterById(integrationLogCounter.getIntegrationId());
    if (existingLogCounter == null) {
      getSession().persist(integrationLogCounter);
    } else {
      return (IntegrationLogCounter) getSession().merge(integrationLogCounter);
    }

    return integrationLogCounter;
  }

  /**
   * The shared function is looked up by id; a missing row means insert with a generated id, and
   * otherwise the merge result is returned.
   */
  public IntegrationSharedFunction save(final IntegrationSharedFunction integrationSharedFunction) {
    NullUtil.assertNotNull(integrationSharedFunction, "integrationSharedFunction");

    IntegrationSharedFunction existingSharedFunction = getIntegrationSharedFunctionById(
        integrationSharedFunction.getId());

    if (existingSharedFunction == null) {
      integrationSharedFunction.setId((long) getSession().save(integrationSharedFunction));
    } else {
      return (IntegrationSharedFunction) getSession().merge(integrationSharedFunction);
    }

    return integrationSharedFunction;
  }

  /**
   * Whether the step is new is decided before prepareSave, which uses that flag to decide whether
   * UUIDs are regenerated.
   */
  public IntegrationScriptStep save(IntegrationScriptStep integrationScriptStep) {
    NullUtil.assertNotNull(integrationScriptStep, "integrationScriptStep");

    IntegrationScriptStep existingScriptStep = getIntegrationScriptStepById(integrationScriptStep.getId());
    boolean isNewScriptStep = (existingScriptStep == null);

    integrationScriptStep = prepareSave(integrationScriptStep, isNewScriptStep);

    if (isNewScriptStep) {
      // For new steps the instance passed in becomes managed and is returned with its UUIDs
      // already assigned.
      getSession().save(integrationScriptStep);
    } else {
      return (IntegrationScriptStep) getSession().merge(integrationScriptStep);
    }

    return integrationScriptStep;
  }

  /**
   * A new step gets fresh UUIDs on itself and on all its inputs and outputs, even if it carried
   * some, so a copied step never reuses its source's identifiers. An existing step keeps its UUIDs
   * and only has missing ones filled.
   */
  private IntegrationScriptStep prepareSave(final IntegrationScriptStep integrationScriptStep, final boolean isNew) {
    if (isNew || integrationScriptStep.getUuid() == null) {
      integrationScriptStep.setUuid(UUID.randomUUID());
    }
    integrationScriptStep.getInputs().forEach(i -> prepareSave(i, isNew));
    integrationScriptStep.getOutputs().forEach(o -> prepareSave(o, isNew));
    return integrationScriptStep;
  }

  /**
   * Applies the same UUID rule to any script step field, since both inputs and outputs extend
   * IntegrationScriptStepField.
   */
  private <T extends IntegrationScriptStepField> T prepareSave(T field, final boolean isNew) {
    if (isNew || field.getUuid() == null) {
      field.setUuid(UUID.randomUUID());
    }
    return field;
  }

  @SuppressWarnings("unchecked")
  public List<IntegrationEndpoint> getIntegrationEndpoints(final long applicationId) {
    Query query = getSession().createQuery(GET_INTEGRATION_ENDPOINTS_BY_APPLICATION_ID)
                      .setLong("applicationId", applicationId);
    return (List<IntegrationEndpoint>) HibernateCastUtil.list(query);
  }

  @SuppressWarnings("unchecked")
  public BufferedResults<IntegrationEndpoint> getIntegrationEndpointsBuffered(final long applicationId, int startIndex,
      int pageSize) {
    long totalSize = countIntegrationEndpoints(applicationId);

    Query query = getSession().createQuery(GET_INTEGRATION_ENDPOINTS_BY_APPLICATION_ID)
                      .setLong("applicationId", applicationId).setFirstResult(startIndex).setMaxResults(pageSize);

    List<IntegrationEndpoint> results = (List<IntegrationEndpoint>) HibernateCastUtil.list(query);

    BufferedResults<IntegrationEndpoint> bufferedResults = new BufferedResults<>();
    bufferedResults.setStartIndex(startIndex);
    bufferedResults.setBufferSize(pageSize);
    bufferedResults.setResults(results);
    bufferedResults.setTotalSize(totalSize);

    return bufferedResults;
  }

  private long countIntegrationEndpoints(final long applicationId) {
    Query query = getSession().createQuery(GET_INTEGRATION_ENDPOINT_COUNT_BY_APPLICATION_ID).setLong("applicationId",
        applicationId);
    // HQL count returns a Long, which is unboxed to the primitive return.
    return (long) query.uniqueResult();
  }

  /**
   * Loads first so that an unknown id is a no-op rather than an error.
   */
  public void deleteIntegrationEndpoint(final long integrationEndpointId) {
    IntegrationEndpoint loaded = (IntegrationEndpoint) getSession().get(IntegrationEndpoint.class, integrationEndpointId);
    if (loaded != null) {
      getSession().delete(loaded);
    }
  }

  @SuppressWarnings("unchecked")
  public List<IntegrationConstant> getIntegrationConstants(final long applicationId) {
    Query query = getSession().createQuery(GET_INTEGRATION_CONSTANTS_BY_APPLICATION_ID)
                      .setLong("applicationId", applicationId);
    return (List<IntegrationConstant>) HibernateCastUtil.list(query);
  }

  /**
   * Same paging scheme as endpoints: a count query for the total, then a window starting at the
   * zero-based startIndex and holding at most pageSize rows.
   */
  @SuppressWarnings("unchecked")
  public BufferedResults<IntegrationConstant> getIntegrationConstantsBuffered(final long applicationId, int startIndex,
      int pageSize) {
    long totalSize = countIntegrationConstants(applicationId);

    Query query = getSession().createQuery(GET_INTEGRATION_CONSTANTS_BY_APPLICATION_ID)
                      .setLong("applicationId", applicationId).setFirstResult(startIndex).setMaxResults(pageSize);

    List<IntegrationConstant> results = (List<IntegrationConstant>) HibernateCastUtil.list(query);
    BufferedResults<IntegrationConstant> bufferedResults = new BufferedResults<>();
    bufferedResults.setStartIndex(startIndex);
    bufferedResults.setBufferSize(pageSize);
    bufferedResults.setResults(results);
    bufferedResults.setTotalSize(totalSize);

    return bufferedResults;
  }

  private long countIntegrationConstants(final long applicationId) {
    Query query = getSession().createQuery(GET_INTEGRATION_CONSTANT_COUNT_BY_APPLICATION_ID).setLong("applicationId",
        applicationId);
    return (long) query.uniqueResult();
  }

  /**
   * Deleting through the loaded entity lets Hibernate apply its mapped cascades; an unknown id
   * does nothing.
   */
  public void deleteIntegrationConstant(final long integrationConstantId) {
    IntegrationConstant loaded = (IntegrationConstant) getSession().get(IntegrationConstant.class, integrationConstantId);
    if (loaded != null) {
      getSession().delete(loaded);
    }
  }

  @SuppressWarnings("unchecked")
  public List<IntegrationSharedFunction> getIntegrationSharedFunctions(final long applicationId) {
    Query query = getSession().createQuery(GET_INTEGRATION_SHARED_FUNCTION_BY_APPLICATION_ID)
                      .setLong("applicationId", applicationId);
    return (List<IntegrationSharedFunction>) HibernateCastUtil.list(query);
  }

  /**
   * includeSharedSteps selects the query that also returns application-less steps, including
   * built-in ones; otherwise only the application's own non-built-in steps are returned.
   */
  @SuppressWarnings("unchecked")
  public List<IntegrationScriptStep> getIntegrationScriptSteps(final long applicationId,
      final boolean includeSharedSteps) {
    Query query = getSession().createQuery(
        includeSharedSteps ? GET_INTEGRATION_SCRIPT_STEP_BY_APPLICATION_ID_INCLUDING_SHARED_STEPS
            : GET_INTEGRATION_SCRIPT_STEP_BY_APPLICATION_ID)
                      .setLong("applicationId", applicationId);
    return (List<IntegrationScriptStep>) HibernateCastUtil.list(query);
  }

  @SuppressWarnings("unchecked")
  public List<IntegrationScriptStepInput> getIntegrationScriptStepInputs(final long scriptStepId) {
    Query query = getSession().createQuery(GET_INTEGRATION_SCRIPT_STEP_INPUT_BY_SCRIPT_STEP_ID)
                      .setLong("scriptStepId", scriptStepId);
    return (List<IntegrationScriptStepInput>) HibernateCastUtil.list(query);
  }

  @SuppressWarnings("unchecked")
  public List<IntegrationScriptStepOutput> getIntegrationScriptStepOutputs(final long scriptStepId) {
    Query query = getSession().createQuery(GET_INTEGRATION_SCRIPT_STEP_OUTPUT_BY_SCRIPT_STEP_ID)
                      .setLong("scriptStepId", scriptStepId);
    return (List<IntegrationScriptStepOutput>) HibernateCastUtil.list(query);
  }

  public void deleteIntegrationSharedFunction(final long integrationSharedFunctionId) {
    IntegrationSharedFunction integrationSharedFunction = (IntegrationSharedFunction) getSession().get(
        IntegrationSharedFunction.class, integrationSharedFunctionId);
    if (integrationSharedFunction != null) {
      getSession().delete(integrationSharedFunction);
    }
  }

  /**
   * An unknown id is ignored; an existing step is deleted through the session.
   */
  public void deleteIntegrationScriptStep(final long integrationScriptStepId) {
    IntegrationScriptStep integrationScriptStep = (IntegrationScriptStep) getSession().get(IntegrationScriptStep.class,
        integrationScriptStepId);
    if (integrationScriptStep != null) {
      getSession().delete(integrationScriptStep);
    }
  }

  /**
   * Null or empty input yields null; otherwise the string is decoded with StringUtility.decode and
   * then AES-decrypted with the integration key constant.
   */
  private String decryptPassword(final String encryptedPassword) {
    return (encryptedPassword == null || encryptedPassword.isEmpty()) ? null : StringUtility
                                                                                   .aesDecrypt(
                                                                                       PermissionConstants.INTEGRATION_ENCRYPTION_KEY,
                                                                                       StringUtility
                                                                                           .decode(encryptedPassword));
  }

  /**
   * Math.abs lets a negative period act like a positive one. The day count is placed into an
   * interval literal, so 30 gives INTERVAL '30 DAYS', which deletes tickets that expired more than
   * 30 days ago.
   */
  public void purgeExpiredIntegrationTickets(long archivePeriodDays) {
    archivePeriodDays = Math.abs(archivePeriodDays);

    String query = "DELETE FROM integration_tickets " +
        "WHERE expiry_time < (CURRENT_TIMESTAMP - INTERVAL '" + archivePeriodDays + " DAYS') ";

    SQLQuery q = getSession().createSQLQuery(query);
    q.executeUpdate();
  }

  /**
   * Same scheme as ticket purging, but measured from when_created, so old logs are removed
   * whatever their completion time.
   */
  public void purgeExpiredIntegrationLogs(long archivePeriodDays) {

    archivePeriodDays = Math.abs(archivePeriodDays);
    String query = "DELETE FROM integration_logs " +
        "WHERE when_created < (CURRENT_TIMESTAMP - INTERVAL '" + archivePeriodDays + " DAYS') ";

    SQLQuery q = getSession().createSQLQuery(query);
    q.executeUpdate();
  }

  /**
   * Entries may be null when an agent has no API key, and an owner appears once for each key path
   * that leads to them.
   */
  public List<BigInteger> getIntegrationAgentOwners(final long integrationId) {
    Query q = getSession().createSQLQuery(SQL_GET_INTEGRATION_OWNERS)
                     .addScalar("userId")
                     .setLong("id", integrationId);

    return (List<BigInteger>) q.list();
  }

  public Map<UUID, String> getXAgentsForIntegration(final long integrationId) {
    // The UUID is cast to VARCHAR so that it arrives as a String, which is then parsed with
    // UUID.fromString.
    String query = "SELECT cast(ia.xagent_uuid as VARCHAR) as uuidStr, ag.friendly_name from " +
        "integrations_xagents ia " +
        "INNER JOIN xagents ag ON ag.uuid = ia.xagent_uuid " +
        "where ia.integration_id = :integrationId";

    Query q = getSession().createSQLQuery(query)
                  .addScalar("uuidStr")
                  .addScalar("friendly_name")
                  .setParameter("integrationId", integrationId);

    // Each row holds the agent UUID string and the agent's friendly name; a repeated UUID
    // overwrites its earlier entry in the map.
    List<Object[]> qres = q.list();
    Map<UUID, String> results = new HashMap<>();
    for (Object[] res : qres) {
      results.put(UUID.fromString((String) res[0]), (String) res[1]);
    }
    return results;
  }

  /**
   * Removes every agent link for the integration and returns the number of rows deleted.
   */
  public int deleteAgents(Integration integration) {
    String query = "DELETE FROM integrations_xagents WHERE integration_id = :integrationId";
    SQLQuery q = getSession().createSQLQuery(query);
    q.setParameter("integrationId", integration.getId());
    return q.executeUpdate();
  }

  /**
   * Inserts one link row for each UUID by rebinding and executing the same query; an empty list
   * inserts nothing, and duplicates are not filtered here.
   */
  public void saveAgentsForIntegration(final Integration integration, final List<UUID> agentsUuid) {
    Long integrationId = integration.getId();
    String query =
        "INSERT INTO integrations_xagents " +
            "(integration_id, xagent_uuid) " +
            " VALUES " +
            "(:integrationId, cast(:xagentUuid as UUID))";

    SQLQuery q = getSession().createSQLQuery(query);
    agentsUuid.forEach(uuid -> {
      q.setParameter("integrationId", integrationId);
      // The UUID is bound as a string and cast to UUID inside the SQL.
      q.setParameter("xagentUuid", uuid.toString());
      q.executeUpdate();
    });
  }

  /**
   * Matches the outbound integration whose responseChoiceId equals the given id; none returns
   * null, and more than one throws.
   */
  public OutboundIntegration getIntegratioForResponseChoice(final GwtFriendlyUuid id) {
    return (OutboundIntegration) getSession().createQuery(
        "SELECT oi From OutboundIntegration oi where oi.responseChoiceId = :id")
                                     .setParameter("id", id)
                                     .uniqueResult();
  }

  public Map<Long, Long> getMessagePanelIds(final Collection<Long> integrationIds) {
    // Returning early on an empty collection also avoids binding an empty IN list.
    if (integrationIds.isEmpty()) {
      return Collections.emptyMap();
    }
    String sql =
        "SELECT i.integration_id, mp.message_panel_id " +
            "FROM integrations i join message_panel mp " +
            "on cast(i.default_form_uuid as text) = mp.uuid " +
            "WHERE i.integration_id in (:ids)";
    List<Object[]> results = getSession().createSQLQuery(sql).setParameterList("ids", integrationIds).list();
    // Maps each integration id to its message panel id. The casts assume the driver returns
    // BigInteger and BigDecimal, and toMap throws IllegalStateException if an integration matches
    // two panels.
    return results.stream().collect(Collectors
                                        .toMap(o -> ((BigInteger) o[0]).longValue(), o -> ((BigDecimal) o[1]).longValue()));
  }

  public List<IntegrationScriptStep> getScriptStepsByNames(long applicationId, List<String> names) {
    // Names are lowercased to match lower(name) in the query, so lookups ignore case.
    List<String> lowNames = names.stream().map(s -> s.toLowerCase()).collect(Collectors.toList());
    Query query = getSession().createQuery(GET_INTEGRATION_SCRIPT_STEP_BY_NAMES_AND_APPLICATION_ID)
                      .setLong("applicationId", applicationId).setParameterList("names", lowNames);
    return HibernateCastUtil.list(query);
  }

  /**
   * Each identifier must be a UUID string, since UUID.fromString throws on anything else; steps
   * with no application are matched too.
   */
  public List<IntegrationScriptStep> getIntegrationScriptStepsByIdentifiers(long applicationId,
      List<String> identifiers) {
    Query query = getSession().createQuery(GET_INTEGRATION_SCRIPT_STEP_BY_IDS_AND_APPLICATION_ID)
                      .setLong("applicationId", applicationId).setParameterList("uuids",
        identifiers.stream().map(i -> UUID.fromString(i)).collect(Collectors.toList()));
    return HibernateCastUtil.list(query);
  }

  public boolean hasFlowDesigner(long integrationId) {
    Query query = getSession().createSQLQuery(SQL_CHECK_IF_INTEGRATION_HAS_FLOW_DESIGN)
                      .setParameter("id", integrationId);

    // A native count comes back as BigInteger, and any edge at all makes the result true.
    return ((BigInteger) query.uniqueResult()).intValue() > 0;
  }

  public List<FlowBlock> getFlowBlocksUsingEndpoint(UUID endpointId) {
    // Binds the endpoint UUID against each FlowBlock's endpoint property.
    Query query = getSession().createQuery(SQL_GET_INTEGRATION_ENDPOINTS_USED_IN_FLOW_BLOCKS)
                      .setParameter("endpoint_id", endpointId);
    return HibernateCastUtil.list(query);
  }

  /**
   * Binds the UUID against canvas.applicationId, so it returns the blocks of every canvas in that
   * application.
   */
  public List<FlowBlock> getFlowBlocksInApplication(final UUID applicationId) {
    Query query = getSession().createQuery(SQL_GET_FLOW_BLOCKS_IN_PLAN)
                      .setParameter("application_id", applicationId);
    return HibernateCastUtil.list(query);
  }
}
