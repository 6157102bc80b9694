package com.mitebex.apex.datasynchronizer;

import com.mitebex.apex.datasynchronizer.configuration.ConfigurationBeanFactory;

import java.lang.reflect.Field;

import org.springframework.beans.factory.xml.DefaultBeanDefinitionDocumentReader;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.GenericApplicationContext;
import org.w3c.dom.Element;

/**
 * The synchronizer's contexts as a test composes them, behind the licence check: the node's context (NodeTestContext)
 * where ConfigurationBeanFactory keeps the thread's context, and logApplicationContext.xml's own beans over it (not
 * its import of the whole applicationContext.xml) where DataSynchronizerLogContext keeps the thread's log context.
 */
public final class DatasyncTestContext {

	private DatasyncTestContext() {
	}

	public static void use(ApplicationContext node) throws ReflectiveOperationException {
		set(ConfigurationBeanFactory.getInstance(), "ctx", node);
		GenericApplicationContext log = new GenericApplicationContext(node);
		XmlBeanDefinitionReader reader = new XmlBeanDefinitionReader(log);
		reader.setDocumentReaderClass(WithoutImports.class);
		reader.loadBeanDefinitions("classpath:resources/spring/logApplicationContext.xml");
		log.refresh();
		Field holder = DataSynchronizerLogContext.class.getDeclaredField("CONTEXT_HOLDER");
		holder.setAccessible(true);
		set(((ThreadLocal<?>) holder.get(null)).get(), "logApplicationContext", log);
	}

	public static void release() {
		ConfigurationBeanFactory.getInstance().invalidateContext();
		DataSynchronizerLogContext.invalidateContext();
	}

	private static void set(Object target, String name, Object value) throws ReflectiveOperationException {
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	public static class WithoutImports extends DefaultBeanDefinitionDocumentReader {
		@Override
		protected void importBeanDefinitionResource(Element element) {
		}
	}
}
