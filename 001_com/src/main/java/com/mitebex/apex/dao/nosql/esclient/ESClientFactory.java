/*
 * Hands out a new ESHttpClient per call, seeded with a copy of the current live host list and
 * registered with this factory for failure events. It then rotates the list so the next client
 * starts at another host. URLs that clients report as failing move from the live list to
 * deathThrone, and refreshHostUrls replaces the live list and forgets the dead ones.
 */
package com.mitebex.apex.dao.nosql.esclient;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.httpclient.HttpClient;

public class ESClientFactory implements ESClientEventListener {

    private List<String> hostsUrls = new ArrayList<String>();
    
    private List<String> deathThrone = new ArrayList<String>();
    /**
     * Gives a new client to the caller. The factory listens to the client's
     * connection failures so that it can do dynamic failover on operations.
     * 
     * @return the new client.
     */
    public ESClient getESClient() {
        ESHttpClient esClient = new ESHttpClient();
        esClient.setHostUrls(hostsUrls);
        esClient.setHttpClient(new HttpClient());
        esClient.registerEventListener(this);
        // Rotation happens after the copy is taken: [a, b, c] becomes [b, c, a], so the following
        // client begins at b.
        cycleUrls();
        return esClient;
    }

    public void setHostUrls(List<String> hostsUrls) {
        this.hostsUrls.addAll(hostsUrls);
    }

    synchronized public void cycleUrls() {
        if (hostsUrls.size() > 1) {
            String temp = hostsUrls.remove(0);
            hostsUrls.add(temp);
        }
    }

    synchronized public void refreshHostUrls(List<String> hostUrls) {
    	deathThrone.clear();
    	// Equal size and equal sets keep the current list and its rotation order. The set
    	// comparison ignores order and duplicates.
    	if (hostsUrls.size() == hostUrls.size()) {
    		Set<String> urls = new HashSet<String>();
    		urls.addAll(hostUrls);
    		Set<String> cur = new HashSet<String>();
    		cur.addAll(hostsUrls);
    		if (!urls.equals(cur)) {
		    	hostsUrls.clear();
		    	hostsUrls.addAll(hostUrls);
    		}
    	} else {
	    	hostsUrls.clear();
	    	hostsUrls.addAll(hostUrls);
    	}
    }

    @Override
	synchronized public void onESConnectionFailure(ESConnectionFailureEvent event) {
        if (hostsUrls.size() >= 1) {
            hostsUrls.remove(event.getServerURL());
            deathThrone.add(event.getServerURL());
        }
    	// Once the last live host is removed, every dead URL returns, so the live list is refilled
    	// instead of being left empty.
    	if (hostsUrls.size() == 0) {
            hostsUrls.addAll(deathThrone);
            deathThrone.clear();
        }
    }

    List<String> getHostsUrls() {
        return hostsUrls;
    }

	List<String> getDeathThrone() {
		return deathThrone;
	}

}
