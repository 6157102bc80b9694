/*
 * Synchronizes a Person's web or phone password, chosen by the type string, which must equal
 * webPassword or phonePassword ignoring case. In plain mode the value goes to the inherited
 * setter. In encrypted mode the value holds a credential and an optional salt joined by a pipe,
 * and both are written straight to the matching credential object. isNew reports whether the
 * chosen password is currently empty, and copyStagingToModel fills in an absent phone password
 * after the inherited copy.
 */
package com.mitebex.apex.datasynchronizer.processor.field;

import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointBadModelObjectException;
import com.mitebex.apex.model.Person;
import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.utility.StringUtility;

import java.security.SecureRandom;
import java.util.Date;

import org.apache.commons.lang.RandomStringUtils;

public class EnterprisePasswordFieldSynchronizerImpl extends EnterpriseFieldSynchronizerImpl {
	private static final FormattedLogging LOGGER = FormattedLogging.getLogger(EnterprisePasswordFieldSynchronizerImpl.class);
	private String type;
	private static final String WEB = "webPassword";
	private static final String PHONE = "phonePassword";
	private boolean isEncrypted;
	/**
	 * Defaults to true, so a new, empty encrypted web password gets a random value unless this is
	 * switched off.
	 */
	private boolean forcePasswordReset = true;

	@Override
	public boolean isNew() {
		if (getModelObject() instanceof Person) {
			Person p = (Person) getModelObject();
			if (getType().equalsIgnoreCase(WEB)) {
				return StringUtility.isEmptyString(p.getWebPassword());
			}
			else if (getType().equalsIgnoreCase(PHONE)) {
				return StringUtility.isEmptyString(p.getPhonePassword());
			}
			throw new AlarmPointBadModelObjectException(
					"Wrong type passed in for processing: " + getType()
					+ " when expecting: " + WEB + " or " + PHONE +".");
		} else {
			throw new AlarmPointBadModelObjectException(
					"Wrong class of object received for processing: " + getModelObject().getClass().toString()
					+ " when expecting: " + Person.class.toString());
		}
	}

	@Override
	public void copyStagingToModel() {
		super.copyStagingToModel();
		Person p = (Person) getModelObject();
		// Runs after super.copyStagingToModel so a password set from staging is kept; only a null
		// phone password on a person who has a phone credential takes the phone login.
		if (getType().equalsIgnoreCase(PHONE)) {
			if (p.getPhoneCredential() != null) {
				String phonePassword = p.getPhonePassword();
				if (phonePassword == null) {
					p.setPhonePassword(p.getPhoneLogin());
				}
			}
		}
	}

	@Override
	public void setModelPropertyValue(String value) {
		if(! isEncrypted()){
			//Not an encrypted password.
			super.setModelPropertyValue(value);
		}
		else{
			//Encrypted password.
			if(value == null){
				if(isNew() && getType().equalsIgnoreCase(WEB)){
					LOGGER.debug("New Web Password field is in encrypted mode but is empty, defaulting to target name.");
					Person p = (Person) getModelObject();
					if(forcePasswordReset){
						// Eight characters, letters and digits only, drawn from a SecureRandom.
						p.setWebPassword(RandomStringUtils.random(8, 0, 0, true, true, null, new SecureRandom()));
						p.setWebPasswordChange(null);
					}
					else{
						p.setWebPassword(p.getTargetName());
					}
				}
				else{
					LOGGER.debug("Password field set to encrypted mode but is empty, ignoring update of password field.");
				}
				return;
			}
			Person p = (Person) getModelObject();
			if (getType().equalsIgnoreCase(WEB)) {
				// The pattern uses a character class because a bare pipe means alternation; for
				// example, hash|salt gives credential hash and salt salt, while hash alone gives
				// an empty web salt.
				String[] values = value.split("[|]");
				if (values.length > 0) {
					p.getWebCredential().setCredential(values[0]);
				}
				if (values.length > 1) {
					p.getWebCredential().setCredentialSalt(values[1]);
				} else {
					p.getWebCredential().setCredentialSalt("");
				}
				p.getWebCredential().setLastChangeTime(new Date());
			} else if (getType().equalsIgnoreCase(PHONE)) {
				// Unlike the web branch, a value with no pipe leaves the existing phone salt
				// unchanged.
				String[] values = value.split("[|]");
				if (values.length > 0) {
					p.getPhoneCredential().setCredential(values[0]);
				}
				if (values.length > 1) {
					p.getPhoneCredential().setCredentialSalt(values[1]);
				}
				p.getPhoneCredential().setLastChangeTime(new Date());
			}
		}
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isEncrypted(){
		return isEncrypted;
	}

	public void setEncrypted(boolean isEncrypted){
		this.isEncrypted = isEncrypted;
	}
	
	public boolean forcePasswordReset(){
		return forcePasswordReset;
	}
	
	public void setForcePasswordReset(boolean forcePasswordReset){
		this.forcePasswordReset = forcePasswordReset;
	}
}
