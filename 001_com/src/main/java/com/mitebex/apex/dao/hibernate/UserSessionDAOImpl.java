package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.model.UserSession;
import com.mitebex.apex.model.UserSessionImpl;

import java.util.List;

import org.springframework.orm.hibernate5.HibernateTemplate;
import org.springframework.orm.hibernate5.support.HibernateDaoSupport;

/**
 * <p>An implementation of the <code>UserSessionDAO</code> interface to 
 * provide access to user session information.</p>
 *
 * @see UserSessionDAO
 * @see UserSession
 */
public class UserSessionDAOImpl extends HibernateDaoSupport implements
    UserSessionDAO {

  /**
   * @see UserSessionDAO#findBySessionId(String)
   */
  public UserSession findBySessionId(String sessionId) {
    return (findByExample(sessionId));
  }

  /**
   * @see UserSessionDAO#deleteBySessionId(String)
   */
  public void deleteBySessionId(final String sessionId) {
    final UserSession byExample = findByExample(sessionId);
    if (byExample != null) {
      getHibernateTemplate().delete(byExample);
    }
  }

  /**
   * @see UserSessionDAO#save(UserSession)
   */
  public Long save(UserSession userSession) {
    return (Long) this.getHibernateTemplate().save(userSession);
  }

  /**
   * @see UserSessionDAO#deleteAllByIpAddress(String)
   */
  public void deleteAllByIpAddress(String ipAddress) {
    UserSession sessionExample = new UserSessionImpl();
    sessionExample.setIpAddress(ipAddress);
    HibernateTemplate hibernateTemplate = getHibernateTemplate();
    List list = hibernateTemplate.findByExample(sessionExample);
    if (!list.isEmpty()) {
      hibernateTemplate.deleteAll(list);
    }
  }

  /**
   * <p>Perform the query against the configured datastore for the
   * <code>UserSession</code> with the specified sessionId.</p>
   * 
   * @param sessionId the sessionId of the <code>UserSession</code> to find
   * @return the first matching <code>UserSession</code>, or null if no
   * matching <code>UserSession</code> could be found.
   */
  private UserSession findByExample(final String sessionId) {
    final UserSessionImpl example = new UserSessionImpl();
    example.setSessionId(sessionId);
    List<UserSession> sessions = getHibernateTemplate().findByExample(example);
    return (sessions.size() > 0) ? sessions.get(0) : null;

  }
}
