package com.mitebex.apex.dao;

import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.notifications.ContactSession;
import com.mitebex.apex.model.notifications.QuotaUsage;
import com.mitebex.apex.model.notifications.SessionType;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * DAO interface to handle all interactions with ContactSessions.
 */
public interface ContactSessionDAO {

    /**
     * Determines if the notification session currently open for the given person
     *
     * @param person User's person object
     * @return true if the session is still valid, false otherwise.
     */
    boolean isSessionValid(Person person);

    /**
     * Saves or updates the specified notification session.
     */
    void saveOrUpdateSession(ContactSession session);

    /**
     * Deletes the specified notification session.
     */
    void deleteSession(long sessionId);

    /**
     * Retrieves the contact notification session with the specified unique id.
     *
     * @return ContactSession the ContactSession to retrieve
     */
    ContactSession getContactSession(long sessionId);

    /**
     * Insert the specified notification IFF the new session id is unique for the person key
     * <p/>
     * (does nothing (quietly fails) when the person key is not unique).
     *
     * @param session the notification session to create.
     * @return <tt>true</tt> if the session was actually inserted, and false otherwise
     */
    boolean checkAndSaveUniquePersonContactSession(ContactSession session);

    /**
     * Fetch contact sessions for a given person
     *
     * @param personID The entity to fetch contacts on.
     */
    List<ContactSession> retrieveAllContactSessions(long personID);

    /**
     * Fetch expired contact sessions (the expiry argument)
     *
     * @param expiry Expire all sessions expiring earlier than this date
     */
    List<ContactSession> retrieveExpiredContactSessions(Date expiry);

    /**
     * Counts the number of sessions for all organisations.
     *
     * @return A map of the org ids to the sessions for that org.
     */
    Map<Long, Long> getCountOfSessionsByOrg(SessionType type);

    /**
     * Counts the number of sessions for the given org.
     *
     * @param orgId The org to get session counts for.
     * @return Number of sessions for the given org.
     */
    Long getCountOfSessions(long orgId);

    /**
     * Returns the number of notifications that the given recipient is  participating in.
     *
     * @param notificationRecipientId The recipient to look for.
     * @return The number of associated notifications
     */
    int getNumberOfLiveNotification(long notificationRecipientId);

    /**
     * Returns the current SIP line usage as a list of quota usage entries.
     */
    List<QuotaUsage> getSipLineUsage();
}
