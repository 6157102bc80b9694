/*
 * Stops a service when RabbitMQ connection recovery begins and starts it again once recovery
 * completes. Each callback puts the host version into the logging MDC and removes it in finally,
 * so log lines from the stop or start carry it. A failed stop or start is logged and sets the
 * service to FAILED instead of throwing back to the caller.
 */
package com.quabelor.callbacks.service;

import com.mitebex.foundation.log.MetaKeys;
import com.rabbitmq.client.Recoverable;
import com.rabbitmq.client.RecoveryListener;
import com.quabelor.services.ServiceWithStatus;

import javax.annotation.Nonnull;

import org.slf4j.MDC;

class RabbitConnectionListener implements RecoveryListener
{
    private final ServiceWithStatus service;
    private final String vhostVersion;

    RabbitConnectionListener(@Nonnull ServiceWithStatus service, String vhostVersion)
    {
        this.service = service;
        this.vhostVersion = vhostVersion;
    }

    @Override
    public void handleRecovery(Recoverable recoverable)
    {
        MDC.put(MetaKeys.VERSION.getKey(), vhostVersion);
        // Completion is logged before start, so this message appears even if the restart then
        // fails.
        this.service.logInfo(LogMessages.CONNECTION_RECOVERY_COMPLETE);
        try
        {
            this.service.start();
        }
        catch (Exception e)
        {
            this.service.logError(LogMessages.CONNECTION_RECOVERY_START_FAILED, e);
            this.service.setStatus(ServiceWithStatus.Status.FAILED);
        }
        finally
        {
            MDC.remove(MetaKeys.VERSION.getKey());
        }
    }

    @Override
    public void handleRecoveryStarted(Recoverable recoverable)
    {
        MDC.put(MetaKeys.VERSION.getKey(), this.vhostVersion);
        try
        {
            this.service.logInfo(LogMessages.CONNECTION_RECOVERY_START);
            this.service.stop();
        }
        catch (Exception e)
        {
            this.service.logError(LogMessages.CONNECTION_RECOVERY_STOP_FAILED, e);
            this.service.setStatus(ServiceWithStatus.Status.FAILED);
        }
        finally
        {
            MDC.remove(MetaKeys.VERSION.getKey());
        }
    }
}
