/*
 * Model of one application owned by an organization: name, description, activity and edit flags,
 * ordering position, integration credentials and type settings, plus organization and updater
 * uuids returned through the AuditServiceRevisionableChangeCaptureObjectGWTSafe overrides.
 * Identity comes from AbstractModelWithId, while toString names the Java object by its identity
 * hash instead. Nearly every member is a plain getter or setter with no validation, so the limits
 * and defaults declared here are the only rules the class itself carries.
 */
package com.quabelor.reb.client.application;

import com.quabelor.reb.helper.AbstractModelWithId;
import com.quabelor.reb.helper.GwtFriendlyUuid;
import com.quabelor.reb.helper.NullUtil;
import com.quabelor.revisions.AuditServiceRevisionableChangeCaptureObjectGWTSafe;

public class Application extends AbstractModelWithId implements AuditServiceRevisionableChangeCaptureObjectGWTSafe
{
    private static final long serialVersionUID = 9091220606984021811L;

    /**
     * Fixed string identifiers for the name and description fields; they are constants, not
     * per-instance values.
     */
    public static final String NAME_FIELD_ID = "appNameId";
    public static final String DESCRIPTION_FIELD_ID = "appDescriptionId";

    /**
     * Character limits for name and description; setName and setDescription do not enforce them,
     * so any length check has to happen before those calls.
     */
    public static final int NAME_MAX_CHARS = 100;
    public static final int DESCRIPTION_MAX_CHARS = 2000;

    private String name;
    /**
     * A new instance starts inactive, editable, not built in and of type USER, with no integration
     * config type.
     */
    private boolean isActive = false;
    private boolean editable = true;
    private boolean accessibleByAll;

    private String description;

    /**
     * Boxed, so an application with no owning organization reports null rather than 0.
     */
    private Long orgId;
    private long order;
    private String integrationUsername;
    private String integrationPassword;
    private ApplicationType type = ApplicationType.USER;
    private IntegrationConfigType integrationConfigType = null;
    /**
     * This class has no setter for uuid, so getUuid returns null on an instance built by either
     * constructor.
     */
    private String uuid;
    private boolean authRequired;
    private boolean floodControl;
    private boolean builtIn = false;
    private Long personId;
    
    //Audit Fields
    private GwtFriendlyUuid orgUuid;
    private GwtFriendlyUuid updatedByUuid;
    
    public Application()
    {
    }

    /**
     * Chains to the empty no-argument constructor so the field defaults apply, then stores the
     * name as given.
     */
    public Application(String name) {
    	this();
        this.name = name;
    }

    /**
     * Prints the identity hash of this object in place of getId(), so two copies of the same
     * stored application print differently.
     */
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("Application javaId = ").append(getJavaObjectId()).append(" ");
        sb.append(", name='").append(name).append('\'');
        sb.append(", description='").append(description).append('\'');
        sb.append(", orgId='").append(orgId).append('\'');
        sb.append('}');
        return sb.toString();
    }
    
    /**
     * Returns the id of the person associated with this application.
     */
    public long getPersonId()
    {
        return personId;
    }
    
    /**
     * Sets the id of the person associated with this application.
     */
    public void setPersonId(Long personId)
    {
        this.personId = personId;
    }

    /**
     * Hex form of System.identityHashCode, which follows this object rather than its field values;
     * a hash of 255 prints as ff.
     */
    private String getJavaObjectId() {
        return Integer.toHexString(System.identityHashCode(this));    	
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public boolean getIsActive()
    {
        return isActive;
    }

    public void setIsActive(boolean active)
    {
        isActive = active;
    }
    
    public String getName()
    {
        // Passes the stored name through NullUtil.nullCleanString rather than returning the field
        // directly.
        return NullUtil.nullCleanString(name);
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * The unique identifier for the organization that owns this application.
     *
     * @return the unique identifier of the owning organization.
     */
    public Long getOrgId()
    {
        return orgId;
    }

    /**
     * The unique identifier for the organization that owns this application.
     */
    public void setOrgId(Long orgId)
    {
        this.orgId = orgId;
    }

    /**
     * Get ordering position of the Application.
     *
     * @return order
     */
    public long getOrder()
    {
        return order;
    }

    /**
     * Set ordering position of this Application.
     *
     * @param order
     */
    public void setOrder(long order)
    {
        this.order = order;
    }

    public ApplicationType getType()
    {
        return type;
    }

    public void setType(ApplicationType type)
    {
        this.type = type;
    }

    public IntegrationConfigType getIntegrationConfigType()
    {
        return integrationConfigType;
    }

    public void setIntegrationConfigType(IntegrationConfigType integrationConfigType)
    {
        this.integrationConfigType = integrationConfigType;
    }

    public String getIntegrationUsername()
    {
        return integrationUsername;
    }

    public void setIntegrationUsername(String integrationUsername)
    {
        this.integrationUsername = integrationUsername;
    }

    public String getIntegrationPassword()
    {
        return integrationPassword;
    }

    public void setIntegrationPassword(String integrationPassword)
    {
        this.integrationPassword = integrationPassword;
    }

    public boolean isEditable()
    {
        return editable;
    }

    public void setEditable(boolean editable)
    {
        this.editable = editable;
    }

    public boolean isAccessibleByAll()
    {
        return accessibleByAll;
    }

    public void setAccessibleByAll(boolean accessibleByAll)
    {
        this.accessibleByAll = accessibleByAll;
    }

    public String getUuid()
    {
        return uuid;
    }

    public boolean isAuthRequired() 
    {
        return authRequired;
    }

    public void setAuthRequired(boolean authRequired) 
    {
        this.authRequired = authRequired;
    }

    public boolean isFloodControl()
    {
        return floodControl;
    }

    public void setFloodControl(boolean floodControl)
    {
        this.floodControl = floodControl;
    }
    
    public boolean isBuiltIn()
    {
        return builtIn;
    }
    
    public void setBuiltIn(boolean builtIn)
    {
        this.builtIn = builtIn;
    }
    
    /**
     * The four overrides below store and return the two GwtFriendlyUuid values unchanged; both are
     * null until set.
     */
    @Override
    public GwtFriendlyUuid getOrgUuid()
    {
        return this.orgUuid;
    }

    @Override
    public void setOrgUuid(GwtFriendlyUuid organizationUuid)
    {
        this.orgUuid = organizationUuid;
    }

    @Override
    public GwtFriendlyUuid getUpdatedByUuid()
    {
        return this.updatedByUuid;
    }

    @Override
    public void setUpdatedByUuid(GwtFriendlyUuid updatedByUuid)
    {
        this.updatedByUuid = updatedByUuid;
    }
}
