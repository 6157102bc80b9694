/*
 * Wraps a row synchronizer as an AOP method interceptor so that each processRow or
 * processModelObject call is framed by start and end report events and has its outcome recorded. A
 * successful call submits a success under the synchronizer's external key. An Exception becomes an
 * audit event whose message depends on the exception type; it is logged, submitted as a failure
 * and rethrown. Calls to other methods pass straight through. The level, audit level and failure
 * status set in the constructor have protected setters, so a subclass such as
 * JoinedTableRowReporter can change them.
 */
package com.mitebex.apex.datasynchronizer.processor;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncLevelType;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;
import com.mitebex.apex.audit.SynchronizerAuditEvent;
import com.mitebex.apex.audit.SynchronizerAuditEventFactory;
import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointMissingPropertyException;
import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointMissingReferenceException;
import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointMissingRequiredFieldException;
import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointNoExternalKeySpecifiedException;
import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointProxyException;
import com.mitebex.apex.datasynchronizer.exceptions.DataSyncAuditEventException;
import com.mitebex.apex.datasynchronizer.exceptions.DataSyncValidationFailedException;
import com.mitebex.apex.datasynchronizer.reporting.ProcessLevel;
import com.mitebex.apex.datasynchronizer.reporting.ReportKeeper;
import com.mitebex.apex.datasynchronizer.services.AuditSyncService;
import com.mitebex.apex.exceptions.AlarmPointCouldNotRemoveException;
import com.mitebex.apex.exceptions.AlarmPointCouldNotSaveOrUpdateException;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.exceptions.AlarmPointNotFoundException;
import com.mitebex.foundation.exceptions.FoundationException;
import com.mitebex.foundation.exceptions.FoundationRuntimeException;

import java.util.Map;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.orm.hibernate5.HibernateSystemException;

/*
 * This class monitors actions internal to the processRow and processModelObject
 * methods within the RowSync class.
 */
public class RowReporter extends AlarmPointObject implements MethodInterceptor {

    /**
     * Receives the start, end, success and failure submissions; it must be set before any
     * intercepted call.
     */
    ReportKeeper reportKeeper;
    /**
     * Logs the audit events and formats Hibernate exceptions into audit messages.
     */
    AuditSyncService auditSyncService;
    
    private ProcessLevel level;
    private AlarmPointSyncLevelType auditLevel;
    private AlarmPointSyncStatusType failureStatus;
    
    /**
     * Defaults for ordinary rows: row level reporting and a plain failure status.
     */
    public RowReporter() {
        super();
        setLevel(ProcessLevel.ROW);
        setAuditLevel(AlarmPointSyncLevelType.ROW);
        setFailureStatus(AlarmPointSyncStatusType.FAILURE);
    }
    
    /**
     * See class notes.  This class only monitors processRow/processModelObject and
     * audit events.
     */
    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {
        //Check method name.
        String methodName = invocation.getMethod().getName();
        // Any other method proceeds unchanged, with no reporting, and its own return value is
        // passed back.
        if (!(methodName.equals("processRow")) && !(methodName.equals("processModelObject"))) {
            return invocation.proceed();
        }

        logStartProcess();
        // The target must be a RowSynchronizer; its external key names both the success and the
        // failure submissions.
        RowSynchronizer object = (RowSynchronizer) invocation.getThis();
        try {
            invocation.proceed();
            // Success is submitted only after the call returns; the intercepted method's result is
            // discarded and null is returned below.
            getReportKeeper().submitSuccess(object.getExternalKey(), null);
            
        } catch (Exception ex) {
            //If we have an Exception make sure we submit it for batch success monitoring. 
          SynchronizerAuditEvent sae = SynchronizerAuditEventFactory.getAuditEvent(
                  getAuditLevel(), AlarmPointSyncAuditEventType.COMPLETE, getFailureStatus());

          // Branches are tested in order and the first match wins, so the listed AlarmPoint types,
          // which get no message, are checked before the general Foundation branches.
          if (ex instanceof HibernateSystemException) {
              sae.setAuditMessage("Hibernate error." + getAuditSyncService().processHibernateException(ex));
          }
          else if (ex instanceof DataSyncAuditEventException) {
              // The exception carries a complete audit event, which replaces the one built above
              // along with its level and status.
              sae = ((DataSyncAuditEventException) ex).getAuditEvent();
          }
          else if ((ex instanceof AlarmPointCouldNotSaveOrUpdateException) || (ex instanceof AlarmPointMissingPropertyException)
                  || (ex instanceof AlarmPointMissingReferenceException) || (ex instanceof AlarmPointMissingRequiredFieldException)
                  || (ex instanceof AlarmPointNoExternalKeySpecifiedException) || (ex instanceof AlarmPointProxyException)
                  || (ex instanceof AlarmPointNotFoundException) || (ex instanceof AlarmPointCouldNotRemoveException)) {
              //No audit message is set for these exceptions.
          }
          else if (ex instanceof FoundationException) {
              sae.setAuditMessage(((FoundationException) ex).getRawMessage());
          }
          else if (ex instanceof FoundationRuntimeException) {
              sae.setAuditMessage(((FoundationRuntimeException) ex).getRawMessage());
          }
          //All other generic exceptions (includes SQLException). 
          else {
              // Anything else, SQLException included, uses the plain exception message.
              sae.setAuditMessage(ex.getMessage());
          }
          
          // This check runs after the chain, so for a data integrity violation on a table ending
          // in DS_USERS_D the duplicate login message replaces any message set above.
          if ((ex instanceof DataIntegrityViolationException) && (object.getTableName().endsWith("DS_USERS_D"))) {
               sae.setAuditMessage("User could not be synchronized; the user with external key " + object.getExternalKey() 
                                     + "  has the same web login ID, user ID, or phone login ID of a user already in the system.");
           }

          //Anticipated exceptions are logged without the exception itself; any others
          //(SQLExceptions, etc.) are logged with it.  Rethrow the exception.
          if ((ex instanceof DataSyncAuditEventException) 
                  || (ex instanceof DataSyncValidationFailedException)
                  || (ex instanceof AlarmPointInvalidArgumentException)
                  || (ex instanceof AlarmPointMissingPropertyException) 
                  || (ex instanceof AlarmPointMissingReferenceException)
                  || (ex instanceof AlarmPointMissingRequiredFieldException)
                  || (ex instanceof AlarmPointNotFoundException)) {
              // Expected validation and lookup failures are logged without a stack trace; every
              // other exception is passed to the log as well.
              getAuditSyncService().logErrorAuditEvent(sae);
          } else {
              getAuditSyncService().logErrorAuditEvent(sae, ex);
          }
          // The failure goes through reportFailure so that a subclass can record it differently,
          // as a partial failure for joined rows, before the exception reaches the caller.
          reportFailure(object.getExternalKey(), null, ex);
          throw ex;
      }
          catch (Throwable t) {
              //Unexpected throwables are logged and swallowed so the task does not die.
              getLogger().error("EPIC_UNEXPECTED_THROWABLE", t);
              // Only non-Exception throwables reach here, since the rethrow above leaves this try;
              // they submit neither success nor failure.
              return null;
          }
        finally {
            // Runs on every path, so each start event is matched by an end event at the same
            // level.
            logEndProcess();
        }
        return null;
    }
    
    /**
     * Submits a full failure; JoinedTableRowReporter overrides this to submit a partial failure
     * instead.
     */
    protected void reportFailure(String externalKey, Map<String, Object> details, Exception ex) {
        getReportKeeper().submitFailure(externalKey, details, ex);
    }
    
    public ReportKeeper getReportKeeper() {
        return reportKeeper;
    }

    public void setReportKeeper(ReportKeeper reportKeeper) {
        this.reportKeeper = reportKeeper;
    }

    public AuditSyncService getAuditSyncService() {
        return auditSyncService;
    }

    public void setAuditSyncService(AuditSyncService auditSyncService) {
        this.auditSyncService = auditSyncService;
    }
    
    /**
     * Level used for the start and end events, set by the constructor and by subclasses.
     */
    protected void setLevel(ProcessLevel level) {
        this.level = level;
    }
    
    protected ProcessLevel getLevel() {
        return this.level;
    }
    
    protected void logStartProcess() {
        getReportKeeper().startProcess(getLevel());
    }
    
    protected void logEndProcess() {
        getReportKeeper().endProcess(getLevel());
    }

    protected AlarmPointSyncLevelType getAuditLevel() {
        return auditLevel;
    }

    protected void setAuditLevel(AlarmPointSyncLevelType auditLevel) {
        this.auditLevel = auditLevel;
    }

    public AlarmPointSyncStatusType getFailureStatus() {
        return failureStatus;
    }

    public void setFailureStatus(AlarmPointSyncStatusType failureStatus) {
        this.failureStatus = failureStatus;
    }
}
