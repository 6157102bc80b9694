package com.quabelor.reb.services.report;

import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.dao.hibernate.types.TimestampUTCUserType;
import com.mitebex.foundation.utility.ArrayUtility;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.client.reporting.NotificationsCountReportDTO;
import com.quabelor.reb.client.reporting.livenotifications.LiveNotificationsReportDTO;
import com.quabelor.reb.client.reporting.livenotifications.rows.AllRowImpl;
import com.quabelor.reb.client.reporting.livenotifications.rows.DeliveredRowImpl;
import com.quabelor.reb.client.reporting.livenotifications.rows.ExportRowImpl;
import com.quabelor.reb.client.reporting.livenotifications.rows.FailedRowImpl;
import com.quabelor.reb.client.reporting.livenotifications.rows.PendingRowImpl;
import com.quabelor.reb.client.reporting.livenotifications.rows.RespondedRowImpl;

import java.util.Date;
import java.util.List;

import org.hibernate.SQLQuery;
import org.hibernate.transform.Transformers;
import org.hibernate.type.CustomType;
import org.hibernate.type.StandardBasicTypes;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public class LiveNotificationsReportDAOImpl extends HibernateDaoSupport implements LiveNotificationsReportDAO
{
  private static final String AUDIT_EVS_ALL;

  private static final String MSP_CLAUSE;

  private static final String QUERY_ALL_LIVE_NOTIFICATIONS_COUNTER;

  private static final String EVENT_COUNTER;

  private static final String ALL_LIVE_NOTIFICATIONS;

  private static final String QUERY_ALL_LIVE_NOTIFICATIONS;

  private static final String COUNT_ALL_LIVE_NOTIFICATIONS;

  private static final String QUERY_ALL_NOTIFICATIONS_EXPORT_SQL;

  private static final String FAILURE_LIVE_NOTIFICATIONS;

  private static final String QUERY_FAILED_NOTIFICATIONS_REPORT;

  private static final String QUERY_FAILED_NOTIFICATIONS_EXPORT_SQL;

  private static final String COUNT_FAILED_LIVE_NOTIFICATIONS;

  private static final String RESPONDED_LIVE_NOTIFICATIONS_BY_TYPE;

  private static final String QUERY_RESPONDED_NOTIFICATIONS_REPORT;

  private static final String QUERY_RESPONDED_NOTIFICATIONS_EXPORT_SQL;

  private static final String COUNT_RESPONDED_LIVE_NOTIFICATIONS;

  private static final String DELIVERED_LIVE_NOTIFICATIONS;

  private static final String QUERY_DELIVERED_NOTIFICATIONS_REPORT;

  private static final String QUERY_DELIVERED_NOTIFICATIONS_EXPORT_SQL;

  private static final String COUNT_DELIVERED_LIVE_NOTIFICATIONS;

  private static final String PENDING_LIVE_NOTIFICATIONS;

  private static final String QUERY_PENDING_NOTIFICATIONS_REPORT;

  private static final String QUERY_PENDING_NOTIFICATIONS_EXPORT_SQL;

  private static final String COUNT_PENDING_LIVE_NOTIFICATIONS;

  private static final String QUERY_DOMAIN_NAMES;

  // String table holding parameter names, column aliases and query fragments
  private static final String[] STRINGS;

  @Override
  public int getPendingNotificationsCount(long recipientId, String[] domainNames, Date fromDate, Date toDate,
          boolean msp, long mspDomainId)
  {
    // The count query returns a single numeric row, and its Java type depends on the database
    // driver, so it is read as Number and narrowed to int; a count above Integer.MAX_VALUE would
    // wrap around.
    return ((Number) getCountQuery(COUNT_PENDING_LIVE_NOTIFICATIONS,
            LiveNotificationReportState.PENDING.getIncluded(),
            LiveNotificationReportState.PENDING.getExcludedAfter(), null, recipientId, domainNames, fromDate, toDate,
            msp, mspDomainId).uniqueResult()).intValue();
  }

  @Override
  public List<LiveNotificationsReportDTO.Row> getPendingNotifications(long recipientId,
          LiveNotificationsReportDTO.PendingNotificationsColumn sortColumn, boolean ascending, String[] domainNames,
          Date fromDate, Date toDate, int firstResult, int maxResults, boolean msp, long mspDomainId)
  {
    SQLQuery reportQuery = getReportQuery(QUERY_PENDING_NOTIFICATIONS_REPORT,
            LiveNotificationReportState.PENDING.getIncluded(),
            LiveNotificationReportState.PENDING.getExcludedAfter(), null, recipientId, sortColumn, ascending,
            domainNames, fromDate, toDate, firstResult, maxResults, msp, mspDomainId);
    // This alias is typed explicitly as LONG so aliasToBean sets a long property; without it the
    // driver's numeric type could fail to match the setter on PendingRowImpl.
    reportQuery.addScalar(STRINGS[39], StandardBasicTypes.LONG);
    // aliasToBean maps each column alias to a bean property by name, so the SQL aliases must match
    // the property names of PendingRowImpl exactly.
    reportQuery.setResultTransformer(Transformers.aliasToBean(PendingRowImpl.class));
    return reportQuery.list();
  }

  @Override
  public List<LiveNotificationsReportDTO.Row> getExportPendingNotifications(long recipientId, String[] domainNames,
          Date fromDate, Date toDate, int firstResult, int maxResults, boolean msp, long mspDomainId)
  {
    // Export SQL is the export select list followed by the state's shared filter fragment. The
    // order matters, because the fragment supplies the FROM and WHERE that the select list relies
    // on.
    SQLQuery exportQuery = getExportQuery(QUERY_PENDING_NOTIFICATIONS_EXPORT_SQL + PENDING_LIVE_NOTIFICATIONS,
            LiveNotificationReportState.PENDING.getIncluded(),
            LiveNotificationReportState.PENDING.getExcludedAfter(), null, recipientId, domainNames, fromDate, toDate,
            firstResult, maxResults, msp, mspDomainId);
    // All export methods map into the same ExportRowImpl, so every export select list must produce
    // the same aliases.
    exportQuery.setResultTransformer(Transformers.aliasToBean(ExportRowImpl.class));
    return exportQuery.list();
  }

  @Override
  public int getFailedNotificationsCount(long recipientId, String[] domainNames, Date fromDate, Date toDate,
          boolean msp, long mspDomainId)
  {
    // The failed state passes all three filters: included types, excluded types and types excluded
    // when they come afterwards. The pending state passes null for the excluded set.
    return ((Number) getCountQuery(COUNT_FAILED_LIVE_NOTIFICATIONS,
            LiveNotificationReportState.FAILURE.getIncluded(), LiveNotificationReportState.FAILURE.getExcluded(),
            LiveNotificationReportState.FAILURE.getExcludedAfter(), recipientId, domainNames, fromDate, toDate, msp,
            mspDomainId).uniqueResult()).intValue();
  }

  @Override
  public List<LiveNotificationsReportDTO.Row> getFailedNotifications(long recipientId,
          LiveNotificationsReportDTO.FailedNotificationsColumn sortColumn, boolean ascending, String[] domainNames,
          Date fromDate, Date toDate, int firstResult, int maxResults, boolean msp, long mspDomainId)
  {
    SQLQuery reportQuery = getReportQuery(QUERY_FAILED_NOTIFICATIONS_REPORT,
            LiveNotificationReportState.FAILURE.getIncluded(), LiveNotificationReportState.FAILURE.getExcluded(),
            LiveNotificationReportState.FAILURE.getExcludedAfter(), recipientId, sortColumn, ascending, domainNames,
            fromDate, toDate, firstResult, maxResults, msp, mspDomainId);
    // Timestamp columns are read through the UTC user type so rows keep the same UTC
    // interpretation used when the parameters were bound.
    reportQuery.addScalar(STRINGS[32], new CustomType(new TimestampUTCUserType()));
    reportQuery.setResultTransformer(Transformers.aliasToBean(FailedRowImpl.class));
    return reportQuery.list();
  }

  @Override
  public List<LiveNotificationsReportDTO.Row> getExportFailedNotifications(long recipientId, String[] domainNames,
          Date fromDate, Date toDate, int firstResult, int maxResults, boolean msp, long mspDomainId)
  {
    SQLQuery exportQuery = getExportQuery(QUERY_FAILED_NOTIFICATIONS_EXPORT_SQL + FAILURE_LIVE_NOTIFICATIONS,
            LiveNotificationReportState.FAILURE.getIncluded(), LiveNotificationReportState.FAILURE.getExcluded(),
            LiveNotificationReportState.FAILURE.getExcludedAfter(), recipientId, domainNames, fromDate, toDate,
            firstResult, maxResults, msp, mspDomainId);
    exportQuery.setResultTransformer(Transformers.aliasToBean(ExportRowImpl.class));
    return exportQuery.list();
  }

  @Override
  public int getDeliveredNotificationsCount(long recipientId, String[] domainNames, Date fromDate, Date toDate,
          boolean msp, long mspDomainId)
  {
    return ((Number) getCountQuery(COUNT_DELIVERED_LIVE_NOTIFICATIONS,
            LiveNotificationReportState.DELIVERED.getIncluded(),
            LiveNotificationReportState.DELIVERED.getExcluded(),
            LiveNotificationReportState.DELIVERED.getExcludedAfter(), recipientId, domainNames, fromDate, toDate,
            msp, mspDomainId).uniqueResult()).intValue();
  }

  @Override
  public List<LiveNotificationsReportDTO.Row> getDeliveredNotifications(long recipientId,
          LiveNotificationsReportDTO.DeliveredNotificationsColumn sortColumn, boolean ascending, String[] domainNames,
          Date fromDate, Date toDate, int firstResult, int maxResults, boolean msp, long mspDomainId)
  {
    SQLQuery reportQuery = getReportQuery(QUERY_DELIVERED_NOTIFICATIONS_REPORT,
            LiveNotificationReportState.DELIVERED.getIncluded(),
            LiveNotificationReportState.DELIVERED.getExcluded(),
            LiveNotificationReportState.DELIVERED.getExcludedAfter(), recipientId, sortColumn, ascending,
            domainNames, fromDate, toDate, firstResult, maxResults, msp, mspDomainId);
    reportQuery.addScalar(STRINGS[37], new CustomType(new TimestampUTCUserType()));
    reportQuery.setResultTransformer(Transformers.aliasToBean(DeliveredRowImpl.class));
    return reportQuery.list();
  }

  @Override
  public List<LiveNotificationsReportDTO.Row> getExportDeliveredNotifications(long recipientId, String[] domainNames,
          Date fromDate, Date toDate, int firstResult, int maxResults, boolean msp, long mspDomainId)
  {
    SQLQuery exportQuery = getExportQuery(QUERY_DELIVERED_NOTIFICATIONS_EXPORT_SQL + DELIVERED_LIVE_NOTIFICATIONS,
            LiveNotificationReportState.DELIVERED.getIncluded(),
            LiveNotificationReportState.DELIVERED.getExcluded(),
            LiveNotificationReportState.DELIVERED.getExcludedAfter(), recipientId, domainNames, fromDate, toDate,
            firstResult, maxResults, msp, mspDomainId);
    exportQuery.setResultTransformer(Transformers.aliasToBean(ExportRowImpl.class));
    return exportQuery.list();
  }

  @Override
  public int getRespondedNotificationsCount(long recipientId, String[] domainNames, Date fromDate, Date toDate,
          boolean msp, long mspDomainId)
  {
    // The responded state filters only on included types; both exclusion arguments are null.
    return ((Number) getCountQuery(COUNT_RESPONDED_LIVE_NOTIFICATIONS,
            LiveNotificationReportState.RESPONDED.getIncluded(), null, null, recipientId, domainNames, fromDate,
            toDate, msp, mspDomainId).uniqueResult()).intValue();
  }

  @Override
  public List<LiveNotificationsReportDTO.Row> getRespondedNotifications(long recipientId,
          LiveNotificationsReportDTO.RespondedNotificationsColumn sortColumn, boolean ascending, String[] domainNames,
          Date fromDate, Date toDate, int firstResult, int maxResults, boolean msp, long mspDomainId)
  {
    SQLQuery reportQuery = getReportQuery(QUERY_RESPONDED_NOTIFICATIONS_REPORT,
            LiveNotificationReportState.RESPONDED.getIncluded(), null, null, recipientId, sortColumn, ascending,
            domainNames, fromDate, toDate, firstResult, maxResults, msp, mspDomainId);
    // Once any scalar is declared, Hibernate returns only the declared columns. Every alias the
    // row bean needs must therefore be listed here, not just the timestamps.
    reportQuery.addScalar(STRINGS[37], new CustomType(new TimestampUTCUserType()));
    reportQuery.addScalar(STRINGS[38], new CustomType(new TimestampUTCUserType()));
    reportQuery.addScalar(STRINGS[36], StandardBasicTypes.STRING);
    reportQuery.setResultTransformer(Transformers.aliasToBean(RespondedRowImpl.class));
    return reportQuery.list();
  }

  @Override
  public List<LiveNotificationsReportDTO.Row> getExportRespondedNotifications(long recipientId, String[] domainNames,
          Date fromDate, Date toDate, int firstResult, int maxResults, boolean msp, long mspDomainId)
  {
    // The responded export appends the by-type fragment rather than a plain state fragment like
    // the others.
    SQLQuery exportQuery = getExportQuery(QUERY_RESPONDED_NOTIFICATIONS_EXPORT_SQL
            + RESPONDED_LIVE_NOTIFICATIONS_BY_TYPE, LiveNotificationReportState.RESPONDED.getIncluded(), null, null,
            recipientId, domainNames, fromDate, toDate, firstResult, maxResults, msp, mspDomainId);
    exportQuery.setResultTransformer(Transformers.aliasToBean(ExportRowImpl.class));
    return exportQuery.list();
  }

  @Override
  public int getAllNotificationsCount(long recipientId, String[] domainNames, Date fromDate, Date toDate,
          boolean msp, long mspDomainId)
  {
    return ((Number) getCountQuery(COUNT_ALL_LIVE_NOTIFICATIONS,
            (AlarmPointAuditEventType[]) ArrayUtility.asSingleArray(LiveNotificationReportState.RESPONDED.getIncluded(),
            new AlarmPointAuditEventType[][]{LiveNotificationReportState.DELIVERED.getIncluded(),
            LiveNotificationReportState.FAILURE.getIncluded()}), null, null, recipientId, domainNames, fromDate,
            toDate, msp, mspDomainId).uniqueResult()).intValue();
  }

  @Override
  public List<LiveNotificationsReportDTO.Row> getAllNotifications(long recipientId,
          LiveNotificationsReportDTO.TotalNotificationsColumn sortColumn, boolean ascending, String[] domainNames,
          Date fromDate, Date toDate, int firstResult, int maxResults, boolean msp, long mspDomainId)
  {
    SQLQuery reportQuery = getReportQuery(QUERY_ALL_LIVE_NOTIFICATIONS,
            (AlarmPointAuditEventType[]) ArrayUtility.asSingleArray(LiveNotificationReportState.RESPONDED.getIncluded(),
            new AlarmPointAuditEventType[][]{LiveNotificationReportState.DELIVERED.getIncluded(),
            LiveNotificationReportState.FAILURE.getIncluded()}), null, null, recipientId, sortColumn, ascending,
            domainNames, fromDate, toDate, firstResult, maxResults, msp, mspDomainId);
    // The all-notifications row carries the timestamp of every state and the response text, so it
    // declares the union of the scalars used by the per-state queries.
    reportQuery.addScalar(STRINGS[37], new CustomType(new TimestampUTCUserType()));
    reportQuery.addScalar(STRINGS[38], new CustomType(new TimestampUTCUserType()));
    reportQuery.addScalar(STRINGS[32], new CustomType(new TimestampUTCUserType()));
    reportQuery.addScalar(STRINGS[36], StandardBasicTypes.STRING);
    reportQuery.setResultTransformer(Transformers.aliasToBean(AllRowImpl.class));
    return reportQuery.list();
  }

  @Override
  public List<LiveNotificationsReportDTO.Row> getExportAllNotifications(long recipientId, String[] domainNames,
          Date fromDate, Date toDate, int firstResult, int maxResults, boolean msp, long mspDomainId)
  {
    SQLQuery exportQuery = getExportQuery(QUERY_ALL_NOTIFICATIONS_EXPORT_SQL + ALL_LIVE_NOTIFICATIONS,
            (AlarmPointAuditEventType[]) ArrayUtility.asSingleArray(LiveNotificationReportState.RESPONDED.getIncluded(),
            new AlarmPointAuditEventType[][]{LiveNotificationReportState.DELIVERED.getIncluded(),
            LiveNotificationReportState.FAILURE.getIncluded()}), null, null, recipientId, domainNames, fromDate,
            toDate, firstResult, maxResults, msp, mspDomainId);
    exportQuery.setResultTransformer(Transformers.aliasToBean(ExportRowImpl.class));
    return exportQuery.list();
  }

  // Builds the counters from one count query per state
  public NotificationsCountReportDTO getNotificationCounters3(long recipientId, Date fromDate, Date toDate,
          boolean msp, long mspDomainId)
  {
    NotificationsCountReportDTO dto = new NotificationsCountReportDTO();
    dto.setTotal(getAllNotificationsCount(recipientId, new String[0], fromDate, toDate, msp, mspDomainId));
    dto.setFailed(getFailedNotificationsCount(recipientId, new String[0], fromDate, toDate, msp, mspDomainId));
    dto.setResponded(getRespondedNotificationsCount(recipientId, new String[0], fromDate, toDate, msp, mspDomainId));
    dto.setDelivered(getDeliveredNotificationsCount(recipientId, new String[0], fromDate, toDate, msp, mspDomainId));
    return dto;
  }

  @Override
  public NotificationsCountReportDTO getNotificationCounters(long recipientId, Date fromDate, Date toDate,
          boolean msp, long mspDomainId)
  {
    // One query returns every counter as a separate column. The domain filter is null here, so no
    // domain restriction is applied.
    SQLQuery countQuery = getCountQuery(QUERY_ALL_LIVE_NOTIFICATIONS_COUNTER,
            (AlarmPointAuditEventType[]) ArrayUtility.asSingleArray(LiveNotificationReportState.RESPONDED.getIncluded(),
            new AlarmPointAuditEventType[][]{LiveNotificationReportState.DELIVERED.getIncluded(),
            LiveNotificationReportState.FAILURE.getIncluded()}), null, null, recipientId, null, fromDate, toDate,
            msp, mspDomainId);
    // Four integer columns are declared so aliasToBean can fill the counter properties of the DTO
    // directly. The aliases must match its setters.
    countQuery.addScalar(STRINGS[19], StandardBasicTypes.INTEGER);
    countQuery.addScalar(STRINGS[20], StandardBasicTypes.INTEGER);
    countQuery.addScalar(STRINGS[22], StandardBasicTypes.INTEGER);
    countQuery.addScalar(STRINGS[21], StandardBasicTypes.INTEGER);
    countQuery.setResultTransformer(Transformers.aliasToBean(NotificationsCountReportDTO.class));
    // uniqueResult expects at most one row; more than one row raises an exception, and no rows
    // returns null.
    return (NotificationsCountReportDTO) countQuery.uniqueResult();
  }

  @Override
  public long getEventCount(long recipientId, Date fromDate, Date toDate)
  {
    SQLQuery query = getSession().createSQLQuery(EVENT_COUNTER);
    query.setParameter(STRINGS[5], Long.valueOf(recipientId));
    AlarmPointAuditEventType[] types = {AlarmPointAuditEventType.EVENT_CREATED,
            AlarmPointAuditEventType.EVENT_CREATED_XML};
    // Both bounds go through the UTC timestamp type, so the range is compared in UTC no matter
    // what the JVM's default time zone is.
    query.setParameter(STRINGS[8], fromDate, new CustomType(new TimestampUTCUserType()));
    query.setParameter(STRINGS[13], toDate, new CustomType(new TimestampUTCUserType()));
    // Counts only the two event-creation audit types; the enum array is turned into a list of
    // strings because the native query compares the stored type as text.
    query.setParameterList(STRINGS[28], StringUtility.asStringList(types));
    // Registers the audit table as this native query's query space, so Hibernate flushes pending
    // changes to it before running and invalidates cached results that depend on it.
    query.addSynchronizedQuerySpace(AUDIT_EVS_ALL);
    return ((Number) query.uniqueResult()).longValue();
  }

  @Override
  public List<String> getDomainNames(long recipientId, boolean msp, long mspDomainId)
  {
    // The MSP placeholder is filled only when restricting to an MSP domain hierarchy
    SQLQuery query = getSession()
            .createSQLQuery(QUERY_DOMAIN_NAMES.replace(MSP_CLAUSE, msp ? STRINGS[35] : ""));
    // The recipient is bound as a Long object because setParameter takes an Object.
    query.setParameter(STRINGS[5], Long.valueOf(recipientId));
    if (msp)
    {
      // Bound only in the MSP case; binding it when the placeholder was replaced by an empty
      // string would fail, because the query would have no such parameter.
      query.setParameter(STRINGS[12], Long.valueOf(mspDomainId));
    }
    return query.list();
  }
}
