/*
 * Builds a new CallbackProcessor from the given services on each call, so each processor gets its
 * own HTTP connection pool.
 */
package com.quabelor.callbacks.processor;

import com.mitebex.apex.services.IntegrationManagementService;
import com.mitebex.apex.services.apia.MessageService;
import com.mitebex.apex.services.node.EventService;
import com.mitebex.apex.services.view.AuditService;
import com.mitebex.apex.services.view.CallbackProcessorFactory;

public class CallbackProcessorFactoryImpl implements CallbackProcessorFactory {

   @Override
   public CallbackProcessor create(AuditService auditService, MessageService apiaMessageService,
                                   IntegrationManagementService integrationManagementService, EventService eventService) {
      // createWorkerThreads in CallbackConsumerService calls the factory once per worker, so each
      // worker gets its own processor.
      return new CallbackProcessor(auditService, apiaMessageService, integrationManagementService, eventService);
   }
}
