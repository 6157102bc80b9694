/*
 * Stand-in for the scheduling service client library (scheduler.shared): a job whose payload (bytes tagged with a type name) is delivered to a vector when it fires.
 */
package com.quabelor.scheduler.shared.domain.scheduling;

import com.quabelor.scheduler.shared.domain.common.VectorDO;

public final class SimpleJobDO extends ScheduledJob {

    private final String payloadType;
    private final byte[] payload;
    private final VectorDO vector;

    private SimpleJobDO(Builder builder) {
        super(builder);
        this.payloadType = builder.payloadType;
        this.payload = builder.payload;
        this.vector = builder.vector;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends ScheduledJob.Builder<Builder, SimpleJobDO> {
        private String payloadType;
        private byte[] payload;
        private VectorDO vector;

        public Builder payloadType(String payloadType) {
            this.payloadType = payloadType;
            return this;
        }

        public Builder payload(byte[] payload) {
            this.payload = payload;
            return this;
        }

        public Builder vector(VectorDO vector) {
            this.vector = vector;
            return this;
        }

        @Override
        public SimpleJobDO build() {
            return new SimpleJobDO(this);
        }
    }
}
