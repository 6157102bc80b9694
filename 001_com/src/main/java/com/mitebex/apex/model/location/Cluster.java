/*
 * Declares the contract for a cluster model object: identity, name, description, status and type
 * accessors, plus sets of nodes and sites with add and remove operations. Clusters are comparable
 * and durable model objects.
 */
package com.mitebex.apex.model.location;

import com.mitebex.apex.model.DurableModelObject;
import com.mitebex.apex.model.Status;

import java.util.Set;

public interface Cluster extends Comparable, DurableModelObject {

    public long getId();

    public void setId(long id);

    public String getName();

    public void setName(String name);

    public String getDescription();

    public void setDescription(String description);

    public Status getStatus();

    public void setStatus(Status status);

    public ClusterType getType();

    public void setType(ClusterType type);

    public Set<Node> getNodes();

    public void setNodes(Set<Node> nodes);

    /**
     * Empties the node set; the shown implementation first detaches each node from the cluster.
     */
    public void purgeNodes();

    public void addNode(Node node);

    public void removeNode(Node node);

    public Set<Site> getSites();

    public void setSites(Set<Site> sites);

    public void addSite(Site site);

    public void removeSite(Site site);

}
