/*
 * Stand-in for the scheduling service client library (scheduler.shared): names a job submitted
 * earlier, either by its id (left) or by its job name (right).
 */
package com.quabelor.scheduler.shared.domain.reference;

import fj.data.Either;

import java.util.UUID;

public final class JobReferenceDO {

    private final UUID id;
    private final String jobName;

    public JobReferenceDO(Either<UUID, String> reference) {
        this.id = reference.isLeft() ? reference.left().value() : null;
        this.jobName = reference.isRight() ? reference.right().value() : null;
    }

    public UUID getId() {
        return id;
    }

    @Override
    public String toString() {
        return id != null ? id.toString() : jobName;
    }
}
