/*
 * Runs one server node on the calling thread. run builds the Spring context and reads the node's
 * id, record, configuration and licences in transactions. It then starts the bus, the licensed
 * components, the scheduler, metrics, audit and queues, marks the node STARTED and blocks on a
 * latch. shutdown or the JVM shutdown hook releases that latch, and run stops the bus and the
 * scheduler and marks the node STOPPED. Its finally block closes the context, shuts the
 * application control down and releases a second latch, which the hook waits on.
 */
package com.mitebex.apex.component;

import com.mitebex.apex.component.node.manager.ActivityStatus;
import com.mitebex.apex.component.scheduling.JobMXHolder;
import com.mitebex.apex.component.scheduling.quartz.SchedulerManager;
import com.mitebex.apex.component.scheduling.quartz.TriggerRecoverAgent;
import com.mitebex.apex.dao.ConfigurationDAO;
import com.mitebex.apex.dao.NodeBootstrapConfiguration;
import com.mitebex.apex.dao.NodeBootstrapConfigurationImpl;
import com.mitebex.apex.licensing.LicenseComponentRegistry;
import com.mitebex.apex.model.NodeComponentModel;
import com.mitebex.apex.model.config.QualifiedConfigurationParameter;
import com.mitebex.apex.model.config.QualifiedConfigurationParameterMap;
import com.mitebex.apex.model.location.Node;
import com.mitebex.apex.services.AuditDecomService;
import com.mitebex.apex.services.b2c.JobQueueService;
import com.mitebex.apex.services.view.NodeComponentService;
import com.mitebex.apex.services.view.NodeService;
import com.mitebex.apex.web.LoginMXHolder;
import com.mitebex.foundation.application.Application;
import com.mitebex.foundation.application.ApplicationControl;
import com.mitebex.foundation.component.communication.MessageBusComponent;
import com.mitebex.foundation.component.communication.MessageBusImpl;
import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.log.NodeStartupLogHelper;
import com.quabelor.metrics.PrometheusMetricsInitializer;
import com.quabelor.callbacks.service.CallbackDeliveryService;
import com.quabelor.qless.worker.WorkerPool;
import com.quabelor.revisions.listener.RevisionListenerService;
import com.quabelor.revisions.service.RevisionAuditingService;

import java.util.Collection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The life of a server node: start-up logging, bootstrap configuration, database, node record,
 * stored configuration, licences, message bus, scheduler, metrics and audit; then it runs until the process is asked to shut down, stops
 * the bus and the scheduler, marks the node stopped and ends through the application control.
 */
public class NodeApplication implements Application {

	private static final FormattedLogging LOGGER = FormattedLogging.getLogger(NodeApplication.class);

	/**
	 * run sets this system property to the given node property file before it creates the context.
	 */
	public static final String NODE_PROPERTIES = "node.properties";
	public static final String CONTEXT = "resources/spring/applicationContext.xml";

	/**
	 * Step names that run passes to NodeStartupLogHelper.begin and end around each phase.
	 */
	private static final String STEP_LOGGING = "start-up logging";
	private static final String STEP_CONTEXT = "spring context";
	private static final String STEP_BOOTSTRAP = "bootstrap configuration";
	private static final String STEP_DATABASE = "database";
	private static final String STEP_NODE = "node record";
	private static final String STEP_CONFIGURATION = "configuration";
	private static final String STEP_LICENCES = "licences";
	private static final String STEP_BUS = "message bus";
	private static final String STEP_COMPONENTS = "node components";
	private static final String STEP_SCHEDULER = "scheduler";
	private static final String STEP_METRICS = "metrics";
	private static final String STEP_AUDIT = "audit";
	private static final String STEP_QUEUES = "job queues and callbacks";
	private static final String STEP_SHUTDOWN = "shutdown";

	/**
	 * Milliseconds run waits for the bus to terminate. awaitStop waits twice this, 60000 ms, for
	 * run to finish.
	 */
	private static final long BUS_TERMINATION_TIMEOUT = 30000L;

	private final String nodePropertyFile;
	private final String[] contextLocations;
	/**
	 * Counted down by shutdown; run blocks on it once start-up is done.
	 */
	private final CountDownLatch shutdownRequested = new CountDownLatch(1);
	/**
	 * Counted down in run's finally block, so awaitStop also returns after a failed start.
	 */
	private final CountDownLatch stopped = new CountDownLatch(1);
	private ApplicationControl applicationControl;

	/**
	 * @param contextLocations the Spring context files of the node (the node's program gives {@link #CONTEXT})
	 */
	public NodeApplication(String nodePropertyFile, String... contextLocations) {
		this.nodePropertyFile = nodePropertyFile;
		this.contextLocations = contextLocations;
	}

	@Override
	public void setApplicationControl(ApplicationControl applicationControl) {
		this.applicationControl = applicationControl;
	}

	@Override
	public String getName() {
		return "node";
	}

	@Override
	public void run() {
		// The hook only requests the stop and waits for run, so a JVM exit goes through the same
		// stop sequence as shutdown. The finally block removes the hook when run ends on its own.
		Thread shutdownHook = new Thread(this::awaitStop, "node-shutdown");
		Runtime.getRuntime().addShutdownHook(shutdownHook);
		ClassPathXmlApplicationContext context = null;
		try {
			NodeStartupLogHelper.begin(STEP_LOGGING);
			new NodeStartUpLogger().start();
			NodeStartupLogHelper.end(STEP_LOGGING);

			NodeStartupLogHelper.begin(STEP_CONTEXT);
			// With no file given, any node.properties value already set is kept.
			if (nodePropertyFile != null) {
				System.setProperty(NODE_PROPERTIES, nodePropertyFile);
			}
			context = new ClassPathXmlApplicationContext(contextLocations);
			NodeStartupLogHelper.end(STEP_CONTEXT);

			NodeStartupLogHelper.begin(STEP_BOOTSTRAP);
			NodeBootstrapConfiguration bootstrap = context.getBean("nodeBootstrapConfiguration", NodeBootstrapConfiguration.class);
			// The id comes from the primary connection's settings. It identifies the node record,
			// the configuration rows and the message bus.
			long nodeId = bootstrap.getNodeId(NodeBootstrapConfigurationImpl.PRIMARY_CONNECTION);
			LOGGER.info("Node {0}: bootstrap configuration {1}", nodeId, bootstrap.getNodeBootstrapConfiguration().keySet());
			NodeStartupLogHelper.end(STEP_BOOTSTRAP);

			NodeStartupLogHelper.begin(STEP_DATABASE);
			TransactionTemplate transactions = context.getBean("transactionTemplate", TransactionTemplate.class);
			NodeService nodeService = context.getBean("nodeService", NodeService.class);
			NodeStartupLogHelper.end(STEP_DATABASE);

			NodeStartupLogHelper.begin(STEP_NODE);
			// A missing node record sets exit code 1 and returns; the finally block still closes
			// the context and shuts the control down.
			Node node = transactions.execute(status -> nodeService.getNodeById(nodeId));
			if (node == null) {
				LOGGER.error("Node {0} is not in the database; the node stops", nodeId);
				applicationControl.setExitCode(1);
				return;
			}
			LOGGER.info("Node {0} ({1}, {2}) was {3}", nodeId, node.getName(), node.getType(), node.getActivityStatus());
			NodeStartupLogHelper.end(STEP_NODE);

			NodeStartupLogHelper.begin(STEP_CONFIGURATION);
			ConfigurationDAO configurationDAO = context.getBean("configurationDAO", ConfigurationDAO.class);
			// The loaded configuration is only logged here, one line per parameter.
			QualifiedConfigurationParameterMap configuration = transactions.execute(status -> configurationDAO.loadConfiguration(nodeId));
			for (QualifiedConfigurationParameter parameter : configuration.values()) {
				LOGGER.info("Node {0}: configuration {1} (node {2}, component {3})", nodeId, parameter.getKey().getParameterKey(),
						parameter.getKey().getNodeId(), parameter.getKey().getComponentType());
			}
			NodeStartupLogHelper.end(STEP_CONFIGURATION);

			NodeStartupLogHelper.begin(STEP_LICENCES);
			LicenseComponentRegistry licenses = context.getBean("licenseComponentRegistry", LicenseComponentRegistry.class);
			// A failure to read licences is only logged. With an empty registry the node keeps
			// running, but startLicensedComponents starts nothing.
			try {
				transactions.execute(status -> { licenses.initialize(); return null; });
				LOGGER.info("Node {0}: licences {1}", nodeId, licenses.getAllLicenseIds());
			} catch (RuntimeException e) {
				LOGGER.warn("Node {0}: the stored licences could not be read ({1})", nodeId, e);
			}
			if (licenses.getLicenses().isEmpty()) {
				LOGGER.warn("Node {0}: no licence is stored, so the node runs without licensed components", nodeId);
			}
			NodeStartupLogHelper.end(STEP_LICENCES);

			NodeStartupLogHelper.begin(STEP_BUS);
			MessageBusImpl messageBus = context.getBean("messageBus", MessageBusImpl.class);
			// The bus id equals the node id.
			messageBus.setMessageBusId(nodeId);
			messageBus.start();
			NodeStartupLogHelper.end(STEP_BUS);

			NodeStartupLogHelper.begin(STEP_COMPONENTS);
			// Components start only after the bus has started, since each is handed to
			// messageBus.startMessageProcessing.
			startLicensedComponents(context, transactions, licenses, messageBus, node);
			NodeStartupLogHelper.end(STEP_COMPONENTS);

			NodeStartupLogHelper.begin(STEP_SCHEDULER);
			// The scheduler is initialized before it starts, and the trigger recover agent starts
			// after it.
			SchedulerManager scheduler = context.getBean(SchedulerManager.BEAN_NAME, SchedulerManager.class);
			scheduler.initialize();
			scheduler.start();
			context.getBean(TriggerRecoverAgent.BEAN_NAME, TriggerRecoverAgent.class).start();
			JobMXHolder.register();
			NodeStartupLogHelper.end(STEP_SCHEDULER);

			NodeStartupLogHelper.begin(STEP_METRICS);
			context.getBean("prometheusMetricsInitializer", PrometheusMetricsInitializer.class).init();
			LoginMXHolder.register();
			NodeStartupLogHelper.end(STEP_METRICS);

			NodeStartupLogHelper.begin(STEP_AUDIT);
			context.getBean("auditDecomService", AuditDecomService.class).init();
			startRevisions(context, nodeId);
			NodeStartupLogHelper.end(STEP_AUDIT);

			NodeStartupLogHelper.begin(STEP_QUEUES);
			startQueues(context, nodeId);
			NodeStartupLogHelper.end(STEP_QUEUES);

			// STARTED is written only after every start-up step has returned. The log line then
			// shows the status held by the node object.
			transactions.execute(status -> { nodeService.updateStatus(node, ActivityStatus.STARTED); return null; });
			LOGGER.info("Node {0} is {1}", nodeId, node.getActivityStatus());

			// Blocks until shutdown counts the latch down, directly or from the hook. An interrupt
			// here throws InterruptedException into the catch, which sets exit code 1.
			shutdownRequested.await();

			NodeStartupLogHelper.begin(STEP_SHUTDOWN);
			// A bus that has not terminated after BUS_TERMINATION_TIMEOUT is only logged, and the
			// stop goes on.
			messageBus.shutdown();
			if (!messageBus.awaitTermination(BUS_TERMINATION_TIMEOUT)) {
				LOGGER.warn("Message bus of node {0} did not terminate in {1} ms", nodeId, BUS_TERMINATION_TIMEOUT);
			}
			scheduler.shutdown(true);
			// STOPPED is recorded only once the bus and the scheduler have been shut down.
			transactions.execute(status -> { nodeService.updateStatus(node, ActivityStatus.STOPPED); return null; });
			LOGGER.info("Node {0} is {1}", nodeId, node.getActivityStatus());
			NodeStartupLogHelper.end(STEP_SHUTDOWN);
		} catch (Exception e) {
			LOGGER.error("Node start failed: " + e, e);
			if (applicationControl != null) {
				applicationControl.setExitCode(1);
			}
		} finally {
			// The context is still null when the failure came before or during its creation.
			if (context != null) {
				context.close();
			}
			if (applicationControl != null) {
				applicationControl.shutdown();
			}
			// Counted down after the context and control are closed, so a waiting hook sees a
			// finished stop.
			stopped.countDown();
			try {
				// removeShutdownHook throws IllegalStateException once the JVM is running its
				// hooks, as it is when the hook began this stop.
				Runtime.getRuntime().removeShutdownHook(shutdownHook);
			} catch (IllegalStateException e) {
				// the process is already shutting down
			}
		}
	}

	/**
	 * Makes the revision producer, which registers itself with the audit interceptor, and starts the revision listener
	 * on Kafka (audit-context.xml); the context stops the listener when it closes. The node goes on without them when
	 * they cannot start.
	 */
	private void startRevisions(ClassPathXmlApplicationContext context, long nodeId) {
		// The auditing bean is fetched only so that it gets created; the result is not kept. A
		// RuntimeException from either bean or from start becomes a warning.
		try {
			context.getBean("revisionAuditingService", RevisionAuditingService.class);
			RevisionListenerService revisionListener = context.getBean("revisionListenerService", RevisionListenerService.class);
			revisionListener.start();
			LOGGER.info("Node {0}: revision listener {1}", nodeId, revisionListener.getStatus());
		} catch (RuntimeException e) {
			LOGGER.warn("Node {0}: revisions could not start ({1})", nodeId, e);
		}
	}

	/**
	 * Starts the workers of the B2C job queues on Redis and the consumer of the integration callbacks on RabbitMQ
	 * (b2c-context.xml); the context stops them when it closes. The node goes on without them when they cannot start.
	 */
	private void startQueues(ClassPathXmlApplicationContext context, long nodeId) {
		try {
			// The WorkerPool beans are only looked up here and their names logged; no start is
			// called on them.
			LOGGER.info("Node {0}: job queue workers {1}", nodeId, context.getBeansOfType(WorkerPool.class).keySet());
			JobQueueService jobQueueService = context.getBean("jobQueueService", JobQueueService.class);
			// The metrics job is scheduled only when none exists, so repeated starts add no second
			// one.
			if (!jobQueueService.hasMetricsJob()) {
				jobQueueService.scheduleMetricsJob();
			}
		} catch (RuntimeException e) {
			LOGGER.warn("Node {0}: the job queue workers could not start ({1})", nodeId, e);
		}
		// A separate try keeps a job queue failure from skipping the callback consumer, and the
		// other way round.
		try {
			CallbackDeliveryService callbacks = context.getBean(CallbackDeliveryService.BEAN_NAME, CallbackDeliveryService.class);
			callbacks.start();
			LOGGER.info("Node {0}: integration callback consumer {1}", nodeId, callbacks.getStatus());
		} catch (RuntimeException e) {
			LOGGER.warn("Node {0}: the integration callback consumer could not start ({1})", nodeId, e);
		}
	}

	/**
	 * Registers with the bus, and starts the message processing of, the bean of each component type of the node's
	 * components that the licences allow; with no licence read, none.
	 */
	private static void startLicensedComponents(ClassPathXmlApplicationContext context, TransactionTemplate transactions,
			LicenseComponentRegistry licenses, MessageBusImpl messageBus, Node node) throws Exception {
		if (licenses.getLicenses().isEmpty()) {
			return;
		}
		NodeComponentService nodeComponentService = context.getBean("nodeComponentService", NodeComponentService.class);
		// Maps the node's components to their types and filters them by licence in one
		// transaction. For example, components of types A and B with only A licensed yield [A].
		Collection<ComponentType> types = transactions.execute(status -> licenses.getLicenseService().getLicensedNodeComponents(
				nodeComponentService.getAllComponentsForNode(node).stream().map(NodeComponentModel::getType).collect(Collectors.toList())));
		for (ComponentType type : types) {
			// A licensed type starts only if its springBeanName names a MessageBusComponent bean.
			// Otherwise it gets a warning instead of a failed start.
			if (context.containsBean(type.springBeanName()) && context.isTypeMatch(type.springBeanName(), MessageBusComponent.class)) {
				messageBus.startMessageProcessing(context.getBean(type.springBeanName(), MessageBusComponent.class));
				LOGGER.info("Node {0}: component {1} started", node.getId(), type);
			} else {
				LOGGER.warn("Node {0}: component {1} is licensed, but no bean {2} is a message bus component", node.getId(), type, type.springBeanName());
			}
		}
	}

	/**
	 * Asks the running node to stop.
	 */
	public void shutdown() {
		// Counting down again has no effect. A call made before run reaches await makes the await
		// return at once.
		shutdownRequested.countDown();
	}

	/**
	 * Runs on the hook thread and waits at most 60000 ms for run, so a stuck stop cannot hold the
	 * JVM exit forever. An interrupt ends the wait and restores the interrupt flag.
	 */
	private void awaitStop() {
		shutdown();
		try {
			stopped.await(BUS_TERMINATION_TIMEOUT * 2, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
