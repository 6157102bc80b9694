/*
 * Wraps OpenSessionInterceptor so that the Hibernate filters enabled on the current session before
 * the call are enabled again, by name, after it returns.
 */
package com.mitebex.foundation.aspect;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.aopalliance.intercept.MethodInvocation;
import org.hibernate.Session;
import org.hibernate.Filter;
import org.hibernate.internal.SessionImpl;
import org.springframework.orm.hibernate5.support.OpenSessionInterceptor;

/** Re-enables the session's enabled filters after the intercepted invocation.
 */
public class SavedFilterHibernateInterceptor extends OpenSessionInterceptor {

	/** the session of the current call (Spring 5 has no hibernate3 HibernateInterceptor.getSession) */
	private Session getSession() {
		// Looks up the session bound to the current context through the inherited session factory.
		return getSessionFactory().getCurrentSession();
	}

	/** @see org.springframework.orm.hibernate5.support.OpenSessionInterceptor#invoke(org.aopalliance.intercept.MethodInvocation)
	 */
	@Override
	public Object invoke(MethodInvocation methodInvocation) throws Throwable {
		List<String> savedFilterNames = new ArrayList<String>();
		
		Session session = this.getSession();
		// Enabled filters are read through SessionImpl's load-query influencers; for other Session
		// types the list stays empty and nothing is re-enabled.
		if(session instanceof SessionImpl) {
			SessionImpl sessionImpl = (SessionImpl)session;
			
			for(Map.Entry<String, Filter> entry : sessionImpl.getLoadQueryInfluencers().getEnabledFilters().entrySet()) {
				savedFilterNames.add(entry.getKey());
			}
		}
		
		Object returnObj = super.invoke(methodInvocation);

		for(String savedFilterName : savedFilterNames) {
			session.enableFilter(savedFilterName);
		}
		
		return returnObj;
	}
}
