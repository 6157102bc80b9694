/*
 * Records a past password of a native credential. The copying constructor takes the credential's
 * id, its stored credential and bcrypt values, and the current time. The no-argument constructor
 * leaves every field at its default, to be filled through the setters.
 */
package com.mitebex.apex.model;

import java.util.Date;

/**
 * A password a native credential had before, kept so that it is not chosen again.
 */
public class HistoricalCredentialImpl implements HistoricalCredential {

	private static final long serialVersionUID = -4291032761503983570L;

	private long id;
	/**
	 * Links the record to its credential; it is separate from the record's own id.
	 */
	private long credentialId;
	private String credential;
	private String bcryptCred;
	private Date timeStamp;

	public HistoricalCredentialImpl() {
	}

	/**
	 * Records the credential's current password, now.
	 */
	public HistoricalCredentialImpl(NativeCredential current) {
		setCredentialId(current.getId());
		setCredential(current.getCredential());
		setBcryptCred(current.getBcryptCred());
		// The time is taken when this record is built, not when the password was first set.
		setTimeStamp(new Date());
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getCredentialId() {
		return credentialId;
	}

	public void setCredentialId(long credentialId) {
		this.credentialId = credentialId;
	}

	public String getCredential() {
		return credential;
	}

	public void setCredential(String credential) {
		this.credential = credential;
	}

	public String getBcryptCred() {
		return bcryptCred;
	}

	public void setBcryptCred(String bCryptCred) {
		this.bcryptCred = bCryptCred;
	}

	public Date getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(Date timeStamp) {
		this.timeStamp = timeStamp;
	}
}
