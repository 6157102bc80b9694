package com.mitebex.apex.model;

import com.mitebex.apex.model.location.Organization;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.revisions.AuditServiceRevisionableChangeCaptureObject;
import com.quabelor.revisions.AuditServiceRevisionableChildObject;
import com.quabelor.revisions.AuditServiceRevisionableObject;

import java.security.SecureRandom;
import java.util.Date;
import java.util.UUID;

/**
 * Base for credentials; modified starts false and is only changed through setModified or
 * clearModified.
 */
public abstract class CredentialImpl extends AlarmPointModelObject implements Credential,
        AuditServiceRevisionableChildObject, AuditServiceRevisionableChangeCaptureObject {

    public CredentialImpl() {
        super();
    }

    /**
     * Organization is copied from the person at construction and is not kept in step if the person
     * later moves; a null person throws here.
     */
    public CredentialImpl(Person person) {
        setPerson(person);
        setOrganization(person.getOrganization());
    }

    /**
     * Specify the serial version UID for this serializable class.
     */
    private static final long serialVersionUID = 233706505584678130L;

    /**
     * If <code>true</code> this object has been modified since construction or the last call to the {@link
     * #clearModified()} method.
     */
    private boolean modified = false;

    /**
     * Most recent time when the credential was changed.
     */
    private Date lastChangeTime;

    /**
     * The person who owns the credential.
     */
    private Person person;

    /**
     * The organization that owns the credential.
     */
    private Organization organization;

    /**
     * The credential salt value.
     */
    private String credentialSalt;

    /**
     * {@inheritDoc}
     */
    @Override
    public Date getLastChangeTime() {
        return lastChangeTime;
    }

    /**
     * Set when the credential was changed.
     */
    @Override
    public void setLastChangeTime(Date lastChangeTime) {
        this.lastChangeTime = lastChangeTime;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Person getPerson() {
        return person;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPerson(Person person) {
        this.person = person;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Organization getOrganization() {
        return organization;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isModified() {
        return modified;
    }

    /**
     * Sets the modified state of this object.
     *
     * @param modified the modified state to set
     */
    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clearModified() {
        setModified(false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setSaltBytes(byte[] saltBytes) {
        // A null array is ignored, so this can never clear an existing salt; use
        // setCredentialSalt(null) for that.
        if (saltBytes != null) {
            this.setCredentialSalt(StringUtility.encode(saltBytes));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] getSaltBytes() {
        // Returns null when no salt is stored rather than an empty array.
        if (this.getCredentialSalt() != null) {
            return StringUtility.decode(this.getCredentialSalt());
        }
        return null;
    }

    /**
     * Generates a credential salt as a byte array.
     *
     * @return the salt bytes
     */
    public byte[] generateSaltBytes() {
        // Eight random bytes per call; the result is not stored, so callers must pass it to
        // setSaltBytes to keep it.
        SecureRandom random = new SecureRandom();
        byte[] bSalt = new byte[8];
        random.nextBytes(bSalt);
        return bSalt;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCredentialSalt() {
        return this.credentialSalt;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCredentialSalt(String salt) {
        this.credentialSalt = salt;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public AuditServiceRevisionableObject getRevisionableObject() {
        // Audit revisions for a credential are recorded against its owning person.
        return getPerson();
    }

    @Override
    public UUID getOrgUuid() {
        return this.orgUuid;
    }

    @Override
    public void setOrgUuid(UUID orgUuid) {
        this.orgUuid = orgUuid;
    }

    @Override
    public UUID getUpdatedByUuid() {
        return this.updatedByUuid;
    }

    @Override
    public void setUpdatedByUuid(UUID updatedByUuid) {
        this.updatedByUuid = updatedByUuid;
    }

    private UUID orgUuid;
    private UUID updatedByUuid;
}
