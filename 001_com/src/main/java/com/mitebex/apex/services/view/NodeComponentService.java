/*
 * Declares operations on the components of a node. It lists the components of a Node, fetches or
 * creates one by string id, and saves, removes or changes the ActivityStatus of one. It also gives
 * system-wide counts of running components and active engines of several kinds.
 */
package com.mitebex.apex.services.view;

import com.mitebex.apex.component.ComponentType;
import com.mitebex.apex.component.DeviceEngineCategoryType;
import com.mitebex.apex.component.node.manager.ActivityStatus;
import com.mitebex.apex.model.NodeComponentModel;
import com.mitebex.apex.model.location.Node;

import java.util.List;

public interface NodeComponentService {

	List<NodeComponentModel> getAllComponentsForNode(Node selectedNode);

	NodeComponentModel getNodeComponentById(String nodeComponentId);

	NodeComponentModel createNodeComponent(String nodeComponentId);

	void saveOrUpdate(NodeComponentModel nodeComponentModel);

    void remove(NodeComponentModel nodeComponent);

    /**
     * Counts only the component types passed in the array.
     */
    int getSystemRunningComponentCount(ComponentType[] types);

    int getSystemDeviceEngineCount();

    /**
     * These two return the boxed Integer, unlike the other counters, so unboxing into an int must
     * allow for null.
     */
    Integer getSystemActiveDeviceEngineCount(DeviceEngineCategoryType category);

    /**
     * Thread counts take an organization id, while the matching engine counts take none.
     */
    Integer getSystemActiveDeviceEngineThreadCount(DeviceEngineCategoryType deviceEngineCategoryType, long orgId);

    int getSystemActiveTextEngineCount();

    int getSystemActiveTextEngineThreadCount(long orgId);

    int getSystemActiveSIPEngineCount();

    int getSystemActiveSIPEngineThreadCount(long orgId);

    int getSystemActiveBESEngineCount();

    int getSystemActiveBESEngineThreadCount(long orgId);

    int getSystemActiveAppleEngineCount();

    int getSystemActiveAppleEngineThreadCount(long orgId);

    int getSystemActiveHTTPEngineCount();

    int getSystemActiveHTTPEngineThreadCount(long orgId);

    void updateStatus(NodeComponentModel nodeComponentModel, ActivityStatus status);

    /**
     * Threshold, status and failure message are each looked up by component type and node id.
     */
    int getDeviceEngineMonitorThreshold(ComponentType componentType, long nodeId);

    String getDeviceEngineHealthMonitorStatus(ComponentType componentType, long nodeId);

    String getDeviceEngineFailureMessage(ComponentType componentType, long nodeId);

    List<ComponentType> getSystemRunningComponentTypes();
}
