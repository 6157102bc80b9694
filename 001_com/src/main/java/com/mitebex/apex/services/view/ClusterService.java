package com.mitebex.apex.services.view;

import com.mitebex.apex.model.location.Cluster;

import java.util.List;
import java.util.Map;
import java.util.SortedSet;

public interface ClusterService {
	public SortedSet<Cluster> getClusters();

	/**
	 * @param clusterId
	 */
	public Cluster getClusterById(String clusterId);

	/**
	 * 
	 * @param fieldName
	 * @return
	 */
	public Cluster getClusterByName(String fieldName);
	
	/**
	 * @param cluster
	 * @return 
	 */
	public Map<String, List<String>> saveOrUpdate(final Cluster cluster);

	/**
	 * Create a new blank cluster
	 * 
	 * @return
	 */
	public Cluster createCluster();

	/**
	 * @param clusterId
	 */
	public void removeCluster(String clusterId);
	
	/**
	 * Removes a cluster that has been
	 * previously created as an admin object
	 * 
	 * @param cluster
	 */
	public void removeCluster(Cluster cluster);
	
	/**
	 * Check if the cluster name already exists
	 * 
	 * @param clusterName
	 * @param clusterId
	 * @return
	 */
	public boolean checkIfClusterNameExists(
			final String clusterName, final Long clusterId);
}
