package com.mitebex.apex.dao;

import com.mitebex.apex.model.PasswordReset;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.location.Organization;

/**
 * Data access object for password reset requests; the constants set token lifetimes and the purge
 * age.
 */
public interface PasswordResetDAO {
    /**
     * SMS and email tokens both expire after 15 minutes, that is 15 * 60000 = 900000 ms.
     */
    public static final int SMS_TOKEN_EXPIRY_MINUTES = 15;
    public static final int EMAIL_TOKEN_EXPIRY_MINUTES = 15;
    /**
     * Multiplier for turning the minute constants into milliseconds.
     */
    public static final int ONE_MINUTE_IN_MILLIS = 60000;
    /**
     * One week in minutes: 7 * 24 * 60 = 10080; requests older than this are purged.
     */
    public static final int PURGE_CUTOFF_IN_MINUTES = 7*24*60;
    
    /**
     * Requests a password reset
     * @param person The person requesting the reset
     * @param org The organization of the authentication details
     * @return The object containing token details or null if not allowed.
     */
    PasswordReset requestPasswordReset(Person person, Organization org);
    
    /**
     * Saves or updates a password reset object.
     * @param reset The reset to save or update
     */
    void saveOrUpdate(PasswordReset reset);
    
    /**
     * Gets the insecure/long password reset token object.
     * @param request The request to lookup
     */
    PasswordReset getByRequestToken(String request);

    /**
     * Gets the secure/short password reset token object.
     * @param smsToken The SMS token to lookup.
     */
    PasswordReset getBySmsToken(String smsToken);

    /**
     * Gets a password reset details for the user in the organization.
     * @param userId The user id
     * @param orgId The organization
     * @return The password reset or <code>null</code> if not found
     */
    PasswordReset getByUserIdAndOrgId(Long userId, Long orgId);

    /**
     * Completely deletes a password reset entry from the database.
     * @param reset The reset to delete.
     */
    void delete(PasswordReset reset);
    
    /**
     * Purges all the password reset objects older than PURGE_CUTOFF_IN_MINUTES old.
     */
    void purgeExpiredRequests();
}
