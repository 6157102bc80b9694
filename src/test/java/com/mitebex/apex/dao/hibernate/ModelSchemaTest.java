/*
 * Checks that every Hibernate mapping of the node matches the database built by the node's schema
 * step, in two ways. First, it rebuilds the session factory bean's metadata and runs Hibernate's
 * SchemaValidator against it. Second, it runs a one-row query for each entity in the live session
 * factory's metamodel. It then requires that more than 350 entities were queried.
 */
package com.mitebex.apex.dao.hibernate;

import static org.junit.Assert.assertTrue;

import com.mitebex.apex.NodeTestContext;

import javax.persistence.metamodel.EntityType;

import org.hibernate.SessionFactory;
import org.hibernate.boot.MetadataSources;
import org.hibernate.boot.registry.BootstrapServiceRegistry;
import org.hibernate.boot.registry.StandardServiceRegistry;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.cfg.AvailableSettings;
import org.hibernate.tool.hbm2ddl.SchemaValidator;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.orm.hibernate5.LocalSessionFactoryBean;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The node's session factory with every mapping, on a fresh database made by the schema step: Hibernate's schema
 * validation passes for every table and column the mappings name, and every entity can be read through it.
 */
public class ModelSchemaTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void everyMappingMatchesTheSchemaOfTheSchemaStep() throws Exception {
		// The try-with-resources closes the node context even when validation or a query fails.
		try (ClassPathXmlApplicationContext context = NodeTestContext.start(folder.getRoot())) {
			SessionFactory sessionFactory = context.getBean("sessionFactory", SessionFactory.class);
			// The "&" prefix makes Spring return the LocalSessionFactoryBean itself rather than
			// the SessionFactory it produces, and its MetadataSources hold every mapping the bean
			// registered.
			MetadataSources sources = context.getBean("&sessionFactory", LocalSessionFactoryBean.class).getMetadataSources();
			// Builds a separate service registry from the bean's own Hibernate properties. It
			// overrides multi-tenancy to NONE and gives explicit JDBC URL, user and password, so
			// the validator opens its own connections to the test database.
			StandardServiceRegistry registry = new StandardServiceRegistryBuilder((BootstrapServiceRegistry) sources.getServiceRegistry())
					.applySettings(context.getBean("&sessionFactory", LocalSessionFactoryBean.class).getHibernateProperties())
					.applySetting(AvailableSettings.MULTI_TENANT, "NONE")
					.applySetting(AvailableSettings.URL, NodeTestContext.JDBC_URL)
					.applySetting(AvailableSettings.USER, NodeTestContext.JDBC_USER)
					.applySetting(AvailableSettings.PASS, NodeTestContext.JDBC_PASSWORD)
					.build();
			try {
				new SchemaValidator().validate(sources.buildMetadata(registry));
			} finally {
				// Destroying the registry in finally releases its services and connections whether
				// validation passes or throws.
				StandardServiceRegistryBuilder.destroy(registry);
			}

			// The lambda's Integer result is unboxed into the count of entities queried.
			int entities = context.getBean("transactionTemplate", TransactionTemplate.class).execute(status -> {
				int count = 0;
				for (EntityType<?> entity : sessionFactory.getMetamodel().getEntities()) {
					// Each entity name becomes an HQL "from" query capped at one row, so a column
					// or join that does not exist makes this select fail.
					sessionFactory.getCurrentSession().createQuery("from " + entity.getName()).setMaxResults(1).list();
					count++;
				}
				return count;
			});
			// The count goes into the message, so a failure shows how many entities were found.
			assertTrue("entities mapped: " + entities, entities > 350);
		}
	}
}
