/*
 * Stand-in for the scheduling service client library (scheduler.shared): names an organization by
 * its customer id.
 */
package com.quabelor.scheduler.shared.domain.reference;

import java.util.UUID;

public final class OrganizationReferenceDO {

    private final UUID customerId;

    public OrganizationReferenceDO(UUID customerId) {
        this.customerId = customerId;
    }

    @Override
    public String toString() {
        return String.valueOf(customerId);
    }
}
