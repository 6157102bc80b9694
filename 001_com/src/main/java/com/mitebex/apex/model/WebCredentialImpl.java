/*
 * Abstract base for named credentials that tracks changes. Each content setter marks the object as
 * modified, and setName keeps a lower-case copy of the name in step. The copy constructor reads
 * every value through the WebCredential getters. The type cannot be changed through setType, so
 * isNative and isSSO depend entirely on what getType returns.
 */
package com.mitebex.apex.model;

public abstract class WebCredentialImpl extends CredentialImpl implements WebCredential, AuditableModelObject {

	private static final long serialVersionUID = -5400604269754039720L;
	private String name;
	private String nameLower;
	private String credential;
	private Long webUpdated;
	private String bcryptCred;

	public WebCredentialImpl() {}

	public WebCredentialImpl(Person person) {
		super(person);
	}

	/**
	 * Copies the given credential without setting webUpdated.
	 */
	public WebCredentialImpl(WebCredential sourceWebCredential) {
		// With a null source, every field stays unset.
		if (sourceWebCredential != null) {
			setName(sourceWebCredential.getName());
			// This runs after setName, which has already derived a lower-case name, so the
			// source's stored nameLower replaces the derived one even if the two differ.
			setNameLower(sourceWebCredential.getNameLower());
			setCredential(sourceWebCredential.getCredential());
			setBcryptCred(sourceWebCredential.getBcryptCred());
			setLastChangeTime(sourceWebCredential.getLastChangeTime());
			setPerson(sourceWebCredential.getPerson());
		}
	}

	public String getName() {
		return name;
	}

	/**
	 * checkLength runs before any field changes, with a limit of 100. nameLower is then derived
	 * here, so callers do not need to set it as well.
	 */
	public void setName(String name) {
		checkLength("Name", name, null, 100);
		this.name = name;
		nameLower = (name == null) ? null: name.toLowerCase();
		setModified(true);
	}

	public String getNameLower() {
		return nameLower;
	}

	public void setNameLower(String nameLower) {
		// Stored exactly as given, with no check that it matches name.
		this.nameLower = nameLower;
		setModified(true);
	}

	public String getCredential() {
		return credential;
	}

	public void setCredential(String credential) {
		this.credential = credential;
		setModified(true);
	}

	public String getBcryptCred() {
		return bcryptCred;
	}

	public void setBcryptCred(String bcryptCred) {
		this.bcryptCred = bcryptCred;
		setModified(true);
	}

	/**
	 * The type is fixed; setting it has no effect.
	 */
	@Override
	public void setType(CredentialType type) {
	}

	@Override
	public boolean isNative() {
		// Relies on getType returning a non-null value; a null type would throw
		// NullPointerException.
		return getType().equals(CredentialType.NATIVE);
	}

	@Override
	public boolean isSSO() {
		return getType().equals(CredentialType.SSO);
	}

	@Override
	public Long getWebUpdated() {
		return webUpdated;
	}

	@Override
	public void setWebUpdated(Long webUpdated) {
		// Unlike the other setters, this one does not call setModified.
		this.webUpdated = webUpdated;
	}
}
