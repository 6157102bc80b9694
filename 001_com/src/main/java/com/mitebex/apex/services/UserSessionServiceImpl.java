/*
 * Passes each user session call straight to UserSessionDAO: finding a session, deleting it by
 * session id or all sessions by IP address, and saving, which returns the DAO's Long result. The
 * DAO must be set through setUserSessionDao first, or every call fails with a
 * NullPointerException.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.dao.hibernate.UserSessionDAO;
import com.mitebex.apex.model.UserSession;
import com.mitebex.apex.services.view.UserSessionService;

public class UserSessionServiceImpl implements UserSessionService {

	private UserSessionDAO userSessionDao;

	public UserSessionDAO getUserSessionDao()
	{
		return userSessionDao;
	}

	public void setUserSessionDao(UserSessionDAO userSessionDao)
	{
		this.userSessionDao = userSessionDao;
	}

	@Override
	public UserSession findBySessionId(String sessionId)
	{
		return userSessionDao.findBySessionId(sessionId);
	}

	@Override
	public void deleteBySessionId(String sessionId)
	{
		userSessionDao.deleteBySessionId(sessionId);
	}
	
	@Override
	public Long save(UserSession userSession)
	{
		return userSessionDao.save(userSession);
	}

	@Override
	public void deleteAllByIpAddress(String remoteAddr) {
		userSessionDao.deleteAllByIpAddress(remoteAddr);
		
	}

}
