package com.mitebex.foundation.aspect;

import org.aopalliance.intercept.MethodInvocation;
import org.springframework.orm.hibernate3.HibernateInterceptor;

/**
 * Flushes the hibernate session to the DB even when the FlushMode is MANUAL.
 */
public class FlushOnCompletionInterceptor extends HibernateInterceptor {

	@Override
	public Object invoke(MethodInvocation methodInvocation) throws Throwable {
        // The flush runs only after a normal return; if the call throws, nothing is flushed.
        final Object result = super.invoke(methodInvocation);
        if (super.getSession() != null && super.getSession().isOpen()) {
        	super.getSession().flush();
        }
        return result;
    }
}
