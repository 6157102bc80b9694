/*
 * Keeps the client's host list in step with the cluster. It periodically fetches node info through
 * the factory's client and passes the HTTP URLs it builds to refreshHostUrls. Runs form a chain on
 * one Timer: initialScheduleExplorer starts it, and each Explorer run schedules a fresh Explorer
 * after interval milliseconds, whether it succeeded, failed or threw. stop cancels the Timer, and
 * a cancelled Timer accepts no new tasks.
 */
package com.mitebex.apex.dao.nosql.esclient.cluster;

import com.mitebex.apex.dao.nosql.LogMessages;
import com.mitebex.apex.dao.nosql.esclient.ESClientFactory;
import com.mitebex.apex.dao.nosql.esclient.core.NodeInfo;
import com.mitebex.apex.dao.nosql.esclient.core.NodesInfo;
import com.mitebex.apex.dao.nosql.esclient.core.NodesInfoResult;
import com.mitebex.foundation.log.LogProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class ESNodesExplorer {

    private static final LogProxy logProxy = new LogProxy(ESNodesExplorer.class);

    private final ESClientFactory clientFactory;
    private final Timer timer;
    private final long interval;

    public ESNodesExplorer(final ESClientFactory factory, final long interval) {
        this.clientFactory = factory;
        this.interval = interval;
        // new Timer() starts one non-daemon thread that runs every Explorer, so it keeps the JVM
        // alive until stop is called.
        this.timer = new Timer();
    }

    // first run after 2 minutes
    public void initialScheduleExplorer() {
        // The delay converts to 120000 ms; calling this twice starts two independent chains.
        timer.schedule(new Explorer(), TimeUnit.MILLISECONDS.convert(2L, TimeUnit.MINUTES));
    }

    /**
     * Queries the cluster nodes, refreshes the client's host URLs and
     * reschedules itself after 'interval' milliseconds.
     */
    public class Explorer extends TimerTask {
        @Override
        public void run() {
            final NodesInfo request = new NodesInfo();
            try {
                final NodesInfoResult result = getClientFactory().getESClient().queryNodeInfo(request);
                if(!result.isOk()) {
                    logProxy.logError(LogMessages.FAILED_QUERY_NODES, new Object[]{result.getJson()});
                    return;
                }
                final List<NodeInfo> nodes = result.getNodes();
                final List<String> urls = new ArrayList<String>(nodes.size());
                for(final NodeInfo info : nodes) {
                    final String hostAddress = info.getHttpAddress();
                    // Blank addresses, which NodeInfo returns when the key is absent, are skipped;
                    // the rest keep the characters from index 6 up to but excluding the last.
                    if(null != hostAddress && !hostAddress.isEmpty())
                        urls.add("http://" + hostAddress.substring(6, hostAddress.length() - 1)); // strip the address wrapper
                    // This call sits inside the loop, so it runs once per node with the URLs
                    // gathered so far; with no nodes it is never called and the previous hosts
                    // remain.
                    getClientFactory().refreshHostUrls(urls);
                }
            }
            catch(final Exception e) {
                logProxy.logError(LogMessages.FAILED_QUERY_NODES, new Object[]{e.getMessage()});
            }
            finally {
                // A fresh TimerTask is needed because one TimerTask instance can be scheduled only
                // once.
                timer.schedule(new Explorer(), interval);
            }
        }
    }

    public void stop() {
        timer.cancel();
    }

    private ESClientFactory getClientFactory() {
        return this.clientFactory;
    }
}
