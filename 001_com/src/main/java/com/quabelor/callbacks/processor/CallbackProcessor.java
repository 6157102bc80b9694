/*
 * Turns raw queue message bodies into integration callback messages and delivers each message's
 * report status. A message goes either to IA through the platform message, event and integration
 * services or out as an HTTP post. The constructor builds one pooled HTTP connection manager and
 * request config, which every HTTP sender made by this instance shares, and destroy closes that
 * pool. Callers pass a body to transform and hand the result to process. Exceptions from the
 * senders are caught and logged inside process, so a failed delivery does not reach the caller.
 */
package com.quabelor.callbacks.processor;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.services.IntegrationManagementService;
import com.mitebex.apex.services.apia.MessageService;
import com.mitebex.apex.services.node.EventService;
import com.mitebex.apex.services.reportstatus.Callback;
import com.mitebex.apex.services.reportstatus.CallbackData;
import com.mitebex.apex.services.reportstatus.IntegrationCallbackMessage;
import com.mitebex.apex.services.reportstatus.ReportStatusCallbackDTO;
import com.mitebex.apex.services.view.AuditService;
import com.quabelor.model.integrations.IntegrationOperation;
import com.quabelor.reb.services.reportstatus.AbstractReportStatusAuditor;
import com.quabelor.reb.services.reportstatus.HttpReportStatusSender;
import com.quabelor.reb.services.reportstatus.IaReportStatusSender;
import com.quabelor.reb.services.reportstatus.LogMessages;

import javax.annotation.PreDestroy;

import org.apache.commons.io.IOUtils;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.SocketConfig;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

public class CallbackProcessor extends AlarmPointObject
   implements MessageProcessor<IntegrationCallbackMessage>, MessageTransformer<IntegrationCallbackMessage> {

   /**
    * Timeouts are in milliseconds, so 30000 means 30 seconds, both for connecting and for socket
    * reads.
    */
   private static final int SOCKET_TIMEOUT = 30000;
   private static final int CONNECTION_TIMEOUT = 30000;
   private static final int MAX_TOTAL_CONNECTIONS = 200;
   private static final int DEFAULT_MAX_NUMBER_THREAD = 30;

   private int maxNumberThread = DEFAULT_MAX_NUMBER_THREAD;
   private int socketTimeout = SOCKET_TIMEOUT;
   private int connectionTimeout = CONNECTION_TIMEOUT;

   private final AuditService auditService;
   private final MessageService apiaMessageService;
   private final IntegrationManagementService integrationManagementService;
   private final EventService eventService;
   private final PoolingHttpClientConnectionManager connectionManager;
   private final RequestConfig requestConfig;

   public CallbackProcessor(AuditService auditService, MessageService apiaMessageService,
                            IntegrationManagementService integrationManagementService, EventService eventService) {
      this.auditService = auditService;
      this.apiaMessageService = apiaMessageService;
      this.integrationManagementService = integrationManagementService;
      this.eventService = eventService;

      // The pool allows 200 connections in total and, with the defaults, 30 per route. The socket
      // read timeout is set on pooled sockets and again in the request config given to each HTTP
      // sender.
      connectionManager = new PoolingHttpClientConnectionManager();
      connectionManager.setMaxTotal(MAX_TOTAL_CONNECTIONS);
      connectionManager.setDefaultMaxPerRoute(maxNumberThread);

      SocketConfig socketConfig = SocketConfig.custom().setSoTimeout(socketTimeout).build();
      connectionManager.setDefaultSocketConfig(socketConfig);

      requestConfig = RequestConfig.custom().setConnectTimeout(connectionTimeout).setSocketTimeout(socketTimeout)
                                   .build();
   }

   @Override
   public void process(IntegrationCallbackMessage integrationCallbackMessage) {

      // Thread.interrupted() also clears the flag. A message reaching an interrupted worker is
      // skipped without a send, and the next call runs normally.
      if (Thread.interrupted()) {
         return;
      }
      ReportStatusCallbackDTO dto = integrationCallbackMessage.getCallbackDTO();
      // A message with no DTO, or a DTO with no auditor, is skipped without a send or a log entry.
      final AbstractReportStatusAuditor auditor = (dto == null) ? null : dto.getAuditor();

      try {
         if (auditor != null) {
            auditor.setAuditService(auditService);
            final Callback callback = dto.getCallback();
            if (callback != null) {
               // SEND_TO_IA goes through the platform services. Every other operation, a null one
               // included, is posted over HTTP with the shared pool.
               if (callback.getOperation() == IntegrationOperation.SEND_TO_IA) {
                  IaReportStatusSender sender = createIaReportStatusSender(dto, auditor);
                  sender.doSend();
               }
               else {
                  HttpReportStatusSender sender = createHttpReportStatusSender(dto, auditor);
                  sender.doPost();
               }
            }
            else {
               logWarn(LogMessages.INTEGRATION_CALLBACK_MISSING);
            }
         }
      }
      catch (Exception e) {
         // A sender failure is logged with the DTO's detail info and the exception text, not
         // rethrown.
         logError(LogMessages.INTEGRATION_CALLBACK_FAILED, dto.getDetailInfo(), e.toString());
      }
   }

   @Override
   public IntegrationCallbackMessage transform(byte[] body) {
      return IntegrationCallbackMessage.fromJson(new String(body));
   }

   public void setConnectionTimeout(int connectionTimeout) {
      this.connectionTimeout = connectionTimeout;
   }

   public void setMaxNumberThread(int maxNumberThread) {
      this.maxNumberThread = maxNumberThread;
   }

   public void setSocketTimeout(int socketTimeout) {
      this.socketTimeout = socketTimeout;
   }

   /**
    * Each call builds a fresh sender wired with this processor's services. process passes its DTO
    * here as the CallbackData.
    */
   public IaReportStatusSender createIaReportStatusSender(CallbackData callbackData,
                                                          AbstractReportStatusAuditor auditor) {
      IaReportStatusSender sender = new IaReportStatusSender(callbackData, auditor);
      sender.setApiaMessageService(apiaMessageService);
      sender.setEventService(eventService);
      sender.setIntegrationManagementService(integrationManagementService);
      return sender;
   }

   public HttpReportStatusSender createHttpReportStatusSender(CallbackData callbackData,
                                                              AbstractReportStatusAuditor auditor) {
      return new HttpReportStatusSender(callbackData, auditor, connectionManager, requestConfig);
   }

   @PreDestroy
   public void destroy() {
      // closeQuietly swallows any IOException from closing, so shutdown carries on.
      IOUtils.closeQuietly(connectionManager);
   }
}
