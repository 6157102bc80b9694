/*
 * Stand-in for the scheduling service client library (scheduler.shared): a one-shot job that deletes a trial organization.
 */
package com.quabelor.scheduler.shared.domain.scheduling;

import com.quabelor.scheduler.shared.domain.reference.OrganizationReferenceDO;

public final class TrialDeletionJobDO extends ScheduledJob {

    private final OrganizationReferenceDO organization;

    private TrialDeletionJobDO(Builder builder) {
        super(builder);
        this.organization = builder.organization;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends ScheduledJob.Builder<Builder, TrialDeletionJobDO> {
        private OrganizationReferenceDO organization;

        public Builder organization(OrganizationReferenceDO organization) {
            this.organization = organization;
            return this;
        }

        @Override
        public TrialDeletionJobDO build() {
            return new TrialDeletionJobDO(this);
        }
    }
}
