/*
 * Holds a cluster's name, description, status, type and node and site sets, with length checks on
 * the two text fields and soft-delete state kept in deletedId. The node set is created lazily only
 * by addNode, while getSites creates the site set on any call. Marking the cluster deleted records
 * its id and empties both sets, and clearing the flag resets the marker to -1. Clusters sort by
 * name, then by type name.
 */
package com.mitebex.apex.model.location;

import com.mitebex.apex.model.AlarmPointAuditableModelObject;
import com.mitebex.apex.model.Status;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class ClusterImpl extends AlarmPointAuditableModelObject implements
        Cluster {

    private static final long serialVersionUID = 1595137111457018797L;

    private String name;

    private String description;

    private Status status;

    private ClusterType type;

    private Set<Node> nodes;

    private Set<Site> sites;

    // used for soft delete; -1 means not deleted
    private Long deletedId = -1L;

    /**
     * Default Constructor
     */
    public ClusterImpl() {
        super();
        // New clusters start active; any other status must be set explicitly.
        status = Status.ACTIVE;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // The inherited checkLength receives a label and the limit 100 and runs before the field
        // is assigned.
        checkLength(labels[0], name, null, 100);
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        checkLength(labels[1], description, null, 250);
        this.description = description;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public ClusterType getType() {
        return type;
    }

    public void setType(ClusterType type) {
        this.type = type;
    }

    public Set<Node> getNodes() {
        return nodes;
    }

    public void setNodes(Set<Node> nodes) {
        this.nodes = nodes;
    }

    public void addNode(Node node) {
        // Creates the node set on first add; getNodes itself never does.
        if (getNodes() == null) {
            setNodes(new HashSet<Node>());
        }
        getNodes().add(node);
    }

    public void removeNode(Node node) {
        getNodes().remove(node);
    }

    /**
     * Orphans every node from this cluster and removes it from the node set.
     */
    public void purgeNodes() {
        if (hasNodes()) {
            // Each node is told to orphan itself first, and removal goes through the iterator, the
            // only way to shrink the set during this loop without a
            // ConcurrentModificationException.
            Iterator i = getNodes().iterator();
            while (i.hasNext()) {
                Node n = (Node) i.next();
                n.orphanFromCluster();
                i.remove();
            }
        }
    }

    public boolean hasNodes() {
        return (getNodes() != null && !getNodes().isEmpty());
    }

    public Set<Site> getSites() {
        // Lazy creation means getSites, addSite and removeSite never see a null set, even after
        // setSites(null).
        if (this.sites == null) {
            this.sites = new HashSet<Site>();
        }
        return this.sites;
    }
    
    /**
     * getSites always initializes the Set, so no null check is needed here.
     */
    public SortedSet<Site> getOrderedSites() {
        // The result is a new TreeSet in Site's natural order, so changing it leaves the cluster's
        // own set untouched.
        return new TreeSet<Site>(getSites());
    }

    public void setSites(Set<Site> sites) {
        this.sites = sites;
    }

    public void addSite(Site site) {
        getSites().add(site);
    }

    public void removeSite(Site site) {
        getSites().remove(site);
    }
    
    public List<Object> registerMyEquates() {
        // Name and type are the values this cluster passes to the inherited createEquatesList.
        return super.createEquatesList(new Object[] {getName(), getType()});
    }

    // ------------------------------------------------------------------------
    // Comparable implementation
    // ------------------------------------------------------------------------

    /**
     * Compares two Cluster objects by name and then by type
     * 
     */
    public int compareTo(Object o) {
        Cluster c2 = (Cluster) o;
        int r = this.getName().compareTo(c2.getName());
        // Example: clusters both named East with types A and B tie on name, so the type names
        // decide and A against B gives a negative result.
        if (r == 0) {
            r = this.getType().getName().compareTo(c2.getType().getName());
        }
        return r;
    }
    
    

    // ========================================================================
    // SOFT DELETE METHODS
    // ========================================================================
    /* (non-Javadoc)
     * @see com.mitebex.apex.model.DurableModelObject#getIsDeleted()
     */
    public boolean getIsDeleted() {
        // Any deletedId other than -1 counts as deleted.
        return getDeletedId() != -1L;
    }
    
    /* (non-Javadoc)
     * @see com.mitebex.apex.model.DurableModelObject#setIsDeleted(boolean)
     */
    public void setIsDeleted(boolean toBeDeleted) {
        if(toBeDeleted) {
            // The cluster's own id becomes the deleted marker, and both association sets are
            // emptied.
            setDeletedId(getId());   
            // clear associations
            getNodes().clear();
            getSites().clear();
        } else {
            setDeletedId(-1L);
        }
    }

    public Long getDeletedId() {
        return deletedId;
    }
    
    public void setDeletedId(Long id) {
        deletedId = id;
    }

    // Reverses the character scrambling of the stored labels
    private static String unscramble(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            // Each character is XORed with a mask chosen by its index modulo 5; index 7 falls in
            // case 2 and uses 98.
            switch (i % 5) {
                case 0:
                    mask = 64;
                    break;
                case 1:
                    mask = 64;
                    break;
                case 2:
                    mask = 98;
                    break;
                case 3:
                    mask = 84;
                    break;
                default:
                    mask = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Label 0 goes to the name check and label 1 to the description check.
     */
    private static final String[] labels = new String[] {unscramble(""), unscramble("")};

}
