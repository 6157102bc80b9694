/*
 * A permission ties an application id to one holder, chosen by which of the role, person or group
 * ids is set, or to a name and description when none is. The three boolean probes feed getType,
 * equals and compareTo, which decide the holder kind, when two permissions match and the order
 * person, role, group.
 */
package com.quabelor.reb.client.application;

import com.quabelor.reb.helper.AbstractModelWithUuid;
import com.quabelor.reb.helper.NullUtil;

/**
 * A permission on an application granted to a role, a person or a group.
 */
public class ApplicationPermission extends AbstractModelWithUuid implements Comparable<ApplicationPermission>
{
    private static final long serialVersionUID = -7507048348636081055L;
    
    private Long applicationId;
    private Long roleId;
    private Long personId;
    private Long groupId;
    private String name;
    private String description;
    /**
     * Defaults to true and is independent of the ids; only its getter reads it.
     */
    private boolean isPersonActive = true;
    
    public ApplicationPermission()
    {
    }
    
    /**
     * Person-only shortcut: role and group ids stay null, so getType returns USER.
     */
    public ApplicationPermission(Long applicationId, Long personId)
    {
        this(applicationId, null, personId, null);
    }
    
    public ApplicationPermission(Long applicationId, Long roleId, Long personId, Long groupId)
    {
        this.applicationId = applicationId;
        this.roleId = roleId;
        this.personId = personId;
        this.groupId = groupId;
    }
    
    /**
     * Creates a permission identified by name rather than by role, person or group id.
     * @param applicationId
     * @param name
     * @param description
     */
    public ApplicationPermission(Long applicationId, String name, String description)
    {
        // All three holder ids stay null, so getType falls through to USER and equals called on
        // this object returns false.
        this.applicationId = applicationId;
        this.name = name;
        this.description = description;
    }
    
    /**
     * Lists the uuid and the four ids; name, description and the active flag are left out.
     */
    public String toString()
    {
        final StringBuilder sb = new StringBuilder();
        sb.append("ApplicationPermission");
        sb.append("{id=").append(getUuid());
        sb.append(", applicationId=").append(this.applicationId);
        sb.append(", roleId=").append(this.roleId);
        sb.append(", personId=").append(this.personId);
        sb.append(", groupId=").append(this.groupId);
        sb.append('}');
        return sb.toString();
    }
    
    public void setApplicationId(Long applicationId)
    {
        this.applicationId = applicationId;
    }
    
    public Long getApplicationId()
    {
        return applicationId;
    }
    
    public void setRoleId(Long roleId)
    {
        this.roleId = roleId;
    }
    
    public Long getRoleId()
    {
        return roleId;
    }
    
    public void setPersonId(Long personId)
    {
        this.personId = personId;
    }
    
    public Long getPersonId()
    {
        return personId;
    }
    
    public void setGroupId(Long groupId)
    {
        this.groupId = groupId;
    }
    
    public Long getGroupId()
    {
        return groupId;
    }
    
    public String getName()
    {
        return name;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }
    
    public void setDescription(String description)
    {
        this.description = description;
    }
    
    public boolean isPersonActive()
    {
        return isPersonActive;
    }

    public void setPersonActive(boolean active)
    {
        isPersonActive = active;
    }
    
    public boolean isRole()
    {
        return roleId != null;
    }
    
    public boolean isPerson()
    {
        return personId != null;
    }
    
    public boolean isGroup()
    {
        return groupId != null;
    }
    
    /**
     * Returns the permission type, derived from which id is set.
     *  
     * @return Always non-null. 
     */
    public ApplicationPermissionType getType()
    {
        // Checks role before group, so role wins when several ids are set: roleId 5 with groupId 7
        // gives ROLE, while personId alone or no id at all gives USER.
        if (isRole()) {
            return ApplicationPermissionType.ROLE;
        } else if (isGroup()) {
            return ApplicationPermissionType.GROUP;
        }
        return ApplicationPermissionType.USER;
    }
    
    @Override
    public boolean equals(Object obj)
    {
        // True only when this permission has at least one holder id and any one of the role,
        // person or group id pairs compares equal through NullUtil.equals; applicationId, name and
        // description take no part.
        boolean equals = false;
        if (! (obj instanceof ApplicationPermission)) 
        {
            equals =false;
        } else 
        {
            ApplicationPermission other = (ApplicationPermission)obj;
            if (((this.personId != null) || (this.roleId != null) || (this.groupId != null)) && 
                (NullUtil.equals(this.roleId, other.roleId) || 
                 NullUtil.equals(this.personId, other.personId) || 
                 NullUtil.equals(this.groupId, other.groupId) ) )
            {
                equals = true;
            } 
        }
        return equals;
    }
    
    @Override 
    public int hashCode() {
        int prime = 31;
        // Dereferences applicationId directly, so it must be non-null before the permission is
        // hashed, for example as a set member or map key.
        int result = applicationId.hashCode();
        // Each null id adds 0: with applicationId 3 and only personId 4 the result is
        // ((3*31+4)*31+0)*31+0 = 93217.
        result = prime * result + (personId == null ? 0 : personId.hashCode());
        result = prime * result + (roleId == null ? 0 : roleId.hashCode());
        result = prime * result + (groupId == null ? 0 : groupId.hashCode());
        return result; 
    }

    @Override
    public int compareTo(ApplicationPermission second)
    {
        // Permissions that NullUtil.equals reports equal rank 0; otherwise a person precedes a
        // role or group and a role precedes a group, each giving -1, while any other pair, such as
        // group against person, gives 1.
        if (NullUtil.equals(this, second))
        {
            return 0;
        }
        
        if (isPerson() && second.isRole())
        {
            return -1;
        }
        else if (isPerson() && second.isGroup())
        {
            return -1;
        }
        else if (isRole() && second.isGroup())
        {
            return -1;
        }
        return 1;
    }
}
