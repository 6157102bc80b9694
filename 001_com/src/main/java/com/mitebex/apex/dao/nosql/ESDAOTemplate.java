package com.mitebex.apex.dao.nosql;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.dao.nosql.esclient.ESClient;
import com.mitebex.apex.dao.nosql.esclient.ESClientFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the DAOs kept in Elasticsearch: holds the client factory for the configured ES hosts.
 */
public abstract class ESDAOTemplate extends AlarmPointObject {

    private final ESClientFactory factory = new ESClientFactory();

    private List<String> hostUrls = new ArrayList<String>();

    /**
     * Hands the configured host urls to the client factory. Called once the properties are set.
     */
    public void initial() {
        factory.setHostUrls(hostUrls);
    }

    public List<String> getHostUrls() {
        return hostUrls;
    }

    public void setHostUrls(List<String> hostUrls) {
        this.hostUrls = hostUrls;
    }

    protected ESClientFactory getFactory() {
        return factory;
    }

    protected ESClient getESClient() {
        return factory.getESClient();
    }
}
