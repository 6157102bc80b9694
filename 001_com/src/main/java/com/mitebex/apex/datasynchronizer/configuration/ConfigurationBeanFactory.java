/*
 * Lazily builds a Spring context from resources/spring/applicationContext.xml on the classpath and
 * serves beans by name. Each thread holds its own factory through the ThreadLocal, so each thread
 * builds and caches its own context. invalidateContext clears only the calling thread's copy, and
 * the next getApplicationContext or getBean rebuilds it.
 */
package com.mitebex.apex.datasynchronizer.configuration;

import com.mitebex.apex.AlarmPointObject;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class ConfigurationBeanFactory extends AlarmPointObject {

	private static ThreadLocal<ConfigurationBeanFactory> FACTORY_HOLDER = ThreadLocal.withInitial(ConfigurationBeanFactory::new);
	private final static String CONTEXT_PATH = "resources/spring/applicationContext.xml";
	private ApplicationContext ctx;

	private ConfigurationBeanFactory()	{}

	public static ConfigurationBeanFactory getInstance()	{
		return FACTORY_HOLDER.get();
	}

	/*
	 * Dump our context so it can be reloaded by the caller.
	 */
	public void invalidateContext()	{
		ctx = null;
	}

	public ApplicationContext getApplicationContext()	{
		if (ctx == null) {
			ctx = new ClassPathXmlApplicationContext(CONTEXT_PATH);
		}
		return ctx;
	}

	/**
	 * The cast is unchecked, so a wrong target type fails with ClassCastException where the caller
	 * assigns the result.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getBean(String beanName)	{
		return (T) getApplicationContext().getBean(beanName);
	}
}
