/*
 * Holds one lead record as it is sent to and read from the Marketo REST API by Jackson. Fields
 * with a JsonProperty travel under that custom-field name, and the rest use their Java names. Date
 * fields are converted by the nested serializers and deserializers of MarketoRestClient.
 * MarketoRestClient also builds the list of fields that every lead query asks for from the
 * non-static fields declared here, so adding a field here widens every query.
 */
package com.quabelor.reb.services.analytics;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;

public class MarketoLead implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Passed as filterType by findLeadByEmail; the client then matches returned leads back to the
     * query values through the email field.
     */
    public static final String QUERY_BY_EMAIL_FIELD = "email";
    /**
     * Same text as the JsonProperty name of customerInstanceUUID, so it can serve as a filterType
     * for queryLeadByField.
     */
    public static final String QUERY_BY_CUSTOMER_INSTANCE_UUID_FIELD = "Customer_Instance_UUID__c";

    /**
     * updateLeads sends lookupField id, so an update only reaches an existing record when this
     * holds that record's id.
     */
    private long id;

    private String firstName;

    private String lastName;

    private String email;

    @JsonProperty(value = "Customer_Instance_UUID__c")
    private String customerInstanceUUID;

    @JsonProperty(value = "Trial_URL__c")
    private String trialURL;

    /**
     * Written as the start of the day at UTC in ISO date-time form, ending in T00:00:00Z. It is
     * read with an ISO date parser that yields null for text it cannot parse.
     */
    @JsonProperty(value = "Trial_Expiration_Date__c")
    @JsonSerialize(using = MarketoRestClient.LocalDateSerializer.class)
    @JsonDeserialize(using = MarketoRestClient.LocalDateDeserializer.class)
    private LocalDate trialExpiryDate;

    /**
     * Converted the same way as trialExpiryDate.
     */
    @JsonProperty(value = "quabeLor_Free_Deletion_Date__c")
    @JsonSerialize(using = MarketoRestClient.LocalDateSerializer.class)
    @JsonDeserialize(using = MarketoRestClient.LocalDateDeserializer.class)
    private LocalDate freeDeletionDate;

    /**
     * Converted as a UTC ISO date-time; unparseable text becomes null rather than failing the
     * whole response. updatedAt is handled the same way.
     */
    @JsonSerialize(using = MarketoRestClient.LocalDateTimeSerializer.class)
    @JsonDeserialize(using = MarketoRestClient.LocalDateTimeDeserializer.class)
    private LocalDateTime createdAt;

    @JsonSerialize(using = MarketoRestClient.LocalDateTimeSerializer.class)
    @JsonDeserialize(using = MarketoRestClient.LocalDateTimeDeserializer.class)
    private LocalDateTime updatedAt;

    @JsonProperty(value = "Product_Tier__c")
    private ProductTier productTier;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCustomerInstanceUUID() {
        return customerInstanceUUID;
    }

    public void setCustomerInstanceUUID(String customerInstanceUUID) {
        this.customerInstanceUUID = customerInstanceUUID;
    }

    public String getTrialURL() {
        return trialURL;
    }

    public void setTrialURL(String trialURL) {
        this.trialURL = trialURL;
    }

    public LocalDate getTrialExpiryDate() {
        return trialExpiryDate;
    }

    public void setTrialExpiryDate(LocalDate trialExpiryDate) {
        this.trialExpiryDate = trialExpiryDate;
    }

    public LocalDate getFreeDeletionDate() {
        return freeDeletionDate;
    }

    public void setFreeDeletionDate(LocalDate freeDeletionDate) {
        this.freeDeletionDate = freeDeletionDate;
    }

    public ProductTier getProductTier() {
        return productTier;
    }

    public void setProductTier(ProductTier productTier) {
        this.productTier = productTier;
    }

    /**
     * Lets Jackson create instances when it reads lead lists from responses.
     */
    public MarketoLead() {
    }

    /**
     * Sets only the identity fields; the trial, date and tier fields stay null until their setters
     * are called.
     */
    public MarketoLead(long id, String firstName, String lastName, String email,
                       String customerInstanceUUID) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.customerInstanceUUID = customerInstanceUUID;
    }

    @Override
    public String toString() {
        return "MarketoLead{" +
                "id=" + id +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", email='" + email + '\'' +
                ", customerInstanceUUID='" + customerInstanceUUID + '\'' +
                ", trialURL='" + trialURL + '\'' +
                ", trialExpiryDate=" + trialExpiryDate +
                ", freeDeletionDate =" + freeDeletionDate +
                ", createdAt=" + createdAt +
                ", updatedAt=" + updatedAt +
                ", productTier=" + productTier +
                '}';
    }
}
