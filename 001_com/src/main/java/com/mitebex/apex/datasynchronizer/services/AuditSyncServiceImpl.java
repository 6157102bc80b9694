package com.mitebex.apex.datasynchronizer.services;

import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncLevelType;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;
import com.mitebex.apex.audit.AuditEvent;
import com.mitebex.apex.audit.SynchronizerAuditEvent;
import com.mitebex.apex.audit.SynchronizerAuditEventFactory;
import com.mitebex.apex.audit.SynchronizerOrganizationAuditEvent;
import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointNoExternalKeySpecifiedException;
import com.mitebex.apex.services.view.AuditService;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.foundation.log.FormattedLogging;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.springframework.orm.hibernate5.HibernateSystemException;

/**
 * Implementation of AuditSyncService.
 */
public class AuditSyncServiceImpl implements AuditSyncService {
    /**
     * Logger for Audit logs.
     */
    private static final FormattedLogging LOGGER = FormattedLogging.getLogger("AUDIT_SYNC");

    /**
     * Audit service to save auditing events to the repository.
     */
    private AuditService auditService;

    /**
     * Organization service for synchronization.
     */
    private OrganizationService organizationService;

    /**
     * Map organization names to organization ids.
     */
    private final Map<String, Long> orgIdMap = new HashMap<String, Long>();

    /**
     * {@inheritDoc}
     * <p/>
     * @see
     * com.mitebex.apex.datasynchronizer.services.AuditSyncService#saveOrUpdateAuditEvent(com.mitebex.apex.audit.AuditEvent)
     */
    @Override
    public void saveOrUpdateAuditEvent(final AuditEvent auditEvent) {
        // A null event is logged as an empty line and still passed on to persistEvent.
        LOGGER.info(auditEvent == null ? "" : auditEvent.toString());
        this.persistEvent(auditEvent);
    }

    /**
     * {@inheritDoc}
     * <p/>
     * @see
     * com.mitebex.apex.datasynchronizer.services.AuditSyncService#logWarnAuditEvent(com.mitebex.apex.audit.AuditEvent)
     */
    @Override
    public void logWarnAuditEvent(final AuditEvent auditEvent) {
        LOGGER.warn(auditEvent == null ? "" : auditEvent.toString());
        this.persistEvent(auditEvent);
    }

    /**
     * {@inheritDoc}
     * <p/>
     * @see
     * com.mitebex.apex.datasynchronizer.services.AuditSyncService#logErrorAuditEvent(com.mitebex.apex.audit.AuditEvent)
     */
    @Override
    public void logErrorAuditEvent(final AuditEvent auditEvent) {
        LOGGER.error(auditEvent == null ? "" : auditEvent.toString());
        this.persistEvent(auditEvent);
    }

    /**
     * {@inheritDoc}
     * <p/>
     * @see
     * com.mitebex.apex.datasynchronizer.services.AuditSyncService#logErrorAuditEvent(com.mitebex.apex.audit.AuditEvent,
     * java.lang.Throwable)
     */
    @Override
    public void logErrorAuditEvent(final AuditEvent auditEvent, final Throwable cause) {
        LOGGER.error(auditEvent == null ? "" : auditEvent.toString(), cause);
        this.persistEvent(auditEvent);
    }

    /**
     * Perform some additional manipulation in addition to persisting the event
     * specified.
     * @param auditEvent the audit event to persist.
     */
    protected void persistEvent(final AuditEvent auditEvent) {
        // If the audit event is a synchronizer organization audit event and
        // the org ID is not yet set, set the org ID looked up by org name.
        if (auditEvent instanceof SynchronizerOrganizationAuditEvent &&
                auditEvent.getOrgId() == null) {

            final String orgName = ((SynchronizerOrganizationAuditEvent)auditEvent).getOrganization();
            // Org ids are cached by name for the life of this instance and never evicted, so a
            // renamed or recreated org keeps its old id.
            Long orgId = this.orgIdMap.get(orgName);
            if (orgId == null) {
                // A null result from the lookup is cached too, so the map cannot tell a missing
                // org apart from one not yet looked up.
                orgId = this.organizationService.getOrgIdByName(orgName);
                ((SynchronizerOrganizationAuditEvent)auditEvent).setOrgId(orgId);
                this.orgIdMap.put(orgName, orgId);
            }  else {
                ((SynchronizerOrganizationAuditEvent)auditEvent).setOrgId(orgId);
            }
        }
        // The event is saved without logging because it has already been logged at the caller's
        // chosen level.
        this.getAuditService().saveOrUpdateWithoutLogging(auditEvent);
    }

    /**
     * {@inheritDoc}
     * <p/>
     * @see
     * com.mitebex.apex.datasynchronizer.services.AuditSyncService#processHibernateException(java.lang.Exception)
     */
    @Override
    public String processHibernateException(final Exception e) {
        final StringBuilder sb = new StringBuilder();
        if (e instanceof HibernateSystemException) {
            String innerAlarmpointMessage = "Unable to retrieve inner error message.";
            Throwable t = e.getCause();
            // At most ten causes are walked, which bounds the search on long or cyclic cause
            // chains. The first InvocationTargetException wins.
            for (int i = 0; i < 10 && t != null; t = t.getCause(), i++) {
                if (t instanceof InvocationTargetException) {
                    final InvocationTargetException ite = (InvocationTargetException)t;
                    // The message of the wrapped exception may itself be null, and it is then
                    // appended as "null".
                    innerAlarmpointMessage = ite.getTargetException().getMessage();
                    break;
                }
            }
            sb.append(" Inner message: ").append(innerAlarmpointMessage);
        }
        // Exceptions that are not HibernateSystemException produce an empty string, so callers can
        // append the result unconditionally.
        return sb.toString();
    }

    @Override
    public void throwAndLogNoExternalKeySpecifiedException(final String message) {
        final SynchronizerAuditEvent sae = SynchronizerAuditEventFactory.getAuditEvent(AlarmPointSyncLevelType.TABLE,
                AlarmPointSyncAuditEventType.NO_EXTERNAL_KEY,
                AlarmPointSyncStatusType.FAILURE);
        sae.setAuditMessage(message);
        // The event is logged at error level and saved before the exception is thrown, so it is
        // recorded even if the caller swallows the exception.
        this.logErrorAuditEvent(sae);
        throw new AlarmPointNoExternalKeySpecifiedException(message);
    }

    /**
     * Gets audit service.
     * @return Audit service.
     */
    public AuditService getAuditService() {
        return this.auditService;
    }

    /**
     * Sets audit service.
     * @param auditService Audit service.
     */
    public void setAuditService(final AuditService auditService) {
        this.auditService = auditService;
    }

    /**
     * Gets organization service.
     * @return Organization service.
     */
    public OrganizationService getOrganizationService() {
        return this.organizationService;
    }

    /**
     * Sets organization service.
     * @param organizationService Organization service.
     */
    public void setOrganizationService(final OrganizationService organizationService) {
        this.organizationService = organizationService;
    }
}
