/*
 * Persistable record of a component attached to a node, holding its name, a status that starts as
 * ACTIVE, its type, node, activity status and a web update stamp. getName builds a default name
 * from the node name and type name when none is stored, shortened to the 50-character limit that
 * setName passes to checkLength. The type questions delegate to ComponentType and the start and
 * stop questions to ActivityStatus, so type, node and activity status must be set before those
 * calls.
 */
package com.mitebex.apex.model;

import com.mitebex.apex.component.ComponentType;
import com.mitebex.apex.component.node.manager.ActivityStatus;
import com.mitebex.apex.model.location.Node;
import com.mitebex.foundation.utility.StringUtility;

public class NodeComponentModelImpl extends AlarmPointModelObject implements NodeComponentModel {
	private static final long serialVersionUID = -3410395979728402155L;

	private static final int MAX_NAME_LENGTH = 50;

	private String name;

	private Status status = Status.ACTIVE;

	private ComponentType type;

	private Node node;

	private ActivityStatus activityStatus;

	private Long webUpdated;

	@Override
	public String getName() {
		// The derived name is saved through setName, so later calls return the stored value
		// without rebuilding it; deriving it needs both node and type set.
		if (StringUtility.isEmptyString(this.name)) {
			String nodeName = this.getNode().getName();
			// Counts how far "node type" overshoots the limit. Example: a 45-character node name
			// and a 10-character type give 45+10+1-50 = 6, so the node name is cut to 39
			// characters and the result is exactly 50. If the overshoot is at least the whole node
			// name, only the type name is kept. Every underscore, including any inside the node or
			// type name, becomes a space.
			int extra= nodeName.length() + this.getType().name().length() + 1 - MAX_NAME_LENGTH;
			if(extra > 0 && extra < nodeName.length()) {
			  // shorten the node name so that "<node> <type>" fits
			  nodeName = nodeName.substring(0, nodeName.length()-extra);
			  String name = nodeName + "_" + this.getType().name();
			  setName(name.replace('_', ' '));
			}
			else if(extra > 0)
			  setName(this.getType().name());
			else{
			  String name = this.getNode().getName() + "_" + this.getType().name();
			  setName(name.replace('_', ' '));
			}
			
		}
		return this.name;
	}

	@Override
	public void setName(String name) {
		checkLength("Name", name, null, MAX_NAME_LENGTH);
		this.name = name;
	}

	@Override
	public Status getStatus() {
		return this.status;
	}

	@Override
	public void setStatus(Status status) {
		this.status = status;
	}

	@Override
	public ComponentType getType() {
		return this.type;
	}

	@Override
	public void setType(ComponentType type) {
		this.type = type;
	}

	@Override
	public Node getNode() {
		return this.node;
	}

	@Override
	public void setNode(Node node) {
		this.node = node;
	}

	@Override
	public synchronized ActivityStatus getActivityStatus() {
		return this.activityStatus;
	}

	@Override
	public synchronized void setActivityStatus(ActivityStatus activityStatus) {
		this.activityStatus = activityStatus;
	}

	@Override
	public boolean isNew() {
		// An id of 0 marks a component that has not yet been given an id.
		return this.getId() == 0;
	}

	@Override
	protected Class<? extends AlarmPointModelObject> getModelClass() {
		return NodeComponentModelImpl.class;
	}

	@Override
	public Long getNodeId() {
		return this.getNode().getId();
	}

	@Override
	public boolean isDeviceEngine() {
		return this.getType().isDeviceEngine();
	}

	@Override
	public boolean isTextEngine() {
		return this.getType().isTextEngine();
	}

	@Override
	public boolean isSIPEngine() {
		return this.getType().isSIPEngine();
	}

	@Override
	public boolean isBESEngine() {
		return this.getType().isBESEngine();
	}
			
	@Override
	public boolean isAppleEngine() {
		return this.getType().isAppleEngine();
	}
	
	@Override
	public boolean isHTTPEngine() {
		return this.getType().isHTTPEngine();
	}
	
	@Override
	public boolean isNodeManager() {
		// Compares against NODE_MANAGER with equals, so a null type throws rather than returning
		// false.
		return this.getType().equals(ComponentType.NODE_MANAGER);
	}

	@Override
	public boolean isStarted() {
		// A null activity status makes this and isStopped throw instead of answering.
		return this.getActivityStatus().isStarted();
	}

	@Override
	public boolean isStopped() {
		return this.getActivityStatus().isStopped();
	}

	/**
	 * @return the webUpdated
	 */
	public Long getWebUpdated() {
		return this.webUpdated;
	}

	/**
	 * @param webUpdated
	 *            the webUpdated to set
	 */
	@Override
	public void setWebUpdated(Long webUpdated) {
		this.webUpdated = webUpdated;
	}
}
