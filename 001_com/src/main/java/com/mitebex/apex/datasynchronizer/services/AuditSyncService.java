package com.mitebex.apex.datasynchronizer.services;

import com.mitebex.apex.audit.AuditEvent;

/**
 * Interface for syncing Audit information. Wrapper service interface for
 * synchronizing with AlarmPoint audit.
 */
public interface AuditSyncService {
    /**
     * Log and save an audit event.
     *
     * @param auditEvent AuditEvent to be logged and saved.
     */
    public void saveOrUpdateAuditEvent(AuditEvent auditEvent);

    /**
     * Log at warn level and save an audit event.
     *
     * @param auditEvent AuditEvent to be logged at warn level and saved.
     */
    public void logWarnAuditEvent(AuditEvent auditEvent);

    /**
     * Log at error level and save an audit event.
     *
     * @param auditEvent AuditEvent to be logged at error level and saved.
     */
    public void logErrorAuditEvent(AuditEvent auditEvent);

    /**
     * Log at error level and save an audit event.
     *
     * @param auditEvent AuditEvent to be logged at error level and saved.
     * @param cause      cause of the error.
     */
    public void logErrorAuditEvent(AuditEvent auditEvent, Throwable cause);


    /**
     * Process HibernateExceptions and retrieve the failed hibernate actions
     * InvocationTargetException message.
     *
     * @param e exception to be processed.
     * @return Error message formatted as follows: " Inner message: <REASON
     * EXCEPTION OCCURRED>".
     */
    public String processHibernateException(Exception e);

    /**
     * Log an audit event and throw a no external key exception.
     *
     * @param message error message to throw.
     */
    public void throwAndLogNoExternalKeySpecifiedException(String message);
}
