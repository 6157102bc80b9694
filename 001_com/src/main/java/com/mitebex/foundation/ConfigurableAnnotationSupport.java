package com.mitebex.foundation;

import com.mitebex.foundation.exceptions.FoundationNullArgumentException;
import com.mitebex.foundation.log.FormattedLogging;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.annotation.AnnotationBeanWiringInfoResolver;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.beans.factory.wiring.BeanConfigurerSupport;

/**
 * Utility to enable `@Configurable` support in routine (e.g. non Spring
 * managed) code.
 * <br>
 * @see com.mitebex.foundation.FoundationObject
 */
public final class ConfigurableAnnotationSupport extends BeanConfigurerSupport implements BeanFactoryAware {
	@SuppressWarnings("javadoc")
	private static final FormattedLogging LOGGER = FormattedLogging.getLogger(ConfigurableAnnotationSupport.class);
	/** instance for shared core logic */
	private static final ConfigurableAnnotationSupport INSTANCE = new ConfigurableAnnotationSupport();
	/** whether Spring context has been set up yet. */
	private static boolean configured = false;

	/** hidden constructor */
	private ConfigurableAnnotationSupport() {
	}

	/**
	 * @param beanFactory passed to containing bean instance.
	 * @see BeanFactoryAware#setBeanFactory
	 */
	@Override
	public void setBeanFactory(final BeanFactory beanFactory) {
		// Every bean instance passes its factory to the single shared INSTANCE, so the most
		// recently injected factory is the one used for all configure calls.
		INSTANCE.setSuperFactory(beanFactory);
		INSTANCE.setBeanWiringInfoResolver(new AnnotationBeanWiringInfoResolver());
		// This is set only after the super factory and resolver are in place, so configure never
		// sees the flag true while they are still missing.
		configured = true;
	}

	/**
	 * Passthrough for {@link BeanConfigurerSupport#afterPropertiesSet}.
	 */
	@Override
	public void afterPropertiesSet() {
		// This is delegated so the superclass initialisation runs on INSTANCE, the object that
		// configure actually uses, rather than on the Spring-created bean.
		INSTANCE.afterSuperSet();
	}

	/**
	 * Passthrough call to super implementation of {@link BeanConfigurerSupport#setBeanFactory}.
	 * @param beanFactory passed to superclass
	 */
	public void setSuperFactory(final BeanFactory beanFactory) {
		super.setBeanFactory(beanFactory);
	}

	/**
	 * Passthrough call to super implementation of {@link BeanConfigurerSupport#afterPropertiesSet}.
	 */
	public void afterSuperSet() {
		super.afterPropertiesSet();
	}

	/**
	 * Manually configures instance as if the annotation
	 * support framework had configured it (e.g. if constructor was called by frameworks.)
	 * @param beanInstance the instance already created by constructor
	 */
	public static void configure(final Object beanInstance) {
		if (beanInstance == null) {
			throw new FoundationNullArgumentException("beanInstance");
		}
		Class<?> beanClass = beanInstance.getClass();
		// Only classes that carry @Configurable themselves are wired. Instances of any other class
		// return with nothing done.
		Configurable annotation = beanClass.getAnnotation(Configurable.class);
		if (annotation == null) {
			return;
		}
		try {
			// When the context is not ready, the method returns early only if debug logging is on.
			// Otherwise it goes on to configureBean without a factory set up.
			if (!configured && LOGGER.isDebugEnabled()) {
				LOGGER.debug("Spring context not configured, cannot configure " + ToStringBuilder.reflectionToString(beanInstance));
				return;
			}
			INSTANCE.configureBean(beanInstance);

		} catch (Exception e) {
			LOGGER.error("Unable to configure bean: " + beanInstance, e);
			// The exception is logged and then rethrown unchanged, so callers such as constructors
			// still fail.
			throw e;
		}
	}
}
