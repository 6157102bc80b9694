/*
 * Rebuilds an ActiveMQ network bridge to a remote broker, given its URL and broker name. reconnect
 * first looks up an active bridge by remote broker name. If there is none, the URL is registered
 * with the connector's discovery agent right away on the single-thread scheduler. Otherwise a
 * delayed task either fails the still-live bridge with a remote exception or, once that bridge is
 * disposed, removes and re-registers the discovery event for the URL. setJmsNetworkConnector must
 * be called before reconnect, and shutdown stops the scheduler.
 */
package com.mitebex.foundation.component.communication;

import com.mitebex.foundation.FoundationObject;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.activemq.command.DiscoveryEvent;
import org.apache.activemq.network.DiscoveryNetworkConnector;
import org.apache.activemq.network.NetworkBridge;
import org.apache.activemq.transport.discovery.DiscoveryAgent;
import org.apache.activemq.transport.discovery.simple.SimpleDiscoveryAgent;

/**
 * The implementation of ReconnectNodeAgent.
 */
public class ReconnectNodeAgentImpl extends FoundationObject
    implements ReconnectNodeAgent {

    /**
     * The one scheduler thread runs all reconnect and create-bridge tasks one at a time, so tasks
     * for different brokers never overlap.
     */
    private final ScheduledExecutorService reconnectThreadService = Executors.newScheduledThreadPool(1);

    /**
     * Defaults to 5000 ms and is replaced by the discovery agent's min connect time in
     * setJmsNetworkConnector. reconnect waits this plus 2000 ms, which is 7000 ms with the
     * default.
     */
    private long minConnectTime = 5 * 1000L;

    /**
     * The jms application's network connector.
     */
    private DiscoveryNetworkConnector jmsNetworkConnector;

    @Override
    public void reconnect(String remoteUrl, String remoteBrokerName) {
        logInfo(LogMessages.RECONNECT_REMOTE_NODE_CALLED, remoteUrl);
        // when a node with name exists the network bridge will be reestablished
        // else create whole new bridge.
        final NetworkBridge foundBefore = findBridge(remoteBrokerName);
        // No bridge carries that broker name, so registering the URL with the discovery agent is
        // the whole repair.
        if (foundBefore == null) {
            // network bridge is not there, so simply create it once again
            createNewBridge(remoteBrokerName, remoteUrl);
        } else {
            // The delay is minConnectTime + 2000 ms. For example, with a min connect time of 10000
            // the check runs after 12000 ms.
            reconnectThreadService.schedule(new Runnable() {
                @Override
                public void run() {
                    // check once again, maybe the bridge is already reestablished
                    final NetworkBridge foundNow = findBridge(remoteBrokerName);
                    // The check aborts if the bridge vanished or was replaced in the meantime. The
                    // comparison is by identity, so only the exact instance found earlier is acted
                    // on.
                    if (foundNow == null || foundBefore != foundNow) {
                        logInfo(LogMessages.ABORT_RECONNECT, remoteUrl);
                    } else {
                        // The renamed thread shows the URL being handled. The finally block
                        // restores the name because the pool thread is reused.
                        String originalName = Thread.currentThread().getName();
                        Thread.currentThread().setName("reconnectWithNode removeUrl = "
                            + remoteUrl);
                        try {
                            logInfo(LogMessages.RECONNECT_REMOTE_NODE, remoteUrl);
                            // destroy the instance of NetworkBridge, otherwise it is not
                            // triggering that a reconnect is permitted.
                            if (!isBridgeDisposed(foundBefore)) {
                                // This run stops after failing the live bridge; re-registration
                                // happens only on a run that finds the bridge already disposed.
                                foundBefore.serviceRemoteException(new IllegalStateException("Asymmetric communication"));
                            } else {
                                logInfo(LogMessages.BRIDGE_DISPOSED, remoteUrl);
                                // then signal the DiscoveryAgent to reconnect
                                final DiscoveryEvent event = findEventForUrl(remoteUrl);
                                if (event != null) {
                                    // The connector's event for the URL is removed before the URL
                                    // is registered again. When no event is found, nothing is
                                    // re-registered.
                                    getJmsNetworkConnector().onServiceRemove(event);
                                    getJmsNetworkConnector().getDiscoveryAgent().registerService(remoteUrl);
                                }
                            }
                        } catch (IOException | RuntimeException e) {
                            logDebug(LogMessages.RECONNECT_UNEXPECTED_EXCEPTION, e);
                        } finally {
                            Thread.currentThread().setName(originalName);

                        }
                    }
                }

            }, minConnectTime + 2 * 1000L, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Compares remoteUrl with the string form of each URI key in the connector's activeEvents map
     * and returns the first match, or null. getDeclaredField searches only the connector's runtime
     * class, so a subclass of DiscoveryNetworkConnector fails the lookup, logs a warning and
     * yields null.
     */
    private DiscoveryEvent findEventForUrl(String remoteUrl) {
        DiscoveryEvent result = null;
        // reads the connector's private field by reflection
        try {
            final Field activeEventsFd = getJmsNetworkConnector().getClass().getDeclaredField("activeEvents");
            if (activeEventsFd != null) {
                activeEventsFd.setAccessible(true);
                // work on a defensive copy
                final Map<URI, DiscoveryEvent> activeEvents = new HashMap<URI, DiscoveryEvent>(
                    (Map<URI, DiscoveryEvent>) activeEventsFd.get(getJmsNetworkConnector()));
                for (Map.Entry<URI, DiscoveryEvent> curr : activeEvents.entrySet()) {
                    if (remoteUrl.equals(curr.getKey().toString())) {
                        result = curr.getValue();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            logWarn(LogMessages.RECONNECT_UNEXPECTED_EXCEPTION, e);
        }
        if (result == null) {
            logWarn(LogMessages.RECONNECT_DID_NOT_FIND_EVENT, remoteUrl);
        }
        return result;
    }

    private boolean isBridgeDisposed(NetworkBridge bridge) {
        // reads the bridge's private field by reflection
        try {
            // The field is looked up on the bridge's direct superclass only. Any failure logs the
            // bridge type and reports "not disposed", which sends reconnect down the exception
            // path.
            Field discposedFd = bridge.getClass().getSuperclass().getDeclaredField("disposed");
            discposedFd.setAccessible(true);
            return ((AtomicBoolean) discposedFd.get(bridge)).get();
        } catch (Exception e) {
            logWarn(LogMessages.UNEXPECTED_BRIDGE_TYPE, bridge.getClass().getSimpleName());
            return false;
        }
    }

    private void createNewBridge(final String remoteBrokerName, final String remoteUrl) {
        logInfo(LogMessages.CREATE_NEW_BRIDGE, remoteBrokerName);
        // The zero delay moves registration onto the scheduler thread instead of the caller's;
        // exceptions are only logged at debug level.
        reconnectThreadService.schedule(new Runnable() {
            @Override
            public void run() {
                String originalName = Thread.currentThread().getName();
                Thread.currentThread().setName("create new bridge with node removeUrl = "
                    + remoteUrl);
                try {
                    getJmsNetworkConnector().getDiscoveryAgent().registerService(remoteUrl);
                } catch (IOException | RuntimeException e) {
                    logDebug(LogMessages.RECONNECT_UNEXPECTED_EXCEPTION, e);
                } finally {
                    Thread.currentThread().setName(originalName);
                }
            }
        }, 0, TimeUnit.SECONDS);
    }

    @Override
    public void shutdown() {
        // shutdownNow interrupts a running task and discards any pending delayed reconnects.
        if (!reconnectThreadService.isTerminated()) {
            reconnectThreadService.shutdownNow();
        }
    }

    /**
     * Scans a copy of the connector's active bridges and returns the first whose remote broker
     * name equals the given name. A bridge with a null name never matches, and null means none
     * matched.
     */
    private NetworkBridge findBridge(String remoteBrokerName) {
        Collection<NetworkBridge> bridges = new ArrayList<NetworkBridge>(
            getJmsNetworkConnector().activeBridges());
        logDebug(LogMessages.LOCATING_REMOTE_BRIDGE, remoteBrokerName);
        for (NetworkBridge curr : bridges) {
            logDebug(LogMessages.FOUND_A_BRIDGE, curr.getRemoteBrokerName());
            String brokerName = curr.getRemoteBrokerName();
            if (brokerName != null && brokerName.equals(remoteBrokerName)) {
                logInfo(LogMessages.FOUND_EXISTING_BRIDGE, remoteBrokerName);
                return curr;
            }
        }
        return null;
    }

    /**
     * @return the network connector instance.
     */
    private DiscoveryNetworkConnector getJmsNetworkConnector() {
        assert (jmsNetworkConnector != null);
        return jmsNetworkConnector;
    }

    /**
     * @param jmsNetworkConnector = the network connector instance.
     */
    public void setJmsNetworkConnector(
        DiscoveryNetworkConnector jmsNetworkConnector) {
        this.jmsNetworkConnector = jmsNetworkConnector;
        // A null connector fails here. If the agent is not a SimpleDiscoveryAgent, minConnectTime
        // keeps its previous value and only a warning is logged.
        DiscoveryAgent discoveryAgent = getJmsNetworkConnector().getDiscoveryAgent();
        if (discoveryAgent instanceof SimpleDiscoveryAgent) {
            minConnectTime = ((SimpleDiscoveryAgent) discoveryAgent).getMinConnectTime();
        } else {
            logWarn(LogMessages.UNEXPECTED_DISCOVER_AGENT, SimpleDiscoveryAgent.class.getSimpleName(),
                discoveryAgent.getClass().getSimpleName());
        }
    }
}
