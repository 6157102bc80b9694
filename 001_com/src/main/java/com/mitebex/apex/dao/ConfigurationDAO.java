package com.mitebex.apex.dao;

import com.mitebex.apex.component.ComponentType;
import com.mitebex.apex.model.config.Configuration;
import com.mitebex.apex.model.config.ConfigurationParameterKey;
import com.mitebex.apex.model.config.QualifiedConfigurationParameter;
import com.mitebex.apex.model.config.QualifiedConfigurationParameterMap;

import java.util.Collection;
import java.util.List;

/**
 * Loads and stores configuration parameters at several scopes: default, global, node, and node
 * plus component.
 */
public interface ConfigurationDAO {
    /**
     * loads set of node parameters from datastore.
     *
     * @return set of node parameters
     */
    Configuration loadBootstrapConfiguration(String filename);

    /**
     * loads set of parameters from datastore.
     *
     * @return set of node parameters
     */
    QualifiedConfigurationParameterMap loadConfiguration();

    /**
     * loads set of node parameters from datastore for all components for a given node.
     *
     * @return set of node parameters
     */
    QualifiedConfigurationParameterMap loadConfiguration(Long nodeId);

    /**
     * loads set of node parameters from datastore for a specific component.
     *
     * @param nodeId    node id
     * @param component component type (ex. ComponentType.JOB, ComponentType.CALL_MANAGER etc)
     * @return set of node parameters
     */
    QualifiedConfigurationParameterMap loadConfiguration(Long nodeId, ComponentType component);

    /**
     * Inserts a parameter or updates the existing one.
     */
    void saveOrUpdate(QualifiedConfigurationParameter qualifiedConfiguration);

    /**
     * Removes all configuration for a node, across every component.
     */
    void deleteConfigurationByNodeId(long nodeId);

    /**
     * Deletes a single parameter.
     */
    void delete(QualifiedConfigurationParameter qualifiedConfig);

    /**
     * @param nodeId The node for which to delete configuration values
     * @param component The component corresponding to the configuration to delete.
     */
    void deleteConfigurationByNodeComponent(long nodeId, ComponentType component);

    /**
     * Get a list of all global configuration parameters for all components.
     *
     * @return the list of configuration values
     */
    QualifiedConfigurationParameterMap getGlobalConfiguration();

    /**
     * @return the list of all default configuration parameters for all components
     */
    QualifiedConfigurationParameterMap getDefaultConfiguration();

    /**
     * @param nodeId the node to filter by
     * @return the list of all node configuration parameters for a node for all components
     */
    QualifiedConfigurationParameterMap getNodeConfiguration(Long nodeId);

    /**
     * @param nodeId    the node to filter by
     * @param component the component to filter by
     * @return the list of all node configuration parameters for a node where the node and component is as specified
     */
    QualifiedConfigurationParameterMap getNodeComponentConfiguration(Long nodeId, ComponentType component);

    /**
     * @param nodeId    the node who's configuration will be returned
     * @param component components to return configuration for
     * @return the combined list of default configuration and node configuration for a given node and components
     */
    QualifiedConfigurationParameterMap getNodeConfiguration(Long nodeId, Collection<ComponentType> component);

    /**
     * @param nodeId The node for which to get config.
     * @return the combined list of default configuration, global configuration and node configuration for a given node
     */
    QualifiedConfigurationParameterMap getAllNodeConfiguration(Long nodeId);

    /**
     * Returns all config for all nodes.
     */
    QualifiedConfigurationParameterMap getAllConfiguration();

    /**
     * Tells the DAO whether the stored values are encrypted.
     */
    void setEncryptionUsed(boolean encryptionUsed);

    /**
     * @return The maximum number of threads allowed for device engine layer.
     */
    public long getActiveSipDeviceEngineThreads();

    /**
     * @return The maximum number of threads allowed for the inbound device engine layer.
     */
    public long getActiveSipDeviceEngineInboundThreads();

    /**
     * Returns the total configured threads based on the componentType and supplied node
     *
     * @param componentType The type  the threads are configured for
     * @param node          The node to check the types  for
     * @return The usable threads
     */
    public int getConfiguredThreadCountForTypes(ComponentType[] componentType, long node);


    /**
     * Loads the activities requested through the node manager.
     */
    QualifiedConfigurationParameterMap loadAllNodManagerRequestedActivities();

    /**
     * Looks up the given configuration parameter on every component for every node.
     *
     * @param componentType The component to look for
     * @param param         The parameter to look for
     * @return The configuration parameters, one for each component/node combination
     */
    List<QualifiedConfigurationParameter> getAllNodeConfiguration(ComponentType componentType, ConfigurationParameterKey param);

    /**
     * Gets the default for the given parameter and component.
     *
     * @param componentType The component
     * @param param         The parameter
     * @return The default value.
     */
    QualifiedConfigurationParameter getDefaultConfiguration(ComponentType componentType, ConfigurationParameterKey param);
}
