/*
 * Stand-in for the scheduling service client library (scheduler.shared): a one-shot job that ends a free instance.
 */
package com.quabelor.scheduler.shared.domain.scheduling;

import com.quabelor.scheduler.shared.domain.reference.OrganizationReferenceDO;

public final class TrialExpiryJobDO extends ScheduledJob {

    private final OrganizationReferenceDO organization;

    private TrialExpiryJobDO(Builder builder) {
        super(builder);
        this.organization = builder.organization;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends ScheduledJob.Builder<Builder, TrialExpiryJobDO> {
        private OrganizationReferenceDO organization;

        public Builder organization(OrganizationReferenceDO organization) {
            this.organization = organization;
            return this;
        }

        @Override
        public TrialExpiryJobDO build() {
            return new TrialExpiryJobDO(this);
        }
    }
}
