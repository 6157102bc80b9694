/*
 * Represents an organization's own device name, optionally seeded from a StandardDeviceName, whose
 * type it falls back to when it has no type of its own. Names are checked when set and copied into
 * a lower-case field. Instances sort by organization first and then by name, ignoring case.
 * Domains are held as an insertion-ordered set of trimmed strings. They can be read and written as
 * a comma-joined string or a newline-joined one, and the newline form is sorted when it is set.
 */
package com.mitebex.apex.model.devices;

import com.mitebex.apex.exceptions.AlarmPointIncompleteInitializationException;
import com.mitebex.apex.model.AlarmPointAuditableModelObject;
import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.LogMessages;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.foundation.type.DSCacheProxy;
import com.quabelor.revisions.AuditServiceRevisionableChangeCaptureObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.validation.constraints.NotNull;

import org.apache.commons.lang.StringUtils;

/**
 * This class is meant to represent an Organizational Device Type, optionally
 * based on a StandardDeviceName. The key here is the Name attribute.
 */
public class OrgDeviceName
    extends AlarmPointAuditableModelObject
    implements Comparable<OrgDeviceName>, DeviceName, AuditServiceRevisionableChangeCaptureObject {
    private static final long serialVersionUID = 8826516262930256962L;
    private Organization organization;
    protected String description;
    protected String name;
    /**
     * Lower-case copy of name, written by setName through setLowerName; the getter does not read
     * it.
     */
    protected String lowerName;
    /**
     * Insertion-ordered, duplicate-free set of trimmed domain strings. It stays null until a
     * domain setter or addToDomainsList runs, and the formatters read null as an empty string.
     */
    private Set<String> domainsList;
    protected DeviceType type;
    private StandardDeviceName standardDeviceName;

    /**
     * Organization UUID and last-updater UUID, held only to satisfy the overridden getters and
     * setters.
     */
    private UUID orgUuid;
    private UUID updatedByUuid;

    public OrgDeviceName() {
        super();
    }

    public OrgDeviceName( Organization organization ) {
        super();
        setOrganization( organization );
    }

    public OrgDeviceName( Organization organization, String deviceTypeName ) {
        super();
        setOrganization( organization );
        setType(DeviceType.convertToDeviceType(deviceTypeName));
    }

    /**
     * Copies name, description and type from the standard entry, so setName's length and pipe
     * checks also apply to the copied name.
     */
    public OrgDeviceName( StandardDeviceName standardDeviceName, Organization organization ) {
        super();
        setOrganization( organization );
        setStandardDeviceName( standardDeviceName );
        // Meant to represent a 1-1 StandardDevice -> OrgDeviceName.
        setName( standardDeviceName.getName() );
        setDescription( standardDeviceName.getDescription() );
        setType(standardDeviceName.getType());
    }

    public void setStandardDeviceName( StandardDeviceName standardDeviceName ) {
        this.standardDeviceName = standardDeviceName;
    }

    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization( Organization organization ) {
        this.organization = organization;
    }

    /**
     * Orders by organization first, then by name ignoring case. If either organization is a
     * DSCacheProxy, the two getId values are subtracted and the result is cast to int, without
     * calling Organization.compareTo. Otherwise the organizations are compared only when both are
     * non-null; if either is null they count as equal and the name decides.
     */
    @Override
    public int compareTo( @NotNull OrgDeviceName o ) {
        int retVal = 0;

        // check if dscacheproxy objects - check primary keys else objects
        if ( ( getOrganization() instanceof DSCacheProxy ) || ( o.getOrganization() instanceof DSCacheProxy ) ) {
            retVal = (int) ( getOrganization().getId() - o.getOrganization().getId() );
        } else {

            if ( ( getOrganization() != null ) && ( o.getOrganization() != null ) ) {
                retVal = getOrganization().compareTo( o.getOrganization() );
            }
        }

        if ( retVal == 0 ) {
            // Tie-break on name ignoring case, so "Pager" and "pager" in the same organization
            // compare as 0.
            retVal = getName().compareToIgnoreCase( o.getName() );
        }

        return retVal;
    }

    public StandardDeviceName getStandardDeviceName() {
        return standardDeviceName;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * The name must be at most 100 characters and contain no '|'. A '|' also triggers the explicit
     * throw of AlarmPointIncompleteInitializationException.
     */
    @Override
    public void setName( String name ) {
        checkLength("Name", name, null, 100 );
        checkRegex("Name", name, "[^|]+");
        if ( name.contains( "|" ) ) {
            throw new AlarmPointIncompleteInitializationException( logString( LogMessages.DEVICE_INVALID_NAME ) );
        }
        this.name = name;
        // Keeps lowerName in step with every successful name change.
        setLowerName( name );
    }

    /**
     * Computed from the current name on each call, so it always reflects the latest name.
     */
    public String getLowerName() {
        return getName().toLowerCase();
    }

    public void setLowerName( String lowerName ) {
        this.lowerName = lowerName.toLowerCase();
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription( String description ) {
        checkLength("Description", description, null, 100 );
        this.description = description;
    }

    /**
     * An explicitly set type wins; otherwise the linked standard device name's type is used, and
     * the result is null if neither exists.
     */
    @Override
    public DeviceType getType() {
        DeviceType result = this.type;
        if ( ( result == null ) && ( getStandardDeviceName() != null ) ) {
            result = getStandardDeviceName().getType();
        }
        return result;
    }

    @Override
    public void setType( DeviceType type ) {
        this.type = type;
    }

    /**
     * Calls toString on getType, so a type must be available from this object or its standard
     * device name.
     */
    @Override
    public String getTypeName() {
        return getType().toString();
    }

    /**
     * Joins the set in iteration order, which is insertion order unless setFormattedDomains
     * re-sorted it.
     */
    private String formatDomainsList( String delimiter ) {
        return domainsList != null ? StringUtils.join( domainsList.toArray(), delimiter ) : "";
    }

    public String getDomains() {
        return formatDomainsList( "," );
    }

    /**
     * Caps the comma-joined domains for display at 75 characters, cut back to the last whole
     * entry. Example: for a 90-character string whose last comma within the first 75 characters is
     * at index 70, the result is the first 70 characters followed by ",...". With no comma in the
     * first 75 characters, all 75 are kept and ",..." is appended.
     */
    public String getLimitedDomains() {
        String temp = getDomains();
        if (temp.length()>75){
            temp = temp.substring(0,75);
            if (temp.contains(",")) {
                temp = temp.substring(0,temp.lastIndexOf(","));
            }
            return temp+",...";
        }
        return temp;
    }

    /**
     * Always replaces the set with a new one, even for null or empty input, which gives an empty
     * set. Each comma-separated part is trimmed, and repeats collapse to their first position: "b,
     * a, b" becomes {b, a}.
     */
    public void setDomains( String domains ) {
        domainsList = new LinkedHashSet<String>();
        if ( domains != null && !domains.isEmpty() ) {
            for ( String domain : domains.split( "," ) ) {
                domainsList.add( domain.trim() );
            }
        }
    }

    public String getFormattedDomains() {
        return formatDomainsList( "\n" );
    }

    /**
     * Newlines become ", " so that setDomains can split on commas. The entries are then sorted and
     * rewrapped in a LinkedHashSet so the sorted order sticks. Example: "web\napi" becomes "web,
     * api", then {web, api}, and finally {api, web}.
     */
    public void setFormattedDomains( String formattedDomains ) {
        if ( formattedDomains != null ) {
            setDomains( formattedDomains.replaceAll( "\n", ", " ) );
            List<String> temp = new ArrayList<String>( domainsList );
            Collections.sort( temp );
            domainsList = new LinkedHashSet<String>( temp );
        } else {
            setDomains( null );
        }
    }

    public Set<String> getDomainsList() {
        return domainsList;
    }

    public void setDomainsList( Set<String> domainsList ) {
        this.domainsList = domainsList;
    }

    /**
     * When no set exists yet, the value goes through setDomains, so a comma-separated argument
     * such as "a, b" adds two entries. Once a set exists, the whole trimmed string is added as a
     * single entry.
     */
    public void addToDomainsList( String domain ) {
        if ( domainsList == null ) {
            setDomains( domain );
        } else {
            domainsList.add( domain.trim() );
        }
    }

    /**
     * Trims the argument so that it matches entries stored in trimmed form; does nothing before
     * any set exists.
     */
    public void removeFromDomainsList( String domain ) {
        if ( domainsList != null ) {
            domainsList.remove( domain.trim() );
        }
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return OrgDeviceName.class;
    }

    @Override
    public UUID getOrgUuid() {
        return this.orgUuid;
    }

    @Override
    public void setOrgUuid( UUID orgUuid ) {
        this.orgUuid = orgUuid;

    }

    @Override
    public UUID getUpdatedByUuid() {
        return this.updatedByUuid;
    }

    @Override
    public void setUpdatedByUuid( UUID updatedByUuid ) {
        this.updatedByUuid = updatedByUuid;

    }

}
