/*
 * Serializes all intercepted calls on the same target object by holding its monitor for the whole
 * call.
 */
package com.mitebex.foundation.aspect;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

/** Synchronizes each invocation on the target object.
 *
 */
public class SynchronizationWrapper implements MethodInterceptor {
	@Override
	public Object invoke(MethodInvocation methodInvocation) throws Throwable {
		synchronized(methodInvocation.getThis()) {
			return methodInvocation.proceed();
		}
	}
}
