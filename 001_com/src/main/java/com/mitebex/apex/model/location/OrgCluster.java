/*
 * Pairs one organization with one cluster under a numeric id, and takes its display name from the
 * cluster. Natural ordering defers to the clusters' own ordering, while the static comparator
 * orders case-insensitively by cluster name. Equates are built from the cluster and the
 * organization.
 */
package com.mitebex.apex.model.location;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.model.LogMessages;
import com.mitebex.foundation.log.LogProxy;
import com.mitebex.foundation.type.Cacheable;

import java.util.Comparator;
import java.util.List;

public class OrgCluster extends AlarmPointObject implements Comparable, Cloneable, Cacheable {

    private long id;
    private Organization organization;
    private Cluster cluster;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    /**
     * Gives null when no cluster is set, rather than failing.
     */
    public String getName() {
        if (cluster != null) {
            return cluster.getName();
        }
        return null;
    }

    public Cluster getCluster() {
        return cluster;
    }

    public void setCluster(Cluster cluster) {
        this.cluster = cluster;
    }

    public List<Object> registerMyEquates() {
        return createEquatesList(getCluster(), getOrganization());
    }

    @Override
    public int compareTo(Object o) {
        // Casting throws ClassCastException when the argument is not an OrgCluster.
        return this.getCluster().compareTo(((OrgCluster) o).getCluster());
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The copy shares the same organization and cluster references, and its id stays at the
        // default zero.
        OrgCluster orgCluster = new OrgCluster();
        orgCluster.setOrganization(getOrganization());
        orgCluster.setCluster(getCluster());
        return orgCluster;
    }

    public static Comparator<OrgCluster> getDefaultComparator() {
        return new DefaultOrgClusterComparator();
    }

    public static class DefaultOrgClusterComparator implements Comparator <OrgCluster> {

        static LogProxy proxy = new LogProxy(Country.DefaultCountryComparator.class);

        @Override
        public int compare(OrgCluster o1, OrgCluster o2) {
            // A null on either side is reported as a ClassCastException carrying the logged
            // message text.
            if (o1 == null || o2 == null) {
                throw new ClassCastException(proxy.logString(LogMessages.INVALID_COMPARE));
            }

            // Names "alpha" and "ALPHA" compare as 0.
            return o1.getCluster().getName().compareToIgnoreCase(o2.getCluster().getName());
        }
    }
}
