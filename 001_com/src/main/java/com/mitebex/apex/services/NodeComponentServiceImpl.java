/*
 * Exposes node component lookups, persistence and system-wide device engine counts by passing each
 * request to a NodeComponentDAO held in a field injected through its setter. Category-based engine
 * queries go through a switch that picks a per-engine method, and each of those builds a
 * ComponentType array and asks the DAO for the active component count. The text engine thread
 * count is the one query that reads the ConfigurationDAO, over every text engine type for a given
 * node. Both DAOs must be set through their setters before any query, since each method reaches
 * them through the getters.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.component.ComponentType;
import com.mitebex.apex.component.DeviceEngineCategoryType;
import com.mitebex.apex.component.node.manager.ActivityStatus;
import com.mitebex.apex.dao.ConfigurationDAO;
import com.mitebex.apex.dao.NodeComponentDAO;
import com.mitebex.apex.model.NodeComponentModel;
import com.mitebex.apex.model.location.Node;
import com.mitebex.apex.services.view.NodeComponentService;

import java.util.List;

/**
 * @file NodeComponentServiceImpl.java
 *
 * Default implementation of the Node Component service.
 */
public class NodeComponentServiceImpl implements NodeComponentService
{

	//----------------------------------------
	//-
	//-	Attribute Declarations
	//-
	//----------------------------------------

	// Data Access Service belonging to this business service
	private NodeComponentDAO	nodeComponentDAO;
	private NodeComponentDAO	nodeComponentJDBCDAO;
	// Used for the configured thread count queries
	private ConfigurationDAO	configurationDAO;



	//----------------------------------------
	//-
	//-	Method Definitions
	//-
	//----------------------------------------

	//--------------------------------------------------
	//- VIEW INTERFACE
	//--------------------------------------------------

	/**
	 * @see com.mitebex.apex.services.view.NodeComponentService#getAllComponentsForNode(com.mitebex.apex.model.location.Node)
	 */
	public List<NodeComponentModel> getAllComponentsForNode(Node node)
	{
		// The returned list, and what it holds for a node with no components, come straight from
		// the DAO.
		return getNodeComponentDAO().getAllComponentsForNode(node);
	}



	/**
	 * @see com.mitebex.apex.services.view.NodeComponentService#getNodeComponentById(java.lang.String)
	 */
	public NodeComponentModel getNodeComponentById(String nodeComponentId)
	{
		// The id string is parsed as a decimal long, so "42" looks up id 42, while null or
		// non-numeric text throws NumberFormatException before the DAO is reached.
		return getNodeComponentDAO().getNodeComponentById(new Long(nodeComponentId));
	}



	/**
	 * @see com.mitebex.apex.services.view.NodeComponentService#createNodeComponent(java.lang.String)
	 */
	public NodeComponentModel createNodeComponent(String type)
	{
		return null;
	}



	/**
	 * @see com.mitebex.apex.services.view.NodeComponentService#saveOrUpdate(com.mitebex.apex.model.NodeComponentModel)
	 */
	public void saveOrUpdate(NodeComponentModel nodeComponent)
	{
		// Whether the component is inserted or updated is decided by the DAO; this service adds no
		// checks of its own.
		getNodeComponentDAO().saveOrUpdate(nodeComponent);
	}



	/* (non-Javadoc)
	 * @see com.mitebex.apex.services.view.NodeComponentService#remove(com.mitebex.apex.model.NodeComponentModel)
	 */
	public void remove(NodeComponentModel nodeComponent)
	{
		getNodeComponentDAO().remove(nodeComponent);
	}



	//--------------------------------------------------
	//- ACCESSORS AND MUTATORS
	//--------------------------------------------------

	/**
	 * Returns the nodeComponentDAO.
	 * @return NodeComponentDAO
	 */
	public NodeComponentDAO getNodeComponentDAO()
	{
		// Every delegating method in this class calls through this getter, so an unset field
		// surfaces as a NullPointerException at the first query.
		return nodeComponentDAO;
	}



	/**
	 * Sets the nodeComponentDAO.
	 * @param nodeComponentDAO The nodeComponentDAO to set
	 */
	public void setNodeComponentDAO(NodeComponentDAO nodeComponentDAO)
	{
		this.nodeComponentDAO = nodeComponentDAO;
	}



	/**
	 * Returns the nodeComponentJDBCDAO.
	 * @return NodeComponentDAO
	 */
	public NodeComponentDAO getNodeComponentJDBCDAO()
	{
		return nodeComponentJDBCDAO;
	}



	/**
	 * Sets the nodeComponentJDBCDAO.
	 * @param nodeComponentJDBCDAO The nodeComponentJDBCDAO to set
	 */
	public void setNodeComponentJDBCDAO(NodeComponentDAO nodeComponentJDBCDAO)
	{
		this.nodeComponentJDBCDAO = nodeComponentJDBCDAO;
	}



	/**
	 * Returns the configurationDAO.
	 * @return ConfigurationDAO
	 */
	public ConfigurationDAO getConfigurationDAO()
	{
		return configurationDAO;
	}



	/**
	 * Sets the configurationDAO.
	 * @param configurationDAO The configurationDAO to set
	 */
	public void setConfigurationDAO(ConfigurationDAO configurationDAO)
	{
		this.configurationDAO = configurationDAO;
	}



	/**
	 * @see com.mitebex.apex.services.view.NodeComponentService#getSystemRunningComponentCount(com.mitebex.apex.component.ComponentType[])
	 */
	public int getSystemRunningComponentCount(ComponentType[] types)
	{
		// The caller's array is handed to the DAO unchanged, so which types are counted is
		// whatever the caller passes.
		return getNodeComponentDAO().getSystemRunningComponentCount(types);
	}



	/**
	 * @see com.mitebex.apex.services.view.NodeComponentService#getSystemDeviceEngineCount()
	 */
	public int getSystemDeviceEngineCount()
	{
		return getNodeComponentDAO().getSystemDeviceEngineCount();
	}



	/**
	 * @see com.mitebex.apex.services.view.NodeComponentService#getDeviceEngineHealthMonitorStatus(com.mitebex.apex.component.ComponentType,long)
	 */
	public String getDeviceEngineHealthMonitorStatus(ComponentType type, long nodeId)
	{
		return getNodeComponentDAO().getDeviceEngineHealthMonitorStatus(type, nodeId);
	}



	/**
	 * @see com.mitebex.apex.services.view.NodeComponentService#getDeviceEngineFailureMessage(com.mitebex.apex.component.ComponentType,long)
	 */
	public String getDeviceEngineFailureMessage(ComponentType componentType, long nodeId)
	{
		return getNodeComponentDAO().getDeviceEngineFailureMessage(componentType, nodeId);
	}



	/**
	 * @see com.mitebex.apex.services.view.NodeComponentService#getDeviceEngineMonitorThreshold(com.mitebex.apex.component.ComponentType,long)
	 */
	public int getDeviceEngineMonitorThreshold(ComponentType componentType, long nodeId)
	{
		return getNodeComponentDAO().getDeviceEngineMonitorThreshold(componentType, nodeId);
	}



	/**
	 * @see com.mitebex.apex.services.view.NodeComponentService#getSystemRunningComponentTypes()
	 */
	public List<ComponentType> getSystemRunningComponentTypes()
	{
		return getNodeComponentDAO().getSystemRunningComponentTypes();
	}



	/**
	 * @see com.mitebex.apex.services.view.NodeComponentService#getSystemActiveDeviceEngineCount(com.mitebex.apex.component.DeviceEngineCategoryType)
	 */
	public Integer getSystemActiveDeviceEngineCount(DeviceEngineCategoryType engineType)
	{
		// A null engineType throws NullPointerException at this switch; each listed category
		// returns the int result of its per-engine method, boxed to Integer.
		switch (engineType)
		{
			case TEXT:
				return getSystemActiveTextEngineCount();

			case SIP:
				return getSystemActiveSIPEngineCount();

			case BES:
				return getSystemActiveBESEngineCount();

			case APPLE_PUSH:
				return getSystemActiveAppleEngineCount();

			case HTTP_CLIENT:
				return getSystemActiveHTTPEngineCount();
		}

		// Reached for any category without a case above, so callers must handle a null Integer
		// rather than unboxing it directly.
		return null;
	}



	/**
	 * @see com.mitebex.apex.services.view.NodeComponentService#getSystemActiveDeviceEngineThreadCount(com.mitebex.apex.component.DeviceEngineCategoryType,long)
	 */
	public Integer getSystemActiveDeviceEngineThreadCount(DeviceEngineCategoryType engineType, long nodeId)
	{
		// Uses the same category mapping as getSystemActiveDeviceEngineCount, forwarding nodeId to
		// the matching per-engine thread count method.
		switch (engineType)
		{
			case TEXT:
				return getSystemActiveTextEngineThreadCount(nodeId);

			case SIP:
				return getSystemActiveSIPEngineThreadCount(nodeId);

			case BES:
				return getSystemActiveBESEngineThreadCount(nodeId);

			case APPLE_PUSH:
				return getSystemActiveAppleEngineThreadCount(nodeId);

			case HTTP_CLIENT:
				return getSystemActiveHTTPEngineThreadCount(nodeId);
		}

		// As with the engine count, a category without a case yields null instead of a number.
		return null;
	}



	/**
	 * @see com.mitebex.apex.services.view.NodeComponentService#getSystemActiveTextEngineCount()
	 */
	public int getSystemActiveTextEngineCount()
	{
		// All text engine types are counted in one DAO query by passing the whole array from
		// getTextComponentsArray.
		return getNodeComponentDAO().getSystemActiveComponentCount(getTextComponentsArray());
	}



	/**
	 * @see com.mitebex.apex.services.view.NodeComponentService#getSystemActiveTextEngineThreadCount(long)
	 */
	public int getSystemActiveTextEngineThreadCount(long nodeId)
	{
		// Sums the configured thread counts that the configuration DAO holds for every text engine
		// type on the given node.
		return getConfigurationDAO().getConfiguredThreadCountForTypes(getTextComponentsArray(), nodeId);
	}



	/**
	 * @see com.mitebex.apex.services.view.NodeComponentService#getSystemActiveSIPEngineCount()
	 */
	public int getSystemActiveSIPEngineCount()
	{
		// A one-element array lets the single SIP type reuse the same multi-type DAO count query.
		return getNodeComponentDAO()
				.getSystemActiveComponentCount(new ComponentType[] { ComponentType.SIP_DEVICE_ENGINE });
	}



	/**
	 * @see com.mitebex.apex.services.view.NodeComponentService#getSystemActiveSIPEngineThreadCount(long)
	 */
	public int getSystemActiveSIPEngineThreadCount(long nodeId)
	{
		// FIXME: SIP doesn't use Thread Pool yet
		return getNodeComponentDAO()
				.getSystemActiveComponentCount(new ComponentType[] { ComponentType.SIP_DEVICE_ENGINE });
	}



	/**
	 * @see com.mitebex.apex.services.view.NodeComponentService#getSystemActiveBESEngineCount()
	 */
	public int getSystemActiveBESEngineCount()
	{
		// Counts active components of the BES device engine type across the system.
		return getNodeComponentDAO()
				.getSystemActiveComponentCount(new ComponentType[] { ComponentType.BES_DEVICE_ENGINE });
	}



	/**
	 * @see com.mitebex.apex.services.view.NodeComponentService#getSystemActiveBESEngineThreadCount(long)
	 */
	public int getSystemActiveBESEngineThreadCount(long nodeId)
	{
		// FIXME: BES doesn't use Thread Pool yet
		return getNodeComponentDAO()
				.getSystemActiveComponentCount(new ComponentType[] { ComponentType.BES_DEVICE_ENGINE });
	}



	/**
	 * @see com.mitebex.apex.services.view.NodeComponentService#getSystemActiveAppleEngineCount()
	 */
	public int getSystemActiveAppleEngineCount()
	{
		// Counts active Apple push device engine components system-wide through the same
		// array-based DAO query.
		return getNodeComponentDAO().getSystemActiveComponentCount(
				new ComponentType[] { ComponentType.APPLE_PUSH_DEVICE_ENGINE });
	}



	/**
	 * @see com.mitebex.apex.services.view.NodeComponentService#getSystemActiveAppleEngineThreadCount(long)
	 */
	public int getSystemActiveAppleEngineThreadCount(long nodeId)
	{
		// nodeId is not used here; the result is the system-wide active count of Apple push
		// engines, equal to getSystemActiveAppleEngineCount.
		return getNodeComponentDAO().getSystemActiveComponentCount(
				new ComponentType[] { ComponentType.APPLE_PUSH_DEVICE_ENGINE });
	}



	/**
	 * @see com.mitebex.apex.services.view.NodeComponentService#getSystemActiveHTTPEngineCount()
	 */
	public int getSystemActiveHTTPEngineCount()
	{
		// Counts active HTTP client device engine components system-wide.
		return getNodeComponentDAO().getSystemActiveComponentCount(
				new ComponentType[] { ComponentType.HTTP_CLIENT_DEVICE_ENGINE });
	}



	/**
	 * @see com.mitebex.apex.services.view.NodeComponentService#getSystemActiveHTTPEngineThreadCount(long)
	 */
	public int getSystemActiveHTTPEngineThreadCount(long nodeId)
	{
		// As with the Apple variant, nodeId is ignored and the system-wide active HTTP client
		// engine count is returned.
		return getNodeComponentDAO().getSystemActiveComponentCount(
				new ComponentType[] { ComponentType.HTTP_CLIENT_DEVICE_ENGINE });
	}



	/*
	 * (non-Javadoc)
	 * @see com.mitebex.apex.services.view.NodeComponentService#updateStatus(com.mitebex.apex.model.NodeComponentModel, com.mitebex.apex.component.node.manager.ActivityStatus)
	 */
	@Override
	public void updateStatus(NodeComponentModel component, ActivityStatus status)
	{
		// The status change is written by the DAO; this service does not compare it with the
		// component's current status.
		getNodeComponentDAO().updateStatus(component, status);
	}



	/**
	 * Creates and returns an array of component types for all text Device
	 * Engines.
	 * Could make a utility method out of this in ComponentType
	 */
	private ComponentType[] getTextComponentsArray()
	{
		// toArray yields Object[], so each element is cast one by one into a typed ComponentType
		// array; for example, a collection of three text engine types becomes a length-3 array in
		// the order toArray returns.
		Object[] rawArray = ComponentType.TEXT_DEVICE_ENGINES.toArray();
		ComponentType[] textComponents = new ComponentType[rawArray.length];

		for (int x = 0; x < rawArray.length; x++)
		{
			textComponents[x] = (ComponentType) rawArray[x];
		}

		// A fresh array is built on every call, so callers and the DAO never share one array
		// between queries.
		return textComponents;
	}
}
