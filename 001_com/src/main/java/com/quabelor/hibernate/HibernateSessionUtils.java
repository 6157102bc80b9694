/*
 * Static helper that closes the Hibernate sessions Spring has bound to the current thread, one per
 * given session factory.
 */
package com.quabelor.hibernate;

import java.util.Collection;

import org.hibernate.SessionFactory;
import org.springframework.orm.hibernate5.SessionFactoryUtils;
import org.springframework.orm.hibernate5.SessionHolder;
import org.springframework.transaction.support.TransactionSynchronizationManager;

public class HibernateSessionUtils {

	private HibernateSessionUtils() {
		// Do nothing
	}
	
	/**
	 * Clean up threadLocal sessions 
	 */
	public static void cleanUpThreadLocalSessions(Collection<SessionFactory> sessionFactories)
	{
		sessionFactories.forEach(sessionFactory -> {
			// A factory with no session bound on this thread gives null and is skipped.
			SessionHolder sessionHolder = (SessionHolder) TransactionSynchronizationManager.getResource(sessionFactory);
			if (sessionHolder != null) {
				// Unbinding before closing means no closed session stays registered for later
				// lookups on this thread.
				TransactionSynchronizationManager.unbindResource(sessionFactory);
				SessionFactoryUtils.closeSession(sessionHolder.getSession());
			}
		});
	}

}
