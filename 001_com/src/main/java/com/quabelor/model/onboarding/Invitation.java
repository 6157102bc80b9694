package com.quabelor.model.onboarding;

import com.mitebex.apex.model.Person;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

/**
 * One row of an invitation of new users: who to add, with which role and devices. Once the user is
 * saved the row holds the new person.
 */
public class Invitation implements Serializable {

    private static final long serialVersionUID = -6102843379150263185L;

    private String firstName;
    private String lastName;
    private String emailAddress;
    private String phoneNumber;
    private long roleId;
    private boolean smsDevice;
    private transient Person person;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public long getRoleId() {
        return roleId;
    }

    public boolean hasSMSDevice() {
        return smsDevice;
    }

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    /**
     * A row with no name, email address or phone number is empty: it is skipped, not an error.
     */
    public boolean isEmpty() {
        return StringUtils.isAllBlank(firstName, lastName, emailAddress, phoneNumber);
    }
}
