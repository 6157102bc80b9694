package com.mitebex.apex.model.agent.integration;

import java.io.Serializable;
import java.util.Date;

/**
 * How many events the integration agents of a throttled organization injected, and when; entries older than the throttling window are deleted.
 */
public class IntegrationAgentInjection implements Serializable {

    private static final long serialVersionUID = 135106810363929348L;

    private long id;
    private long orgId;
    private int count;
    private Date whenCreated = new Date();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Date getWhenCreated() {
        return whenCreated;
    }

    public void setWhenCreated(Date whenCreated) {
        this.whenCreated = whenCreated;
    }
}
