package com.mitebex.foundation.aspect;

import org.aopalliance.intercept.MethodInvocation;
import org.hibernate.Session;
import org.springframework.orm.hibernate5.support.OpenSessionInterceptor;

/**
 * Flushes the hibernate session to the DB even when the FlushMode is MANUAL.
 */
public class FlushOnCompletionInterceptor extends OpenSessionInterceptor {

	/** the session of the current call (Spring 5 has no hibernate3 HibernateInterceptor.getSession) */
	private Session getSession() {
		return getSessionFactory().getCurrentSession();
	}


	@Override
	public Object invoke(MethodInvocation methodInvocation) throws Throwable {
        // The flush runs only after a normal return; if the call throws, nothing is flushed.
        final Object result = super.invoke(methodInvocation);
        if (getSession() != null && getSession().isOpen()) {
        	getSession().flush();
        }
        return result;
    }
}
