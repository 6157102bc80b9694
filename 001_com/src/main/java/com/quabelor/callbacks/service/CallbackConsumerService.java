/*
 * Consumes callback requests from RabbitMQ queues through a fair-share DWRR consume manager and
 * hands each delivery to a CallbackProcessor. Starting opens a dedicated channel and starts the
 * manager on it. It then creates DWRR work units, each with its own processor, and schedules a
 * task that reconciles the consumed queues with the admin API's queue list, filtered by active
 * organizations. That task runs at once and then every refresh period. Stopping stops and shuts
 * down the manager, cancels the task and resets the worker count, so the next start builds the
 * workers again. The connection is made once in the constructor and kept across stop and start. A
 * work exception on a closed channel restarts the service.
 */
package com.quabelor.callbacks.service;

import com.google.common.annotations.VisibleForTesting;
import com.mitebex.apex.services.IntegrationManagementService;
import com.mitebex.apex.services.apia.MessageService;
import com.mitebex.apex.services.node.EventService;
import com.mitebex.apex.services.view.AuditService;
import com.mitebex.apex.services.view.CallbackProcessorFactory;
import com.mitebex.apex.services.view.OrganizationService;
import com.rabbitmq.client.AlreadyClosedException;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Delivery;
import com.quabelor.callbacks.processor.CallbackProcessor;
import com.quabelor.queue.fairconsumer.DwrrConsumeManager;
import com.quabelor.queue.fairconsumer.DwrrQueueStatistics;
import com.quabelor.queue.fairconsumer.DwrrWork;
import com.quabelor.queue.fairconsumer.DwrrWorkExceptionListener;
import com.quabelor.queue.fairconsumer.MessageConsumer;
import com.quabelor.rabbitmq.client.RabbitMQAdmin;
import com.quabelor.rabbitmq.client.RabbitMQAdminException;
import com.quabelor.rabbitmq.client.RabbitMQConnection;
import com.quabelor.rabbitmq.client.RabbitMQConnectionFactory;
import com.quabelor.rabbitmq.client.XMChannel;
import com.quabelor.reb.services.callbacks.CallbackRabbitMQConnectionConfig;
import com.quabelor.services.ServiceWithStatus;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class CallbackConsumerService extends ServiceWithStatus {

   // visible for testing
   @VisibleForTesting
   static final String CALLBACK_QUEUE_PREFIX = "quabelor.callbacks.requests.";

   private static final String CALLBACK_SCHED_THREAD_PATTERN = "callback-%1$s-sched-%2$d";
   private static final String CALLBACK_WORKER_THREAD_PATTERN = "callback-%1$s-dwrr-%2$d";

   /**
    * Stopping and shutting down the consume manager may each wait up to one minute.
    */
   private static final long CONSUME_MANAGER_SHUTDOWN_WAIT_MILLIS = TimeUnit.MINUTES.toMillis(1);
   private static final int UPDATE_QUEUE_LIST_REFRESH_RATE_MINUTES = 1;

   //visible for testing
   @VisibleForTesting
   TimeUnit refreshRateTimeUnit = TimeUnit.MINUTES;

   private final RabbitMQConnection connection;
   private ScheduledThreadPoolExecutor refreshQueueListExecutor;
   private final UpdateQueueListTask updateQueueListTask;
   private final CallbackConsumerServiceConfig consumeManagerConfig;
   private DwrrConsumeManager consumeManager;
   /**
    * Counts the work units still to create. createWorkerThreads drains it to zero, and serviceStop
    * resets it to the configured number.
    */
   private AtomicInteger numWorkersToCreate;
   private final String vhostVersion;
   private final CallbackWorkExceptionHandler exceptionHandler;

   private final AuditService auditService;
   private final MessageService apiaMessageService;
   private final IntegrationManagementService integrationManagementService;
   private final EventService eventService;
   private final CallbackProcessorFactory callbackProcessorFactory;

   /**
    * Set in serviceStart and read by serviceStop. The scheduler thread or a worker's exception
    * handler can start or stop the service, so these are read from other threads.
    */
   private volatile ScheduledFuture<?> refreshQueueListFuture;
   private volatile XMChannel dwrrDedicatedChannel;
   protected final RabbitMQAdmin rabbitMQAdmin;
   protected final OrganizationService organizationService;

   CallbackConsumerService(CallbackRabbitMQConnectionConfig connectionConfig, CallbackConsumerServiceConfig config,
                           String vhostVersion, AuditService auditService,
                           MessageService apiaMessageService,
                           IntegrationManagementService integrationManagementService, EventService eventService,
                           OrganizationService orgService, CallbackProcessorFactory callbackProcessorFactory) {
      this.auditService = auditService;
      this.apiaMessageService = apiaMessageService;
      this.integrationManagementService = integrationManagementService;
      this.eventService = eventService;
      this.vhostVersion = vhostVersion;
      this.callbackProcessorFactory = callbackProcessorFactory;
      consumeManagerConfig = config;
      organizationService = orgService;
      RabbitMQConnectionFactory connectionFactory = connectionConfig.newConnectionFactory();

      // Automatic recovery is switched on before the connection is made. The recovery listener is
      // added only when the connection reports recovery as enabled.
      connectionFactory.setAutomaticRecoveryEnabled(true);
      this.connection = connectionFactory.createConnection();
      if (this.connection.isAutoRecoveryEnabled()) {
         this.connection.addRecoveryListener(new RabbitConnectionListener(this, vhostVersion));
      }
      this.rabbitMQAdmin = connectionConfig.newRabbitMQAdmin();
      this.exceptionHandler = new CallbackWorkExceptionHandler();
      // The task checks rabbitMQAdmin in its constructor, so it must be created after that field
      // is assigned.
      this.updateQueueListTask = new UpdateQueueListTask(config.getMaximumWeight());
      this.numWorkersToCreate = new AtomicInteger(config.getNumberWorkers());
   }

   @Override
   protected Status serviceStart() {
      // Any channel left from an earlier start is closed first, so a restart after a worker error
      // does not leave the old channel open.
      safeCloseDedicatedChannel();
      try {
         dwrrDedicatedChannel = connection.createChannel();
         consumeManager = new DwrrConsumeManager(consumeManagerConfig.asDwrrConfig(),
                                                 new CallbackConsumerThreadFactory(CALLBACK_WORKER_THREAD_PATTERN,
                                                                                   this.vhostVersion));
         consumeManager.start(dwrrDedicatedChannel);
      }
      catch (IOException e) {
         // An IOException from opening the channel or starting the manager is rethrown unchecked,
         // and then no workers or refresh task are set up.
         throw new UncheckedIOException(e);
      }

      createWorkerThreads();

      refreshQueueListExecutor = new ScheduledThreadPoolExecutor(1, new CallbackConsumerThreadFactory(
         CALLBACK_SCHED_THREAD_PATTERN, this.vhostVersion));
      // A cancelled refresh task is removed from the executor's queue at once, not kept until its
      // next due time.
      refreshQueueListExecutor.setRemoveOnCancelPolicy(true);
      refreshQueueListFuture = refreshQueueListExecutor
         .scheduleAtFixedRate(updateQueueListTask, 0, UPDATE_QUEUE_LIST_REFRESH_RATE_MINUTES, refreshRateTimeUnit);

      return Status.STARTED;
   }

   @Override
   protected boolean serviceStop() {
      try {
         // The manager is stopped and shut down before the refresh task is cancelled.
         // cancel(false) lets a sync that is already running finish.
         consumeManager.stop(CONSUME_MANAGER_SHUTDOWN_WAIT_MILLIS);
         consumeManager.shutdown(CONSUME_MANAGER_SHUTDOWN_WAIT_MILLIS);
         refreshQueueListFuture.cancel(false);
         refreshQueueListExecutor.shutdown();
         // The reset lets the next serviceStart create a full set of workers. Without it, a
         // restart would find the counter at zero and create none.
         numWorkersToCreate.set(consumeManagerConfig.getNumberWorkers());
         return true;
      }
      catch (IOException e) {
         throw new UncheckedIOException(e);
      }
   }

   /**
    * The method is synchronized, and the getAndDecrement check stops creation if the counter
    * reached zero after the loop test. With 30 configured workers, getAndDecrement returns 30 down
    * to 1, one work unit is created for each, and the loop ends with the counter at 0.
    */
   private synchronized void createWorkerThreads() {

      while (numWorkersToCreate.get() > 0) {
         if (numWorkersToCreate.getAndDecrement() <= 0) {
            return;
         }
         CallbackProcessor processor = callbackProcessorFactory
            .create(auditService, apiaMessageService, integrationManagementService, eventService);

         // The delivery is acked once process returns. process logs its own send failures, so a
         // failed send is still acked. An exception from decoding the body leaves the lambda
         // before the ack.
         MessageConsumer consumer = (queueName, delivery) -> {
            processor.process(processor.transform(delivery.getBody()));
            return MessageConsumer.ProcessingResult.createAck();
         };
         new DwrrWork(consumeManager, exceptionHandler, consumer);
      }

   }

   /**
    * The connection is closed only here, not in serviceStop. An already closed connection is
    * ignored, and any other failure is logged rather than thrown.
    */
   void safeCloseConnection() {
      if (connection != null) {
         try {
            connection.close();
         }
         catch (AlreadyClosedException e) {
            //if the connection was already closed, then that's fine.
         }
         catch (Exception e) {
            getLogger().error("Failed to close existing connection. May continue with new connection, but this may be"
                              + " a connection leak.", e);
         }

      }
   }

   public String getVersion() {
      return this.vhostVersion;
   }

   public boolean isStarted() {
      // True once a consume manager exists. serviceStop clears neither field, so this stays true
      // after a stop.
      return connection != null && consumeManager != null;
   }

   public boolean isConnectionOpen() {
      return connection.getUnderlyingConnection().isOpen();
   }

   public List<DwrrQueueStatistics> getQueueStatistics() {
      return consumeManager == null ? Collections.emptyList() : consumeManager.getStatistics();
   }


   private void safeCloseDedicatedChannel() {
      try {
         if (dwrrDedicatedChannel != null && dwrrDedicatedChannel.isOpen()) {
            dwrrDedicatedChannel.close();
         }
      }
      catch (Exception e) {
         getLogger().error(
            "Failed to close dedicated channel. Channel may be recreated, but there may be a resource " + "leak.", e);
      }
   }

   /**
    * With an organization service, only queues named prefix + 36-character org UUID that are not
    * DLQs and belong to an active org are kept, grouped in active-org order. For example,
    * "quabelor.callbacks.requests.<uuid>.x" is kept when <uuid> is active.
    */
   protected List<String> getQueueNames() throws RabbitMQAdminException {
      List<String> allQueues = rabbitMQAdmin.getQueueNames();

      // Without an organization service, every queue the admin API lists is returned unfiltered,
      // DLQs and unrelated queues included.
      if (organizationService == null) {
         //No organization service; consume from every queue
         return allQueues;
      }
      //Group the callback queues (excluding dead letter queues) by the org uuid that follows the prefix
      Map<String, List<String>> queuesByUuid = new HashMap<>();
      final int uuidLength = 36;
      allQueues.stream().filter(queue -> queue.startsWith(CALLBACK_QUEUE_PREFIX) && !queue.endsWith(".DLQ"))
               .forEach(queue -> {
                  // The prefix is 28 characters long, so the uuid is characters 28 to 63 of the
                  // name. A matching name shorter than 64 characters makes substring throw, and
                  // run logs that as a failed sync and keeps the current queue list.
                  String uuid = queue
                     .substring(CALLBACK_QUEUE_PREFIX.length(), CALLBACK_QUEUE_PREFIX.length() + uuidLength);
                  if (!queuesByUuid.containsKey(uuid)) {
                     queuesByUuid.put(uuid, new ArrayList<>());
                  }
                  queuesByUuid.get(uuid).add(queue);
               });

      //Keep only the queues of active orgs
      return this.organizationService.getAllActiveOrgUuids().stream().filter(queuesByUuid::containsKey)
                                     .map(queuesByUuid::get).flatMap(Collection::stream)
                                     .collect(Collectors.toCollection(ArrayList::new));
   }

   private class UpdateQueueListTask implements Runnable {

      private final int maximumWeight;
      private final int MAX_FAILURE_COUNT = 5;
      private int failedConsumeCount;

      UpdateQueueListTask(int maximumWeight) {
         Objects.requireNonNull(rabbitMQAdmin, "rabbitMQAdmin may not be null");
         this.maximumWeight = maximumWeight;
      }

      @Override
      public void run() {
         // Runs that come while the service is not running do nothing, so a sync cannot touch a
         // stopped manager.
         if (!isRunning()) {
            getLogger().debug("Not running job; consumer service is " + getStatus());
            return;
         }

         getLogger().debug("Synchronizing queue list");
         String message = "Failed to synchronize the list of queues; continuing with existing list. version=%s";
         try {
            startConsume(getQueueNames());
         }
         catch (RabbitMQAdminException ex) {
            // Any client error from the admin API is logged as a warning. Only NOT_FOUND counts
            // toward stopping.
            if (ex.getCause() != null && ex.getCause() instanceof HttpClientErrorException) {
               getLogger().warn(String.format(message + " msg=%s", getVersion(), ex.toString()));
               HttpClientErrorException e = (HttpClientErrorException) ex.getCause();
               if (e.getStatusCode() == HttpStatus.NOT_FOUND) {
                  // Each 404 adds one to the count, and the count is logged until it passes 5. On
                  // the sixth 404, serviceStop runs and cancels this task's own future, so no
                  // further syncs follow.
                  failedConsumeCount++;
                  if (failedConsumeCount > MAX_FAILURE_COUNT) {
                     serviceStop();
                     getLogger().warn("Stopping callback consumer service as the virtual host does not exist. "
                                      + "version=" + getVersion());
                  }
                  else {
                     message = "Virtual host does not exist. Failed to connect %d times. version=%s";
                     getLogger().info(String.format(message, failedConsumeCount, getVersion()));
                  }
               }
            }
            else {
               getLogger().warn(String.format(message, getVersion(), ex));
            }
         }
         catch (Exception ex) {
            getLogger().warn(String.format(message, getVersion(), ex));
         }
      }

      /**
       * Reconciles by difference: queues in the new list that are not consumed are started, and
       * consumed queues missing from it are removed. For example, consuming [a, b] with the new
       * list [b, c] starts c and removes a.
       */
      private synchronized void startConsume(List<String> queues) {
         //get the list of queues we're currently consuming from
         List<String> consumingQueues = new ArrayList<>(consumeManager.getQueues());

         getLogger().debug(String
                              .format("Starting consume with %d active queues and %d queues currently under "
                                      + "consumption", queues.size(), consumingQueues.size()));

         //for any queue name that isn't already in the list, start consuming items from that queue
         for (String queueName : queues) {
            if (!consumingQueues.contains(queueName)) {
               // A failure on one queue is logged and the loop moves on. That queue is still not
               // consumed, so the next run tries it again.
               try {
                  getLogger().debug("Starting to consume from " + queueName);
                  //You should only be consuming via the underlying connection
                  consumeManager.startConsume(connection.getUnderlyingConnection(), queueName.trim(), maximumWeight);
               }
               catch (Exception ex) {
                  getLogger().warn(String.format("Failed to consume from Queue [%s].", queueName), ex);
               }
            }
         }
         //For any queue name that's no longer valid, remove it from the manager
         for (String consumingQueue : consumingQueues) {
            if (!queues.contains(consumingQueue)) {
               try {
                  consumeManager.removeQueue(consumingQueue);
                  getLogger().debug(String.format("No longer consuming from [%s].", consumingQueue));
               }
               catch (Exception ex) {
                  getLogger().warn("Failed to remove queue [" + consumingQueue + "]", ex);
               }
            }
         }

      }
   }

   private class CallbackWorkExceptionHandler implements DwrrWorkExceptionListener {

      @Override
      public void onWorkException(Channel channel, DwrrWork dwrrWork, Delivery delivery, Exception e) {
         // A closed channel restarts the whole service, which opens a fresh dedicated channel and
         // creates new workers. With an open channel, the exception is only logged.
         if (!channel.isOpen()) {
            String str = "Channel is not open for worker!";
            getLogger().error(str);
            stop();
            start();
         }
         else {
            logStackTrace(e);
         }
      }
   }

}
