package com.mitebex.apex.model;

import com.mitebex.apex.model.location.Organization;
import com.quabelor.revisions.AuditServiceRevisionableChangeCaptureObject;

import java.util.Date;

/**
 * Credential owned by a person within an organization, tracked for audit change capture.
 */
public interface Credential extends AuditServiceRevisionableChangeCaptureObject {

    long getId();

    void setId(long id);

    Date getLastChangeTime();

    void setLastChangeTime(Date lastChangeTime);

    Person getPerson();

    void setPerson(Person person);

    Organization getOrganization();

    void setOrganization(Organization organization);

    /**
     * Obtain whether or not this object has been modified.
     *
     * @return <code>true</code> if this object has been modified and <code>false</code> if this object has not been
     * modified.
     */
    boolean isModified();

    /**
     * Clear any indication that this object has been modified.
     */
    void clearModified();

    /**
     * Salt accessors kept only for older callers; the byte form and the string form are two views
     * of the same stored value.
     */
    @Deprecated
    void setSaltBytes(byte[] saltBytes);

    @Deprecated
    byte[] getSaltBytes();

    @Deprecated
    String getCredentialSalt();

    @Deprecated
    void setCredentialSalt(String salt);
}
