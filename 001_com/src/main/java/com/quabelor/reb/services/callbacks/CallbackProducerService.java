package com.quabelor.reb.services.callbacks;

import com.mitebex.apex.audit.AuditEvent;
import com.mitebex.apex.model.location.Organization;

import javax.annotation.Nonnull;

/**
 *
 * A service to publish integration callback messages to RabbitMQ.
 */
public interface CallbackProducerService {

    /**
     * <p>
     * A {@link com.mitebex.apex.services.reportstatus.IntegrationCallbackMessage} message should be determined
     * from the {@link AuditEvent} and then published to RabbitMQ if it is properly set up in quabeLor.
     * </p>
     *
     * @param organization The current organization
     * @param auditEvent The audit event to create the callback message for
     */
    void createIntegrationCallbackMessages(@Nonnull final Organization organization, @Nonnull final AuditEvent auditEvent);

    /**
     * Determine if the Callback Producer Service is properly configured to publish messages to RabbitMQ.
     *
     * @return true if it is properly configured, false otherwise
     */
    boolean isConfigured();

    /**
     * Set the CallbackProducer to fetch the callback message details.  It must be set after construction
     * and before any usages of the service.
     *
     * @param callbackProducer the CallbackProducer to use.
     */
    void setCallbackProducer(CallbackProducer callbackProducer);

    /**
     * Determine if the Callback Producer Service should execute or not.
     *
     * @return true if it should execute, false otherwise.  Note: a true value here does not guarantee
     *         that the service is properly configured.  Use isConfigured to determine that.
     */
    boolean isEnableProducer();

    /**
     * Set to true to enable the publishing of integration callback messages to RabbitMQ.
     *
     * @param enableProducer true if messages should be sent, false otherwise
     */
    void setEnableProducer(boolean enableProducer);

    /**
     * Check an audit event to determine if it is able to be published to RabbitMQ.
     * <p>
     * This method will call {@link AuditEvent#isValidForCallbacks()} to determine if the audit event
     * should even be considered as a possible candidate for a callback.  If this method is false,
     * the audit event is not a possible candidate for a callback, otherwise, it could be.  From here,
     * the callback api service needs to be used to determine if the subscription callback should
     * be created and published.
     * </p>
     *
     * @param auditEvent    the audit event to check
     * @return true if the audit event can be processed by the callback service, false if the audit
     * event should just be ignored.
     */
    boolean willProcessAuditEvent(@Nonnull final AuditEvent auditEvent);

    /**
     * Cleanup the callback producer
     */
    void close();
}
