package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.model.UserSession;

/**
 * <p>DAO interface for accessing, persisting, and deleting <code>UserSession</code>
 * instances.</p>
 */
public interface UserSessionDAO {

  /**
   * <p>Returns the <code>UserSession</code> with the sessionId passed as
   * argument.  A null value is returned if no <code>UserSession</code>
   * is found with the specified sessionId value.
   * </p> 
   * 
   * @param sessionId a <code>String</code> containing the sessionId to resolve
   * a <code>UserSession</code> from the underlying datastore
   * @return a <code>UserSession</code> instance if found that represents a 
   * <code>UserSession</code> instance in the datastore or null if no matching 
   * <code>UserSession</code> instance is found in the underlying datastore
   */
  public UserSession findBySessionId(String sessionId);

  /**
   * <p>Delete the <code>UserSession</code> instance with the specified <code>sessionId</code>
   * value.</p>
   * 
   * @param sessionId a <code>String</code> instance containing the sessionId value
   */
  public void deleteBySessionId(String sessionId);

  /**
   * <p>Persists the user session information to the underlying datastore.
   * Returns a <code>Long</code> instance representing the identifier of 
   * the persisted user session.</p>
   * 
   * @param userSession a <code>UserSession</code> instance containing the
   * user session state information for a user
   * @return a <code>Long</code> instance representing the identifier of 
   * the persisted user session.  
   */
  public Long save(UserSession userSession);

  /**
   * Deletes all user sessions from a specified IP address
   * @param ipAddress the specified IP address
   */
  public void deleteAllByIpAddress(String ipAddress);
}
