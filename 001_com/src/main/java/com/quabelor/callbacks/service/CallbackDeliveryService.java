/*
 * Runs one callback consumer for the configured RabbitMQ virtual host and one for each host in a
 * comma-separated list of previous hosts, and reports one status for all of them. serviceStart
 * creates the default consumer first, then each previous one. A previous host is first probed
 * through the RabbitMQ admin API. Any probe or start failure is logged and becomes a null that
 * lowers the status. Each consumer gets a version taken from its host name; serviceStop stops
 * every consumer that started.
 */
package com.quabelor.callbacks.service;

import com.mitebex.apex.services.IntegrationManagementService;
import com.mitebex.apex.services.node.EventService;
import com.mitebex.apex.services.view.AuditService;
import com.mitebex.apex.services.view.CallbackProcessorFactory;
import com.mitebex.apex.services.view.OrganizationService;
import com.quabelor.rabbitmq.client.RabbitMQAdmin;
import com.quabelor.rabbitmq.client.RabbitMQAdminException;
import com.quabelor.reb.services.callbacks.CallbackRabbitMQConnectionConfig;
import com.quabelor.services.ServiceWithStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.client.HttpClientErrorException;

/**
 * A listener for the device callback delivery queue.
 */
public class CallbackDeliveryService extends ServiceWithStatus
{
    public static final String BEAN_NAME = "callbackDeliveryService";

    protected final CallbackConsumerServiceConfig consumerConfig;
    protected final CallbackRabbitMQConnectionConfig rabbitConnectionConfig;
    /**
     * Holds only consumers that started, the default one first; serviceStop walks this list, so a
     * consumer missing from it is not stopped here.
     */
    private List<CallbackConsumerService> consumerServices = new ArrayList<>();
    /**
     * Host names are parsed once in the constructor, and each gets its own consumer in
     * serviceStart after the default one.
     */
    private final List<String> previousVirtualHosts = new ArrayList<>();

    protected final AuditService auditService;
    protected final com.mitebex.apex.services.apia.MessageService apiaMessageService;
    protected final IntegrationManagementService integrationManagementService;
    protected final EventService eventService;
    protected final OrganizationService organizationService;
    protected final CallbackProcessorFactory callbackProcessorFactory;

    public CallbackDeliveryService(CallbackRabbitMQConnectionConfig connectionConfig,
                                   CallbackConsumerServiceConfig consumerConfig,
                                   AuditService auditService,
                                   com.mitebex.apex.services.apia.MessageService apiaMessageService,
                                   IntegrationManagementService integrationManagementService,
                                   EventService eventService,
                                   OrganizationService organizationService,
                                   String previousVirtualHosts,
                                   CallbackProcessorFactory callbackProcessorFactory)
    {
        rabbitConnectionConfig = connectionConfig;
        this.consumerConfig = consumerConfig;
        this.auditService = auditService;
        this.apiaMessageService = apiaMessageService;
        this.integrationManagementService = integrationManagementService;
        this.eventService = eventService;
        this.organizationService = organizationService;
        this.callbackProcessorFactory = callbackProcessorFactory;

        // StringUtils.split treats a run of commas as one separator and keeps spaces, so "a,,b"
        // gives two hosts and "a, b" gives "a" and " b"; a null or empty string leaves the list
        // empty.
        if (!StringUtils.isEmpty(previousVirtualHosts)) {
            this.previousVirtualHosts.addAll(Arrays.asList(StringUtils.split(previousVirtualHosts, ",")));
        }

        // A disabled consumer config only marks the status here; consumers are still created only
        // when serviceStart runs.
        if (consumerConfig.isDisableConsumer()) {
            setStatus(Status.DISABLED);
        }
    }


    @Override
    protected Status serviceStart()
    {
        // The two flags give three outcomes: all consumers started gives STARTED, some gives
        // STARTED_WITH_ERRORS, none gives FAILED; with one previous host where only the default
        // starts, the result is STARTED_WITH_ERRORS.
        boolean allSuccessful = true;
        boolean anySuccessful = false;
        CallbackConsumerService defaultService = startConsumerService(null);
        if (defaultService != null) {
            consumerServices.add(defaultService);
            anySuccessful = true;
        }
        else {
            allSuccessful = false;
        }

        for (String vhost : previousVirtualHosts) {
            CallbackConsumerService previousService = startConsumerService(vhost);
            if (previousService != null) {
                consumerServices.add(previousService);
                anySuccessful = true;
            }
            else {
                allSuccessful = false;
            }
        }

        if (allSuccessful) return Status.STARTED;
        else if (anySuccessful) return Status.STARTED_WITH_ERRORS;
        else return Status.FAILED;
    }


    @Override
    protected boolean serviceStop()
    {
        boolean allSuccessful = true;
        // Using &= rather than a short-circuit test means every consumer gets a stop attempt, even
        // after an earlier one fails.
        for (CallbackConsumerService service : consumerServices) {
            allSuccessful &= stopConsumerService(service);
        }
        return allSuccessful;
    }

    /**
     * startConsumerService
     * <p>
     * Create and start a new CallbackConsumerService
     * CallbackConsumerService connects to a RabbitMQ queue and listens for new messages
     *
     * @param vhost RabbitMQ Virtual Host to connect to
     * @return created and started CallbackConsumerService
     */
    private CallbackConsumerService startConsumerService(String vhost)
    {
        // Computed in both branches because the warnings for a previous host also report the
        // current version.
        String currentVersion = getVersionFromVirtualHost(rabbitConnectionConfig.getVhost());
        if (vhost == null) {
            return startConsumerService(rabbitConnectionConfig, consumerConfig, currentVersion);
        }
        else {
            // A new config is built from the current one and setVhost is called on that new
            // object, not on rabbitConnectionConfig.
            CallbackRabbitMQConnectionConfig previousRabbitConfig = new CallbackRabbitMQConnectionConfig(rabbitConnectionConfig);
            previousRabbitConfig.setVhost(vhost);
            RabbitMQAdmin rabbitMQAdmin = previousRabbitConfig.newRabbitMQAdmin();
            try {
                // Any RabbitMQAdminException here skips this host: the method returns null, which
                // serviceStart counts as a failure while it still tries the remaining hosts.
                rabbitMQAdmin.getQueueNames();//calling this method requires querying the rabbit server from Admin perspective that confirms the service is okay to start
            } catch (RabbitMQAdminException e) {
                // An HTTP client error is logged with its message only and no stack trace; every
                // other cause is logged with the full exception.
                if (e.getCause() != null && e.getCause() instanceof HttpClientErrorException) {
                    getLogger().warn("The service is not running for previous virtual host - " + e.getMessage() + " vhost=" + previousRabbitConfig.getVhost() + " currentVersion=" + currentVersion + " connectionString=" + rabbitConnectionConfig.getAddress());
                }
                else {
                    getLogger().warn("The service is not running for previous virtual host. vhost=" + previousRabbitConfig.getVhost() + " currentVersion=" + currentVersion + " connectionString=" + rabbitConnectionConfig.getAddress(), e);
                }
                return null;
            }
            // The consumer for a previous host takes its version from that host's name, not from
            // the current one.
            return startConsumerService(previousRabbitConfig, consumerConfig, getVersionFromVirtualHost(vhost));
        }
    }

    private CallbackConsumerService startConsumerService(CallbackRabbitMQConnectionConfig connectionConfig,
                                                         CallbackConsumerServiceConfig consumerConfig,
                                                         String version)
    {
        // Any exception from building or starting the consumer is logged and yields null, and the
        // consumer object is not kept for stopping.
        try {
            CallbackConsumerService consumerService = new CallbackConsumerService(connectionConfig,
                    consumerConfig,
                    version,
                    auditService,
                    apiaMessageService,
                    integrationManagementService,
                    eventService,
                    organizationService,
                    callbackProcessorFactory);
            consumerService.start();
            return consumerService;
        }
        catch (Exception e) {
            getLogger().error("Failed to start CallbackDeliveryService. vhost=" + connectionConfig.getVhost() + " currentVersion=" + version + " connectionString=" + rabbitConnectionConfig.getAddress(), e);
        }
        return null;
    }

    private boolean stopConsumerService(CallbackConsumerService consumerService)
    {
        try {
            consumerService.stop();
            return true;
        }
        catch (Exception e) {
            // The log shows the current vhost for every consumer, so only the version tells
            // previous-host consumers apart.
            getLogger().error("Failed to stop CallbackDeliveryService. vhost=" + rabbitConnectionConfig.getVhost() + " currentVersion=" + consumerService.getVersion() + " connectionString=" + rabbitConnectionConfig.getAddress(), e);
        }
        finally {
            // safeCloseConnection runs after every stop attempt, whether stop returned or threw.
            consumerService.safeCloseConnection();
        }
        return false;
    }

    public void asyncStop()
    {
        // Returns at once: the inherited stop runs on a new thread, so the caller gets no result
        // or exception from it.
        getLogger().info("CallbackDeliveryService commencing asynchronous stop");
        // create the thread to begin the shutdown process
        Thread t = new Thread(this::stop);
        t.setName("callback-shutdown");
        t.start();
    }

    private String getVersionFromVirtualHost(String virtualHost) {
        if (virtualHost == null) {
            return null;
        }
        // replaceAll removes every "callbacks-" in the name, so "callbacks-v2" gives version "v2";
        // a name without it is returned whole.
        return virtualHost.replaceAll("callbacks-", "");
    }

    /**
     * Returns the list itself, so changes a caller makes also change which consumers serviceStop
     * will stop.
     */
    public List<CallbackConsumerService> getConsumerServices() {
        return consumerServices;
    }
}
