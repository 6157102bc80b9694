package com.mitebex.apex.model;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.model.location.Organization;

import java.util.Set;

/**
 * A custom page that shows custom fields
 */
public interface CustomPage
{
    public boolean isNew();

    /**
     * Sets the name to be displayed for this page.
     * 
     * @param name
     */
    public void setName(String name);

    /**
     * Gets the name to be displayed for this page.
     * 
     * @return the name of the page.
     */
    public String getName();

    /**
     * A description for the custom page.
     */
    public String getDescription();

    /**
     * Sets the description of this custom page.
     * 
     * @param description
     */
    public void setDescription(String description);

    /**
     * The page type.
     * 
     * @return The name of the type enumeration
     */
    public String getPageType();

    /**
     * Sets the page type
     */
    public void setPageType(String type);

    /**
     * Gets the custom page type
     */
    public CustomPageType getType();

    /**
     * Set the UI display type so that it renders correctly
     */
    public void setType(CustomPageType type);

    /**
     * Gets the organization which the record belongs to
     * 
     * @return The organization which the record belongs to
     */
    public Organization getOrganization();

    /**
     * Sets the organization which the record belongs to
     * 
     * @param organization
     */
    public void setOrganization(Organization organization);

    /**
     * Gets the relative path to the URL.
     */
    public String getPageUrl();

    /**
     * Sets the relative path to the URL.
     */
    public void setPageUrl(String url);

    /**
     * Gets the {@link AdministrativeGroup} roles associated with this page
     */
    public Set<AdministrativeGroup> getRoles();

    /**
     * Sets the roles for the page
     */
    public void setRoles(Set<AdministrativeGroup> roles);

    /**
     * Assigns roles to a page. <b> Replaces any roles already assigned to the page. </b>
     */
    public void assignRoles(Set<AdministrativeGroup> appliedRoles);
}
