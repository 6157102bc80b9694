/*
 * Counts NODE_COMPONENTS rows whose TYPE equals a string built from the names in
 * ComponentType.DEVICE_ENGINES, using a single bound parameter.
 */
package com.mitebex.apex.dao.jdbc;

import com.mitebex.apex.component.ComponentType;
import com.mitebex.apex.component.node.manager.ActivityStatus;
import com.mitebex.apex.dao.NodeComponentDAO;
import com.mitebex.apex.model.NodeComponentModel;
import com.mitebex.apex.model.location.Node;

import java.util.List;

import org.apache.commons.lang.NotImplementedException;

public class NodeComponentJDBCDAOImpl extends SpringJDBCDAOImpl implements NodeComponentDAO {

	/**
	 * The IN list holds one placeholder, so whatever is bound is compared as one value.
	 */
	private static final String QUERY_COUNT_NODE_COMPONENTS = "SELECT COUNT(1) FROM NODE_COMPONENTS WHERE TYPE IN(?)";
	
	
	@Override
	public int getSystemDeviceEngineCount() {
		// 128 is only the builder's starting capacity; it grows if the names need more room.
		StringBuilder builder = new StringBuilder(128);
		for (ComponentType componentType : ComponentType.DEVICE_ENGINES)
		{
			// Each name is wrapped in single quotes and appended with no separator, so types named
			// A and B produce the text 'A''B'.
			builder.append("'").append(componentType.name()).append("'");
		}

		String params = builder.toString();

		// The whole built string binds to the one placeholder. COUNT(1) always returns a single
		// row, so the result is a number, 0 when nothing matches.
		return getJdbcTemplate().queryForObject(QUERY_COUNT_NODE_COMPONENTS, new Object[]{params}, Integer.class);
	}

	@Override
	public List<NodeComponentModel> getAllComponentsForNode(final Node node) {
		throw new NotImplementedException();
	}

	@Override
	public NodeComponentModel getNodeComponentById(final Long nodeComponentId) {
		throw new NotImplementedException();
	}

	@Override
	public void saveOrUpdate(final NodeComponentModel nodeComponent) {
		throw new NotImplementedException();
	}

	@Override
	public void remove(final NodeComponentModel nodeComponent) {
		throw new NotImplementedException();		
	}

	@Override
	public String getDeviceEngineHealthMonitorStatus(final ComponentType type, final long nodeId) {
		throw new NotImplementedException();
	}

	@Override
	public int getDeviceEngineMonitorThreshold(final ComponentType componentType,
			final long nodeId) {
		throw new NotImplementedException();
	}

	@Override
	public String getDeviceEngineFailureMessage(final ComponentType componentType,
			final long nodeId) {
		throw new NotImplementedException();
	}

	@Override
	public int getSystemActiveComponentCount(final ComponentType[] types) {
		throw new NotImplementedException();
	}

	@Override
	public int getSystemRunningComponentCount(final ComponentType[] types) {
		throw new NotImplementedException();
	}

	@Override
	public void updateStatus(final NodeComponentModel component,
			final ActivityStatus status) {
		throw new NotImplementedException();		
	}

	@Override
	public void removeAllComponentsForNode(final Node node) {
		throw new NotImplementedException();		
	}

	@Override
	public List<ComponentType> getSystemRunningComponentTypes() {
		throw new NotImplementedException();
	}

}
