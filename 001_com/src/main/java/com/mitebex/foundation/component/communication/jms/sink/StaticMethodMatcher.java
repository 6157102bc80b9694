/*
 * Looks up the method for an argument type in a fixed map copied in at construction. It returns
 * that method as a one-element array, or an empty array when the exact type has no entry.
 */
package com.mitebex.foundation.component.communication.jms.sink;

import com.mitebex.foundation.exceptions.FoundationNullArgumentException;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Matches methods based on a static mapping of argument types to methods.  Only the
 * method mapped to exactly the given argument type is returned.
 *
 */
public class StaticMethodMatcher implements MethodMatcher {

	/**
	 * Holds a copy of the caller's map, so later changes to that map have no effect here;
	 * ConcurrentHashMap rejects null keys and values, so a null entry in the source map makes the
	 * constructor throw.
	 */
	private Map<Class<? extends Object>, Method> methodMap = new ConcurrentHashMap<Class<? extends Object>, Method>();
	
	public StaticMethodMatcher(Map<Class<? extends Object>, Method> methodMap)	{
		if(methodMap == null)	{
			throw new FoundationNullArgumentException("methodMap");
		}
		for(Class<? extends Object> argumentType : methodMap.keySet())	{
			getMethodMap().put(argumentType, methodMap.get(argumentType));
		}
	}
	
	@Override
	public Method[] getMethods(Class<? extends Object> targetType, Class<? extends Object> argumentType) {
		if(targetType == null)	{
			throw new FoundationNullArgumentException("targetType");
		}
		if(argumentType == null)	{
			throw new FoundationNullArgumentException("argumentType");
		}
		// The lookup matches the key exactly, so a subtype of a mapped type finds nothing.
		// targetType is only checked for null and plays no part in the match.
		Method method = getMethodMap().get(argumentType);
		if(method != null)	{
			return new Method[]{method};
		}
		else	{
			return new Method[0];
		}
	}
	
	private Map<Class<? extends Object>, Method> getMethodMap()	{
		assert this.methodMap != null;
		return this.methodMap;
	}

}
