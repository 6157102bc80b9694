/*
 * Implements the messaging panel as a model object. The name, description and URI-path setters
 * pass length limits to the inherited checkLength before storing. The role collection is created
 * lazily on first access, so every role method goes through getRoles. A URI can be set directly or
 * parsed from a string in which backslashes become forward slashes. Panels sort by name, and an id
 * of zero marks one that has not been saved yet.
 */
package com.mitebex.apex.model.messaging;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.utility.StringUtility;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public class CustomMessagingPanelImpl extends AlarmPointModelObject implements CustomMessagingPanel {
	
	private static final long serialVersionUID = 3411273940456950730L;
	
	private static final FormattedLogging logger = FormattedLogging.getLogger(CustomMessagingPanelImpl.class);

    private String name;
    private String description;
    private URI URI;
    private Organization organization;
    private EventDomain eventDomain;
    private Collection<AdministrativeGroup> roles;
    private int rankingNumber;
    private boolean active;

    public boolean isNew() {
        return getId() == 0;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {

        // Passes a limit of 100 to the inherited checkLength; the name is assigned only if that
        // call returns normally.
        checkLength("Name", name, null, 100);
        this.name = name;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        // Same pattern as setName, with a limit of 255.
        checkLength("Description", description, null, 255);
        this.description = description;
    }
    
    /**
     * @return the eventDomain
     */
    public EventDomain getEventDomain() {
        return eventDomain;
    }

    /**
     * @param eventDomain the eventDomain to set
     */
    public void setEventDomain(EventDomain eventDomain) {
        this.eventDomain = eventDomain;
    }

    /**
     * @return the roles
     */
    public Collection<AdministrativeGroup> getRoles() {
        // A null field is replaced by an empty HashSet, so the role methods below can add and
        // iterate without null checks; after setRoles(null), the next access installs a fresh
        // empty set.
        if (roles == null) {
            setRoles(new HashSet<AdministrativeGroup>());
        }
        return roles;
    }

    
    /**
     * Remove multiple roles, represented by the IDs 
     * @param selectedIds
     */
    public Collection<AdministrativeGroup> removeRoles(Collection<String> selectedIds) {
    	// Removes through the iterator so the collection is not changed behind the loop. Ids are
    	// compared as decimal strings, so role 42 matches "42" but not "042". Returns the same
    	// live collection.
    	Iterator<AdministrativeGroup> iterator = getRoles().iterator();
    	while(iterator.hasNext()) {
    		AdministrativeGroup role = iterator.next();
    		if (selectedIds.contains(Long.toString(role.getId())) ) {
    			iterator.remove();
    		}
    	}
    	return getRoles();
    }
    
    /**
     * Save multiple roles found in orgRoles and represented by the IDs selectedRoleIds
     * @param orgRoles
     * @param selectedRoleIds
     */
    public void selectRoles(Collection<AdministrativeGroup> orgRoles, Collection<String> selectedRoleIds) {
    	// Only adds: each org role whose id string is selected is added, and roles already held
    	// are never removed. The lazily created HashSet ignores duplicates, but a collection
    	// passed to setRoles might not.
    	Iterator<AdministrativeGroup> iterator = orgRoles.iterator();
    	while(iterator.hasNext()) {
    		AdministrativeGroup role = iterator.next();
    		if (selectedRoleIds.contains(Long.toString(role.getId()))) {
    			getRoles().add(role);
    		}
    	}
    }
    
    
    /**
     * @param roles the roles to set
     */
    public void setRoles(Collection<AdministrativeGroup> roles) {
        this.roles = roles;
    }

    /**
     * @param role the role to add
     */
    public void addRole(AdministrativeGroup role) {
        // A null role is ignored rather than stored.
        if (role != null) {
            getRoles().add(role);
        }
    }

    /**
     * @param role the role to remove
     */
    public void removeRole(AdministrativeGroup role) {
        if (role != null) {
            getRoles().remove(role);
        }
    }

    public void removeRole(long id) {
        // Removes every group with a matching id, not just the first one.
        Iterator<AdministrativeGroup> iter = getRoles().iterator();
        while (iter.hasNext()) {
            AdministrativeGroup group = iter.next();
            if (group.getId() == id) {
                iter.remove();
            }
        }
    }

    /**
     * @return the URI
     */
    public URI getURI() {
        return URI;
    }

    /**
     * @return the URI Path (as a raw string, no URI parsing needed)
     */
    public String getURIPath() {
        // A null URI gives an empty string rather than null.
        return (getURI() == null) ? "" : getURI().toString();
    }
    
    public String getFormattedURIPath() {
        String uri = getURIPath();
        // An empty path, including the empty string from a null URI, yields null. Otherwise the
        // path is trimmed and every leading slash is stripped, so "//panels/a.html" becomes
        // "panels/a.html".
        if (StringUtility.isEmptyString(uri) == true)
        {
        	return null;
        }
        else
        {
        	uri = uri.trim();
        	
        	// Remove leading slashes as necessary
        	while (uri.startsWith("/") == true)
        	{
        		uri = uri.substring(1);
        	}
        	
        	return uri;
        }
    }
    
    /**
     * @param URI the URI to set
     */
    public void setURI(URI URI) {
        this.URI = URI;
    }

    public void setURIPath(String URI) {
        // The length check runs on the raw input before any conversion.
        checkLength("URI", URI, null, 100);
        
        URI uri = null;
        String uriCopy = URI;
        
        
        // The regex "\\\\" matches one backslash, so "docs\panel.html" becomes "docs/panel.html"
        // before parsing.
        uriCopy = uriCopy.replaceAll("\\\\", "/");
        try {
            uri = new URI(uriCopy);
            setURI(uri);
        } catch (URISyntaxException use) {
            // A parse failure is logged with the converted string and rethrown as
            // AlarmPointInvalidDataException, so the stored URI keeps its previous value.
            logger.error("Cannot read URI > " + uriCopy, use);
            throw new AlarmPointInvalidDataException("Bad URI");
        }
    }
    
    /**
     * @return the organization
     */
    public Organization getOrganization() {
        return organization;
    }

    /**
     * @param organization the organization to set
     */
    public void setOrganization(Organization organization) {
        this.organization = organization;
    }


    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return CustomMessagingPanelImpl.class;
    }

	@Override
	public int getRankingNumber() {
		return rankingNumber;
	}

	@Override
	public void setRankingNumber(int rankingNumber) {
		this.rankingNumber = rankingNumber;
	}

	@Override
	public boolean isActive() {
		return active;
	}

	@Override
	public void setActive(boolean active) {
		this.active = active;
		
	}

	@Override
	public int compareTo(CustomMessagingPanel o) {
		// Orders panels by String.compareTo on their names, which is case-sensitive, so "Zeta"
		// sorts before "alpha"; both names must be set.
		return this.getName().compareTo(o.getName());
		
	}
}
