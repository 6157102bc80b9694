/*
 * Declares how UserSession records are found, saved and deleted by string session id, and deleted
 * in bulk by IP address.
 */
package com.mitebex.apex.services.view;

import com.mitebex.apex.model.UserSession;

public interface UserSessionService {

    UserSession findBySessionId(final String sessionId);

	void deleteBySessionId(String sessionId);
	
	Long save(UserSession session);

    void deleteAllByIpAddress(String ipAddress);


}
