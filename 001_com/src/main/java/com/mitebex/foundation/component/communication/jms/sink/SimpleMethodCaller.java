package com.mitebex.foundation.component.communication.jms.sink;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls the target method on the given object, passing in the first
 * argument object as the only argument to the method.
 *
 */
public class SimpleMethodCaller implements MethodCaller {

	@Override
	public Object call(Method method, Object target, Object... arguments)
			throws IllegalAccessException, InvocationTargetException {
		if(method == null)	{
			throw new IllegalArgumentException("Trying to use reflection on a null method on object " +
					target.getClass());
		}
		if(target == null)	{
			throw new IllegalArgumentException("Trying to use reflection on a null object [" +
					method.getName() + "]");
		}
		if(arguments == null || arguments.length == 0) {
			throw new IllegalAccessException("Missing argument for invoking " + target.getClass().getName() +
					"#" + method.getName());	
		}
		try	{
			//Only the first argument is passed on to the method
			return method.invoke(target, arguments[0]);
		}
		catch(Exception ex)	{
			if(ex instanceof NullPointerException)	{
				NullPointerException npe = new NullPointerException("Exception calling method " + 
					target.getClass().getName() + "#" + method.getName());
				npe.initCause(ex);
				throw npe;
			}
			else	{
				RuntimeException re = new RuntimeException("Exception calling method " + 
						target.getClass().getName() + "#" + method.getName());
				re.initCause(ex);
				throw re;
			}
		}
	}

}
