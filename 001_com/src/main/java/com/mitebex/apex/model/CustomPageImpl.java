package com.mitebex.apex.model;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.model.location.Organization;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A custom page that shows custom fields
 */
public class CustomPageImpl extends AlarmPointModelObject implements CustomPage
{
    private static final long        serialVersionUID              = 7594530032568879771L;
    private Organization             organization;
    private String                   name;
    private String                   description;
    private CustomPageType           type;
    private String                   pageUrl;
    private Set<AdministrativeGroup> roles;

    private static final String[]    STRINGS                       =
    {
        decode(""), decode(""), decode("")
    };

    /**
     * Decodes an obfuscated string constant.
     */
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 96;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 81;
                    break;
                default:
                    key = 119;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public CustomPageImpl()
    {
        this.setType(CustomPageType.GENERIC);
    }

    /**
     * Constructor with organization
     * 
     * @param org
     */
    public CustomPageImpl(Organization org)
    {
        this.setOrganization(org);
        this.setType(CustomPageType.GENERIC);
    }

    /**
     * Gets the organization which the record belongs to
     * 
     * @return The organization which the record belongs to
     */
    public Organization getOrganization()
    {
        return organization;
    }

    /**
     * Sets the organization which the record belongs to
     * 
     * @param organization
     */
    public void setOrganization(Organization organization)
    {
        this.organization = organization;
    }

    /**
     * Sets the name to be displayed for this page.
     * 
     * @param name
     */
    public void setName(String name)
    {
        checkLength(STRINGS[2], name, null, 100);
        this.name = name;
    }

    /**
     * Gets the name to be displayed for this page.
     * 
     * @return the name of the page.
     */
    public String getName()
    {
        return name;
    }

    /**
     * A description for the custom page.
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Sets the description of this custom page.
     * 
     * @param description
     */
    public void setDescription(String description)
    {
        checkLength(STRINGS[0], description, null, 200);
        this.description = description;
    }

    /**
     * The page type.
     * 
     * @return The name of the type enumeration
     */
    public String getPageType()
    {
        return getType() == null ? null : getType().getName();
    }

    /**
     * Sets the page type
     * 
     * @param type
     *            the type to set as an enumeration string. Must match the name of an existing {@link CustomPageType}
     *            enumeration exactly, including case.
     */
    public void setPageType(String type)
    {
        this.setType(CustomPageType.valueOf(type));
    }

    /**
     * Gets the custom page type
     */
    public CustomPageType getType()
    {
        return type;
    }

    /**
     * Set the UI display type so that it renders correctly
     */
    public void setType(CustomPageType type)
    {
        this.type = type;
    }

    /**
     * Gets the relative path to the URL.
     */
    public String getPageUrl()
    {
        return pageUrl;
    }

    /**
     * Sets the relative path to the URL.
     */
    public void setPageUrl(String url)
    {
        checkLength(STRINGS[1], url, null, 250);
        this.pageUrl = url;
    }

    /**
     * Gets the {@link AdministrativeGroup} roles associated with this page
     */
    public Set<AdministrativeGroup> getRoles()
    {
        if (roles == null)
        {
            roles = new HashSet<AdministrativeGroup>();
        }
        return roles;
    }

    /**
     * {@inheritDoc}
     */
    public void setRoles(Set<AdministrativeGroup> roles)
    {
        this.roles = roles;
    }

    /**
     * {@inheritDoc}
     */
    public void assignRoles(Set<AdministrativeGroup> appliedRoles)
    {
        this.getRoles().clear();
        this.getRoles().addAll(appliedRoles);
    }

    /**
     * Returns whether this custom page has no database id yet.
     */
    public boolean isNew()
    {
        return getId() == 0;
    }

    public List<Object> registerMyEquates()
    {
        Object[] objects =
        {
            getName(), getPageUrl(), getOrganization()
        };
        return createEquatesList(objects);
    }

    public List<Object> registerRequired()
    {
        Object[] objects =
        {
            getName(), getPageUrl(), getOrganization()
        };
        return createRequiredList(objects);
    }

    /**
     * Removes the roles whose ids are in the given collection.
     */
    public Collection<AdministrativeGroup> removeRoles(Collection<String> roleIds)
    {
        for (Iterator<AdministrativeGroup> it = getRoles().iterator(); it.hasNext();)
        {
            AdministrativeGroup role = it.next();
            if (roleIds.contains(Long.toString(role.getId())))
            {
                it.remove();
            }
        }
        return getRoles();
    }

    /**
     * Adds the groups whose ids are among the selected role ids.
     */
    public void selectRoles(Collection<AdministrativeGroup> groups, Collection<String> selectedRoles)
    {
        for (AdministrativeGroup adminGroup : groups)
        {
            if (selectedRoles.contains(Long.toString(adminGroup.getId())))
            {
                getRoles().add(adminGroup);
            }
        }
    }
}
