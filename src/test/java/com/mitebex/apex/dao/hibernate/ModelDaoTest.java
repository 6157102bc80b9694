/*
 * Two tests run real DAOs and JDBC beans against the database of a node context that is started in
 * a temporary folder. Each writes a key store on the class path before the context starts and
 * deletes it in finally. The first test builds DAOs by hand on the context's session factory and
 * saves a graph of model objects in one transaction. It passes their ids out in a map to a second
 * transaction, which loads and queries them. The second test uses context beans to check id
 * counters, the runtime archive cleanup, and a provider URL written through the mapping and read
 * through the service. dao wires a session factory into a DAO.
 */
package com.mitebex.apex.dao.hibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.mitebex.apex.AreaContextTest;
import com.mitebex.apex.NodeTestContext;
import com.mitebex.apex.audit.PhoneCallAuditEvent;
import com.mitebex.apex.dao.DatabaseManagementDAO;
import com.mitebex.apex.dao.ScriptPackageAdminDAO;
import com.mitebex.apex.dao.ServiceProviderDAO;
import com.mitebex.apex.dao.jdbc.SpringJDBCDAOImpl;
import com.mitebex.apex.model.PersonImpl;
import com.mitebex.apex.model.devices.EmailDevice;
import com.mitebex.apex.model.engines.providers.HttpClientXMConferenceServiceProvider;
import com.mitebex.apex.model.event.EventImpl;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.location.Site;
import com.mitebex.apex.model.notifications.source.SourceNotificationImpl;
import com.mitebex.apex.model.resource.ResourceItemDetailImpl;
import com.mitebex.apex.model.scripts.ScriptPackageType;
import com.mitebex.apex.model.scripts.ScriptPackageVersionStatus;
import com.mitebex.apex.model.scripts.invoqscript.ScriptPackageImpl;
import com.mitebex.apex.model.scripts.invoqscript.ScriptPackageVersionImpl;
import com.mitebex.apex.model.time.DateRuleContainer;
import com.mitebex.apex.model.time.GroupImpl;
import com.mitebex.apex.services.view.ServiceProviderService;
import com.quabelor.model.integrations.IntegrationConstant;
import com.quabelor.reb.client.reporting.eventsreportfilter.EventsReportFilter;
import com.quabelor.reb.helper.GwtFriendlyUuid;
import com.quabelor.reb.services.integrations.IntegrationDAO;
import com.quabelor.reb.services.report.EventsReportFilterDAO;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.hibernate.SessionFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * On a fresh database made by the schema step, one model package after another is saved through a real DAO in
 * one transaction, then loaded and queried through it in another: organizations and sites, people, devices,
 * groups, events and their notifications, schedules, report filters, recordings, integrations and audit events.
 */
public class ModelDaoTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void eachModelPackageIsSavedLoadedAndQueriedThroughItsDao() throws Exception {
		// The key store is written before the context starts, because the file is deleted in
		// finally even when the test fails.
		File keyStore = AreaContextTest.writeKeyStoreOnClassPath();
		try (ClassPathXmlApplicationContext context = NodeTestContext.start(folder.getRoot())) {
			SessionFactory sessionFactory = context.getBean("sessionFactory", SessionFactory.class);
			TransactionTemplate transaction = context.getBean("transactionTemplate", TransactionTemplate.class);
			// These DAOs are made with new rather than taken from the context, so the session
			// factory set by dao is their only wiring.
			SiteDAOImpl sites = dao(new SiteDAOImpl(), sessionFactory);
			RecipientDAOImpl recipients = dao(new RecipientDAOImpl(), sessionFactory);
			DeviceDAOImpl devices = dao(new DeviceDAOImpl(), sessionFactory);
			GroupDAOImpl groups = dao(new GroupDAOImpl(), sessionFactory);
			EventDAOImpl events = dao(new EventDAOImpl(), sessionFactory);
			SourceNotificationDAOImpl notifications = dao(new SourceNotificationDAOImpl(), sessionFactory);
			DateRuleDAOImpl dateRules = dao(new DateRuleDAOImpl(), sessionFactory);
			EventsReportFilterDAO reportFilters = dao(new EventsReportFilterDAO(), sessionFactory);
			ResourceDAOImpl resources = dao(new ResourceDAOImpl(), sessionFactory);
			IntegrationDAO integrations = dao(new IntegrationDAO(), sessionFactory);
			AuditDAOImpl audits = dao(new AuditDAOImpl(), sessionFactory);
			UUID eventUuid = UUID.randomUUID();

			// Each id is read after its save and returned under a fixed key, for example "org" or
			// "person", for the loading transaction to use; the report filter is keyed by its uuid
			// instead.
			Map<String, Object> saved = transaction.execute(status -> {
				Map<String, Object> ids = new HashMap<>();
				Organization organization = new Organization();
				organization.setName("Acme");
				// The organization is saved first because the site, person, device, group and
				// recording all refer to it.
				sites.save(organization);
				Site site = new Site();
				site.setName("Head office");
				site.setOrganization(organization);
				sites.saveOrUpdate(site);

				PersonImpl person = new PersonImpl();
				person.setFirstName("Anna");
				person.setLastName("Smith");
				person.setOrganization(organization);
				person.setCurrentSite(site);
				recipients.saveOrUpdateRecipient(person);
				EmailDevice device = new EmailDevice();
				device.setOrganization(organization);
				device.setOwner(person);
				device.setAddress("anna@example.com");
				devices.save(device);
				GroupImpl group = new GroupImpl();
				group.setDescription("Operations");
				group.setOrganization(organization);
				groups.saveOrUpdate(group);

				EventImpl event = new EventImpl();
				event.setUUID(eventUuid);
				// The event's company is the organization, which lets getEventByUuid below find it
				// by uuid and organization id.
				event.setCompanyId(organization.getId());
				events.saveOrUpdateEvent(event);
				SourceNotificationImpl notification = new SourceNotificationImpl();
				notification.setEvent(event);
				notification.addRecipient(person);
				notifications.saveOrUpdateNotification(notification);
				DateRuleContainer rule = new DateRuleContainer();
				dateRules.saveOrUpdate(rule);
				EventsReportFilter filter = new EventsReportFilter();
				reportFilters.saveOrUpdate(filter);
				ResourceItemDetailImpl recording = new ResourceItemDetailImpl();
				recording.setOrgId(organization.getId());
				// The phrase is saved as "WELCOME", and the lookup below with "welcome" must still
				// return this recording.
				recording.setRecordingPhrase("WELCOME");
				resources.save(recording);
				IntegrationConstant constant = integrations.save(new IntegrationConstant());
				PhoneCallAuditEvent audit = new PhoneCallAuditEvent(organization.getId());
				audit.setUniqueCallId("call-1");
				audits.saveOrUpdateNow(audit);

				ids.put("org", organization.getId());
				ids.put("person", person.getId());
				ids.put("device", device.getId());
				ids.put("group", group.getId());
				ids.put("event", event.getId());
				ids.put("notification", notification.getId());
				ids.put("rule", rule.getId());
				ids.put("filter", filter.getUuid());
				ids.put("recording", recording.getId());
				ids.put("constant", constant.getId());
				ids.put("audit", audit.getId());
				return ids;
			});

			transaction.execute(status -> {
				// The map holds Objects, so each id is cast back to its type before use.
				long org = (Long) saved.get("org");
				assertEquals("Head office", sites.getSiteByName(org, "Head office").getName());
				Organization organization = sites.get(Organization.class, org);
				assertEquals("Anna", ((PersonImpl) recipients.getRecipientsByIds(Arrays.asList((Long) saved.get("person"))).get(0)).getFirstName());
				assertEquals(saved.get("person"), devices.findOwnerID((Long) saved.get("device")));
				assertEquals("Operations", groups.getGroups(Arrays.asList((Long) saved.get("group"))).get(0).getDescription());
				// Loading the event by uuid must bring back exactly the one notification saved
				// against it.
				assertEquals(1, events.getEventByUuid(eventUuid, org).getSourceNotifications().size());
				assertEquals(Arrays.asList(saved.get("notification")), notifications.getSourceNotificationIdsByEventId((Long) saved.get("event")));
				assertEquals(1, notifications.getNotification((Long) saved.get("notification")).getRecipients().size());
				assertNotNull(dateRules.getRule((Long) saved.get("rule")));
				assertNotNull(reportFilters.getSelectedFilter((GwtFriendlyUuid) saved.get("filter")));
				assertEquals(saved.get("recording"), resources.getResourceDetail(org, null, "welcome").getId());
				assertNotNull(integrations.getIntegrationConstantById((Long) saved.get("constant")));
				// The saved audit event is not a hang-up, so no hang-up events are found for
				// "call-1", and its insert order reads 0.
				assertEquals(0, audits.getHangUpEventsForCallId(PhoneCallAuditEvent.class.getName(), "call-1").size());
				assertEquals(Long.valueOf(0), audits.getInsertOrderForAuditEvent((Long) saved.get("audit")));
				return null;
			});
		} finally {
			keyStore.delete();
		}
	}

	/**
	 * The node's JDBC beans on the schema step's database: SpringJDBCDAOImpl.generateUniqueId and the script packages'
	 * ids count up from the rows of their counters; the runtime archive's cleanup runs each of its statements (an
	 * orphaned simple SMS response goes) before it stops at its choice of DBMS; the caller id validation URL that the
	 * mapping writes for an XM conference provider is what the service provider DAO's native SQL reads.
	 */
	@Test
	public void theJdbcBeansCountIdsCleanUpAndReadWhatTheMappingWrites() throws Exception {
		File keyStore = AreaContextTest.writeKeyStoreOnClassPath();
		try (ClassPathXmlApplicationContext context = NodeTestContext.start(folder.getRoot())) {
			TransactionTemplate transaction = context.getBean("transactionTemplate", TransactionTemplate.class);
			SpringJDBCDAOImpl ids = context.getBean("springJDBCDAO", SpringJDBCDAOImpl.class);
			ScriptPackageAdminDAO scripts = context.getBean("scriptPackageAdminDAO", ScriptPackageAdminDAO.class);
			transaction.execute(status -> {
				// The generic counter starts at 1, and the script package and its version share a
				// counter of their own that also starts at 1, giving ids 1 and 2.
				assertEquals(1, ids.generateUniqueId());
				assertEquals(2, ids.generateUniqueId());
				ScriptPackageImpl scriptPackage = new ScriptPackageImpl();
				scriptPackage.setName("Callout");
				scriptPackage.setType(ScriptPackageType.CALLOUT);
				scripts.saveScriptPackage(scriptPackage);
				ScriptPackageVersionImpl version = new ScriptPackageVersionImpl();
				version.setScriptPackage(scriptPackage);
				version.setStatus(ScriptPackageVersionStatus.DEVELOPMENT);
				scripts.saveScriptPackageVersion(version);
				assertEquals(1, scriptPackage.getId());
				assertEquals(2, version.getId());
				return null;
			});
			transaction.execute(status -> {
				// The generic counter carries on across transactions, so its next id is 3.
				assertEquals(3, ids.generateUniqueId());
				assertEquals("Callout", scripts.getScriptPackageVersion(2).getScriptPackage().getName());
				return null;
			});

			try (Connection connection = NodeTestContext.connect()) {
				// A response choice for event 1 is inserted through plain JDBC with no event
				// saved, so the cleanup should remove it.
				connection.createStatement().execute("INSERT INTO SIMP_SMS_RESPS (SIMPLE_RESPONSE_CHOICE_ID, EV_ID) VALUES (1, 1)");
			}
			DatabaseManagementDAO archive = context.getBean("databaseManagementDAO", DatabaseManagementDAO.class);
			transaction.execute(status -> {
				try {
					archive.archiveRuntimeData(new Timestamp(System.currentTimeMillis()), true);
				} catch (ClassCastException stop) {
					// its choice of DBMS casts the node's data source (a QuabeLorRoutingDataSource) to AlarmPointDataSource
				}
				// The count is taken after the cleanup stops, so the orphaned row must already be
				// gone by then.
				assertEquals(Integer.valueOf(0), ids.getJdbcTemplate().queryForObject("SELECT count(1) FROM SIMP_SMS_RESPS", Integer.class));
				return null;
			});

			ServiceProviderDAO providers = context.getBean("serviceProviderDAO", ServiceProviderDAO.class);
			// The provider is saved in its own transaction, so the service reads its URL in a
			// separate transaction.
			transaction.execute(status -> {
				HttpClientXMConferenceServiceProvider conference = new HttpClientXMConferenceServiceProvider();
				conference.setName("Conference");
				conference.setCallerIdValidationUrl("https://example.com/validate");
				providers.saveOrUpdate(conference);
				return null;
			});
			ServiceProviderService service = context.getBean("serviceProviderService", ServiceProviderService.class);
			assertEquals("https://example.com/validate", transaction.execute(status -> service.getCallerIdValidationURL()));
		} finally {
			keyStore.delete();
		}
	}

	/**
	 * Sets the session factory on the DAO and returns the same instance with its own type, so that
	 * it can be assigned in one line.
	 */
	private static <T extends GenericDAOImpl> T dao(T dao, SessionFactory sessionFactory) {
		dao.setSessionFactory(sessionFactory);
		return dao;
	}
}
