package com.quabelor.reb.services.callbacks;

import com.mitebex.apex.audit.AuditEvent;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.reportstatus.IntegrationCallbackMessage;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Works out which integration callbacks an audit event of an organization gives rise to.
 */
public interface CallbackProducer {

    /**
     * Create the callback messages that subscribers of the organization want for this audit event.
     *
     * @return the messages, possibly an empty list, never null
     */
    List<IntegrationCallbackMessage> createIntegrationCallbackMessages(@Nonnull Organization organization, @Nonnull AuditEvent auditEvent);
}
