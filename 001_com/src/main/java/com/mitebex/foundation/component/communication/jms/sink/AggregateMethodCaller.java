package com.mitebex.foundation.component.communication.jms.sink;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Aggregated MethodCaller implementation.
 * Behaviour when targetMethod is invoked is to pass the whole argument array
 * to the method as a single argument.
 * 
 */
public class AggregateMethodCaller implements MethodCaller {

   public Object call(Method targetMethod, Object target, Object... arguments)
           throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
       // Wrapping the varargs array in another array passes the whole array as the single
       // argument, not spread over parameters.
       return targetMethod.invoke(target, new Object[] { arguments });
   }
}
