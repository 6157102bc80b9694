/*
 * Runs native SQL reports on live notifications for one recipient organization, split by state:
 * pending, failed, delivered, responded, and all combined. Each state has a count method, a sorted
 * paged report method and a paged export method, and each hands the state's audit event type lists
 * to getCountQuery, getReportQuery or getExportQuery. These builders fill the filter and
 * organization placeholders in the SQL text and create the query on the current Hibernate session.
 * They then bind only the named parameters that the final text declares. Report and export rows
 * become beans through aliasToBean, so each declared scalar alias must match a bean property.
 */
package com.quabelor.reb.services.report;

import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.dao.hibernate.types.DeviceTypeUserType;
import com.mitebex.apex.dao.hibernate.types.TimestampUTCUserType;
import com.mitebex.apex.database.AlarmPointSupportedDBMS;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.event.EventStatus;
import com.mitebex.apex.model.notifications.NotificationCategory;
import com.mitebex.foundation.utility.ArrayUtility;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.client.reporting.NotificationSortColumn;
import com.quabelor.reb.client.reporting.NotificationsCountReportDTO;
import com.quabelor.reb.client.reporting.livenotifications.LiveNotificationsReportDTO;
import com.quabelor.reb.client.reporting.livenotifications.rows.AllRowImpl;
import com.quabelor.reb.client.reporting.livenotifications.rows.DeliveredRowImpl;
import com.quabelor.reb.client.reporting.livenotifications.rows.ExportRowImpl;
import com.quabelor.reb.client.reporting.livenotifications.rows.FailedRowImpl;
import com.quabelor.reb.client.reporting.livenotifications.rows.PendingRowImpl;
import com.quabelor.reb.client.reporting.livenotifications.rows.RespondedRowImpl;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.hibernate.SQLQuery;
import org.hibernate.transform.Transformers;
import org.hibernate.type.CustomType;
import org.hibernate.type.StandardBasicTypes;
import org.springframework.orm.hibernate5.support.HibernateDaoSupport;

/**
 * Every query is created with currentSession() from HibernateDaoSupport, so each public method
 * must run where a current session is bound. The only state is the static SQL text and string
 * table, which all instances share.
 */
public class LiveNotificationsReportDAOImpl extends HibernateDaoSupport implements LiveNotificationsReportDAO
{
  /**
   * Registered as the synchronized query space on every native query here, so Hibernate's
   * auto-flush and query-cache invalidation take that space into account.
   */
  private static final String AUDIT_EVS_ALL;

  /**
   * Placeholder token in the SQL text. String.replace swaps every occurrence of it, either for an
   * organization filter fragment or for nothing, in addOrgFilters, getDomainNames and
   * getDeviceTypes.
   */
  private static final String MSP_CLAUSE;

  /**
   * Single-row query read by getNotificationCounters. It must yield the aliases STRINGS[19] to
   * STRINGS[22] as properties of NotificationsCountReportDTO.
   */
  private static final String QUERY_ALL_LIVE_NOTIFICATIONS_COUNTER;

  /**
   * Run alone by getEventCount, which binds its parameters directly instead of through
   * setNamedParameters.
   */
  private static final String EVENT_COUNTER;

  /**
   * Body fragment for the all-states export. Each export method appends its state's body fragment
   * to that state's export select text, while report and count SQL are used as single strings.
   */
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

  /**
   * Domain name list for getDomainNames. MSP_CLAUSE in it is swapped for STRINGS[35] only when an
   * MSP domain id is given.
   */
  private static final String QUERY_DOMAIN_NAMES;

  /**
   * Organization fragments that addOrgFilters inserts at MSP_CLAUSE for a non-zero organization
   * id: MSP_FILTER_SQL when includeSystemDefaultOption is true, otherwise NONMSP_FILTER_SQL.
   */
  private static final String NONMSP_FILTER_SQL;

  private static final String MSP_FILTER_SQL;

  /**
   * Placeholder that addCustomFilters replaces with the concatenated filter fragments below, or
   * removes when no filter value is set.
   */
  private static final String CUSTOM_FILTER;

  /**
   * Each fragment is inserted only when its FilterColumn slot in the filter array is non-empty.
   * setNamedParameters binds the parameter it brings in from that same slot.
   */
  private static final String CUSTOM_FILTER_EVENT_DOMAIN_SQL;

  private static final String CUSTOM_FILTER_DEVICE_TYPE_SQL;

  private static final String CUSTOM_FILTER_NOTIFICATION_ID_SQL;

  /**
   * Device type list for getDeviceTypes. MSP_CLAUSE in it is replaced with STRINGS[34] when a user
   * id other than NO_ORG_ID is passed.
   */
  private static final String QUERY_DEVICE_TYPES;

  // String table holding parameter names, column aliases and query fragments
  private static final String[] STRINGS;

  static
  {
    // The encoded contents of these strings are not part of the source: they stay blank.
    AUDIT_EVS_ALL = "";
    MSP_CLAUSE = "";
    QUERY_ALL_LIVE_NOTIFICATIONS_COUNTER = "";
    EVENT_COUNTER = "";
    ALL_LIVE_NOTIFICATIONS = "";
    QUERY_ALL_LIVE_NOTIFICATIONS = "";
    COUNT_ALL_LIVE_NOTIFICATIONS = "";
    QUERY_ALL_NOTIFICATIONS_EXPORT_SQL = "";
    FAILURE_LIVE_NOTIFICATIONS = "";
    QUERY_FAILED_NOTIFICATIONS_REPORT = "";
    QUERY_FAILED_NOTIFICATIONS_EXPORT_SQL = "";
    COUNT_FAILED_LIVE_NOTIFICATIONS = "";
    RESPONDED_LIVE_NOTIFICATIONS_BY_TYPE = "";
    QUERY_RESPONDED_NOTIFICATIONS_REPORT = "";
    QUERY_RESPONDED_NOTIFICATIONS_EXPORT_SQL = "";
    COUNT_RESPONDED_LIVE_NOTIFICATIONS = "";
    DELIVERED_LIVE_NOTIFICATIONS = "";
    QUERY_DELIVERED_NOTIFICATIONS_REPORT = "";
    QUERY_DELIVERED_NOTIFICATIONS_EXPORT_SQL = "";
    COUNT_DELIVERED_LIVE_NOTIFICATIONS = "";
    PENDING_LIVE_NOTIFICATIONS = "";
    QUERY_PENDING_NOTIFICATIONS_REPORT = "";
    QUERY_PENDING_NOTIFICATIONS_EXPORT_SQL = "";
    COUNT_PENDING_LIVE_NOTIFICATIONS = "";
    QUERY_DOMAIN_NAMES = "";
    NONMSP_FILTER_SQL = "";
    MSP_FILTER_SQL = "";
    CUSTOM_FILTER = "";
    CUSTOM_FILTER_EVENT_DOMAIN_SQL = "";
    CUSTOM_FILTER_DEVICE_TYPE_SQL = "";
    CUSTOM_FILTER_NOTIFICATION_ID_SQL = "";
    QUERY_DEVICE_TYPES = "";
    // Indexes up to 57 are read below, with STRINGS[57] as the export ORDER BY, so the table must
    // keep at least 58 entries.
    STRINGS = new String[58];
    Arrays.fill(STRINGS, "");
  }

  /**
   * Pending passes its excluded-after types in the request-types slot and null in the
   * response-types slot; a slot is read only if the SQL names its parameter. The count comes back
   * as whatever Number the driver returns, hence the cast before intValue, which keeps only the
   * low 32 bits of larger values.
   */
  @Override
  public int getPendingNotificationsCount(long recipientId, String[] domainNames, Date fromDate, Date toDate)
  {
    return ((Number) getCountQuery(COUNT_PENDING_LIVE_NOTIFICATIONS,
            LiveNotificationReportState.PENDING.getIncluded(),
            LiveNotificationReportState.PENDING.getExcludedAfter(), null, recipientId, domainNames, fromDate, toDate,
            false, NO_ORG_ID).uniqueResult()).intValue();
  }

  /**
   * Adds one LONG column, STRINGS[39], to the shared report columns. Declared scalars limit the
   * result to exactly those columns, so every property PendingRowImpl needs must be declared
   * before list().
   */
  @Override
  public List<LiveNotificationsReportDTO.Row> getPendingNotifications(long recipientId,
          LiveNotificationsReportDTO.PendingNotificationsColumn sortColumn, boolean ascending, String[] domainNames,
          Date fromDate, Date toDate, int firstResult, int maxResults)
  {
    SQLQuery reportQuery = getReportQuery(QUERY_PENDING_NOTIFICATIONS_REPORT,
            LiveNotificationReportState.PENDING.getIncluded(),
            LiveNotificationReportState.PENDING.getExcludedAfter(), null, recipientId, sortColumn, ascending,
            domainNames, fromDate, toDate, firstResult, maxResults, false, NO_ORG_ID);
    reportQuery.addScalar(STRINGS[39], StandardBasicTypes.LONG);
    reportQuery.setResultTransformer(Transformers.aliasToBean(PendingRowImpl.class));
    return reportQuery.list();
  }

  /**
   * Export SQL is the pending export select text followed by the pending body fragment. Paging
   * works as in the report, but the order is the fixed STRINGS[57] clause rather than a chosen
   * column.
   */
  @Override
  public List<LiveNotificationsReportDTO.Row> getExportPendingNotifications(long recipientId, String[] domainNames,
          Date fromDate, Date toDate, int firstResult, int maxResults)
  {
    SQLQuery exportQuery = getExportQuery(QUERY_PENDING_NOTIFICATIONS_EXPORT_SQL + PENDING_LIVE_NOTIFICATIONS,
            LiveNotificationReportState.PENDING.getIncluded(),
            LiveNotificationReportState.PENDING.getExcludedAfter(), null, recipientId, domainNames, fromDate, toDate,
            firstResult, maxResults, false, NO_ORG_ID);
    exportQuery.setResultTransformer(Transformers.aliasToBean(ExportRowImpl.class));
    return exportQuery.list();
  }

  /**
   * Passes all three failure type lists, filling the category, request and response slots of
   * getCountQuery in that order.
   */
  @Override
  public int getFailedNotificationsCount(long recipientId, String[] domainNames, Date fromDate, Date toDate)
  {
    return ((Number) getCountQuery(COUNT_FAILED_LIVE_NOTIFICATIONS,
            LiveNotificationReportState.FAILURE.getIncluded(), LiveNotificationReportState.FAILURE.getExcluded(),
            LiveNotificationReportState.FAILURE.getExcludedAfter(), recipientId, domainNames, fromDate, toDate, false,
            NO_ORG_ID).uniqueResult()).intValue();
  }

  @Override
  public List<LiveNotificationsReportDTO.Row> getFailedNotifications(long recipientId,
          LiveNotificationsReportDTO.FailedNotificationsColumn sortColumn, boolean ascending, String[] domainNames,
          Date fromDate, Date toDate, int firstResult, int maxResults)
  {
    SQLQuery reportQuery = getReportQuery(QUERY_FAILED_NOTIFICATIONS_REPORT,
            LiveNotificationReportState.FAILURE.getIncluded(), LiveNotificationReportState.FAILURE.getExcluded(),
            LiveNotificationReportState.FAILURE.getExcludedAfter(), recipientId, sortColumn, ascending, domainNames,
            fromDate, toDate, firstResult, maxResults, false, NO_ORG_ID);
    // The failed row's one extra column is a timestamp read through TimestampUTCUserType, the same
    // type used to bind the date parameters.
    reportQuery.addScalar(STRINGS[32], new CustomType(new TimestampUTCUserType()));
    reportQuery.setResultTransformer(Transformers.aliasToBean(FailedRowImpl.class));
    return reportQuery.list();
  }

  @Override
  public List<LiveNotificationsReportDTO.Row> getExportFailedNotifications(long recipientId, String[] domainNames,
          Date fromDate, Date toDate, int firstResult, int maxResults)
  {
    SQLQuery exportQuery = getExportQuery(QUERY_FAILED_NOTIFICATIONS_EXPORT_SQL + FAILURE_LIVE_NOTIFICATIONS,
            LiveNotificationReportState.FAILURE.getIncluded(), LiveNotificationReportState.FAILURE.getExcluded(),
            LiveNotificationReportState.FAILURE.getExcludedAfter(), recipientId, domainNames, fromDate, toDate,
            firstResult, maxResults, false, NO_ORG_ID);
    exportQuery.setResultTransformer(Transformers.aliasToBean(ExportRowImpl.class));
    return exportQuery.list();
  }

  /**
   * Same argument shape as the failure count, using the delivered state's three type lists.
   */
  @Override
  public int getDeliveredNotificationsCount(long recipientId, String[] domainNames, Date fromDate, Date toDate)
  {
    return ((Number) getCountQuery(COUNT_DELIVERED_LIVE_NOTIFICATIONS,
            LiveNotificationReportState.DELIVERED.getIncluded(),
            LiveNotificationReportState.DELIVERED.getExcluded(),
            LiveNotificationReportState.DELIVERED.getExcludedAfter(), recipientId, domainNames, fromDate, toDate,
            false, NO_ORG_ID).uniqueResult()).intValue();
  }

  @Override
  public List<LiveNotificationsReportDTO.Row> getDeliveredNotifications(long recipientId,
          LiveNotificationsReportDTO.DeliveredNotificationsColumn sortColumn, boolean ascending, String[] domainNames,
          Date fromDate, Date toDate, int firstResult, int maxResults)
  {
    SQLQuery reportQuery = getReportQuery(QUERY_DELIVERED_NOTIFICATIONS_REPORT,
            LiveNotificationReportState.DELIVERED.getIncluded(),
            LiveNotificationReportState.DELIVERED.getExcluded(),
            LiveNotificationReportState.DELIVERED.getExcludedAfter(), recipientId, sortColumn, ascending,
            domainNames, fromDate, toDate, firstResult, maxResults, false, NO_ORG_ID);
    // STRINGS[37] is the delivered row's extra column. The responded and all reports and the
    // export scalars declare the same alias, so their row beans share that property name.
    reportQuery.addScalar(STRINGS[37], new CustomType(new TimestampUTCUserType()));
    reportQuery.setResultTransformer(Transformers.aliasToBean(DeliveredRowImpl.class));
    return reportQuery.list();
  }

  @Override
  public List<LiveNotificationsReportDTO.Row> getExportDeliveredNotifications(long recipientId, String[] domainNames,
          Date fromDate, Date toDate, int firstResult, int maxResults)
  {
    SQLQuery exportQuery = getExportQuery(QUERY_DELIVERED_NOTIFICATIONS_EXPORT_SQL + DELIVERED_LIVE_NOTIFICATIONS,
            LiveNotificationReportState.DELIVERED.getIncluded(),
            LiveNotificationReportState.DELIVERED.getExcluded(),
            LiveNotificationReportState.DELIVERED.getExcludedAfter(), recipientId, domainNames, fromDate, toDate,
            firstResult, maxResults, false, NO_ORG_ID);
    exportQuery.setResultTransformer(Transformers.aliasToBean(ExportRowImpl.class));
    return exportQuery.list();
  }

  /**
   * Responded counts filter only on the state's included types; the request and response slots are
   * null.
   */
  @Override
  public int getRespondedNotificationsCount(long recipientId, String[] domainNames, Date fromDate, Date toDate)
  {
    return ((Number) getCountQuery(COUNT_RESPONDED_LIVE_NOTIFICATIONS,
            LiveNotificationReportState.RESPONDED.getIncluded(), null, null, recipientId, domainNames, fromDate,
            toDate, false, NO_ORG_ID).uniqueResult()).intValue();
  }

  @Override
  public List<LiveNotificationsReportDTO.Row> getRespondedNotifications(long recipientId,
          LiveNotificationsReportDTO.RespondedNotificationsColumn sortColumn, boolean ascending, String[] domainNames,
          Date fromDate, Date toDate, int firstResult, int maxResults)
  {
    SQLQuery reportQuery = getReportQuery(QUERY_RESPONDED_NOTIFICATIONS_REPORT,
            LiveNotificationReportState.RESPONDED.getIncluded(), null, null, recipientId, sortColumn, ascending,
            domainNames, fromDate, toDate, firstResult, maxResults, false, NO_ORG_ID);
    // Responded rows add two timestamp columns and one string column to the shared set; the same
    // three aliases reappear in the all report.
    reportQuery.addScalar(STRINGS[37], new CustomType(new TimestampUTCUserType()));
    reportQuery.addScalar(STRINGS[38], new CustomType(new TimestampUTCUserType()));
    reportQuery.addScalar(STRINGS[36], StandardBasicTypes.STRING);
    reportQuery.setResultTransformer(Transformers.aliasToBean(RespondedRowImpl.class));
    return reportQuery.list();
  }

  @Override
  public List<LiveNotificationsReportDTO.Row> getExportRespondedNotifications(long recipientId, String[] domainNames,
          Date fromDate, Date toDate, int firstResult, int maxResults)
  {
    SQLQuery exportQuery = getExportQuery(QUERY_RESPONDED_NOTIFICATIONS_EXPORT_SQL
            + RESPONDED_LIVE_NOTIFICATIONS_BY_TYPE, LiveNotificationReportState.RESPONDED.getIncluded(), null, null,
            recipientId, domainNames, fromDate, toDate, firstResult, maxResults, false, NO_ORG_ID);
    exportQuery.setResultTransformer(Transformers.aliasToBean(ExportRowImpl.class));
    return exportQuery.list();
  }

  /**
   * The total covers the responded, delivered and failure included types, joined by
   * ArrayUtility.asSingleArray into one category list. Pending types are not among them.
   */
  @Override
  public int getAllNotificationsCount(long recipientId, String[] domainNames, Date fromDate, Date toDate)
  {
    return ((Number) getCountQuery(COUNT_ALL_LIVE_NOTIFICATIONS,
            (AlarmPointAuditEventType[]) ArrayUtility.asSingleArray(LiveNotificationReportState.RESPONDED.getIncluded(),
            new AlarmPointAuditEventType[][]{LiveNotificationReportState.DELIVERED.getIncluded(),
            LiveNotificationReportState.FAILURE.getIncluded()}), null, null, recipientId, domainNames, fromDate,
            toDate, false, NO_ORG_ID).uniqueResult()).intValue();
  }

  @Override
  public List<LiveNotificationsReportDTO.Row> getAllNotifications(long recipientId,
          LiveNotificationsReportDTO.TotalNotificationsColumn sortColumn, boolean ascending, String[] domainNames,
          Date fromDate, Date toDate, int firstResult, int maxResults)
  {
    SQLQuery reportQuery = getReportQuery(QUERY_ALL_LIVE_NOTIFICATIONS,
            (AlarmPointAuditEventType[]) ArrayUtility.asSingleArray(LiveNotificationReportState.RESPONDED.getIncluded(),
            new AlarmPointAuditEventType[][]{LiveNotificationReportState.DELIVERED.getIncluded(),
            LiveNotificationReportState.FAILURE.getIncluded()}), null, null, recipientId, sortColumn, ascending,
            domainNames, fromDate, toDate, firstResult, maxResults, false, NO_ORG_ID);
    // The all-states row declares the extra columns of the responded and failed rows together.
    reportQuery.addScalar(STRINGS[37], new CustomType(new TimestampUTCUserType()));
    reportQuery.addScalar(STRINGS[38], new CustomType(new TimestampUTCUserType()));
    reportQuery.addScalar(STRINGS[32], new CustomType(new TimestampUTCUserType()));
    reportQuery.addScalar(STRINGS[36], StandardBasicTypes.STRING);
    reportQuery.setResultTransformer(Transformers.aliasToBean(AllRowImpl.class));
    return reportQuery.list();
  }

  @Override
  public List<LiveNotificationsReportDTO.Row> getExportAllNotifications(long recipientId, String[] domainNames,
          Date fromDate, Date toDate, int firstResult, int maxResults)
  {
    // Uses the same combined type list as the total count, with the all-states body fragment
    // appended to the export select text.
    SQLQuery exportQuery = getExportQuery(QUERY_ALL_NOTIFICATIONS_EXPORT_SQL + ALL_LIVE_NOTIFICATIONS,
            (AlarmPointAuditEventType[]) ArrayUtility.asSingleArray(LiveNotificationReportState.RESPONDED.getIncluded(),
            new AlarmPointAuditEventType[][]{LiveNotificationReportState.DELIVERED.getIncluded(),
            LiveNotificationReportState.FAILURE.getIncluded()}), null, null, recipientId, domainNames, fromDate,
            toDate, firstResult, maxResults, false, NO_ORG_ID);
    exportQuery.setResultTransformer(Transformers.aliasToBean(ExportRowImpl.class));
    return exportQuery.list();
  }

  // Builds the counters from one count query per state
  public NotificationsCountReportDTO getNotificationCounters3(long recipientId, Date fromDate, Date toDate)
  {
    NotificationsCountReportDTO dto = new NotificationsCountReportDTO();
    // An empty filter array adds no custom conditions, just as null does. Each setter runs its own
    // count query, so this issues four queries and sets no pending count.
    dto.setTotal(getAllNotificationsCount(recipientId, new String[0], fromDate, toDate));
    dto.setFailed(getFailedNotificationsCount(recipientId, new String[0], fromDate, toDate));
    dto.setResponded(getRespondedNotificationsCount(recipientId, new String[0], fromDate, toDate));
    dto.setDelivered(getDeliveredNotificationsCount(recipientId, new String[0], fromDate, toDate));
    return dto;
  }

  @Override
  public NotificationsCountReportDTO getNotificationCounters(long recipientId, Date fromDate, Date toDate)
  {
    // One query yields all four counters. Filters are null, so CUSTOM_FILTER is simply removed
    // from the text.
    SQLQuery countQuery = getCountQuery(QUERY_ALL_LIVE_NOTIFICATIONS_COUNTER,
            (AlarmPointAuditEventType[]) ArrayUtility.asSingleArray(LiveNotificationReportState.RESPONDED.getIncluded(),
            new AlarmPointAuditEventType[][]{LiveNotificationReportState.DELIVERED.getIncluded(),
            LiveNotificationReportState.FAILURE.getIncluded()}), null, null, recipientId, null, fromDate, toDate,
            false, NO_ORG_ID);
    // aliasToBean matches by alias, so the order of these addScalar calls does not decide which
    // DTO property gets which value. Declaring INTEGER converts each counter before the setters
    // are called.
    countQuery.addScalar(STRINGS[19], StandardBasicTypes.INTEGER);
    countQuery.addScalar(STRINGS[20], StandardBasicTypes.INTEGER);
    countQuery.addScalar(STRINGS[22], StandardBasicTypes.INTEGER);
    countQuery.addScalar(STRINGS[21], StandardBasicTypes.INTEGER);
    countQuery.setResultTransformer(Transformers.aliasToBean(NotificationsCountReportDTO.class));
    // uniqueResult expects at most one row; Hibernate raises an exception if the query returns
    // more.
    return (NotificationsCountReportDTO) countQuery.uniqueResult();
  }

  @Override
  public long getEventCount(long recipientId, Date fromDate, Date toDate)
  {
    // Bypasses the builders, so no placeholders are replaced and every parameter is bound
    // unconditionally. EVENT_COUNTER must therefore declare each of the four names used here.
    SQLQuery query = currentSession().createSQLQuery(EVENT_COUNTER);
    query.setParameter(STRINGS[5], Long.valueOf(recipientId));
    // Events are counted by audit type name. Both creation types, plain and XML, are bound
    // together as one string list.
    AlarmPointAuditEventType[] types = {AlarmPointAuditEventType.EVENT_CREATED,
            AlarmPointAuditEventType.EVENT_CREATED_XML};
    query.setParameter(STRINGS[8], fromDate, new CustomType(new TimestampUTCUserType()));
    query.setParameter(STRINGS[13], toDate, new CustomType(new TimestampUTCUserType()));
    query.setParameterList(STRINGS[28], StringUtility.asStringList(types));
    query.addSynchronizedQuerySpace(AUDIT_EVS_ALL);
    // Converted with longValue, so unlike the int counters a large total keeps its full range.
    return ((Number) query.uniqueResult()).longValue();
  }

  @Override
  public List<String> getDomainNames(long recipientId, long mspDomainId)
  {
    // A domain organization id other than NO_ORG_ID restricts to that MSP domain hierarchy.
    boolean msp = mspDomainId != NO_ORG_ID;
    // The MSP placeholder is filled only when restricting to an MSP domain hierarchy
    SQLQuery query = currentSession()
            .createSQLQuery(QUERY_DOMAIN_NAMES.replace(MSP_CLAUSE, msp ? STRINGS[35] : ""));
    // The recipient goes in STRINGS[5] and the MSP domain in STRINGS[12], the same names that
    // setNamedParameters uses for the organization id and the user id.
    query.setParameter(STRINGS[5], Long.valueOf(recipientId));
    // Bound only in the MSP case, the only case in which the STRINGS[35] fragment is inserted.
    if (msp)
    {
      query.setParameter(STRINGS[12], Long.valueOf(mspDomainId));
    }
    return query.list();
  }

  @Override
  public List<DeviceType> getDeviceTypes(long organziationId, long userId) {
    // A userId equal to NO_ORG_ID leaves the STRINGS[34] fragment out and STRINGS[12] unbound.
    boolean includeSystemDefaultOption = userId != NO_ORG_ID;
    String sql = QUERY_DEVICE_TYPES.replace(MSP_CLAUSE, includeSystemDefaultOption ? STRINGS[34] : "");
    SQLQuery query = currentSession().createSQLQuery(sql);
    query.setParameter(STRINGS[5], organziationId);
    if (includeSystemDefaultOption) {
      query.setParameter(STRINGS[12], userId);
    }
    // With a single declared scalar, list() returns the DeviceType values themselves rather than
    // row arrays. DeviceTypeUserType converts the column into DeviceType.
    query.addScalar(STRINGS[33], new CustomType(new DeviceTypeUserType()));
    return query.list();
  }

  /**
   * Count queries skip processOracleMSSQLFuction, so they are not adapted to the DBMS and cannot
   * hit its IllegalArgumentException. Placeholders are replaced before the query is created
   * because setNamedParameters binds from the names found in the final text. A filter fragment's
   * parameter exists only after addCustomFilters inserts it.
   */
  private SQLQuery getCountQuery(String sql, AlarmPointAuditEventType[] categoryTypes,
      AlarmPointAuditEventType[] requestTypes, AlarmPointAuditEventType[] responseTypes, long organziationId,
      String[] filters, Date startDate, Date endDate, boolean includeSystemDefaultOption, long userId) {
    
    sql = this.addCustomFilters(sql, filters);
    sql = this.addOrgFilters(sql, organziationId, includeSystemDefaultOption);
    
    SQLQuery query = currentSession().createSQLQuery(sql);
    query.addSynchronizedQuerySpace(AUDIT_EVS_ALL);

    setNamedParameters(query, categoryTypes, requestTypes, responseTypes, organziationId, filters, startDate,
        endDate, includeSystemDefaultOption, userId);

    return query;
  }
  
  private SQLQuery getReportQuery(String sql, AlarmPointAuditEventType[] categoryTypes,
      AlarmPointAuditEventType[] requestTypes, AlarmPointAuditEventType[] responseTypes, long organziationId,
      NotificationSortColumn sortColumn, boolean isSortDescending, String[] filters, Date startDate, Date endDate,
      int pageNumber, int pageSize, boolean includeSystemDefaultOption, long userId) {

    sql = processOracleMSSQLFuction(sql);
    sql = this.addCustomFilters(sql, filters);
    sql = this.addOrgFilters(sql, organziationId, includeSystemDefaultOption);
        
    // ORDER BY goes by position: STRINGS[31], then the sort column's ordinal plus one. Ordinal 0
    // sorts by the first selected column and ordinal 2 by the third, so each sort enum's order
    // must match its query's select list. A null sortColumn throws NullPointerException here.
    String orderClause = STRINGS[31] + (sortColumn.ordinal() + 1);
    // A true flag appends STRINGS[30], a false one STRINGS[29].
    if (isSortDescending) {
      orderClause += STRINGS[30];
    } else {
      orderClause += STRINGS[29];
    }
    // Appended after all placeholder replacement, so the order clause lands at the very end of the
    // SQL.
    sql += orderClause;
    
    SQLQuery query = currentSession().createSQLQuery(sql);
    query.addSynchronizedQuerySpace(AUDIT_EVS_ALL);

    setNamedParameters(query, categoryTypes, requestTypes, responseTypes, organziationId, filters, startDate,
        endDate, includeSystemDefaultOption, userId);

    // Only the shared columns are declared here. Callers add their state-specific scalars to the
    // returned query before calling list().
    addCommonReportScalars(query);

    // pageNumber is used as a row offset, not a page index: with pageSize 50, the third page needs
    // 100 here.
    query.setFirstResult(pageNumber);
    query.setMaxResults(pageSize);

    return query;
  }
  
  /**
   * Same steps as getReportQuery, but with the fixed STRINGS[57] order and the larger export
   * column set; callers only add the result transformer.
   */
  private SQLQuery getExportQuery(String sql, AlarmPointAuditEventType[] categoryTypes,
      AlarmPointAuditEventType[] requestTypes, AlarmPointAuditEventType[] responseTypes, long organziationId,
      String[] filters, Date startDate, Date endDate, int pageNumber, int pageSize,
      boolean includeSystemDefaultOption, long userId) {

    sql = processOracleMSSQLFuction(sql);
    sql = this.addCustomFilters(sql, filters);
    sql = this.addOrgFilters(sql, organziationId, includeSystemDefaultOption);
      
    String orderClause = STRINGS[57];
    sql += orderClause;
    
    SQLQuery query = currentSession().createSQLQuery(sql);
    query.addSynchronizedQuerySpace(AUDIT_EVS_ALL);

    setNamedParameters(query, categoryTypes, requestTypes, responseTypes, organziationId, filters, startDate,
        endDate, includeSystemDefaultOption, userId);

    addCommonExportScalars(query);

    query.setFirstResult(pageNumber);
    query.setMaxResults(pageSize);

    return query;
  }
  
  /**
   * Walks the filter array by index and appends a filter's SQL fragment for each FilterColumn slot
   * holding a non-empty value, in array order. Example: if only the DEVICE_TYPE slot is set, only
   * CUSTOM_FILTER_DEVICE_TYPE_SQL replaces CUSTOM_FILTER. Indexes matching no checked column are
   * ignored, and an array too short to reach a column's ordinal never applies that filter.
   */
  private String addCustomFilters(String baseSql, String[] filters) {
    // Null filters only drop the placeholder, as getNotificationCounters relies on.
    if (filters == null) {
      return baseSql.replace(CUSTOM_FILTER, "");
    }
    String customFilters = "";
    for (int i = 0; i < filters.length; i++) {

      if (i == LiveNotificationsReportDTO.FilterColumn.EVENT_DOMAIN.ordinal()) {
        if (!StringUtility.isEmptyString(filters[i])) {
          customFilters += CUSTOM_FILTER_EVENT_DOMAIN_SQL;
        }
      }

      if (i == LiveNotificationsReportDTO.FilterColumn.DEVICE_TYPE.ordinal()) {
        if (!StringUtility.isEmptyString(filters[i])) {
          customFilters += CUSTOM_FILTER_DEVICE_TYPE_SQL;
        }
      }

      if (i == LiveNotificationsReportDTO.FilterColumn.NOTIFICATION_ID.ordinal()) {
        if (!StringUtility.isEmptyString(filters[i])) {
          customFilters += CUSTOM_FILTER_NOTIFICATION_ID_SQL;
        }
      }

    }
    if (StringUtility.isEmptyString(customFilters)) {
      return baseSql.replace(CUSTOM_FILTER, "");
    } else {
      return baseSql.replace(CUSTOM_FILTER, customFilters);
    }
  }
  
  /**
   * A non-zero organization id inserts a filter fragment at MSP_CLAUSE, while zero removes the
   * placeholder and adds no organization condition. Example: id 42 with includeSystemDefaultOption
   * false gets NONMSP_FILTER_SQL.
   */
  private String addOrgFilters(String baseSql, long organizationId, boolean includeSystemDefaultOption) {
    if (organizationId != 0) {
      return baseSql.replace(MSP_CLAUSE, includeSystemDefaultOption ? MSP_FILTER_SQL : NONMSP_FILTER_SQL);
    } else {
      return baseSql.replace(MSP_CLAUSE, "");
    }
  }

  /**
   * Binds by checking which names the final SQL declares, so a query needs only the arguments its
   * text uses and the rest are ignored. Each known name has one fixed source: an enum constant, a
   * given date or id, a type array as a string list, or a slot of the filter array. A declared
   * name not matched here stays unbound.
   */
  private void setNamedParameters(SQLQuery query, AlarmPointAuditEventType[] categoryTypes,
      AlarmPointAuditEventType[] requestTypes, AlarmPointAuditEventType[] responseTypes, long organizationId,
      String[] filters, Date startDate, Date endDate, boolean includeSystemDefaultOption, long userId) {
    String[] paramStr = query.getNamedParameters();
    for (String param : paramStr) {
      if (STRINGS[14].equals(param)) {
        query.setParameter(STRINGS[14], NotificationCategory.LIVE.toString());
      } else if (STRINGS[8].equals(param)) {
        // Both dates are bound through TimestampUTCUserType, matching how timestamp columns are
        // read back.
        query.setParameter(STRINGS[8], startDate, new CustomType(new TimestampUTCUserType()));
      } else if (STRINGS[13].equals(param)) {
        query.setParameter(STRINGS[13], endDate, new CustomType(new TimestampUTCUserType()));
      } else if (STRINGS[17].equals(param)) {
        // Type arrays are passed as collection parameters of their string forms via
        // StringUtility.asStringList.
        query.setParameterList(STRINGS[17], StringUtility.asStringList(categoryTypes));
      } else if (STRINGS[15].equals(param)) {
        query.setParameterList(STRINGS[15], StringUtility.asStringList(requestTypes));
      } else if (STRINGS[9].equals(param)) {
        query.setParameterList(STRINGS[9], StringUtility.asStringList(responseTypes));
      } else if (STRINGS[10].equals(param)) {
        query.setParameter(STRINGS[10], EventStatus.ACTIVE.toString());
      } else if (STRINGS[11].equals(param)) {
        // The event-domain filter value must parse as a long, or Long.valueOf throws
        // NumberFormatException.
        query.setParameter(STRINGS[11],
            Long.valueOf(filters[LiveNotificationsReportDTO.FilterColumn.EVENT_DOMAIN.ordinal()]));
      } else if (STRINGS[1].equals(param)) {
        query.setParameter(STRINGS[1],
            filters[LiveNotificationsReportDTO.FilterColumn.DEVICE_TYPE.ordinal()]);
      } else if (STRINGS[3].equals(param)) {
        query.setParameter(STRINGS[3],
            filters[LiveNotificationsReportDTO.FilterColumn.NOTIFICATION_ID.ordinal()]);
      } else if (STRINGS[5].equals(param)) {
        query.setParameter(STRINGS[5], organizationId);
      } else if (STRINGS[12].equals(param)) {
        query.setParameter(STRINGS[12], userId);
      } else if (STRINGS[6].equals(param)) {
        query.setParameter(STRINGS[6], AlarmPointAuditEventType.LIVE_NOTIFICATION_CREATED.toString());
      } else if (STRINGS[2].equals(param)) {
        query.setParameter(STRINGS[2], AlarmPointAuditEventType.NOTIFICATION_RESPONSE_INJECTED.toString());
      } else if (STRINGS[18].equals(param)) {
        query.setParameter(STRINGS[18], AlarmPointAuditEventType.LIVE_NOTIFICATION_DELINKED.toString());
      } else if (STRINGS[16].equals(param)) {
        query.setParameter(STRINGS[16], AlarmPointAuditEventType.CREATE_SUBSCRIPTION.toString());
      } else if (STRINGS[0].equals(param)) {
        // These three bind fixed state type lists whatever the arguments are, so one query can
        // refer to several states at once.
        query.setParameterList(STRINGS[0],
            StringUtility.asStringList(LiveNotificationReportState.DELIVERED.getIncluded()));
      } else if (STRINGS[4].equals(param)) {
        query.setParameterList(STRINGS[4],
            StringUtility.asStringList(LiveNotificationReportState.RESPONDED.getIncluded()));
      } else if (STRINGS[7].equals(param)) {
        query.setParameterList(STRINGS[7],
            StringUtility.asStringList(LiveNotificationReportState.FAILURE.getIncluded()));
      }
    }
  }

  /**
   * Aliases here must match property names on each row bean used with aliasToBean. STRINGS[1] and
   * STRINGS[3] also serve as parameter names in setNamedParameters, so changing either entry
   * affects both uses.
   */
  private void addCommonReportScalars(SQLQuery query) {

    query.addScalar(STRINGS[25], StandardBasicTypes.STRING);
    query.addScalar(STRINGS[3], StandardBasicTypes.LONG);
    query.addScalar(STRINGS[23], StandardBasicTypes.LONG);
    query.addScalar(STRINGS[27], StandardBasicTypes.STRING);
    query.addScalar(STRINGS[24], StandardBasicTypes.STRING);
    query.addScalar(STRINGS[26], StandardBasicTypes.STRING);
    // DeviceTypeUserType turns the device type column into a DeviceType value for the bean.
    query.addScalar(STRINGS[1], new CustomType(new DeviceTypeUserType()));
  }

  /**
   * Starts with the same seven columns as addCommonReportScalars, then adds the export-only
   * columns that ExportRowImpl receives.
   */
  private void addCommonExportScalars(SQLQuery query) {
    
    query.addScalar(STRINGS[25], StandardBasicTypes.STRING);
    query.addScalar(STRINGS[3], StandardBasicTypes.LONG);
    query.addScalar(STRINGS[23], StandardBasicTypes.LONG);
    query.addScalar(STRINGS[27], StandardBasicTypes.STRING);
    query.addScalar(STRINGS[24], StandardBasicTypes.STRING);
    query.addScalar(STRINGS[26], StandardBasicTypes.STRING);
    query.addScalar(STRINGS[1], new CustomType(new DeviceTypeUserType()));
    query.addScalar(STRINGS[49], StandardBasicTypes.STRING);
    query.addScalar(STRINGS[25], StandardBasicTypes.STRING);
    query.addScalar(STRINGS[52], StandardBasicTypes.STRING);
    query.addScalar(STRINGS[51], StandardBasicTypes.STRING);
    query.addScalar(STRINGS[56], StandardBasicTypes.STRING);
    query.addScalar(STRINGS[46], StandardBasicTypes.STRING);
    // Export timestamps are read through TimestampUTCUserType; the other export-only columns are
    // strings.
    query.addScalar(STRINGS[54], new CustomType(new TimestampUTCUserType()));
    query.addScalar(STRINGS[37], new CustomType(new TimestampUTCUserType()));
    query.addScalar(STRINGS[36], StandardBasicTypes.STRING);
    query.addScalar(STRINGS[48], new CustomType(new TimestampUTCUserType()));
    query.addScalar(STRINGS[55], StandardBasicTypes.STRING);
    query.addScalar(STRINGS[53], StandardBasicTypes.STRING);
    query.addScalar(STRINGS[50], StandardBasicTypes.STRING);
    query.addScalar(STRINGS[47], StandardBasicTypes.STRING);
  }

  /**
   * Adapts shared SQL text to the connected database. PostgreSQL is the only DBMS left in
   * AlarmPointSupportedDBMS; any other makes report and export queries throw
   * IllegalArgumentException.
   */
  private String processOracleMSSQLFuction(String baseSql) {
    // The DBMS type is looked up from the session factory each time a report or export query is
    // built.
    AlarmPointSupportedDBMS dbtype = AlarmPointSupportedDBMS.getDBType(getSessionFactory());

    if (dbtype.equals(AlarmPointSupportedDBMS.POSTGRES)) {
      // String.replace swaps every occurrence of STRINGS[41] for STRINGS[40]; text without it
      // passes through unchanged.
      return baseSql.replace(STRINGS[41], STRINGS[40]);
    }
    throw new IllegalArgumentException(STRINGS[42] + dbtype);
  }

  /**
   * First step of decoding an entry of the string table: single characters get an extra XOR.
   */
  private static char[] toChars(final String s) {
    char[] chars = s.toCharArray();
    // Only arrays shorter than two characters get the extra XOR at index 0; longer ones are
    // returned unchanged.
    if (chars.length < 2) {
      chars[0] ^= 0x29;
    }
    return chars;
  }

  /**
   * Second step of decoding: XOR with a repeating five-character key.
   */
  private static String decode(final char[] chars) {
    int length = chars.length;
    int i = 0;
    do {
      int key;
      // The key depends only on i % 5, so characters five positions apart use the same key.
      switch (i % 5) {
        case 0:
          key = 81;
          break;
        case 1:
          key = 6;
          break;
        case 2:
          key = 52;
          break;
        case 3:
          key = 98;
          break;
        default:
          key = 41;
          break;
      }
      // The XOR is applied in place, so the caller's array is changed, not just read.
      chars[i] = (char) (chars[i] ^ key);
      i++;
    } while (i < length);
    // intern returns the pooled instance, so equal results share one String object.
    return new String(chars).intern();
  }
}
