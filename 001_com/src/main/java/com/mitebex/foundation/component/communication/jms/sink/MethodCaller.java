package com.mitebex.foundation.component.communication.jms.sink;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * An abstraction around calling the method selected by a MethodMatcher on a target.
 *
 */
public interface MethodCaller {
	/**
	 * @param method A source method to be called.
	 * @param target The non-null target to call the method on.
	 * @param arguments The non-null arguments used to call the method.
	 * @return Returns the result of the method call, or null no result was received.
	 */
	Object call(Method method, Object target, Object... arguments) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException;
}
