/*
 * Holds the state of one trial registration: contact email, current stage, organization and person
 * links, sub-account data, dates and free-form user data. It has plain getters and setters and no
 * logic beyond equality. RegistrationTrialDAOImpl stores and loads it, querying on the email,
 * hostname prefix, organization and stage. Equality and hashing use only uuid, email, stage,
 * completion flag and hostname prefix.
 */
package com.quabelor.reb.services.registration;

import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.location.Organization;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.Date;
import java.util.Objects;

public class RegistrationTrial implements Serializable {
    private static final long serialVersionUID = 1L;

    private String uuid;

    private String emailAddress;

    /**
     * Current stage of the registration. The DAO's expired-deletion queries remove only rows whose
     * stage is TRIAL_EXPIRED_DELETE.
     */
    private RegistrationTrialStage stage;

    private boolean isCompleted;

    private String subAccountSid;

    private String subAccountToken;

    private String subAccountCallerId;

    /**
     * The DAO compares this prefix ignoring case, so "Demo" and "demo" find the same rows.
     */
    private String hostnamePrefix;

    private String userSuppliedData;

    /**
     * A nullable Long, so an unset checksum is null rather than zero.
     */
    private Long lastExportedMarketoChecksum;

    /**
     * Held as a LocalDate, a day without a time, unlike the two java.util.Date fields below.
     */
    private LocalDate freeDeletionDate;

    /**
     * The DAO filters trials on this organization's id and status.
     */
    private Organization organization;

    private Person person;

    /**
     * Account creation date
     */
    private Date accountCreatedDate;

    /**
     * Account expiry date
     */
    private Date expiryDate;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public RegistrationTrialStage getStage() {
        return stage;
    }

    public void setStage(RegistrationTrialStage stage) {
        this.stage = stage;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    public void setIsCompleted(boolean isCompleted) {
        this.isCompleted = isCompleted;
    }


    public String getSubAccountSid() {
        return subAccountSid;
    }

    public void setSubAccountSid(String subAccountSid) {
        this.subAccountSid = subAccountSid;
    }

    public String getSubAccountToken() {
        return subAccountToken;
    }

    public void setSubAccountToken(String subAccountToken) {
        this.subAccountToken = subAccountToken;
    }

    public String getSubAccountCallerId() {
        return subAccountCallerId;
    }

    public void setSubAccountCallerId(String subAccountCallerId) {
        this.subAccountCallerId = subAccountCallerId;
    }

    public String getHostnamePrefix() {
        return hostnamePrefix;
    }

    public void setHostnamePrefix(String hostnamePrefix) {
        this.hostnamePrefix = hostnamePrefix;
    }

    public String getUserSuppliedData() {
        return userSuppliedData;
    }

    public void setUserSuppliedData(String userSuppliedData) {
        this.userSuppliedData = userSuppliedData;
    }

    public Long getLastExportedMarketoChecksum() {
        return lastExportedMarketoChecksum;
    }

    public void setLastExportedMarketoChecksum(Long lastExportedMarketoChecksum) {
        this.lastExportedMarketoChecksum = lastExportedMarketoChecksum;
    }

    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    public Date getAccountCreatedDate() {
        return accountCreatedDate;
    }

    public void setAccountCreatedDate(Date accountCreatedDate) {
        this.accountCreatedDate = accountCreatedDate;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    public LocalDate getFreeDeletionDate() {
        return freeDeletionDate;
    }

    public void setFreeDeletionDate(LocalDate freeDeletionDate) {
        this.freeDeletionDate = freeDeletionDate;
    }

    @Override
    public boolean equals(Object o) {
        // An object is equal to itself at once. Null, or an object of a different runtime class
        // (including a subclass), is never equal.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RegistrationTrial that = (RegistrationTrial) o;
        // Only five fields take part, so two trials that differ only in dates, organization,
        // person or sub-account data are equal. stage is an enum, so == is enough.
        return isCompleted == that.isCompleted &&
                Objects.equals(uuid, that.uuid) &&
                Objects.equals(emailAddress, that.emailAddress) &&
                stage == that.stage &&
                Objects.equals(hostnamePrefix, that.hostnamePrefix);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, keeping the two consistent. Because
        // these fields are mutable, changing one while the object is in a hash set or used as a
        // map key makes it unfindable there.
        return Objects.hash(uuid, emailAddress, stage, isCompleted, hostnamePrefix);
    }
}
