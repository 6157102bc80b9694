/*
 * Stores a person's telephone login name and password, checks the name, and salts and encrypts
 * short numeric passwords using the inherited salt bytes. Every setter except setWebUpdated marks
 * the object modified. The clone constructor copies its values through the same setters, so the
 * same checks and the modified flag apply.
 */
package com.mitebex.apex.model;

import com.mitebex.foundation.utility.StringUtility;

/**
 * Implementation of PhoneCredential Class
 */
public class PhoneCredentialImpl extends CredentialImpl implements PhoneCredential, AuditableModelObject {

	private static final long serialVersionUID = 7042883087196689630L;
	private String name;
    private String credential;
    private Long webUpdated;
    private String bcryptCred;

    /**
     * Empty Constructor
     */
    public PhoneCredentialImpl() {
    }

    /**
     * Create a PhoneCredential that belongs to the passed in Person
     * 
     */
    public PhoneCredentialImpl(Person person) {
        super(person);
    }

    /**
     * Clone Constructor
     * 
     */
    public PhoneCredentialImpl(PhoneCredential sourcePhoneCredential) {

        // A null source leaves every field unset, as with the empty constructor.
        if (sourcePhoneCredential != null) {
            this.setName(sourcePhoneCredential.getName());
            this.setCredential(sourcePhoneCredential.getCredential());
            this.setBcryptCred(sourcePhoneCredential.getBcryptCred());
        }
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        // Inherited helpers check the name against a 30-character limit and a digits-only pattern
        // before it is stored; the pattern also accepts an empty string.
        checkLength("Name", name, null, 30);
        checkRegex("Name", name, "[0-9]*");

        this.name = name;
        setModified(true);
    }

    public String getCredential() {
        return credential;
    }

    /**
     * Set the PhoneCredential password, encrypting it first when it is
     * numeric and at most 10 digits long
     * 
     */
    @Override
    public void setCredential(String credential) {
        // Only a non-null value of 1 to 10 digits is encrypted, for example "1234". Values such as
        // "12a4" or an 11-digit number are stored unchanged.
        if ((credential != null) && (credential.length() <= 10) && credential.matches("[0-9]+")) {

            byte[] saltBytes = getSaltBytes();
            // Salt is created only when none exists, so later passwords set on this credential
            // reuse the same salt bytes.
            if (saltBytes == null) {
                saltBytes = StringUtility.generateSaltBytes();
                this.setSaltBytes(saltBytes);
            }

            String ecryptedCred = StringUtility.encrypt(credential, saltBytes);
            this.credential = ecryptedCred;
            setModified(true);

        } else {
            this.credential = credential;
            setModified(true);
        }
    }

    public String getBcryptCred() {
        return bcryptCred;
    }

    public void setBcryptCred(String bcryptCred) {
        this.bcryptCred = bcryptCred;
        setModified(true);
    }

    @Override
    public Long getWebUpdated() {
        return webUpdated;
    }

    @Override
    public void setWebUpdated(Long webUpdated) {
        // Unlike the other setters, this one does not mark the credential modified.
        this.webUpdated = webUpdated;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {

        return PhoneCredentialImpl.class;
    }
}
