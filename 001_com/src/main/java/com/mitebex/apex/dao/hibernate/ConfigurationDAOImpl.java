/*
 * Reads, writes and deletes qualified configuration parameters through the Hibernate session,
 * keyed by node id, component type and parameter key, where a null node id marks a global or
 * default row. Most queries are built from the HQL constants below and passed through valueMap,
 * which turns a result list into a QualifiedConfigurationParameterMap and decrypts its values when
 * encryption is on. saveOrUpdate encrypts before saving, so stored values and loaded values pass
 * through the same cipher. Two thread counts use raw SQL over the node tables instead and sum
 * numbers parsed from the stored value strings.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.component.ComponentType;
import com.mitebex.apex.dao.ConfigurationDAO;
import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.exceptions.AlarmPointCouldNotSaveOrUpdateException;
import com.mitebex.apex.model.config.Configuration;
import com.mitebex.apex.model.config.ConfigurationParameterKey;
import com.mitebex.apex.model.config.QualifiedConfigurationParameter;
import com.mitebex.apex.model.config.QualifiedConfigurationParameterKey;
import com.mitebex.apex.model.config.QualifiedConfigurationParameterMap;
import com.mitebex.foundation.log.LogProxy;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.criterion.Property;
import org.hibernate.criterion.Restrictions;
import org.hibernate.type.StandardBasicTypes;

/**
 * {@link ConfigurationDAOImpl} is the data access object implementation for reading and writing system
 * configuration information.
 */

public class ConfigurationDAOImpl extends GenericDAOImpl implements ConfigurationDAO {
   private LogProxy logProxy = new LogProxy(getClass());
   private static final String QUERY_ALL_QUALIFIED_PARAMS = "from " + QualifiedConfigurationParameter.class.getName() + " configParam ";
   private static final String QUERY_ALL_QUALIFIED_PARAMS_BY_NODE = "from " + QualifiedConfigurationParameter.class.getName() + " configParam " + " where "
         + "configParam.key.nodeId = :id ";
   private static final String QUERY_ALL_QUALIFIED_PARAMS_NODE_AND_GLOBAL = "from " + QualifiedConfigurationParameter.class.getName() + " configParam " + " where "
         + "configParam.key.nodeId = :id  or configParam.key.nodeId is null";
   private static final String QUERY_ALL_QUALIFIED_PARAMS_BY_NODE_TYPE = "from " + QualifiedConfigurationParameter.class.getName() + " configParam " + " where "
         + "configParam.key.nodeId = :id  and configParam.key.componentType = :ctype ";
   private static final String QUERY_ALL_GLOBAL_QUALIFIED_PARAMS = "from " + QualifiedConfigurationParameter.class.getName() + " configParam " + " where "
         + "configParam.key.nodeId is null and configParam.key.componentType is null";
   private static final String QUERY_ALL_DEFAULT_QUALIFIED_PARAMS = "from " + QualifiedConfigurationParameter.class.getName() + " configParam " + " where "
         + "configParam.key.nodeId is null";
   /**
    * The node test is negated, so rows of the given node are skipped; rows with a null node id
    * also fail it, because comparing null gives unknown in SQL.
    */
   private static final String QUERY_THREAD_CONFIG_PARAMS = "from " + QualifiedConfigurationParameter.class.getName() + " configParam where "
         + "configParam.key.parameterKey = :parameterKey and "
         + "configParam.key.componentType in (:componentTypes) and not configParam.key.nodeId = :nodeId";
   private static final String QUERY_CONFIG_PARAMS =
            "from " + QualifiedConfigurationParameter.class.getName() + " configParam where "
            + "configParam.key.parameterKey = :parameterKey and "
            + "configParam.key.componentType = :componentType and "
            + "configParam.key.nodeId = :nodeId";
            
   private static final String QUERY_ALL_ACTIVE_NODES_CONFIG_PARAMS = "from " + QualifiedConfigurationParameter.class.getName() + " configParam where "
         + "configParam.key.parameterKey = :parameterKey and "
         + "configParam.key.componentType = :componentType and "
         + "configParam.key.nodeId is not null";
   private static final String QUERY_DEFAULT_CONFIG_PARAMS = "from " + QualifiedConfigurationParameter.class.getName() + " configParam where "
         + "configParam.key.parameterKey = :parameterKey and "
         + "configParam.key.componentType = :componentType and "
         + "configParam.key.nodeId is null";
   /**
    * For each started, not deleted node that has a started and active component of the given type,
    * the subquery picks position 0 of that component's value for the key, giving null when none is
    * stored.
    */
   private static final String SQL_QUERY_ALL_ACTIVE_CONFIG_PARAMS = " select n.node_id nodeID, " + "(  select qv.qcp_value " + "  from qcps q, qcp_values qv "
         + "  where q.qcp_key = :key " + "    and q.node_id = nc.node_id " + "    and q.component_type = nc.TYPE " + "    and q.qcp_id = qv.qcp_id " + "    and qv.position = 0) configValue " + "from nodes n, node_components nc "
         + "where n.node_id = nc.node_id " + "  and nc.type = :type " + "  and n.activity_status = 'STARTED' " + "  and nc.activity_status = 'STARTED' " + "  and nc.status = 'ACTIVE' " + " and n.deleted_id = -1";
   private static final String QUERY_ALL_NODE_MANAGER_ACTIVITY_STATUS = "from " + QualifiedConfigurationParameter.class.getName() + " configParam " + " where "
         + "configParam.key.componentType = :componentType and configParam.key.parameterKey = :parameterKey";
   /**
    * Must be set before loadBootstrapConfiguration is called, and before any read or save while
    * encryptionUsed is true.
    */
   private ConfigurationCipher configurationCipher;
   /**
    * Defaults to false, so values are stored and returned as is until setEncryptionUsed(true) is
    * called.
    */
   private boolean encryptionUsed;

   @Override
   public QualifiedConfigurationParameterMap loadConfiguration() {
      return loadConfiguration(null);
   }

   @Override
   public QualifiedConfigurationParameterMap loadConfiguration(Long nodeId) {

      // A null node id loads every row of every node plus all global rows; otherwise only that
      // node's rows and the rows with a null node id are returned.
      if (nodeId == null) {
         Query query = getSession().createQuery(QUERY_ALL_QUALIFIED_PARAMS);
         List<QualifiedConfigurationParameter> queryResult = HibernateCastUtil.list(query);
         return valueMap(queryResult);
      } else {
         Query query = getSession().createQuery(QUERY_ALL_QUALIFIED_PARAMS_NODE_AND_GLOBAL).setParameter("id", nodeId);
         List<QualifiedConfigurationParameter> queryResult = HibernateCastUtil.list(query);
         return valueMap(queryResult);
      }
   }

   @Override
   public QualifiedConfigurationParameterMap loadConfiguration(Long nodeId, ComponentType nodeComponentType) {
      if (nodeComponentType == null) {
         // The null component type case adds an is null test, so only node level rows come back,
         // not the rows of the node's components.
         Query query = getSession().createQuery(QUERY_ALL_QUALIFIED_PARAMS_BY_NODE + " and " + "configParam.key.componentType is null ").setParameter("id", nodeId);
         List<QualifiedConfigurationParameter> queryResult = HibernateCastUtil.list(query);
         return valueMap(queryResult);
      } else {
         Query query = getSession().createQuery(QUERY_ALL_QUALIFIED_PARAMS_BY_NODE_TYPE).setParameter("id", nodeId).setParameter("ctype", nodeComponentType);
         List<QualifiedConfigurationParameter> queryResult = HibernateCastUtil.list(query);
         return valueMap(queryResult);
      }

   }

   @Override
   public void saveOrUpdate(QualifiedConfigurationParameter parameter) {
      if (parameter == null) {
         throw new AlarmPointCouldNotSaveOrUpdateException(logProxy.format(LogMessages.INVALID_PARAM));
      }

      // Encryption runs before the session save, so the value written is the cipher's output.
      if (this.getEncryptionUsed()) {
         getConfigurationCipher().encrypt(parameter);
      }
      getSession().saveOrUpdate(parameter);
   }

   @Override
   public void delete(QualifiedConfigurationParameter parameter) {
      if (parameter == null) {
         throw new AlarmPointCouldNotSaveOrUpdateException(logProxy.format(LogMessages.INVALID_PARAM_DELETE));
      }
      getSession().delete(parameter);
   }

   @Override
   public void deleteConfigurationByNodeId(long nodeId) {
      // Uses getAllNodeConfiguration rather than getNodeConfiguration so rows of every component
      // type on the node are deleted, each through its own session delete.
      QualifiedConfigurationParameterMap params = getAllNodeConfiguration(nodeId);
      for (Map.Entry<QualifiedConfigurationParameterKey, QualifiedConfigurationParameter> e : params.entrySet()) {
         getSession().delete(e.getValue());
      }
   }

   @Override
   public void deleteConfigurationByNodeComponent(long nodeId, ComponentType nodeComponentType) {
      // Deletes only what loadConfiguration(nodeId, type) returns, so a null type removes just the
      // node level rows.
      QualifiedConfigurationParameterMap params = loadConfiguration(nodeId, nodeComponentType);
      for (Map.Entry<QualifiedConfigurationParameterKey, QualifiedConfigurationParameter> e : params.entrySet()) {
         getSession().delete(e.getValue());
      }
   }

   @Override
   public Configuration loadBootstrapConfiguration(String propertyFile) {
      // Delegates to the cipher field directly.
      return configurationCipher.loadBootstrapConfiguration(propertyFile);
   }

   @Override
   public QualifiedConfigurationParameterMap getGlobalConfiguration() {
      Query query = getSession().createQuery(QUERY_ALL_GLOBAL_QUALIFIED_PARAMS);
      List<QualifiedConfigurationParameter> queryResult = HibernateCastUtil.list(query);
      return valueMap(queryResult);
   }

   @Override
   public QualifiedConfigurationParameterMap getDefaultConfiguration() {
      Query query = getSession().createQuery(QUERY_ALL_DEFAULT_QUALIFIED_PARAMS);
      List<QualifiedConfigurationParameter> queryResult = HibernateCastUtil.list(query);
      return valueMap(queryResult);
   }

   @Override
   public QualifiedConfigurationParameterMap getAllConfiguration() {
      return loadConfiguration();
   }

   @Override
   public QualifiedConfigurationParameterMap getNodeConfiguration(Long nodeId) {
      // Passing a null type selects only the node's rows whose component type is null.
      return loadConfiguration(nodeId, null);
   }

   @Override
   public QualifiedConfigurationParameterMap getNodeComponentConfiguration(Long nodeId, ComponentType type) {
      return loadConfiguration(nodeId, type);
   }

   @Override
   public QualifiedConfigurationParameterMap getAllNodeConfiguration(Long nodeId) {
      // No component type test here, so node level and component rows of the node are all
      // returned.
      Query query = getSession().createQuery(QUERY_ALL_QUALIFIED_PARAMS_BY_NODE).setParameter("id", nodeId);
      List<QualifiedConfigurationParameter> queryResult = HibernateCastUtil.list(query);
      return valueMap(queryResult);
   }

   @Override
   public QualifiedConfigurationParameterMap getNodeConfiguration(Long nodeId, Collection<ComponentType> types) {
      Criteria crit = getSession().createCriteria(QualifiedConfigurationParameter.class, "configParam_");
      crit.add(Property.forName("configParam_.key.nodeId").eq(nodeId));
      // With a null or empty collection no type restriction is added and every row of the node is
      // returned; otherwise node level rows are kept alongside rows of the listed types.
      if (types != null && !types.isEmpty()) {
         Property type = Property.forName("configParam_.key.componentType");
         crit.add(Restrictions.disjunction().add(type.isNull()).add(type.in(types)));
      }
      List<QualifiedConfigurationParameter> list = HibernateCastUtil.list(crit);
      return valueMap(list);
   }

   /**
    * Sums the configured maximum outbound jobs of the given component types on all nodes except the given one.
    */
   @Override
   public int getConfiguredThreadCountForTypes(ComponentType[] types, long nodeId) {
      // The parameter key is fixed to DE_MAXIMUM_OUTBOUND_JOBS, and types is bound as a list for
      // the in clause.
      Query query = getSession().createQuery(QUERY_THREAD_CONFIG_PARAMS).setParameter("parameterKey", ConfigurationParameterKey.DE_MAXIMUM_OUTBOUND_JOBS)
            .setParameterList("componentTypes", types).setParameter("nodeId", nodeId);
      List<QualifiedConfigurationParameter> list = HibernateCastUtil.list(query);
      // Going through valueMap decrypts the values before they are parsed.
      QualifiedConfigurationParameterMap decryptedConfigParamMap = valueMap(list);
      int count = 0;
      for (QualifiedConfigurationParameter param : decryptedConfigParamMap.values()) {
         // Each value must be a decimal integer, or parseInt throws NumberFormatException; for
         // example values "4" and "6" on two other nodes give 10.
         count += Integer.parseInt(param.getValue());
      }
      return count;
   }

   @Override
   public QualifiedConfigurationParameterMap loadAllNodManagerRequestedActivities() {
      Query query = getSession().createQuery(QUERY_ALL_NODE_MANAGER_ACTIVITY_STATUS).setParameter("componentType", ComponentType.NODE_MANAGER)
            .setParameter("parameterKey", ConfigurationParameterKey.ACTIVITY_STATUS);
      List<QualifiedConfigurationParameter> queryResult = HibernateCastUtil.list(query);
      return valueMap(queryResult);
   }

   @Override
   public long getActiveSipDeviceEngineThreads() {
      long activeDeviceEngineThreadCount = 0;
      // Key and component type are bound as plain strings because this is SQL, not HQL; values are
      // summed as stored in qcp_values, without the cipher.
      SQLQuery query = (SQLQuery) getSession().createSQLQuery(SQL_QUERY_ALL_ACTIVE_CONFIG_PARAMS).setString("key", "DE_MAXIMUM_OUTBOUND_JOBS")
            .setString("type", "SIP_DEVICE_ENGINE");
      // The scalars make each row an Object[] of node id and value string, read by index below.
      query.addScalar("nodeID", StandardBasicTypes.LONG).addScalar("configValue", StandardBasicTypes.STRING);
      List<Object[]> queryResults = HibernateCastUtil.list(query);
      for (Object[] row : queryResults) {
         String sipLinesValue = (String) row[1];
         // an engine without a configured value counts as one thread
         if (sipLinesValue == null) {
            // For example rows with "5" and null give 6.
            activeDeviceEngineThreadCount++;
         } else {
            activeDeviceEngineThreadCount += Long.parseLong(sipLinesValue);
         }
      }
      return activeDeviceEngineThreadCount;
   }

   @Override
   public long getActiveSipDeviceEngineInboundThreads() {
      long activeDeviceEngineThreadCount = 0;
      SQLQuery query = (SQLQuery) getSession().createSQLQuery(SQL_QUERY_ALL_ACTIVE_CONFIG_PARAMS).setString("key", "SIP_MAX_INBOUND_CALL").setString("type", "SIP_DEVICE_ENGINE");
      query.addScalar("nodeID", StandardBasicTypes.LONG).addScalar("configValue", StandardBasicTypes.STRING);
      List<Object[]> queryResults = HibernateCastUtil.list(query);
      for (Object[] row : queryResults) {
         String sipLinesValue = (String) row[1];
         // Unlike the outbound count, a missing value adds nothing here: rows "5" and null give 5.
         if (sipLinesValue != null) {
            activeDeviceEngineThreadCount += Long.parseLong(sipLinesValue);
         }
      }
      return activeDeviceEngineThreadCount;
   }

   @Override
   public List<QualifiedConfigurationParameter> getAllNodeConfiguration(ComponentType componentType, ConfigurationParameterKey key) {
      // Only rows that belong to a node are returned, not the default row with a null node id.
      Query query = getSession().createQuery(QUERY_ALL_ACTIVE_NODES_CONFIG_PARAMS).setParameter("componentType", componentType).setParameter("parameterKey", key);
      List<QualifiedConfigurationParameter> result = HibernateCastUtil.list(query);
      // The list is returned as loaded, without the decryption valueMap applies, and a null result
      // becomes an empty list.
      return (result == null) ? Collections.<QualifiedConfigurationParameter> emptyList() : result;
   }

   @Override
   public QualifiedConfigurationParameter getDefaultConfiguration(ComponentType componentType, ConfigurationParameterKey key) {
      // Fetch size and max results of 1 limit the query to the first default row; null is passed
      // as listFirst's fallback.
      Query query = getSession().createQuery(QUERY_DEFAULT_CONFIG_PARAMS).setParameter("componentType", componentType).setParameter("parameterKey", key).setFetchSize(1).setMaxResults(1);
      return HibernateCastUtil.listFirst(query, null);
   }

   /**
    * Builds the map keyed by each parameter's own key; an empty list gives an empty map.
    */
   private QualifiedConfigurationParameterMap valueMap(List<QualifiedConfigurationParameter> params) {

      QualifiedConfigurationParameterMap parameters = new QualifiedConfigurationParameterMap();
      for (QualifiedConfigurationParameter param : params) {
         parameters.put(param.getKey(), param);
      }
      // Decryption runs once on the map's values after all entries are added, only when encryption
      // is on.
      if (this.getEncryptionUsed()) {
         getConfigurationCipher().decrypt(parameters.values());
      }
      return parameters;
   }

   public ConfigurationCipher getConfigurationCipher() {
      return configurationCipher;
   }

   public void setConfigurationCipher(ConfigurationCipher configurationCipher) {
      this.configurationCipher = configurationCipher;
   }

   public boolean getEncryptionUsed() {
      return encryptionUsed;
   }

   @Override
   public void setEncryptionUsed(boolean useEncryption) {
      this.encryptionUsed = useEncryption;
   }

}
