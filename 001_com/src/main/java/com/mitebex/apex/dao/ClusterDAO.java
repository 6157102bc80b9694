/*
 * Declares lookup, save, merge and removal operations for Cluster objects, found by name or by
 * numeric id.
 */
package com.mitebex.apex.dao;

import com.mitebex.apex.model.location.Cluster;

import java.util.List;

public interface ClusterDAO {
	public List<Cluster> getClusters();

	public Cluster getClusterByName(String cluster);

	public Cluster getClusterById(long clusterId);

	public void saveOrUpdate(Cluster c);

	public void removeCluster(Cluster c);

	public Cluster mergeCluster(Cluster c);

	/**
	 * The id is a boxed Long here, so callers may pass null, unlike the primitive id in
	 * getClusterById.
	 */
	boolean checkIfClusterNameExists(String name, Long clusterId);

}
