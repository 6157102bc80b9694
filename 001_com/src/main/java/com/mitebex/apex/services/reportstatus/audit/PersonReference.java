package com.mitebex.apex.services.reportstatus.audit;

/**
 * A reference to a person (one who can log in) with the names shown to scripts as
 * "by.firstName" and "by.lastName".
 */
public class PersonReference extends RecipientReference {

    private String firstName;

    private String lastName;

    public PersonReference() {
        super(RecipientType.PERSON);
    }

    /**
     * @return the firstName
     */
    public String getFirstName() {
        return firstName;
    }

    /**
     * @param firstName the firstName to set
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * @return the lastName
     */
    public String getLastName() {
        return lastName;
    }

    /**
     * @param lastName the lastName to set
     */
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

}
