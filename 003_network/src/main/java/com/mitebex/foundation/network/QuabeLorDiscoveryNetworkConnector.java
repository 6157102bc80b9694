package com.mitebex.foundation.network;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.activemq.command.DiscoveryEvent;
import org.apache.activemq.command.Message;
import org.apache.activemq.network.DemandForwardingBridge;
import org.apache.activemq.network.DiscoveryNetworkConnector;
import org.apache.activemq.network.NetworkBridge;
import org.apache.activemq.network.NetworkBridgeFactory;
import org.apache.activemq.network.NetworkBridgeListener;
import org.apache.activemq.transport.Transport;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Discovery network connector that counts bridge failures per remote address.
 * 
 */
public class QuabeLorDiscoveryNetworkConnector extends DiscoveryNetworkConnector {
    private static final Log LOG = LogFactory.getLog(QuabeLorDiscoveryNetworkConnector.class);
    private static final String PROTOCOL_DELIMITER = "://";

    /**
     * Keyed by normalized address; an absent key means no failures since the last read or clear.
     */
    private Map<String, AtomicLong> failureCounters = new ConcurrentHashMap<String, AtomicLong>();

    @Override
    protected NetworkBridge createBridge(final Transport localTransport, final Transport remoteTransport,
            final DiscoveryEvent event) {
        NetworkBridgeListener listener = new NetworkBridgeListener() {
            // Stays null until onStart runs, so a failure before start is reported to the
            // discovery agent but not counted.
            private String remoteAddress;

            @Override
            public void bridgeFailed() {
                // Failures arriving after the connector stops are ignored, so shutting down does
                // not add to any counter.
                if (!serviceSupport.isStopped()) {
                    try {
                        if (remoteAddress != null) {
                            increaseFailureCounter(remoteAddress);
                        }
                        getDiscoveryAgent().serviceFailed(event);
                    } catch (IOException e) {
                    }
                }
            }

            @Override
            public void onStart(NetworkBridge bridge) {
                remoteAddress = bridge.getRemoteAddress();
                registerNetworkBridgeMBean(bridge);
            }

            @Override
            public void onStop(NetworkBridge bridge) {
                unregisterNetworkBridgeMBean(bridge);
            }

            // Messages crossing the bridge are not tracked per bridge.
            @Override
            public void onOutboundMessage(NetworkBridge bridge, Message message) {
            }

            @Override
            public void onInboundMessage(NetworkBridge bridge, Message message) {
            }
        };

        DemandForwardingBridge result = NetworkBridgeFactory.createBridge(this, localTransport, remoteTransport,
                listener);
        result.setBrokerService(getBrokerService());
        return configureBridge(result);
    }

    private void increaseFailureCounter(String remoteAddress) {
        String nRemoteURL = normalizeAddress(remoteAddress);
        AtomicLong value = failureCounters.get(nRemoteURL);
        // The first failure for an address creates its counter at 1; later failures increment that
        // same instance.
        if (value == null) {
            failureCounters.put(nRemoteURL, new AtomicLong(1));
        } else {
            value.incrementAndGet();
        }
    }

    public long getAndResetNetworkInterruptedTimes(String remoteURL) {
        String nRemoteURL = normalizeAddress(remoteURL);
        AtomicLong result = getFailureCounters().get(nRemoteURL);
        if (result != null) {
            // Removing the entry is the reset: the next call for this address returns 0 until a
            // new failure occurs.
            getFailureCounters().remove(nRemoteURL);
            return result.get();
        }
        return 0;
    }

    // Strips the protocol prefix, or else a single leading slash or backslash.
    private String normalizeAddress(String url) {
        int index = url.indexOf(PROTOCOL_DELIMITER);
        if (index > 0) {
            return url.substring(index + PROTOCOL_DELIMITER.length());
        }

        // A leading slash or backslash is removed only when no protocol was found.
        if (url.startsWith("/") || url.startsWith("\\")) {
            return url.substring(1);
        }

        return url;
    }

    private Map<String, AtomicLong> getFailureCounters() {
        return failureCounters;
    }

    public void clearFailureCounters() {
        this.failureCounters.clear();
    }
}
