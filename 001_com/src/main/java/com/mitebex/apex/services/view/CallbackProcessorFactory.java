package com.mitebex.apex.services.view;

import com.mitebex.apex.services.IntegrationManagementService;
import com.mitebex.apex.services.apia.MessageService;
import com.mitebex.apex.services.node.EventService;
import com.quabelor.callbacks.processor.CallbackProcessor;

/**
 * Factory used to produce a {@link CallbackProcessor}. This is used for pluggable message
 * callback processors.
 */
public interface CallbackProcessorFactory {
	
	/**
     * Creates a callback processor.
     * @param auditService
     * @param messageService
     * @param integrationService
     * @param eventService
     * @return
     */
    public CallbackProcessor create(AuditService auditService,
			MessageService messageService,
			IntegrationManagementService integrationService,
			EventService eventService);

}
