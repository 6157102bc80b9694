package com.mitebex.foundation.component.communication;

import com.mitebex.foundation.exceptions.FoundationInvalidArgumentException;
import com.mitebex.foundation.exceptions.FoundationNullArgumentException;

/**
 * A service request message contains the data necessary for a service bean to be invoked with the message arguments.
 */
public class ServiceRequestMessage extends MessageBusMessageImpl {
	private String serviceBeanName;
	private String methodName;
	private Class<?>[] methodParamTypes;
	private Object[] methodArgs;
	
	/**
	 * Creates a service request message with the specified service bean name, method name, parameter types, and arguments.
	 * 
	 * @param serviceBeanName the name of the Spring bean
	 * @param methodName the name of the method to execute
	 * @param methodParamTypes the method parameter types that identify the method signature uniquely with methodName
	 * @param methodArgs the method arguments
	 */
	public ServiceRequestMessage(String serviceBeanName, String methodName, Class<?>[] methodParamTypes, Object[] methodArgs) {
		// Both names are checked before any field is set, so a rejected argument produces no
		// partial message. Whitespace-only names are rejected.
		if (serviceBeanName == null) {
			throw new FoundationNullArgumentException("serviceBeanName");
		}
		if (serviceBeanName.trim().length() == 0) {
			throw new FoundationInvalidArgumentException("serviceBeanName must not be empty when trimmed of leading/trailing whitespace");
		}
		
		if (methodName == null) {
			throw new FoundationNullArgumentException("methodName");
		}
		if (methodName.trim().length() == 0) {
			throw new FoundationInvalidArgumentException("methodName must not be empty when trimmed of leading/trailing whitespace");
		}
		
		// Valid names are stored trimmed, for example " run " becomes "run", which satisfies the
		// setter asserts.
		setServiceBeanName(serviceBeanName.trim());
		setMethodName(methodName.trim());
		// Parameter types and arguments may be null and are stored as the given arrays without
		// copying. Later changes by the caller show through.
		setMethodParamTypes(methodParamTypes);
		setMethodArgs(methodArgs);
		
		// Every service request message is built with the inherited transient flag set to true.
		setTransient(true);
	}
	
	/**
	 * Gets the name of the Spring bean that will be used to execute the method with the provided arguments.
	 * 
	 * @return the bean name
	 */
	public String getServiceBeanName() {
		return serviceBeanName;
	}
	
	/**
	 * Gets the method name that will be executed
	 * 
	 * @return the method name
	 */
	public String getMethodName() {
		return methodName;
	}
	
	/**
	 * Returns the stored array itself, which may be null.
	 */
	public Class<?>[] getMethodParamTypes() {
		return methodParamTypes;
	}
	
	/**
	 * Gets the method arguments that will be provided to the specified method.
	 * 
	 * @return the method arguments
	 */
	public Object[] getMethodArgs() {
		return methodArgs;
	}
	
	/**
	 * Sets the <i>serviceBeanName</i> property of this message.
	 * 
	 * @param serviceBeanName the non-null service bean name
	 */
	private void setServiceBeanName(String serviceBeanName) {
		// The caller must pass an already trimmed, non-blank name. The constructor guarantees this
		// before calling.
		assert (serviceBeanName != null) ;
		assert (serviceBeanName.trim().length() > 0);
		assert (serviceBeanName.trim().length() == serviceBeanName.length());
		
		this.serviceBeanName = serviceBeanName;
	}
	
	/**
	 * Sets the <i>methodName</i> property of this message.
	 * 
	 * @param methodName the method name to execute
	 */
	private void setMethodName(String methodName) {
		assert (methodName != null) ;
		assert (methodName.trim().length() > 0);
		assert (methodName.trim().length() == methodName.length());
		
		this.methodName = methodName;
	}
	
	private void setMethodParamTypes(Class<?>[] methodParamTypes) {
		this.methodParamTypes = methodParamTypes;
	}
	
	private void setMethodArgs(Object[] methodArgs) {
		this.methodArgs = methodArgs;
	}
}
