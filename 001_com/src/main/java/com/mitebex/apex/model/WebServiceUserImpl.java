package com.mitebex.apex.model;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.foundation.log.LogProxy;
import com.mitebex.foundation.security.PasswordUtil;
import com.mitebex.foundation.utility.StringUtility;

import java.util.Comparator;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * This model captures Web Service user information - Passwords, Administrative Groups,
 * Description etc.
 * 
 */
public class WebServiceUserImpl extends RecipientImpl implements WebServiceUser {
	/**
	 * Version id required for serialization.
	 */
	private static final long serialVersionUID = 4877483782396017470L;

	/**
	 * The stored password for this user.
	 */
	private String password;

	/**
	 * The password salt, as an encoded string.
	 */
	private String passwordSalt;

	/**
	 * The BCrypt credential for this user.
	 */
	private String bcryptCred;

	/**
	 * The admin groups with which this user is associated.
	 */
	private Set<AdministrativeGroup> adminGroups;

	/**
	 * Description of this Web Service User.
	 */
	private String description;

	/**
	 * Denied WebServices for this WebServiceUser.
	 */
	private Set<String> deniedWebServices;

	/**
	 * Default Simple Constructor for this class.
	 */
	public WebServiceUserImpl() {
		super();
		// Tags every instance as a web service user at construction, so code that routes on
		// category can tell it apart from other recipients without a type check.
		setCategory(RecipientCategory.WEB_SERVICE_USER);
	}

	/**
	 * Setter for the password.
	 * 
	 * @param password
	 *            value for password
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Getter for the password.
	 * 
	 * @return password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Getter for the passwordSalt.
	 * 
	 * @return passwordSalt salt value for the password
	 */
	@Override
	public String getPasswordSalt() {
		return passwordSalt;
	}

	/**
	 * Setter for the password salt.
	 * 
	 * @param passwordSalt
	 *            salt value for the password.
	 */
	public void setPasswordSalt(String passwordSalt) {
		this.passwordSalt = passwordSalt;
	}

	/**
	 * Setter for the password salt, given an array of bytes.
	 * 
	 * This setter will store the encoding of the bytes.
	 * 
	 * @param saltBytes
	 *            array of bytes comprising the salt for the password
	 */
	public void setSaltBytes(byte[] saltBytes) {
		if (saltBytes != null) {
			// A null array leaves the stored salt unchanged rather than clearing it; call
			// setPasswordSalt(null) to clear it.
			setPasswordSalt(StringUtility.encode(saltBytes));
		}
	}

	/**
	 * Getter for saltBytes if you do not wish to deal with the encoded String.
	 */
	public byte[] getSaltBytes() {
		if (getPasswordSalt() != null) {
			// Returns a new decoded array on each call, so changing the result does not change the
			// stored salt.
			return StringUtility.decode(getPasswordSalt());
		} else {
			return null;
		}
	}

	/**
	 * Setter for the BCrypt credential.
	 * 
	 * @param bcryptCred
	 *            The BCrypt string.
	 */
	public void setBcryptCred(String bcryptCred) {
		this.bcryptCred = bcryptCred;
	}

	/**
	 * Setter for a BCrypt credential, from an unencrypted password.
	 * 
	 * @param unencrypted
	 *            The unencrypted password.
	 */
	public void setBcryptCredFromUnencrypted(String unencrypted) {
		// The hash is computed before the old fields are cleared. If hashing throws, the existing
		// password and salt are still in place.
		setBcryptCred(PasswordUtil.generateBCryptHash(unencrypted));
		// Setting nulls for the password and password salt.
		setPassword(null);
		// Clearing both legacy fields leaves the BCrypt credential as the only stored secret for
		// this user.
		setPasswordSalt(null);
	}

	/**
	 * Getter for the BCrypt credential.
	 * 
	 * @return The BCrypt string.
	 */
	public String getBcryptCred() {
		return bcryptCred;
	}

	/**
	 * Setter for the description
	 * 
	 * @param description
	 *            value for description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Getter for description
	 * 
	 * @return description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Method to add an administrative group to this model object.
	 * 
	 * @param adminGroup
	 *            Administrative Group to add.
	 */
	public void addAdministrativeGroup(AdministrativeGroup adminGroup) {
		// Throws NullPointerException if no set has been assigned yet, because only the getter
		// substitutes an empty set.
		adminGroups.add(adminGroup);
	}

	/**
	 * Method to remove an administrative group from this model object.
	 * 
	 * @param adminGroup
	 *            Administrative Group to remove.
	 */
	public void removeAdministrativeGroup(AdministrativeGroup adminGroup) {
		// Like add, this needs a set to have been assigned first.
		adminGroups.remove(adminGroup);
	}

	/**
	 * Method to set the administrative groups for this user.
	 * 
	 * @param adminGroups
	 *            Administrative Groups to set.
	 * 
	 */
	public void setAdministrativeGroups(Set<AdministrativeGroup> adminGroups) {
		this.adminGroups = adminGroups;
	}

	/**
	 * Method to retrieve administrative groups for this user.
	 * 
	 * @return Set of Administrative Groups.
	 */
	public Set<AdministrativeGroup> getAdministrativeGroups() {
		if (adminGroups == null) {
			// The empty set returned here is not stored. Anything added to it is lost, so callers
			// must add groups through addAdministrativeGroup.
			return new TreeSet<AdministrativeGroup>();
		}
		return adminGroups;
	}

	/**
	 * Method to get Denied WebServices for this user.
	 * 
	 * @return The denied web services
	 */
	public Set<String> getDeniedWebServices() {
		return deniedWebServices;
	}

	/**
	 * Method to set Denied WebServices for this user.
	 * 
	 * @param deniedWebServices
	 *            The denied web services.
	 */
	public void setDeniedWebServices(Set<String> deniedWebServices) {
		this.deniedWebServices = deniedWebServices;
	}

	/**
	 * Method to verify if the external webservice is denied for this user.
	 * 
	 * @param webserviceDeniedName
	 *            The external web service name
	 * @return true if the web service is denied
	 */
	public boolean isWebserviceDenied(String webserviceDeniedName) {
		// Throws NullPointerException when no denied set has been assigned; nothing here defaults
		// it to empty.
		return getDeniedWebServices().contains(webserviceDeniedName);
	}

	/**
	 * Overriding set is deleted method so that relationship between this user and
	 * administrative groups are deleted when the user is deleted.
	 * 
	 * @param isDeleted
	 *            to be set
	 */
	@Override
	public void setIsDeleted(boolean isDeleted) {
		super.setIsDeleted(isDeleted);

		if (isDeleted) {
			// Clears the stored set in place, which also affects any caller holding it. When no
			// set was assigned, it clears a throwaway empty set instead.
			getAdministrativeGroups().clear();
		}
	}

	/**
	 * Web Service User is not reachable as a notification recipient.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	protected boolean doNotificationReachableCheck(StringBuffer reason, Map<String, Recipient> checkRecipients) {

		// Always false: this recipient type is never reachable for notifications, whatever the
		// reason buffer or recipient map contains.
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean doNotificationReachableCheck(StringBuffer reason, Map<String, Recipient> checkRecipients,
			Date currentTime) {

		// Same result as the overload without a time; the current time has no effect.
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void accept(RecipientVisitor visitor) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public NotifiableStatus getNotifiableStatus() {
		// Always inactive, in line with the unreachable checks above.
		return NotifiableStatus.INACTIVE_RECIPIENT;
	}

	/**
	 * Comparator method for web service users, comparing them by target name.
	 */
	public static Comparator<WebServiceUser> getTargetNameComparator() {
		return new TargetNameComparator();
	}

	/**
	 * Web service user comparator; comparing users by target name.
	 * 
	 */
	public static class TargetNameComparator implements Comparator<WebServiceUser> {

		/**
		 * Compares two web service users by target name, ignoring case.
		 * 
		 * @param webserviceuser1
		 *            WebServiceUser to be compared.
		 * @param webserviceuser2
		 *            WebServiceUser to be compared with webserviceuser1.
		 * @return a positive integer if webserviceuser1's target name comes after
		 *         webserviceuser2's in the sort order, a negative integer if it comes
		 *         before; Zero is returned if they have the same target name.
		 */
		public int compare(WebServiceUser webserviceuser1, WebServiceUser webserviceuser2) {

			if ((webserviceuser1 == null) || (webserviceuser2 == null)) {
				LogProxy logger = new LogProxy(TargetNameComparator.class);

				// A null user is rejected with ClassCastException rather than
				// NullPointerException, which keeps Comparator's contract that incomparable
				// arguments raise that exception.
				throw new ClassCastException(logger.format(LogMessages.INVALID_PER_NULL_COMPARE));
			}

			String talkgroupName1 = webserviceuser1.getTargetName();
			String talkgroupName2 = webserviceuser2.getTargetName();

			// A null target name throws NullPointerException. Names that differ only in case
			// compare as equal, so a TreeSet built with this comparator keeps only one of them.
			return talkgroupName1.compareToIgnoreCase(talkgroupName2);

		}
	}

	/**
	 * Comparator method for web service users, comparing them by description.
	 */
	public static Comparator<WebServiceUser> getDescriptionComparator() {
		return new DescriptionComparator();
	}

	/**
	 * Description comparator for Web Service user Impl;
	 * 
	 */
	public static class DescriptionComparator implements Comparator<WebServiceUser> {

		public int compare(WebServiceUser webserviceuser1, WebServiceUser webserviceuser2) {

			if ((webserviceuser1 == null) || (webserviceuser2 == null)) {
				LogProxy logger = new LogProxy(DescriptionComparator.class);

				throw new ClassCastException(logger.format(LogMessages.INVALID_PER_NULL_COMPARE));
			}

			String description1 = webserviceuser1.getDescription();
			String description2 = webserviceuser2.getDescription();

			// Descriptions are optional fields, so a null description on the first user throws
			// NullPointerException, and one on the second user fails inside compareToIgnoreCase.
			return description1.compareToIgnoreCase(description2);

		}
	}
}
