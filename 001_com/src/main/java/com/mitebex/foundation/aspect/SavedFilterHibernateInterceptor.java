package com.mitebex.foundation.aspect;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.aopalliance.intercept.MethodInvocation;
import org.hibernate.Session;
import org.hibernate.impl.FilterImpl;
import org.hibernate.impl.SessionImpl;
import org.springframework.orm.hibernate3.HibernateInterceptor;

/** Re-enables the session's enabled filters after the intercepted invocation.
 */
public class SavedFilterHibernateInterceptor extends HibernateInterceptor {
	/** @see org.springframework.orm.hibernate3.HibernateInterceptor#invoke(org.aopalliance.intercept.MethodInvocation)
	 */
	@Override
	public Object invoke(MethodInvocation methodInvocation) throws Throwable {
		List<String> savedFilterNames = new ArrayList<String>();
		
		Session session = this.getSession();
		if(session instanceof SessionImpl) {
			SessionImpl sessionImpl = (SessionImpl)session;
			
			for(Map.Entry<String, FilterImpl> entry : sessionImpl.getEnabledFilters().entrySet()) {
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
