/*
 * Declares the contact session contract: a validity check per user, and lookup and existence
 * checks by contact id. It also covers creation from a live notification within an org, and
 * deletion of all sessions in an org or of those past an expiry date, optionally excluding active
 * ones. Further methods give session counts per org and a capacity check for a message protocol.
 * createContactSession returns an Optional, so callers must handle the case where no session is
 * made.
 */
package com.mitebex.apex.services.node;

import com.mitebex.apex.component.MessageProtocol;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.notifications.ContactSession;
import com.mitebex.apex.model.notifications.SessionType;
import com.mitebex.apex.model.notifications.live.LiveNotification;

import java.util.Date;
import java.util.Map;
import java.util.Optional;

public interface ContactSessionService {

    boolean isSessionValid(Person user);

    void saveOrUpdateSession(ContactSession session);

    void deleteSessionById(long sessionId);

    boolean isContactSession(long contactId);

    ContactSession getContactSession(long contactId);

    Optional<ContactSession> createContactSession(long orgId, LiveNotification notification);

    ContactSession populateContactSession(ContactSession session, long orgId, long notificationId);

    void deleteAllContactSessions(long orgId);

    void deleteExpiredContactSessions(Date expiredSessionDate);

    void deleteExpiredContactSessions(Date expiredSessionDate, boolean excludeActive);

    Long getCountOfSessions(long orgId);

    Map<Long, Long> getCountOfSessionsByOrg( SessionType sessionType );

    OrgCapacity checkForAvailableCapacity(MessageProtocol protocol, long orgId, boolean isDeviceSession);

    /**
     * Result of checkForAvailableCapacity: room available, or blocked at the system or at the org
     * level.
     */
    static enum OrgCapacity {
        AVAILABLE,
        NO_SYSTEM_CAPACITY,
        NO_ORG_CAPACITY
    }
}
