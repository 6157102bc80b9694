/*
 * Stand-in for the scheduling service client library (scheduler.shared): the repeating job that provisions the integration builder.
 */
package com.quabelor.scheduler.shared.domain.scheduling;

public final class IntegrationBuilderProvisioningJobDO extends ScheduledJob {

    private IntegrationBuilderProvisioningJobDO(Builder builder) {
        super(builder);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends ScheduledJob.Builder<Builder, IntegrationBuilderProvisioningJobDO> {

        @Override
        public IntegrationBuilderProvisioningJobDO build() {
            return new IntegrationBuilderProvisioningJobDO(this);
        }
    }
}
