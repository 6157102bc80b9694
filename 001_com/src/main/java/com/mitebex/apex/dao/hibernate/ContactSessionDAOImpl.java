/*
 * Persists and queries contact sessions through the Hibernate session, by session id, person, node
 * and expiry time, and counts them per organisation. It also counts a person's live notifications
 * delivered over SIP, which checkAndSaveUniquePersonContactSession uses to decide whether an
 * expired session may be replaced. SIP line usage comes from a named query mapped onto QuotaUsage
 * beans.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.component.MessageProtocol;
import com.mitebex.apex.dao.ContactSessionDAO;
import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.dao.hibernate.types.SessionTypeUserType;
import com.mitebex.apex.dao.hibernate.types.TimestampUTCUserType;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.exceptions.AlarmPointDatabaseAccessException;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.notifications.ContactSession;
import com.mitebex.apex.model.notifications.QuotaUsage;
import com.mitebex.apex.model.notifications.SessionType;
import com.mitebex.apex.model.notifications.live.LiveNotificationState;
import com.mitebex.foundation.log.LogProxy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.Query;
import org.hibernate.transform.Transformers;
import org.hibernate.type.Type;

public class ContactSessionDAOImpl extends GenericDAOImpl implements ContactSessionDAO {
   private LogProxy logProxy = new LogProxy(getClass());
   protected static final String CONTACT_SESSION_CLASS = ContactSession.class.getName();
   private static final String HSQL_GET_SESSION_BY_PERSON = "FROM " + CONTACT_SESSION_CLASS + " WHERE person_id = :personId";
   private static final String HSQL_GET_SESSION_BY_NODE = "FROM " + CONTACT_SESSION_CLASS + " WHERE node_id = :nodeId";
   /**
    * A session whose last active time equals the expiry time counts as expired.
    */
   private static final String HSQL_FIND_EXPIRED_SESSIONS = "FROM " + CONTACT_SESSION_CLASS + " WHERE lastActiveTime <= :expiryTime";
   /**
    * Counts live notifications whose recipient is a device owned by the person, delivered over SIP
    * and in one of the given states.
    */
   private static final String HSQL_COUNT_NTF = "select count(ln) from com.mitebex.apex.model.notifications.live.LiveNotification as ln, com.mitebex.apex.model.PersonImpl as p, com.mitebex.apex.model.DeviceImpl as d where p.id = :personId "
         + "  and d.owner = p"
         + "  and d.id = ln.parent.recipientId"
         + "  and ln.deliveryProvider.protocolCategory = :sip"
         + "  and ln.state in (:stateList)";
   private static String HSQL_GET_ORG_SESSION_COUNT_BY_TYPE = "SELECT cs.orgId, COUNT(*) FROM " + CONTACT_SESSION_CLASS + " cs WHERE cs.sessionType = :sessionType GROUP BY cs.orgId";
   private static String HSQL_GET_SESSION_COUNT = "SELECT COUNT(*) FROM " + CONTACT_SESSION_CLASS + " cs WHERE cs.orgId = :orgId ";

   @Override
   public boolean isSessionValid(Person person) {
      boolean validSession = false;
      // Only whether any row exists matters, so the first hasNext decides the result.
      Iterator<?> iter = getSession().createQuery(HSQL_GET_SESSION_BY_PERSON).setParameter("personId", person).iterate();
      if (iter.hasNext()) {
         validSession = true;
      }
      return validSession;
   }

   @Override
   public void deleteSession(long sessionId) {
      ContactSession session = getContactSession(sessionId);
      if (session == null) {
         // An unknown id is a no-op rather than an error.
         return;
      }
      getSession().delete(session);
   }

   @Override
   public void saveOrUpdateSession(ContactSession csession) {
      if (csession == null) {
         throw new AlarmPointDatabaseAccessException(getLogProxy().format(LogMessages.INVALID_CONTACT));
      } else {
         getSession().saveOrUpdate(csession);
      }
   }

   @Override
   public ContactSession getContactSession(long contactSessionId) {
      return (ContactSession) getSession().get(ContactSession.class, Long.valueOf(contactSessionId));
   }

   @Override
   public boolean checkAndSaveUniquePersonContactSession(ContactSession cs) {
      boolean result = false;
      // If the person has no session, cs is saved and true returned; otherwise existing sessions
      // are checked one by one.
      Query query = getSession().createQuery(HSQL_GET_SESSION_BY_PERSON).setParameter("personId", Long.valueOf(cs.getPersonId()));
      List<ContactSession> result2 = HibernateCastUtil.list(query);
      if (result2 != null && result2.size() > 0) {
         List<String> stateList = new ArrayList<String>();
         // Only PROCESSING notifications block replacement here, whereas the public count also
         // includes QUEUED.
         stateList.add(LiveNotificationState.PROCESSING.toString());

         for (ContactSession dcs : result2) {
            // A session is deleted only when expired and the person has no processing SIP
            // notification; for example one expired idle session and one active session gives one
            // delete, and cs is saved.
            if (dcs.isExpired() && getNumberOfLiveNotification(dcs.getPersonId(), stateList) == 0) {
               result = true;
               getSession().delete(dcs);
            }
         }
         // If nothing was deleted, cs is not saved and false is returned.
         if (result) {
            getSession().saveOrUpdate(cs);
         }
      } else {
         getSession().saveOrUpdate(cs);
         result = true;
      }
      // Flushing here sends the deletes and the save to the database before the caller continues,
      // so database errors surface in this call.
      getSession().flush();
      return result;
   }

   @Override
   public List<ContactSession> retrieveAllContactSessions(long nodeId) {
      Query query = getSession().createQuery(HSQL_GET_SESSION_BY_NODE).setParameter("nodeId", nodeId);
      return HibernateCastUtil.list(query);
   }

   @Override
   public List<ContactSession> retrieveExpiredContactSessions(Date expiryTime) {
      Query query = getSession().createQuery(HSQL_FIND_EXPIRED_SESSIONS).setParameter("expiryTime", expiryTime, TimestampUTCUserType.INSTANCE);
      return HibernateCastUtil.list(query);
   }

   @Override
   public Map<Long, Long> getCountOfSessionsByOrg(SessionType sessionType) {
      Map<Long, Long> countSessionByOrg = new HashMap<Long, Long>();
      Query query = getSession().createQuery(HSQL_GET_ORG_SESSION_COUNT_BY_TYPE);
      // The session type is bound through SessionTypeUserType so it is converted the way the
      // mapping stores it.
      Type typeClass = getSession().getTypeHelper().custom(SessionTypeUserType.class);
      query.setParameter("sessionType", sessionType, typeClass);

      List<?> results = query.list();
      if (results != null && results.size() > 0) {
         for (Object result : results) {
            // Each row is an array of org id and count; organisations with no session of that type
            // are absent from the map.
            Object[] fields = (Object[]) result;
            long orgId = (Long) fields[0];
            long count = (Long) fields[1];
            countSessionByOrg.put(orgId, count);
         }
      }
      return countSessionByOrg;
   }

   @Override
   public Long getCountOfSessions(long orgId) {
      Query query = getSession().createQuery(HSQL_GET_SESSION_COUNT);
      query.setLong("orgId", orgId);
      // COUNT(*) yields a single row, so uniqueResult returns a count, zero when the org has no
      // sessions.
      return (Long) query.uniqueResult();
   }

   @Override
   public int getNumberOfLiveNotification(long personId) {
      Collection<String> stateList = new ArrayList<String>();
      stateList.add(LiveNotificationState.PROCESSING.toString());
      stateList.add(LiveNotificationState.QUEUED.toString());

      return getNumberOfLiveNotification(personId, stateList);
   }

   private int getNumberOfLiveNotification(long personId, Collection<String> stateList) {
      Number count = (Number) getSession().createQuery(HSQL_COUNT_NTF)
                                          .setLong("personId", personId)
                                          .setString("sip", MessageProtocol.SIP.toString())
                                          .setParameterList("stateList", stateList)
                                          .uniqueResult();
      // The Number from the count query is narrowed to int.
      return count.intValue();
   }

   @Override
   public List<QuotaUsage> getSipLineUsage() {
      // aliasToBean fills QuotaUsage by the named query's column aliases, so they must match
      // QuotaUsage property names.
      Query q = getSession().getNamedQuery("QUERY_QUOTA_USAGE").setResultTransformer(Transformers.aliasToBean(QuotaUsage.class));

      return HibernateCastUtil.list(q);
   }

   private LogProxy getLogProxy() {
      return logProxy;
   }
}
