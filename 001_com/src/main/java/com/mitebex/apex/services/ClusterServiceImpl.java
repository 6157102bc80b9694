/*
 * Provides cluster lookup, creation, removal and saving by handing each storage step to an
 * injected ClusterDAO. String ids from callers are parsed to long before they reach the DAO, and
 * the full cluster list comes back as a sorted set. Removing a given cluster takes three ordered
 * steps: merge it through the DAO, purge the nodes of the merged result, then remove that result.
 * setClusterDAO must be called before any other method, because every operation reads the field
 * through getClusterDAO.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.dao.ClusterDAO;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.model.location.Cluster;
import com.mitebex.apex.model.location.ClusterImpl;
import com.mitebex.apex.model.location.ClusterType;
import com.mitebex.apex.services.view.ClusterService;

import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Handles cluster operations with db calls to Cluster DAO
 */
public class ClusterServiceImpl extends AlarmPointObject implements ClusterService {

    /**
     * Holds the DAO used by every operation; it stays null until setClusterDAO runs.
     */
    private ClusterDAO clusterDAO;

    /**
     * @see com.mitebex.apex.services.view.ClusterService#getClusters()
     */
    public SortedSet<Cluster> getClusters() {
        List<Cluster> clusters = getClusterDAO().getClusters();
        // The TreeSet orders clusters by their natural ordering, so two clusters that compare as
        // equal end up as a single entry.
        SortedSet<Cluster> sortedClusters = new TreeSet<Cluster>(clusters);
        return sortedClusters;
    }

    /**
     * @see com.mitebex.apex.services.view.ClusterService#getClusterByName(java.lang.String)
     */
    public Cluster getClusterByName(String clusterName){
        return getClusterDAO().getClusterByName(clusterName);
    }
    
    /**
     * @see com.mitebex.apex.services.view.ClusterService#getClusterById(java.lang.String)
     */
    public Cluster getClusterById(String clusterId) {
        // Long.parseLong throws NumberFormatException for a null or non-numeric id before the DAO
        // is called.
        return getClusterDAO().getClusterById(Long.parseLong(clusterId));
    }

    /**
     * @see com.mitebex.apex.services.view.ClusterService#createCluster()
     */
    public Cluster createCluster() {
    	Cluster cluster = new ClusterImpl();
        // New clusters start as PUBLIC and are not stored until they are passed to saveOrUpdate.
        cluster.setType(ClusterType.PUBLIC);
        return cluster;
    }

    /**
     * @see com.mitebex.apex.services.view.ClusterService#removeCluster(java.lang.String)
     */
    public void removeCluster(String clusterId) {
        // This overload passes the fetched cluster straight to the DAO, with no null check, merge
        // or node purge.
        Cluster cluster = getClusterDAO().getClusterById(Long.parseLong(clusterId));
        getClusterDAO().removeCluster(cluster);
    }

    
    /**
     * @see com.mitebex.apex.services.view.ClusterService#removeCluster(com.mitebex.apex.model.location.Cluster)
     */
    public void removeCluster(Cluster cluster) {
        if(cluster == null){
            throw new AlarmPointInvalidArgumentException(logString(LogMessages.CLUSTER_NULL_REMOVE));
        }
        // Nodes are purged on the merged instance returned by the DAO, not on the argument, and
        // that same instance is the one removed.
        Cluster mCluster = getClusterDAO().mergeCluster(cluster);
        mCluster.purgeNodes();
        getClusterDAO().removeCluster(mCluster);
    }

    /**
     * @see com.mitebex.apex.services.view.ClusterService#saveOrUpdate(com.mitebex.apex.model.location.Cluster)
     */
    public Map<String, List<String>> saveOrUpdate(Cluster cluster) {
        getClusterDAO().saveOrUpdate(cluster);
        return null;
    }

    /**
     * @param clusterDAO
     *            the clusterDAO to set
     */
    public void setClusterDAO(ClusterDAO clusterDAO) {
        this.clusterDAO = clusterDAO;
    }

    /**
     * @return the clusterDAO
     */
    public ClusterDAO getClusterDAO() {
        return clusterDAO;
    }

    /**
     * @see com.mitebex.apex.services.view.ClusterService#checkIfClusterNameExists(java.lang.String,
     *      java.lang.Long)
     */
    public boolean checkIfClusterNameExists(String clusterName, Long clusterId) {
        return getClusterDAO().checkIfClusterNameExists(clusterName, clusterId);
    }

}
