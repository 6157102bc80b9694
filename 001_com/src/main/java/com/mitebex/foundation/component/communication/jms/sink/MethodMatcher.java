package com.mitebex.foundation.component.communication.jms.sink;

import java.lang.reflect.Method;

/**
 * Retrieves methods that match the object actually returned by a Worker.  Matchers
 * may determine appropriate methods using any logic, including the object type, and
 * Annotations applied to methods or classes, just to name a couple of strategies.
 *
 */
public interface MethodMatcher {

	/**
     * Return the target methods that the implementation determines
     * could be executed with the provided result argument.
     * 
     * @param targetType
     *          The object type that the method will operate on
     * @param argumentType
     *          The type of the argument passed to the method
     * @return
     *          The Methods that could match the argument type.
     * 
     */
	public Method[] getMethods(Class<? extends Object> targetType, Class<? extends Object> argumentType);
    
}
