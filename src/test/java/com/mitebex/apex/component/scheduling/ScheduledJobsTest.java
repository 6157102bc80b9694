/*
 * Tests for the node's scheduled jobs, each run against a new node context that is started in its
 * own temporary folder and closed after the test. The purge tests insert rows through JDBC and run
 * a job through fire, then check which rows are left. fire schedules the job with a cron trigger
 * that fires every second and registers a listener for that job's first run. It then starts the
 * scheduler, waits up to 60 seconds and puts the scheduler in standby. The recovery test forces a
 * stored trigger into ACQUIRED and polls the Quartz table until it reads WAITING. The last test
 * schedules a message through ScheduledMessagingService and lists it, counts it and finds it
 * again.
 */
package com.mitebex.apex.component.scheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mitebex.apex.NodeTestContext;
import com.mitebex.apex.component.scheduling.quartz.SchedulerManager;
import com.mitebex.apex.component.scheduling.quartz.TriggerRecoverAgent;
import com.mitebex.apex.model.EventDomainImpl;
import com.mitebex.apex.model.PersonImpl;
import com.mitebex.apex.model.event.EventTemplateSchedule;
import com.mitebex.apex.model.location.OrgTimeZone;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.location.TimeZone;
import com.mitebex.apex.model.scheduling.ScheduledMessage;
import com.mitebex.apex.model.time.ScheduleFrequency;
import com.mitebex.apex.services.scheduling.ScheduledMessagingService;
import com.quabelor.reb.client.deploy.OptionHandling;
import com.quabelor.reb.client.deploy.Recipients;
import com.quabelor.reb.client.reporting.BufferedResults;
import com.quabelor.reb.client.scheduledmessages.ScheduledMessageSortableField;
import com.quabelor.reb.services.deploy.ApplicationMessageHeader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.matchers.KeyMatcher;
import org.quartz.listeners.JobListenerSupport;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The node's scheduler (PersistentSchedulerManager over Quartz with its JDBC store in PostgreSQL, NodeJobFactory)
 * fires a trigger seeded as the installer seeds its jobs, and the job bean runs through its services.
 */
public class ScheduledJobsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ClassPathXmlApplicationContext context;

	/**
	 * Each test gets its own context started in its own temporary folder, and closeContext shuts
	 * it down after the test.
	 */
	@Before
	public void startContext() throws Exception {
		context = NodeTestContext.start(folder.getRoot());
	}

	@After
	public void closeContext() {
		context.close();
	}

	@Test
	public void eachSchedulableJobHasItsBean() {
		// For every SchedulableAPEJobs value, the bean definition under its bean name must have
		// the job's class; the enum name is the failure message.
		for (SchedulableAPEJobs type : SchedulableAPEJobs.values()) {
			assertEquals(type.name(), type.getJobClass().getName(), context.getBeanFactory().getBeanDefinition(type.getBeanName()).getBeanClassName());
		}
	}

	/**
	 * Choices older than the expiry period (three days) go, but not those of an event still active.
	 */
	@Test
	public void expiredSimpleResponseChoicesArePurged() throws Exception {
		// Four days back is past the three-day expiry, while "recent" is the current time.
		Timestamp old = new Timestamp(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(4));
		Timestamp recent = new Timestamp(System.currentTimeMillis());
		try (Connection connection = NodeTestContext.connect()) {
			PreparedStatement event = connection.prepareStatement("INSERT INTO EVS (EV_ID, VERSION, STATUS) VALUES (?, 0, ?)");
			// Event 1 is ACTIVE and event 2 is TERMINATED. Choice 1 is old but belongs to the
			// active event, so it stays. Choice 2 is old and belongs to the terminated event, so
			// it goes. Choice 3 is recent, so it stays, which leaves [1, 3].
			insert(event, 1L, "ACTIVE");
			insert(event, 2L, "TERMINATED");
			PreparedStatement choice = connection.prepareStatement(
					"INSERT INTO SIMP_SMS_RESPS (SIMPLE_RESPONSE_CHOICE_ID, WHEN_CREATED, EV_ID) VALUES (?, ?, ?)");
			insert(choice, 1L, old, 1L);
			insert(choice, 2L, old, 2L);
			insert(choice, 3L, recent, 2L);
		}
		// A null result means the run threw no JobExecutionException, because the listener in fire
		// stores that exception as the result.
		assertNull(fire(SchedulableAPEJobs.DELETE_EXPIRED_SIMPLE_RESPONSE_CHOICES, Map.of()).getResult());
		List<Long> left = new ArrayList<>();
		try (Connection connection = NodeTestContext.connect();
				ResultSet rows = connection.createStatement().executeQuery("SELECT SIMPLE_RESPONSE_CHOICE_ID FROM SIMP_SMS_RESPS ORDER BY 1")) {
			while (rows.next()) {
				left.add(rows.getLong(1));
			}
		}
		assertEquals(List.of(1L, 3L), left);
	}

	/**
	 * Deep links older than the kept days (30 by default) go.
	 */
	@Test
	public void oldDeepLinksArePurged() throws Exception {
		try (Connection connection = NodeTestContext.connect()) {
			PreparedStatement link = connection.prepareStatement("INSERT INTO DEEPLINKS (DEEPLINK_ID, WHEN_CREATED) VALUES (?, ?)");
			// Link 1 is 31 days old, one day past the 30 kept; link 2 is new and must be the only
			// row left.
			insert(link, 1L, new Timestamp(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(31)));
			insert(link, 2L, new Timestamp(System.currentTimeMillis()));
		}
		assertNull(fire(SchedulableAPEJobs.PURGE_DEEP_LINKS, Map.of()).getResult());
		try (Connection connection = NodeTestContext.connect();
				ResultSet rows = connection.createStatement().executeQuery("SELECT DEEPLINK_ID FROM DEEPLINKS")) {
			assertTrue(rows.next());
			assertEquals(2L, rows.getLong(1));
			assertFalse(rows.next());
		}
	}

	/**
	 * The node's trigger recover agent (its bean, checking every second from now on) resets a trigger that it finds
	 * ACQUIRED on two checks with the same last fire time (none), and the reset lasts: the trigger is WAITING again.
	 */
	@Test
	public void triggerLeftAcquiredIsReset() throws Exception {
		SchedulerManager manager = context.getBean(SchedulerManager.BEAN_NAME, SchedulerManager.class);
		JobType type = SchedulableAPEJobs.PURGE_DEEP_LINKS;
		JobDetail detail = manager.createNewJobDetails(type);
		// The cron "0 0 0 * * ?" fires only at midnight, so within this test the trigger is not
		// expected to fire, and its state changes only through the update below and the agent.
		manager.scheduleNewJob(detail, manager.createNewCronTrigger("0 0 0 * * ?", type.getName(), type.getBeanName(), type.getGroup(),
				type.getTriggerName(), detail));
		try (Connection connection = NodeTestContext.connect();
				PreparedStatement acquired = connection.prepareStatement("UPDATE QRTZ_TRIGGERS SET TRIGGER_STATE = ? WHERE TRIGGER_NAME = ?")) {
			acquired.setString(1, "ACQUIRED");
			acquired.setString(2, type.getTriggerName());
			// One updated row confirms the trigger was stored under its trigger name before the
			// state is forced.
			assertEquals(1, acquired.executeUpdate());
		}
		((TriggerRecoverAgent) context.getBean(TriggerRecoverAgent.BEAN_NAME, context.getBean("quartzScheduler"), 0, 1)).start();
		// The state is polled every 500 ms for up to 15 seconds; a missing row reads as null and
		// keeps the loop going until the deadline.
		long deadline = System.currentTimeMillis() + 15000;
		String state;
		do {
			Thread.sleep(500);
			try (Connection connection = NodeTestContext.connect();
					PreparedStatement select = connection.prepareStatement("SELECT TRIGGER_STATE FROM QRTZ_TRIGGERS WHERE TRIGGER_NAME = ?")) {
				select.setString(1, type.getTriggerName());
				try (ResultSet row = select.executeQuery()) {
					state = row.next() ? row.getString(1) : null;
				}
			}
		} while (!"WAITING".equals(state) && System.currentTimeMillis() < deadline);
		assertEquals("WAITING", state);
	}

	/**
	 * A communication plan's message scheduled through the service (its template, its Quartz trigger, and its job
	 * for the scheduling service, whose id and next fire time the template's schedule keeps) is listed for its owner,
	 * sorted by its next fire time (and by each other column), with its count, and found again by its job's id.
	 */
	@Test
	public void scheduledMessageIsListedWithItsCount() throws Exception {
		TransactionTemplate transaction = context.getBean("transactionTemplate", TransactionTemplate.class);
		SessionFactory sessionFactory = context.getBean("sessionFactory", SessionFactory.class);
		ScheduledMessagingService service = context.getBean("scheduledMessagingService", ScheduledMessagingService.class);
		PersonImpl owner = new PersonImpl();
		ApplicationMessageHeader header = new ApplicationMessageHeader();
		// The organization, time zone, owner and domain are saved first in their own transaction,
		// so the header can take the company id that saving assigns.
		transaction.execute(status -> {
			Session session = sessionFactory.getCurrentSession();
			Organization organization = new Organization();
			organization.setName("Acme");
			organization.setCustomerId(UUID.randomUUID());
			session.save(organization);
			TimeZone zone = new TimeZone();
			zone.setName("UTC");
			session.save(zone);
			OrgTimeZone orgZone = new OrgTimeZone();
			orgZone.setOrganization(organization);
			orgZone.setTimeZone(zone);
			session.save(orgZone);
			owner.setFirstName("Jane");
			owner.setLastName("Doe");
			owner.setOrganization(organization);
			owner.setPreferredTimezone(orgZone);
			session.save(owner);
			EventDomainImpl domain = new EventDomainImpl();
			domain.setName("applications");
			domain.setOrganization(organization);
			session.save(domain);
			header.setCompanyId(organization.getId());
			header.setCompanyName(organization.getName());
			return null;
		});
		// The header's remaining fields are fixed values set outside the transaction; the sender
		// id is the owner's saved id.
		header.setApplicationId(1L);
		header.setApplicationName("Operations");
		header.setMessagePanelId(2L);
		header.setMessagePanelName("Weekly check");
		header.setPresentationId(3L);
		header.setSenderId(owner.getId());
		header.setSenderTargetName("jdoe");
		header.setSenderFullName("Jane Doe");
		header.setDomainName("applications");
		Recipients recipients = new Recipients();
		recipients.addTargetNames(List.of("jdoe"));
		header.setRecipients(recipients);
		header.setOptionHandling(new OptionHandling());
		// The trigger fires every Monday at 09:00 and has a weekly frequency to match.
		CronTrigger trigger = TriggerBuilder.newTrigger().withSchedule(CronScheduleBuilder.cronSchedule("0 0 9 ? * MON")).build();

		// Creating and adding the message run in one transaction; the schedule comes out of it so
		// that its job id and next fire time can be checked and reused afterwards.
		EventTemplateSchedule schedule = transaction.execute(status -> {
			ScheduledMessage message = service.createApplicationScheduledMessage(trigger, "Weekly check", null, ScheduleFrequency.WEEKLY,
					owner, header, List.of(), "applications");
			assertTrue(service.addScheduledMessage(message));
			return message.getEventTemplate().getSchedule();
		});
		assertNotNull(schedule.getScheduledJobId());
		assertNotNull(schedule.getNextFireTime());

		transaction.execute(status -> {
			BufferedResults<ScheduledMessage> listed = service.findScheduledMessages(0, 10, ScheduledMessageSortableField.NEXT, true, owner);
			assertEquals(1, listed.getTotalSize());
			assertEquals(1, listed.getResults().size());
			ScheduledMessage message = listed.getResults().get(0);
			assertEquals("Weekly check", message.getEventTemplate().getName());
			// The listed trigger's next fire time must equal, to the millisecond, the one stored
			// on the template's schedule.
			assertEquals(schedule.getNextFireTime().getTime(), message.getCronTrigger().getNextFireTime().getTime());
			// Every sortable field, used with the flag false, must still return the one message,
			// so no sort column breaks the query.
			for (ScheduledMessageSortableField field : ScheduledMessageSortableField.values()) {
				assertEquals(field.name(), 1, service.findScheduledMessages(0, 10, field, false, owner).getResults().size());
			}
			assertEquals(1L, service.findScheduledMessagesCount(owner));
			assertEquals(message.getEventTemplate().getId(), service.getEventTemplateByScheduledJobUuid(schedule.getScheduledJobId()).getId());
			return null;
		});
	}

	/**
	 * Binds the values in order to parameters 1, 2 and so on, then runs the statement once.
	 */
	private static void insert(PreparedStatement statement, Object... values) throws SQLException {
		for (int i = 0; i < values.length; i++) {
			statement.setObject(i + 1, values[i]);
		}
		statement.executeUpdate();
	}

	/**
	 * Seeds the job and a cron trigger firing every second, as the installer does, starts the scheduler and waits for
	 * the job's first run; its result is the JobExecutionException of the run, or null.
	 */
	private JobExecutionContext fire(JobType type, Map<String, Object> jobData) throws Exception {
		SchedulerManager manager = context.getBean(SchedulerManager.BEAN_NAME, SchedulerManager.class);
		JobDetail detail = manager.createNewJobDetails(type);
		// The extra job data is merged into the detail before scheduling, so the run sees it.
		detail.getJobDataMap().putAll(jobData);
		Trigger trigger = manager.createNewCronTrigger("* * * * * ?", type.getName(), type.getBeanName(), type.getGroup(),
				type.getTriggerName(), detail);
		manager.scheduleNewJob(detail, trigger);
		CompletableFuture<JobExecutionContext> run = new CompletableFuture<>();
		// The listener is matched to this job's key only, and it is added before manager.start, so
		// the job's first run cannot be missed.
		context.getBean("quartzScheduler", Scheduler.class).getListenerManager().addJobListener(new JobListenerSupport() {
			@Override
			public String getName() {
				return "test";
			}

			@Override
			public void jobWasExecuted(JobExecutionContext execution, JobExecutionException exception) {
				// The run's exception, which is null on success, is stored as the execution's
				// result before the future completes with the execution.
				execution.setResult(exception);
				run.complete(execution);
			}
		}, KeyMatcher.keyEquals(detail.getKey()));
		manager.start();
		try {
			// If no run happens within 60 seconds, get throws TimeoutException and the test fails.
			return run.get(60, TimeUnit.SECONDS);
		} finally {
			// Standby runs in finally so the every-second trigger stops firing whether or not the
			// run was seen.
			manager.standby();
		}
	}
}
