/*
 * Binds one customer UUID to an audit service. The constructor rejects any null argument and
 * starts the audit, and audit then records each stage under the same customer id string.
 */
package com.mitebex.apex.model;

import com.mitebex.apex.services.AuditDecomService;

import java.util.Objects;
import java.util.UUID;

public class AuditDecomInstance
{

    private UUID customerId;

    private AuditDecomService auditDecomservice;

    public AuditDecomInstance(
        final UUID customerId,
        final String hostnamePrefix,
        final String companyName,
        final AuditDecomService service)
    {
        this.customerId = Objects.requireNonNull(customerId, "customerId is null");
        this.auditDecomservice = Objects.requireNonNull(service, "auditDecomservice is null");

        // All arguments are checked before initAudit runs, so a null prefix or company name throws
        // without starting an audit.
        auditDecomservice.initAudit(
            this.customerId.toString(),
            Objects.requireNonNull(hostnamePrefix, "hostnamePrefix is null"),
            Objects.requireNonNull(companyName, "companyName is null"));
    }

    public void audit(final String stage)
    {
        auditDecomservice.auditStage(this.customerId.toString(), stage);
    }

}
