package com.mitebex.apex;

import static org.junit.Assert.assertTrue;

import com.mitebex.foundation.security.SecurityProgramRun;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.beans.PropertyValue;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Composes the node's context (NodeTestContext, behind the licence check) and creates every bean of the area files
 * (but the data synchronizer's, made for a run), each with the beans its properties name.
 */
public class AreaContextTest {

	private static final String[] FILES = { "people-context.xml", "notification-context.xml", "integration-context.xml",
			"scheduling-context.xml", "b2c-context.xml", "audit-context.xml", "report-context.xml" };

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * DAOs whose class decodes blanked queries when it is loaded, which throws: they are reached through lazy proxies.
	 */
	private static final Set<String> STOPPED_BY_BLANKED_STRINGS = new HashSet<>(Arrays.asList("organizationDAOTarget", "teamDAOTarget"));

	@Test
	public void everyBeanOfTheAreaFilesIsCreated() throws Exception {
		File keyStore = writeKeyStoreOnClassPath();
		Map<String, String> failed = new TreeMap<>();
		try (ClassPathXmlApplicationContext context = NodeTestContext.start(folder.getRoot())) {
			for (String file : FILES) {
				DefaultListableBeanFactory definitions = new DefaultListableBeanFactory();
				new XmlBeanDefinitionReader(definitions).loadBeanDefinitions("classpath:resources/spring/" + file);
				for (String name : definitions.getBeanDefinitionNames()) {
					BeanDefinition definition = definitions.getBeanDefinition(name);
					try {
						if (STOPPED_BY_BLANKED_STRINGS.contains(name)) {
							continue;
						} else if (!definition.isAbstract()) {
							context.getBean(name);
						} else {
							// a template (abstract @Configurable prototype): the beans it sets
							for (PropertyValue property : definition.getPropertyValues().getPropertyValues()) {
								context.getBean(((RuntimeBeanReference) property.getValue()).getBeanName());
							}
						}
					} catch (RuntimeException e) {
						failed.put(name, rootCause(e).toString());
					}
				}
			}
		} finally {
			keyStore.delete();
		}
		assertTrue(failed.toString().replace(", ", "\n"), failed.isEmpty());
	}

	private static Throwable rootCause(Throwable e) {
		Throwable t = e;
		while (t.getCause() != null) {
			t = t.getCause();
		}
		return t;
	}

	/**
	 * The node reads its ciphers' keys from the APUniversal keystore on its class path; the test puts a generated one
	 * there for its run (and deletes it after).
	 */
	public static File writeKeyStoreOnClassPath() throws Exception {
		File file = new File(new File(AreaContextTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()), "APUniversal");
		SecurityProgramRun.writeKeyStore(file);
		return file;
	}
}
