/*
 * Contract for a component tied to a node, carrying an id, name, status, component type, node and
 * activity status. The implementation shown answers the is-engine questions from the type and
 * isStarted and isStopped from the activity status.
 */
package com.mitebex.apex.model;

import com.mitebex.apex.component.ComponentType;
import com.mitebex.apex.component.node.manager.ActivityStatus;
import com.mitebex.apex.model.location.Node;

public interface NodeComponentModel extends AuditableModelObject {

	long getId();

	void setId(long id);

	String getName();

	void setName(String name);

	Status getStatus();

	void setStatus(Status status);

	ComponentType getType();

	void setType(ComponentType type);

	Node getNode();

	void setNode(Node node);

	Long getNodeId();

	boolean isNew();

	ActivityStatus getActivityStatus();

	void setActivityStatus(ActivityStatus activityStatus);

	boolean isDeviceEngine();

	boolean isTextEngine();

	boolean isSIPEngine();

	boolean isBESEngine();
	
	boolean isAppleEngine();
	
	boolean isHTTPEngine();
	
	boolean isNodeManager();
	
	boolean isStarted();
	
	boolean isStopped();
}
