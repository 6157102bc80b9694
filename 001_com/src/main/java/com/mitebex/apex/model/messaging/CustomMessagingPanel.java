/*
 * Declares the contract for a custom messaging panel: an id, name, description, event domain, the
 * administrative groups allowed to use it, a URI, an owning organization, a ranking number and an
 * active flag. Panels are Comparable, so collections of them can be sorted. Role membership can be
 * changed one group at a time, by numeric group id, or in bulk from ids given as strings.
 */
package com.mitebex.apex.model.messaging;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.location.Organization;

import java.net.URI;
import java.util.Collection;

public interface CustomMessagingPanel extends Comparable<CustomMessagingPanel> {
	public abstract long getId();

	public abstract void setId(long id);
	
	public abstract boolean isNew();
	
	public abstract String getName();

    public abstract void setName(String name);

    public abstract String getDescription();

    public abstract void setDescription(String description);

    public abstract EventDomain getEventDomain();

    public abstract void setEventDomain(EventDomain eventDomain);

    public abstract Collection<AdministrativeGroup> getRoles();

    public abstract void setRoles(Collection<AdministrativeGroup> groups);

    public abstract void addRole(AdministrativeGroup group);

    public abstract void removeRole(AdministrativeGroup group);
    
    /**
     * The bulk role methods take group ids as strings; removeRoles returns the roles that remain,
     * and selectRoles picks from orgRoles the groups whose ids appear in the given collection.
     */
    public abstract Collection<AdministrativeGroup> removeRoles(Collection<String> groups);
    
    public abstract void selectRoles(Collection<AdministrativeGroup> orgRoles, Collection<String> groups);

    public abstract void removeRole(long id);

    public abstract URI getURI();
    
    public abstract String getURIPath();
    
    public abstract String getFormattedURIPath();

    public abstract void setURI(URI uri);

    public abstract Organization getOrganization();

    public abstract void setOrganization(Organization organization);

    public abstract int getRankingNumber();
    
    public abstract void setRankingNumber(int rankingNumber);
    
    public abstract boolean isActive();
    
    public abstract void setActive(boolean active);
}
