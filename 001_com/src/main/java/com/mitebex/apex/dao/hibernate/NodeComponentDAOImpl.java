package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.component.ComponentType;
import com.mitebex.apex.component.node.manager.ActivityStatus;
import com.mitebex.apex.dao.NodeComponentDAO;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.model.NodeComponentModel;
import com.mitebex.apex.model.NodeComponentModelImpl;
import com.mitebex.apex.model.Status;
import com.mitebex.apex.model.config.ConfigurationParameterKey;
import com.mitebex.apex.model.config.QualifiedConfigurationParameter;
import com.mitebex.apex.model.location.Node;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.type.StandardBasicTypes;

/**
 * Concrete class to interface {@link NodeComponentDAO} with Hibernate. It uses
 * {@link GenericDAOImpl} for any basic Hibernate/DB operations.
 * 
 */
public class NodeComponentDAOImpl extends GenericDAOImpl implements NodeComponentDAO {

	// Query to get all the NodeComponentImpl objects against a given Node
	private static final String QUERY_ALL_COMPONENTS_FOR_NODE = "from NodeComponentModelImpl where node = :node";

	// Query to get the count of all NodeComponents
	private static final String SQL_QUERY_COUNT_COMPONENTS = "select count(1) as cnt from NODE_COMPONENTS ";

	// Query to get the count of all system device engine components
	private static final String QUERY_COUNT_DEVICE_ENGINES = "select count(1) as cnt from NODE_COMPONENTS where TYPE in (:deviceEngineTypes)";
	
	// query to count components by type.
	private static final String QUERY_COUNT_COMPONENTS_WITH_TYPE = "select count(c) from com.mitebex.apex.model.NodeComponentModelImpl c where c.type in (:componentTypes)";

	// query to count running components by type.
	private static final String QUERY_RUNNING_COMPONENTS_COUNT_BY_TYPE = "select count(c) from com.mitebex.apex.model.NodeComponentModelImpl c where c.type in (:componentTypes)"
			+ "and c.status = '"
			+ Status.ACTIVE.toString()
			+ "' and c.activityStatus = '"
			+ ActivityStatus.STARTED.toString() 
			+ "' ";
		

    // query to update activity status
    private static final String UPDATE_STATUS = "update com.mitebex.apex.model.NodeComponentModelImpl component set activityStatus = :status where component = :component ";

	// query to remove all components for a given node.
	private static final String REMOVE_COMPONENTS_BY_NODE = "delete com.mitebex.apex.model.NodeComponentModelImpl component where component.node = :node";
	
	// query to get a qualified config parameter by component type, key and node id.
	// Assumptions: There is only one qualified config parameter row for a given (component type, key, and nodeId)
	private static final String GET_QCP_BY_TYPE_AND_KEY = "from QualifiedConfigurationParameter configParam " +
	    													"where configParam.key.componentType = :type " +
	    													"and configParam.key.parameterKey =:key " +
	    													"and configParam.key.nodeId = :nodeId";
	
	// query to get running component types
	private static final String QUERY_RUNNING_COMPONENTS_TYPES = "select c.type from com.mitebex.apex.model.NodeComponentModelImpl c " +
	                                                       "where c.status = '" + Status.ACTIVE.toString() +
			                                               "' and c.activityStatus = '" + ActivityStatus.STARTED.toString() + "' ";

	/**
	 * Get all components for this node.
	 * <p>
	 * 
	 * @param node
	 *            a Node entity
	 * @return all NodeComponentModel objects against the given node
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<NodeComponentModel> getAllComponentsForNode(Node node) {
		Query query = getSession().createQuery(QUERY_ALL_COMPONENTS_FOR_NODE)
				.setParameter("node", node);
		return HibernateCastUtil.list(query);
	}

	/**
	 * @see NodeComponentDAO#getNodeComponentById(Long)
	 */
	@Override
	public NodeComponentModel getNodeComponentById(Long nodeComponentId) {
		return (NodeComponentModel) get(NodeComponentModelImpl.class,
				nodeComponentId);
	}

	/**
	 * saves or update {@link NodeComponentModel}
	 */
	@Override
	public void saveOrUpdate(NodeComponentModel nodeComponent) {
		assert (nodeComponent != null);
		super.saveOrUpdate(nodeComponent);
	}

	/**
	 * removes {@link NodeComponentModel}
	 */
	@Override
	public void remove(NodeComponentModel nodeComponent) {
		assert (nodeComponent != null);
		delete(nodeComponent);
	}

	/**
	 * @see NodeComponentDAO#getSystemDeviceEngineCount()
	 */
	@Override
	public int getSystemDeviceEngineCount() {
		SQLQuery query = getSession().createSQLQuery(QUERY_COUNT_DEVICE_ENGINES);
		query.addScalar("cnt", StandardBasicTypes.INTEGER);
		// Binds each element of ComponentType.DEVICE_ENGINES into the IN list of the native query.
		query.setParameterList("deviceEngineTypes", ComponentType.DEVICE_ENGINES);
		// The native count always returns one row, and addScalar makes it an Integer; an empty
		// DEVICE_ENGINES list would give an empty IN clause.
		return ((Integer) query.uniqueResult()).intValue();
	}

	/**
	 * @see NodeComponentDAO#getDeviceEngineHealthMonitorStatus(ComponentType, long)
	 */
	@Override
	public String getDeviceEngineHealthMonitorStatus(ComponentType type,long nodeId) {				
		Query query = getSession().createQuery(GET_QCP_BY_TYPE_AND_KEY);
		query.setParameter("type", type);
		query.setParameter("key", ConfigurationParameterKey.HEALTH_CHECK);
		query.setParameter("nodeId", nodeId);
		// The query assumes one parameter row per (type, key, node id); a second matching row
		// makes uniqueResult throw instead of picking one.
		QualifiedConfigurationParameter param = (QualifiedConfigurationParameter)query.uniqueResult();		
		// A missing parameter row yields an empty string, not null, so callers can compare the
		// value without a null check.
		String value = "";
		if(param != null){
			value = param.getValue();
		}
		return value;
	}
	
	/**
	 * @see NodeComponentDAO#getDeviceEngineMonitorThreshold(ComponentType, long)
	 */
	@Override
	public int getDeviceEngineMonitorThreshold(ComponentType componentType,long nodeId) {
		Query query = getSession().createQuery(GET_QCP_BY_TYPE_AND_KEY);
		query.setParameter("type", componentType);
		query.setParameter("key", ConfigurationParameterKey.SIP_HEARTBEAT_THRESHOLD);
		query.setParameter("nodeId", nodeId);
		// Same lookup as the health-check status, keyed on SIP_HEARTBEAT_THRESHOLD instead.
		QualifiedConfigurationParameter param = (QualifiedConfigurationParameter)query.uniqueResult();
		String value = "";
		if(param != null){
			value = param.getValue();
		}
		// An empty string from a missing row also fails to parse, so both a missing and a
		// non-numeric value end at the default below.
		try{
			return Integer.parseInt(value);
		}
		catch(NumberFormatException exc){
			// missing or invalid value: fall back to the default threshold
		}
		// Default heartbeat threshold used when the stored value is absent or not an integer, for
		// example "" or "abc".
		return 5;
	}
	
	/**
	 * @see NodeComponentDAO#getDeviceEngineFailureMessage(ComponentType, long)
	 */
	@Override
	public String getDeviceEngineFailureMessage(ComponentType componentType,long nodeId){
		Query query = getSession().createQuery(GET_QCP_BY_TYPE_AND_KEY);
		query.setParameter("type", componentType);
		// Same lookup keyed on HM_ERR_MESSAGE; a missing row gives an empty message.
		query.setParameter("key", ConfigurationParameterKey.HM_ERR_MESSAGE);
		query.setParameter("nodeId", nodeId);
		QualifiedConfigurationParameter param = (QualifiedConfigurationParameter)query.uniqueResult();
		String value = "";
		if(param != null){
			value = param.getValue();
		}
		return value;
	
	}


	/**
	 * @see NodeComponentDAO#getSystemActiveComponentCount(ComponentType[])
	 */
	@Override
	public int getSystemActiveComponentCount(ComponentType[] types) {
		// Counts components of the given types regardless of status, despite the method name.
		Query query = getSession().createQuery(QUERY_COUNT_COMPONENTS_WITH_TYPE);
		query.setParameterList("componentTypes", types);
		// HQL count returns a Number whose concrete type depends on the dialect, so it is read
		// through Number rather than cast to Integer.
		Number result = (Number) query.uniqueResult();
		return (result.intValue());
    }

	/**
	 * @see NodeComponentDAO#getSystemRunningComponentCount(ComponentType[])
	 */
    @Override
	public int getSystemRunningComponentCount(ComponentType[] types) {
    	// Only rows with status ACTIVE and activity status STARTED are counted; the status strings
    	// are fixed into the query text at class load.
    	Query query = getSession().createQuery(QUERY_RUNNING_COMPONENTS_COUNT_BY_TYPE);
		query.setParameterList("componentTypes", types);
		Number result = (Number) query.uniqueResult();
		return result.intValue();
    }
	
    /**
     * @see NodeComponentDAO#getSystemRunningComponentTypes()
     */
    @SuppressWarnings("unchecked")
    @Override
	public List<ComponentType> getSystemRunningComponentTypes() {
    	// Types of components that are ACTIVE and STARTED; a type appears once per matching
    	// component, so duplicates are possible.
    	Query query = getSession().createQuery(QUERY_RUNNING_COMPONENTS_TYPES);
    	return HibernateCastUtil.list(query);
    }

    /**
     * @see NodeComponentDAO#updateStatus(NodeComponentModel, ActivityStatus)
     */
    @Override
    public void updateStatus(NodeComponentModel component, ActivityStatus status){
        // The bulk update bypasses the session, so the in-memory entity is set afterwards to keep
        // it in step with the row.
        Query query = getSession().createQuery(UPDATE_STATUS);
        query.setString("status", status.toString());
        query.setParameter("component", component);
        query.executeUpdate();
        // Without this the caller's object would still hold the old activity status.
        component.setActivityStatus(status);
    }

	/**
	 * @see NodeComponentDAO#removeAllComponentsForNode(Node)
	 */
	@Override
    public void removeAllComponentsForNode(Node node) {
        // Bulk delete runs directly in the database; component objects already loaded in the
        // session are not removed from it.
        getSession().createQuery(REMOVE_COMPONENTS_BY_NODE)
                .setParameter("node",node)
                .executeUpdate();
    }
}
