package com.mitebex.foundation.thread;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Gets wrappers from Spring by bean name, so each call returns whatever the bean's scope provides.
 */
public class RunnableWrapperFactory implements ApplicationContextAware {

	// The bean name to retrieve from context as a RunnableWrapper
	private String _runnableWrapperBeanName;

	// The Spring Beans related data.
	private ApplicationContext _applicationContext;


	/**
	 * Gets a runnable wrapper bean from the application context.
	 *
	 * @return A RunnableWrapper from the Spring config file.
	 *
	 */
	public RunnableWrapper createRunnableWrapper () {
		// Needs both the context and the bean name set beforehand. A bean that is not a
		// RunnableWrapper throws ClassCastException.
		RunnableWrapper runnableWrapper = (RunnableWrapper) getApplicationContext().getBean(getRunnableWrapperBeanName());

		return runnableWrapper;
	}


	/**
	 * Set the application context reference that will be used for Spring Bean retrieval.
	 *
	 * @param applicationContext Spring Context, injected during creation.
	 *
	 * @throws BeansException if something happens.
	 *
	 * @see org.springframework.context.ApplicationContextAware#setApplicationContext(org.springframework.context.ApplicationContext)
	 */
	public void setApplicationContext(
			ApplicationContext applicationContext) throws BeansException {
		// Set the context
		this._applicationContext = applicationContext;
	}


	/**
	 * Return the application context
	 *
	 * @return the ApplicationContext
	 */
	public ApplicationContext getApplicationContext () {
		return _applicationContext;
	}


	/**
	 * @return the runnableWrapperBeanName
	 */
	public String getRunnableWrapperBeanName() {
		return _runnableWrapperBeanName;
	}


	/**
	 * @param runnableWrapperBeanName the runnableWrapperBeanName to set
	 */
	public void setRunnableWrapperBeanName(final String runnableWrapperBeanName) {
		this._runnableWrapperBeanName = runnableWrapperBeanName;
	}


}
