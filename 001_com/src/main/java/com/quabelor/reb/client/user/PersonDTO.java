/*
 * Carries one person's identity, name, status, site, time zone and permission flags between
 * layers, and is filled in field by field through the nested Builder because the constructor is
 * private. Builder writes straight into a single instance it created, and build hands that same
 * instance back. convertToRecipientDescription turns a list of these into RecipientDescription
 * entries, and equality, hashing and ordering all rest on the first and last name only.
 */
package com.quabelor.reb.client.user;

import com.mitebex.apex.model.Status;
import com.mitebex.apex.model.view.RecipientDescription;
import com.quabelor.reb.client.common.Id;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class PersonDTO implements Serializable, Comparable<PersonDTO> {

    private static final long serialVersionUID = -4551146176575570473L;

    private String userId;
    private String webLogin;
    private String samlNameIdentifier;
    private String uuid;
    
    private String firstName;
    private String lastName;
    private Long id;
    private Id encryptedId;
    private String status;
    private String site;
    private Long siteId;
    
    private String lastLogin;
    
    private String timeZoneName;
    /**
     * Holds property id to value pairs added through Builder.addMatchingPropertyValue; the getter
     * hands out this same map.
     */
    private Map<Long, String> matchingPropertyValues;
    private String languageName;

    /**
     * Starts as true, while externallyOwned and allowViewDetails start false until the builder or
     * a setter changes them.
     */
    private boolean deletable = true;
    private boolean externallyOwned;
    /** did the user have permission to view this record **/ 
    private boolean allowViewDetails;

    /**
     * Constructs a new PersonDTO.
     */
    private PersonDTO() {
        // Starting with an empty map means getMatchingPropertyValues returns a map rather than
        // null for a person built without any matching values.
        this.matchingPropertyValues = new HashMap<>();
    }

    /**
     * Constructs a list of {@link RecipientDescription} for the given {@link PersonDTO}s.
     * 
     * @param persons the list of people to be converted into their RecipientDescription counterparts
     * @return the list of RecipientDescriptions with the search term contained in them
     */
    public static List<RecipientDescription> convertToRecipientDescription(List<PersonDTO> persons) {
        List<RecipientDescription> descriptions = new ArrayList<>();
        for (PersonDTO dto : persons) {
            // For each person, fullName is first and last name joined by one space, so Ann, Lee
            // and user id alee give the label "Ann Lee (alee)" and the searchable text "Ann Lee
            // alee"; a missing name part appears as the text null.
            String fullName = dto.firstName + " " + dto.lastName;
            RecipientDescription rc = new RecipientDescription(dto.getId(), dto.userId,
                fullName + " (" + dto.userId + ")");
            rc.setSearchableName(fullName + " " + dto.userId);
            // Active only when the status string equals the name of Status.ACTIVE exactly, case
            // included; status must be set, since equals is called on it.
            rc.setPersonActive(dto.getStatus().equals(Status.ACTIVE.getName()));
            descriptions.add(rc);
        }
        return descriptions;
    }

    public String getLastName() {
        return lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getUserId() {
        return userId;
    }

    public String getWebLogin() {
        return webLogin;
    }

    public String getSamlNameIdentifier() {
        return samlNameIdentifier;
    }

    public Long getId() {
        return id;
    }
    
    public Id getEncryptedId() {
        return encryptedId;
    }

    public void setEncryptedId(Id encryptedId) {
        this.encryptedId = encryptedId;
    }

    public String getStatus() {
        return status;
    }

    public String getSite() {
        return site;
    }

    public String getTimeZoneName() {
        return timeZoneName;
    }

    public String getLanguageName() {
        return languageName;
    }

    /**
     * Returns the live map, not a copy, so changes made through it alter this DTO.
     */
    public Map<Long, String> getMatchingPropertyValues() {
        return matchingPropertyValues;
    }

    public boolean isDeletable() {
        return deletable;
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    public boolean isExternallyOwned() {
        return externallyOwned;
    }

    public void setExternallyOwned(boolean externallyOwned) {
        this.externallyOwned = externallyOwned;
    }

    public boolean isAllowViewDetails() {
        return allowViewDetails;
    }

    public void setAllowViewDetails(boolean allowViewDetails) {
        this.allowViewDetails = allowViewDetails;
    }


    public void setSite(String site) {
        this.site = site;
    }
    
    public Long getSiteId() {
        return siteId;
    }

    public void setSiteId(Long siteId) {
        this.siteId = siteId;
    }

    /**
     * Joins first and last name with one space; compareTo orders people by this text.
     */
    public String getDisplayName() {
        return firstName + " " + lastName;
    }

    public String getLastLogin() {
        return lastLogin;
    }

    /**
     * Gets the uuid for this model instance.
     * @return the uuid for this model instance
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * Sets the uuid for this model instance.
     * @param uuid the uuid for this model instance.
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        // Each field goes on its own line after a header line; status, siteId, lastLogin, uuid,
        // the matching values and the three flags are left out.
        final StringBuilder result = new StringBuilder("\nPersonDTO: \n");

        result.append("id: ").append(id).append("\n");
        result.append("encryptedId: ").append(encryptedId).append("\n");
        result.append("firstName: ").append(firstName).append("\n");
        result.append("lastName: ").append(lastName).append("\n");
        result.append("fullName: ").append(getDisplayName()).append("\n");
        result.append("userId: ").append(userId).append("\n");
        result.append("webLogin: ").append(webLogin).append("\n");
        result.append("samlNameIdentifier: ").append(samlNameIdentifier).append("\n");
        result.append("siteName: ").append(site).append("\n");
        result.append("timeZone: ").append(timeZoneName).append("\n");
        result.append("language: ").append(languageName).append("\n");

        return result.toString();
    }
    
    @Override
    public int compareTo(PersonDTO o) {
        // Orders by display name ignoring case, so "ann lee" and "Ann Lee" compare as 0 even
        // though equals, which is case sensitive, treats them as different.
        return this.getDisplayName().compareToIgnoreCase(o.getDisplayName());
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof PersonDTO){
            PersonDTO that = (PersonDTO) obj;
            // Two people with the same first and last name are equal whatever their ids or user
            // ids; hashCode uses the same two fields, so hash-based collections agree with this.
            return Objects.equals(this.firstName, that.firstName) && Objects.equals(this.lastName, that.lastName);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(firstName, lastName);
    }

    // ----------------------------------------------------------------------
    // Static Nested Classes
    // ----------------------------------------------------------------------

    /**
     * Builder for PersonDTO instances
     */
    public static class Builder {
        /**
         * Every with-method writes into this one instance and build returns it rather than a copy,
         * so a with-method called after build still changes the object already handed out, and one
         * builder never yields two distinct objects.
         */
        private final PersonDTO personDTO;

        public Builder() {
            super();
            personDTO = new PersonDTO();
        }

        public Builder withUserId(String userId) {
            personDTO.userId = userId;
            return this;
        }

        public Builder withWebLogin(String webLogin) {
            personDTO.webLogin = webLogin;
            return this;
        }

        public Builder withSamlNameIdentifier(String samlNameIdentifier) {
            personDTO.samlNameIdentifier = samlNameIdentifier;
            return this;
        }

        public Builder withFirstName(String firstName) {
            personDTO.firstName = firstName;
            return this;
        }

        public Builder withLastName(String lastName) {
            personDTO.lastName = lastName;
            return this;
        }

        public Builder withId(Long id) {
            personDTO.id = id;
            return this;
        }

        public Builder withEncrypedId(Id encrypedId) {
            personDTO.encryptedId = encrypedId;
            return this;
        }

        public Builder withStatus(String status) {
            personDTO.status = status;
            return this;
        }

        public Builder withSite(String site) {
            personDTO.site = site;
            return this;
        }

        public Builder withSiteId(Long siteId) {
            personDTO.siteId = siteId;
            return this;
        }

        public Builder withLastLogin(String lastLogin) {
            personDTO.lastLogin = lastLogin;
            return this;
        }

        public Builder withTimeZoneName(String timeZoneName) {
            personDTO.timeZoneName = timeZoneName;
            return this;
        }

        /**
         * Adds one entry or, for a repeated property id, replaces the earlier value; the null
         * check creates the map if it is absent.
         */
        public Builder addMatchingPropertyValue(Long propertyId, String value) {
            if (personDTO.matchingPropertyValues == null) {
                personDTO.matchingPropertyValues = new HashMap<>();
            }
            personDTO.matchingPropertyValues.put(propertyId, value);
            return this;
        }

        public Builder withLanguageName(String languageName) {
            personDTO.languageName = languageName;
            return this;
        }

        public Builder isDeletable(boolean deletable) {
            personDTO.deletable = deletable;
            return this;
        }

        public Builder isExternallyOwned(boolean externallyOwned) {
            personDTO.externallyOwned = externallyOwned;
            return this;
        }
        
        public Builder isAllowViewDetails(boolean canViewDetails) {
            personDTO.allowViewDetails = canViewDetails;
            return this;
        }
        
        public Builder withUuid(String uuid) {
            // Goes through setUuid rather than the field, which has the same effect as the direct
            // assignments in the other with-methods.
            personDTO.setUuid(uuid);
            return this;
        }

        public PersonDTO build() {
            return personDTO;
        }
    }
}
