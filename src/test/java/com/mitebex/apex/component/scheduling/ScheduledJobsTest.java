package com.mitebex.apex.component.scheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mitebex.apex.NodeTestContext;
import com.mitebex.apex.component.scheduling.quartz.SchedulerManager;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.Trigger;
import org.quartz.impl.matchers.KeyMatcher;
import org.quartz.listeners.JobListenerSupport;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The node's scheduler (PersistentSchedulerManager over Quartz with its JDBC store in PostgreSQL, NodeJobFactory)
 * fires a trigger seeded as the installer seeds its jobs, and the job bean runs through its services.
 */
public class ScheduledJobsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ClassPathXmlApplicationContext context;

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
		for (SchedulableAPEJobs type : SchedulableAPEJobs.values()) {
			assertEquals(type.name(), type.getJobClass().getName(), context.getBeanFactory().getBeanDefinition(type.getBeanName()).getBeanClassName());
		}
	}

	@Test
	public void theReportStatusJobRunsFromItsTrigger() throws Exception {
		assertNull(fire(SchedulableAPEJobs.REPORT_STATUS, Map.of()).getResult());
	}

	/**
	 * Seeds the job and a cron trigger firing every second, as the installer does, starts the scheduler and waits for
	 * the job's first run; its result is the JobExecutionException of the run, or null.
	 */
	private JobExecutionContext fire(JobType type, Map<String, Object> jobData) throws Exception {
		SchedulerManager manager = context.getBean(SchedulerManager.BEAN_NAME, SchedulerManager.class);
		JobDetail detail = manager.createNewJobDetails(type);
		detail.getJobDataMap().putAll(jobData);
		Trigger trigger = manager.createNewCronTrigger("* * * * * ?", type.getName(), type.getBeanName(), type.getGroup(),
				type.getTriggerName(), detail);
		manager.scheduleNewJob(detail, trigger);
		CompletableFuture<JobExecutionContext> run = new CompletableFuture<>();
		context.getBean("quartzScheduler", Scheduler.class).getListenerManager().addJobListener(new JobListenerSupport() {
			@Override
			public String getName() {
				return "test";
			}

			@Override
			public void jobWasExecuted(JobExecutionContext execution, JobExecutionException exception) {
				execution.setResult(exception);
				run.complete(execution);
			}
		}, KeyMatcher.keyEquals(detail.getKey()));
		manager.start();
		try {
			return run.get(60, TimeUnit.SECONDS);
		} finally {
			manager.standby();
		}
	}
}
