package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.dao.EventDAO;
import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.dao.SoapEventDAO;
import com.mitebex.apex.dao.SubscriptionsPage;
import com.mitebex.apex.dao.hibernate.types.TimestampUTCUserType;
import com.mitebex.apex.dao.hibernate.util.AlarmPointQueryBuilder;
import com.mitebex.apex.dao.hibernate.util.HibernateQueryUtil;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Predicate;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.RecipientImpl;
import com.mitebex.apex.model.Subscription;
import com.mitebex.apex.model.SubscriptionDomain;
import com.mitebex.apex.model.SubscriptionImpl;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.event.EventImpl;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.notifications.NotificationCategory;
import com.mitebex.apex.model.notifications.device.DeviceAlert;
import com.mitebex.apex.model.notifications.person.PersonNotification;
import com.mitebex.apex.model.notifications.person.PersonNotificationState;
import com.mitebex.apex.model.search.PaginationSettings;
import com.mitebex.apex.model.search.SearchCriterion;
import com.mitebex.apex.model.search.SearchType;
import com.mitebex.apex.web.reports.alerts.DeviceAlertImpl;
import com.mitebex.foundation.utility.StringUtility;

import java.math.BigInteger;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.criterion.Order;

public class SoapEventDAOImpl extends EventDAOImpl implements SoapEventDAO {
    /**
     * Queries to get device notifications applicable for the requested date range
     */
    private static final String QUERY_UPDATED_DEVICE_NTFN = "SELECT DISTINCT CASE WHEN aea.ntfn_cat = '" + NotificationCategory.DEVICE + "' THEN aea.ntfn_id ELSE aea.parent_ntfn_id END AS ntfn_id FROM audit_evs_all aea WHERE aea.audit_ev_discriminator='AUDIT_NTFN_EVS' AND aea.creation_date BETWEEN :startDate AND :endDate AND aea.org_id = :orgId AND (aea.ntfn_cat='" + NotificationCategory.DEVICE + "'   OR aea.ntfn_cat='" + NotificationCategory.LIVE + "')";

    /**
     * Queries to get all the audit events for a device notification
     */
    private static final String QUERY_DEVICE_NTFN_BY_ID = "select nae from " + NotificationAuditEvent.class.getName() +
            " as nae where nae.notificationId = :notificationId order by nae.timestamp";

    /**
     * Queries to get the target event data of a device notification
     */
    private static final String QUERY_EVENT_BY_ID = "select ev from " + EventImpl.class.getName() + " as ev where ev.id = :eventId";


    /**
     * Queries to get the audit events for created person notifications between the requested date range
     */
    private static final String QUERY_AUDIT_PERSON_NTFN =
            "select rec.targetName, nae from  RuntimeNotificationAuditEvent as nae," + RecipientImpl.class.getName() + " as rec,  RuntimeEventImpl as ev " +
                    "where nae.apAuditEventType = '" + AlarmPointAuditEventType.PERSON_NOTIFICATION_CREATED + "' " +
                    "and rec.id = nae.recipientId " +
                    "and nae.timestamp between :startDate and :endDate " +
                    "and ev.id = nae.eventId " +
                    "and ev.companyName = :companyName ";

    private static final String QUERY_RECIPIENT_NAME = "select rec.targetName, rec.subTargetName from " + NotificationAuditEvent.class.getName() +
            " as nae," + RecipientImpl.class.getName() + " as rec" +
            " where nae.apAuditEventType = 'TEAM_NOTIFICATION_CREATED'" +
            " and rec.id = nae.recipientId" +
            " and nae.notificationId = :notificationId";

    private static final String CREATION_DATE = "creationDate";

    /**
     * Api to fetch the responses to notifications of an organization.
     *
     * @param orgId      The Organization id against which we want to run the query
     * @param start_date The beginning of the date range for which maxResults are to be returned
     * @param endDate    The end of the date range for which maxResults are to be returned
     * @param currentPage   Paging filter field - not applied, the first page is always returned
     * @param displayListSize Paging filter field - The number of maxResults to be included per page
     * @return rows of event id, notification id, response time, response and recipient names
     */
    @Override
    public List<Object[]> findResponses(final long orgId,
                                        final Date start_date,
                                        final Date endDate,
                                        final int currentPage,
                                        final int displayListSize) {
        final String rowCountQuery = "SELECT count(DISTINCT (nr.ntfn_id)) FROM ntfn_responses nr" +
                "     INNER JOIN ntfn ON ntfn.ntfn_id = nr.ntfn_id" +
                "     INNER JOIN evs ON evs.ev_id = ntfn.ev_id" +
                " WHERE evs.company_id = :orgId AND nr.response_time BETWEEN :startDate AND :endDate ";

        // Native count queries return BigInteger here. The row query runs only when the count is
        // positive, so an empty range returns an empty list.
        SQLQuery countQuery = this.getSession().createSQLQuery(rowCountQuery);
        countQuery.setLong("orgId", orgId);
        countQuery.setParameter("startDate", start_date);
        countQuery.setParameter("endDate", endDate);
        countQuery.setMaxResults(1);
        int size = ((BigInteger) countQuery.uniqueResult()).intValue();
        List<Object[]> result = new ArrayList<>();
        if (size > 0) {
            // DISTINCT ON keeps one row per event and notification pair. The left joins walk up
            // two parent levels, so the group and team names are null where no parent exists.
            final String query = "SELECT DISTINCT ON (evs.ev_id, rn.ntfn_id)" +
                    "         evs.ev_id," +
                    "         rn.ntfn_id," +
                    "         nr.response_time," +
                    "         nr.response," +
                    "         r.target_name," +
                    "         r_person.target_name     AS person_ntfn_group_name," +
                    "         r_person.sub_target_name AS person_ntfn_team_name," +
                    "         r_device.target_name     AS dvc_ntfn_group_name," +
                    "         r_device.sub_target_name AS dvc_ntfn_team_name" +
                    " FROM ntfn_responses nr" +
                    " INNER JOIN ntfn n ON n.ntfn_id = nr.ntfn_id" +
                    " INNER JOIN evs ON evs.ev_id = n.ev_id" +
                    " INNER JOIN recipient_ntfn rn ON nr.ntfn_id = rn.ntfn_id" +
                    " INNER JOIN recipients r ON r.recipient_id = rn.recipient_id" +
                    " LEFT JOIN recipient_ntfn rn_person ON rn_person.ntfn_id = rn.parent_ntfn_id" +
                    " LEFT JOIN recipient_ntfn rn_device ON rn_device.ntfn_id = rn_person.parent_ntfn_id" +
                    " LEFT JOIN recipients r_person ON r_person.recipient_id = rn_person.recipient_id" +
                    " LEFT JOIN recipients r_device ON r_device.recipient_id = rn_device.recipient_id" +
                    "  WHERE evs.company_id = :orgId AND nr.response_time BETWEEN :startDate AND :endDate" +
                    " ORDER BY evs.ev_id, rn.ntfn_id";

            final SQLQuery sqlQuery = this.getSession().createSQLQuery(query);
            sqlQuery.setLong("orgId", orgId);
            sqlQuery.setParameter("startDate", start_date);
            sqlQuery.setParameter("endDate", endDate);
            // Only the first displayListSize rows are returned. currentPage is not used to offset.
            sqlQuery.setMaxResults(displayListSize);
            result = HibernateCastUtil.list(sqlQuery);
        }
        return result;
    }



    /**
     * Returns a page of events matching the given criteria, optionally restricted to the events of one recipient.
     * Events without commodity data are left out of the page.
     *
     * @param companyId           id of the Company; not applied when it is not positive.
     * @param recipientID        key field for the Recipient; a negative value searches the events of the company.
     * @param searchCriterionList The list of search criteria we wish to use to match results against
     * @param creationStartEndDate  A list of the start and end date of the audit events used to choose the date range within which results should be returned
     * @param sortField            The name of the field we are sorting the results by
     * @param ascend           A boolean value indicating whether the results should be sorted in ascending or descending order
     * @param currentPage          Paging filter field - the page within a range of maxResults from which data is to be displayed
     * @param displayListSize        Paging filter field - The number of maxResults to be included per page
     * @param detailsList         Values matched against the important event fields, in order of their ranking number
     * @param tableAndIndexes    The entity names used in the queries, keyed by type
     * @return EventsPage (A DTO of event list and number of pages).
     */
    @Override
    public EventDAO.EventsPage getPageOfEventsByRecipientAndCriteria(
            long companyId, long recipientID, List<SearchCriterion> searchCriterionList,
            List<Date> creationStartEndDate, String sortField, boolean ascend, int currentPage, int displayListSize, List<Date> detailsList, Map<String, String> tableAndIndexes) {
        AlarmPointQueryBuilder hibernateQueryUtil = new AlarmPointQueryBuilder();
        String query;
        Query resultQuery;
        Query countQuery;
        String joins = "inner join event.eventCommodity as comm ";
        boolean detailFiltering = false;
        // if there are any details passed in, then we want to build the query to join the appropriate data fields
        if (detailsList != null) {
            // counter advances even for skipped details. This keeps comm_field_N, predStringN and
            // ranking number N aligned with position N in detailsList. All three loops over
            // detailsList must step the same way.
            int counter = 1;
            for (Object detail : detailsList) {
                if (detail != null && !StringUtility.isEmptyString(detail.toString())) {
                    joins = joins.concat("inner join comm.data as comm_field_" + counter + " ");
                    detailFiltering = true;
                }
                counter++;
            }
        }
        // check to see if we are only searching for events under a particular recipient, or company
        if (recipientID < 0 && detailFiltering) {
            hibernateQueryUtil.setEntityName("event");
            hibernateQueryUtil.setUseAlias(false);
            hibernateQueryUtil.setSelectDistinct(true);
            String entity = tableAndIndexes.get("EventImpl");
            query = "from " + entity + " event " + joins + " WHERE 1=1 ";
            hibernateQueryUtil.setQueryString(query);
            hibernateQueryUtil.setHibernateSession(this.getSession());
        } else if (detailFiltering) {
            hibernateQueryUtil.setEntityName("event");
            hibernateQueryUtil.setUseAlias(false);
            hibernateQueryUtil.setSelectDistinct(true);
            hibernateQueryUtil.setHibernateSession(this.getSession());
            hibernateQueryUtil.setIncludeSelect(true);
            String recipientNotfication = tableAndIndexes.get("com.mitebex.apex.model.notifications.RecipientNotification");
            query = "from " + recipientNotfication + " rn inner join rn.event as event " + joins + "where rn.recipientId = :recipientId ";
            hibernateQueryUtil.setQueryString(query);
            HibernateQueryUtil.HibernateQueryParameter queryParam = new HibernateQueryUtil.HibernateQueryParameter("recipientId");
            queryParam.setOperator(SearchType.EQUALS);
            queryParam.setValue(recipientID);
            hibernateQueryUtil.addParameter(queryParam);
        } else if (recipientID < 0) {
            String entity = tableAndIndexes.get("EventImpl");
            // Without details or a recipient, the builder's default alias is used. The later date
            // subquery relies on getEntityName() for this case.
            query = "from " + entity + " entity_alias WHERE 1=1 ";
            hibernateQueryUtil.setQueryString(query);
            hibernateQueryUtil.setHibernateSession(this.getSession());
        } else {
            hibernateQueryUtil.setEntityName("event");
            hibernateQueryUtil.setUseAlias(false);
            hibernateQueryUtil.setHibernateSession(this.getSession());
            hibernateQueryUtil.setIncludeSelect(true);
            hibernateQueryUtil.setSelectDistinct(true);
            String recipientNotfication = tableAndIndexes.get("com.mitebex.apex.model.notifications.RecipientNotification");
            String eventsByRecipient = "from " + recipientNotfication + " rn inner join rn.event as event where rn.recipientId = :recipientId ";
            hibernateQueryUtil.setQueryString(eventsByRecipient);
            HibernateQueryUtil.HibernateQueryParameter queryParam = new HibernateQueryUtil.HibernateQueryParameter("recipientId");
            queryParam.setOperator(SearchType.EQUALS);
            queryParam.setValue(recipientID);
            hibernateQueryUtil.addParameter(queryParam);
        }

        //append search filters to the hibernate query object
        if (searchCriterionList != null) {
            for (SearchCriterion sc : searchCriterionList) {
                hibernateQueryUtil.and(sc);
            }
        }
        // The date range applies only when exactly two dates are given. An event matches if any of
        // its process audit events falls inside the range, ends included.
        if (creationStartEndDate != null && creationStartEndDate.size() == 2) {
            String entity = tableAndIndexes.get("ProcessAuditEvent");
            hibernateQueryUtil.and(" " + hibernateQueryUtil.getEntityName() +
                    ".id in " +
                    "(select eventId from " + entity + " audit where "
                    + " audit.timestamp between :startDate and :endDate "
                    + " ) ");
        }
        if (detailFiltering) {
            int counter = 1;

            for (Object detail : detailsList) {
                if (detail != null && !StringUtility.isEmptyString(detail.toString())) {
                    // The position is compared as text with pred.rankingNumber. Only important
                    // predicates ('Y') of the event's own domain are matched. Case is ignored for
                    // the field name but not for the value.
                    hibernateQueryUtil.and("lower(comm_field_" + counter + ".name) in (select lower(pred.name) from com.mitebex.apex.model.EventDomainImpl domain left join domain.predicates as pred where domain = event.domain and '" + counter + "' = pred.rankingNumber and pred.important = 'Y') and :predString" + counter + " in elements(comm_field_" + counter + ".values)");
                }
                counter++;
            }
        }
        //filter event returning based on companyID
        if (companyId > 0) {
            // companyId is a long, so it is concatenated as a number. Zero or negative values skip
            // the filter.
            hibernateQueryUtil.and("companyId = " + companyId);
        }

        //get the total number of maxResults returned by the query before paging
        countQuery = hibernateQueryUtil.getCountQuery();
        if (creationStartEndDate != null && creationStartEndDate.size() == 2) {
            countQuery.setParameter("startDate", creationStartEndDate.get(0), TimestampUTCUserType.INSTANCE);
            countQuery.setParameter("endDate", creationStartEndDate.get(1), TimestampUTCUserType.INSTANCE);
        }
        if (detailFiltering) {
            int counter = 1;
            for (Object detail : detailsList) {
                if (detail != null && !StringUtility.isEmptyString(detail.toString())) {
                    countQuery.setParameter("predString" + counter, detail.toString());
                }
                counter++;
            }
        }
        Long numberOfRecords = (Long) countQuery.uniqueResult();
        Integer size = numberOfRecords.intValue();

        //set the number of maxResults per page, default if the passed value is invalid
        if (displayListSize <= 0) {
            displayListSize = 10;
        }
        //set the starting page number, default if the passed value is negative
        if (currentPage < 1) {
            currentPage = 1;
        }

        //if there are not enough maxResults to fill up the passed page number, reset to the last page of maxResults
        if (size <= (displayListSize * (currentPage - 1))) {
            currentPage = size / displayListSize + 1;
        }

        //Set the starting record for the paging system
        int firstRecord = (currentPage - 1) * displayListSize;

        //order the query by the sortField value if one exists
        if (sortField != null && !("".equals(sortField))) {
            Order newOrder;
            if (ascend) {
                newOrder = Order.asc(sortField);
            } else {
                newOrder = Order.desc(sortField);
            }
            hibernateQueryUtil.orderBy(newOrder);
        } else {
            //by default order by creation date from most recent to least recent
            hibernateQueryUtil.orderBy(Order.desc(CREATION_DATE));
        }
        //set the paging filters for the hibernate query, then pass the query on
        hibernateQueryUtil.setMaxResults(displayListSize);
        hibernateQueryUtil.setFirstResult(firstRecord);

        //get the list of results for this page
        resultQuery = hibernateQueryUtil.getQuery();
        if (creationStartEndDate != null && creationStartEndDate.size() == 2) {
            resultQuery.setParameter("startDate", creationStartEndDate.get(0), TimestampUTCUserType.INSTANCE);
            resultQuery.setParameter("endDate", creationStartEndDate.get(1), TimestampUTCUserType.INSTANCE);
        }
        if (detailFiltering) {
            int counter = 1;
            for (Object detail : detailsList) {
                if (detail != null && !StringUtility.isEmptyString(detail.toString())) {
                    resultQuery.setParameter("predString" + counter, detail.toString());
                }
                counter++;
            }
        }
        List<Event> results = HibernateCastUtil.list(resultQuery);
        //keep only the events with commodity data, the others are evicted from the session
        List<Event> displayableEvents = new ArrayList<>();
        // Events without commodity data are dropped from the page and evicted from the session.
        // The page can therefore hold fewer than displayListSize events, while the page count
        // still includes them.
        for (Event event : results) {
            if (event.hasEventCommodity()) {
                displayableEvents.add(event);
            } else {
                this.getSession().evict(event);
            }
        }
        EventDAO.EventsPage page = new EventsPageImpl();
        page.setEvents(displayableEvents);

        int numberOfPages = 0;
        // The page count is rounded up. For example, 25 records at 10 per page give 3 pages, and
        // 30 give 3.
        if ((size % displayListSize) > 0) {
            numberOfPages = (size / displayListSize) + 1;
        } else {
            numberOfPages = (size / displayListSize);
        }
        page.setNumberOfPages(numberOfPages);

        return page;
    }

    /**
     * Returns a page of the events of a company matching the given criteria, for any recipient.
     *
     * @param companyId           id of the Company.
     * @param searchCriterionList The list of search criteria we wish to use to match results against
     * @param creationStartEndDate  A list of the start and end date used to choose the date range within which results should be returned
     * @param sortField            The name of the field we are sorting the results by
     * @param ascend           A boolean value indicating whether the results should be sorted in ascending or descending order
     * @param currentPage          Paging filter field - the page within a range of maxResults from which data is to be displayed
     * @param displayListSize        Paging filter field - The number of maxResults to be included per page
     * @param tableAndIndexes    The entity names used in the queries, keyed by type
     * @return EventsPage (A DTO of event list and number of pages).
     */
    @Override
    public EventDAO.EventsPage getPageOfEventsByDate(long companyId, List<SearchCriterion> searchCriterionList, List<Date> creationStartEndDate, String sortField, boolean ascend, int currentPage, int displayListSize, Map<String, String> tableAndIndexes) {
        // A recipient id of -1 selects the company-wide branches, and null details turn off detail
        // filtering.
        return getPageOfEventsByRecipientAndCriteria(companyId, -1, searchCriterionList, creationStartEndDate, sortField, ascend, currentPage, displayListSize, null, tableAndIndexes);
    }


    /**
     * This is a plain holder with no copying. The caller's list is stored as given.
     */
    public class EventsPageImpl implements EventDAO.EventsPage {
        List<Event> events;
        int numberOfPages;

        @Override
        public List<Event> getEvents() {
            return events;
        }

        @Override
        public void setEvents(List<Event> events){
            this.events = events;
        }

        @Override
        public int getNumberOfPages() {
            return numberOfPages;
        }

        @Override
        public void setNumberOfPages(int numberOfPages) {
            this.numberOfPages = numberOfPages;
        }
    }


    /**
     * @param orgId   The Organization id against which we want to run the query
     * @param creationStartEndDate The start and end of the date range for which maxResults are to be returned
     * @return the device alerts of the device notifications audited in the date range
     */
    @Override
    public Set<DeviceAlert> getUpdatedDeviceNotifications(final long orgId, final List<Date> creationStartEndDate) {
        HashSet<DeviceAlert> result = new HashSet<>();
        // Each id costs two more queries: one for its audit events and one for its event.
        List<Long> ids = getUpdatedDeviceNotifications(QUERY_UPDATED_DEVICE_NTFN, creationStartEndDate, orgId);
        for (long id : ids) {
            EventImpl ev = null;
            Query query = this.getSession().createQuery(QUERY_DEVICE_NTFN_BY_ID);
            query.setParameter("notificationId", id);
            List<NotificationAuditEvent> aes = HibernateCastUtil.list(query);
            if (aes.size() > 0) {
                Query equery = this.getSession().createQuery(QUERY_EVENT_BY_ID);
                // The event is taken from the earliest audit event, because the audit query is
                // ordered by timestamp. Ids without audit events or without a matching event are
                // skipped.
                equery.setParameter("eventId", aes.get(0).getEventId());
                List<EventImpl> evs = HibernateCastUtil.list(equery);
                if (evs.size() > 0) {
                    ev = evs.get(0);
                }
            }
            if (ev != null) {
                DeviceAlert alert = new DeviceAlertImpl(ev, aes);
                result.add(alert);
            }
        }
        return result;
    }

    /**
     * @param companyName  The company name against which we want to run the query
     * @param startDate    The beginning of the date range for which maxResults are to be returned
     * @param endDate      The end of the date range for which maxResults are to be returned
     * @return the audit rows of the person notifications created in the date range
     */
    @Override
    public Set<SoapEventDAO.NotificationAuditRow> getPersonNotifications(String companyName, Date startDate, Date endDate) {
        Set<SoapEventDAO.NotificationAuditRow> result = new HashSet<SoapEventDAO.NotificationAuditRow>();
        Query query = this.getSession().createQuery(QUERY_AUDIT_PERSON_NTFN);
        query.setParameter("startDate", startDate, TimestampUTCUserType.INSTANCE);
        query.setParameter("endDate", endDate, TimestampUTCUserType.INSTANCE);
        query.setParameter("companyName", companyName);
        List<Object[]> ls = HibernateCastUtil.list(query);
        for (Object[] r : ls) {
            SoapEventDAO.NotificationAuditRow rs = new SoapEventDAO.NotificationAuditRow();
            // Column 0 is the recipient target name and column 1 is the audit event, as selected
            // in QUERY_AUDIT_PERSON_NTFN.
            rs.targetName = (String) r[0];
            rs.notificationAuditEvent = (NotificationAuditEvent) r[1];
            result.add(rs);
        }
        return result;
    }

    @Override
    public SoapEventDAO.NotificationAuditRow getRecipientName(long notificationId) {
        Query query = this.getSession().createQuery(QUERY_RECIPIENT_NAME);
        query.setParameter("notificationId", notificationId);
        List<Object[]> r = HibernateCastUtil.list(query);
        // Only the first matching team-creation row is used. Null means no team notification was
        // audited for this id.
        if (r.size() > 0) {
            SoapEventDAO.NotificationAuditRow rs = new SoapEventDAO.NotificationAuditRow();
            rs.targetName = (String) r.get(0)[0];
            rs.subTargetName = (String) r.get(0)[1];
            return rs;
        }
        return null;
    }

    /**
     * This API is retrieving the list of Notification Id based on applying the date range and results.
     *
     * @param sql                  the native query to run
     * @param creationStartEndDate the start and end of the date range
     * @param orgId                the Organization id
     * @return the non-null notification ids
     */
    private List<Long> getUpdatedDeviceNotifications(String sql, List<Date> creationStartEndDate, long orgId) {
        SQLQuery query = this.getSession().createSQLQuery(sql);
        // orgId is bound only together with the two dates.
        if (creationStartEndDate != null && creationStartEndDate.size() == 2) {
            query.setParameter("startDate", creationStartEndDate.get(0), TimestampUTCUserType.INSTANCE);
            query.setParameter("endDate", creationStartEndDate.get(1), TimestampUTCUserType.INSTANCE);
            query.setParameter("orgId", orgId);
        }
        List<BigInteger> results = HibernateCastUtil.list(query);
        // Null ids from the CASE expression are dropped before conversion.
        return results.stream().filter(val -> val != null)
                .map(BigInteger::longValue)
                .collect(Collectors.toList());
    }

    /**
     * This is the context of subscription objects. It contains the common criteria portions that are used to find results
     * based on "any" of the conditions being true, ie. the predicate conditions are combined with OR.
     */

    private static final String QUERY_RELATED_SUBSCRIPTIONS_FOR_SUBSCRIPTION_DOMAIN_FROM =
            "from com.mitebex.apex.model.SubscriptionImpl sub " +
                    "left join sub.recipients as recipient " +
                    "where sub.subscriptionDomain = ? " +
                    "  and sub.deletedId = -1 ";

    private static final String COUNT_QUERY_RELATED_SUBSCRIPTIONS_FOR_SUBSCRIPTION_DOMAIN_FROM =
            "from com.mitebex.apex.model.SubscriptionImpl sub " +
                    "left join sub.recipients as recipient " +
                    "where sub.subscriptionDomain = ? " +
                    "  and sub.deletedId = -1 ";

    private static final String QUERY_RELATED_SUBSCRIPTIONS_FOR_SUBSCRIPTION_DOMAIN_DISTINCT =
                    "select distinct(sub) " +
                    QUERY_RELATED_SUBSCRIPTIONS_FOR_SUBSCRIPTION_DOMAIN_FROM;

    private static final String COUNT_QUERY_RELATED_SUBSCRIPTIONS_FOR_SUBSCRIPTION_DOMAIN_DISTINCT =
                    "select count(sub) " +
                    COUNT_QUERY_RELATED_SUBSCRIPTIONS_FOR_SUBSCRIPTION_DOMAIN_FROM;

    private static final String QUERY_RELATED_SUBSCRIPTIONS_FOR_SUBSCRIPTION_DOMAIN =
                    "select sub, recipient.recipient, sub.name, sub.subscriptionDomain.name " +
                    QUERY_RELATED_SUBSCRIPTIONS_FOR_SUBSCRIPTION_DOMAIN_FROM;

    private static final String COUNT_QUERY_RELATED_SUBSCRIPTIONS_FOR_SUBSCRIPTION_DOMAIN =
                    "select count(recipient.id) " +
                    COUNT_QUERY_RELATED_SUBSCRIPTIONS_FOR_SUBSCRIPTION_DOMAIN_FROM;

    /**
     * This is the context of predicate values.
     * QUERY_RELATED_SUBSCRIPTIONS_PREDICATE_PARTIAL_MATCH is the <b>prefix group</b> of the expression (name of predicate, specific value of predicate)
     * QUERY_RELATED_SUBSCRIPTIONS_PREDICATE_ANY_VALUE is the part of the expression that checks if any value for the given predicate name is sufficient, otherwise, check for a specific value.
     * QUERY_RELATED_SUBSCRIPTIONS_PREDICATE_VALUE is the part of the expression that checked for the given predicate value.
     * GENERIC_QUERY_MATCH_PREDICATE_VALUE is the matching expression on predicate values
     */
    private static final String QUERY_RELATED_SUBSCRIPTIONS_PREDICATE_PARTIAL_MATCH =
            "( {0}   {1} ) ";


    private static final String QUERY_RELATED_SUBSCRIPTIONS_PREDICATE_ANY_VALUE =
            "          (EXISTS (select pv.id from com.mitebex.apex.model.PredicateValueImpl pv " +
                    "                   where pv.subscription = sub " +
                    "                     and pv.predicate.name = ? " +
                    "                     and pv.predicate.type = 'LIST' " +
                    "                     and '%' in elements(pv.values)) ) ";

    /**
     * This text is used as a MessageFormat pattern, so the doubled quotes come out as single
     * quotes ('STRING', 'LIST') after formatting. The matcher expression goes in through {0} as an
     * argument and is not parsed, so its own single quotes stay as written.
     */
    private static final String QUERY_RELATED_SUBSCRIPTIONS_PREDICATE_VALUE =
            "       or " +
                    "          (EXISTS (select pv.id from com.mitebex.apex.model.PredicateValueImpl pv " +
                    "                   where pv.subscription = sub " +
                    "                     and pv.predicate.name = ? " +
                    "                     and pv.predicate.type = ''STRING'' " +
                    "                     and {0} )) " +
                    "      or " +
                    "          (EXISTS (select pv.id from com.mitebex.apex.model.PredicateValueImpl pv " +
                    "                   where pv.subscription = sub " +
                    "                     and pv.predicate.name = ? " +
                    "                     and pv.predicate.type = ''LIST'' " +
                    "                     and UPPER(?) in elements(pv.upperValues))) ";


    private static final String GENERIC_QUERY_MATCH_PREDICATE_VALUE =
                                "UPPER(?) like "
                                + "                         (case when pv.operatorType = 'CONTAINS' then concat(concat('%',pv.upperValues.minElement),'%') "
                                + "                               when pv.operatorType = 'MATCHES' then pv.upperValues.minElement "
                                + "                               when pv.operatorType = 'ENDS_WITH' then concat('%',pv.upperValues.minElement) "
                                + "                               when pv.operatorType = 'STARTS_WITH' then concat(pv.upperValues.minElement,'%') "
                                + "                         end)";

    @Override
    public SubscriptionsPage getPageOfRelatedSubscriptionsAnyMatch(SubscriptionDomain subscriptionDomain,
                                                                   HashMap<String, List<String>> predicates,
                                                                   PaginationSettings paginationSettings,
                                                                   List<Recipient> recipients, List<Person> supervisors, boolean distinct) {
        int currentPage = paginationSettings.getCurrentPageNumber();
        int displayListSize = paginationSettings.getDisplayListSize();

        // For example, page 3 with 20 per page starts at record 40. Page numbers are taken to
        // start at 1.
        int firstRecord = (currentPage - 1) * displayListSize;

        Collection<Predicate> domainPredicates = subscriptionDomain.getPredicates();

        String queryString = (!distinct)?
                QUERY_RELATED_SUBSCRIPTIONS_FOR_SUBSCRIPTION_DOMAIN : QUERY_RELATED_SUBSCRIPTIONS_FOR_SUBSCRIPTION_DOMAIN_DISTINCT;
        String countString = (!distinct)?
                COUNT_QUERY_RELATED_SUBSCRIPTIONS_FOR_SUBSCRIPTION_DOMAIN : COUNT_QUERY_RELATED_SUBSCRIPTIONS_FOR_SUBSCRIPTION_DOMAIN_DISTINCT;

        // The order is fixed: domain, then supervisors, then recipients, then predicate
        // parameters. This matches the order in which the clauses are appended to both queryString
        // and countString. Both strings get identical conditions so that one parameter list binds
        // both.
        List<Object> queryParameters = new ArrayList<Object>();

        queryParameters.add(subscriptionDomain);


        if (supervisors != null) {
            for (Person supervisor: supervisors) {
                // Each supervisor adds its own AND clause, so a subscription must list every given
                // supervisor among its managers.
                queryString += " AND ? in elements(sub.managers) ";
                countString += " AND ? in elements(sub.managers) ";
                queryParameters.add(supervisor);
            }
        }

        if (recipients != null) {
            for (Recipient recipient: recipients) {
                // Each recipient adds an AND on the same joined recipient row, so passing two
                // different recipients matches no rows.
                queryString += " AND recipient.recipient = ? ";
                countString += " AND recipient.recipient = ? ";
                queryParameters.add(recipient);
            }
        }

        // predicates must not be null, because isEmpty() is called on it directly.
        if (!predicates.isEmpty()) {
            String predMatchQuery = GENERIC_QUERY_MATCH_PREDICATE_VALUE;
            queryString += " AND ( ";
            countString += " AND ( ";

            // predIdx counts only the domain predicates present in the map, so " OR " goes only
            // between clauses that are actually emitted. Map keys that are not predicates of the
            // domain are ignored.
            int predIdx = 0;
            for (Predicate predicate : domainPredicates) {
                String name = predicate.getName();

                List<String> predicateValues = predicates.get(name);
                if (predicateValues == null) {
                    continue;
                }
                if (predIdx > 0) {
                    queryString += " OR ";
                    countString += " OR ";
                }

                // Positional parameters must be added in the same order as the '?' marks appear in
                // the text. First comes the predicate name for the ANY_VALUE clause. Then each
                // value adds name, value, name, value for its STRING and LIST branches.
                queryParameters.add(name);

                String predicateValueQuery = "";
                for (String predicateValue : predicateValues) {
                    predicateValueQuery += MessageFormat.format(QUERY_RELATED_SUBSCRIPTIONS_PREDICATE_VALUE, predMatchQuery);
                    queryParameters.add(name);
                    queryParameters.add(predicateValue);
                    queryParameters.add(name);
                    queryParameters.add(predicateValue);
                }
                // The ANY_VALUE clause and the built value clauses are passed as arguments, not as
                // the pattern, so their quotes are left unchanged. Only the pattern's {0} and {1}
                // are replaced.
                queryString += MessageFormat.format(QUERY_RELATED_SUBSCRIPTIONS_PREDICATE_PARTIAL_MATCH, QUERY_RELATED_SUBSCRIPTIONS_PREDICATE_ANY_VALUE, predicateValueQuery);
                countString += MessageFormat.format(QUERY_RELATED_SUBSCRIPTIONS_PREDICATE_PARTIAL_MATCH, QUERY_RELATED_SUBSCRIPTIONS_PREDICATE_ANY_VALUE, predicateValueQuery);
                predIdx++;
            }
            queryString += " ) ";
            countString += " ) ";
        }


        /** Can only add conditions and parameters to a query before this point **/
        int size = 0;

        /** Count the total number of maxResults in the query **/
        Query countQuery = this.getSession().createQuery(countString);
        int queryParameterIndex = 0;
        for (Object queryParameter: queryParameters) {
            countQuery.setParameter(queryParameterIndex, queryParameter);
            queryParameterIndex++;
        }

        // This if statement is to account for when distinct is used.
        if (countQuery.getReturnTypes().length == 1) {
            size = ((Long) countQuery.uniqueResult()).intValue();
        }
        else {
            size = ((Long)countQuery.list().get(0)).intValue();
        }

        //if there are not enough maxResults to fill up the passed page number, reset to the last page of maxResults
        if (firstRecord > size) {
            firstRecord = size;
        }

        /** FOR PAGINATION. order by the sort column **/
        Comparator<Object> comparator = paginationSettings.getComparator();
        // ORDER BY is added only for non-distinct queries. An unrecognized comparator class falls
        // back to ordering by name.
        if (comparator != null && !distinct) {
            if (comparator.getClass().equals(SubscriptionImpl.getSubscriptionNameComparator().getClass())) {
                queryString += " ORDER BY sub.name ";
            }
            else if (comparator.getClass().equals(SubscriptionImpl.getSubscriptionDomainComparator().getClass())) {
                queryString += " ORDER BY sub.subscriptionDomain.name ";
            }
            else {
                queryString += " ORDER BY sub.name ";
            }

            if ("REVERSE".equals(paginationSettings.getSortDirectionLabel())) {
                queryString += "DESC";
            }
            else {
                queryString += "ASC";
            }
        }
        Query query = this.getSession().createQuery(queryString);

        queryParameterIndex = 0;
        for (Object queryParameter: queryParameters) {
            query.setParameter(queryParameterIndex, queryParameter);
            queryParameterIndex++;
        }
        if (displayListSize > 0) {
            query.setMaxResults(displayListSize);
        }

        if (firstRecord > 0) {
            query.setFirstResult(firstRecord);
        }
        SubscriptionsPage page = getSubscriptionsPage(query, displayListSize);



        //calculate total number of pages
        int numberOfPages = 1;
        // A non-positive page size means no result limit and one page. Otherwise the count is
        // rounded up, so 45 rows at 20 per page give 3 pages.
        if (displayListSize > 0) {
            numberOfPages = size / displayListSize;

            if ((size % displayListSize) > 0) {
                numberOfPages = numberOfPages + 1;
            }
        }

        page.setNumberOfPages(numberOfPages);
        page.setNumberOfSubscriptions(size);
        return page;
    }

    private SubscriptionsPage getSubscriptionsPage(Query query, int displayListSize) {
        // The page size is only an initial capacity. In the distinct case recipients stays empty.
        List<Subscription> subscriptions = new ArrayList<Subscription>(displayListSize);
        List<Recipient> recipients = new ArrayList<Recipient>(displayListSize);

        // This if statement is to account for when distinct is used.
        if (query.getReturnTypes().length == 1) {
            List<Subscription> results = HibernateCastUtil.list(query);
            subscriptions.addAll(results);
        }
        else {
            List<Object[]> results = HibernateCastUtil.list(query);
            for (Object[] objArray : results) {
                Subscription sub = (Subscription) objArray[0];
                subscriptions.add(sub);

                // Column 1 is recipient.recipient from the non-distinct select. It is null when
                // the subscription has no recipients, because of the left join.
                recipients.add((Recipient) objArray[1]);
            }
        }
        SubscriptionsPage page = new SubscriptionsPageImpl();
        page.setSubscriptions(subscriptions);
        page.setRecipients(recipients);
        return page;
    }

    private static final String QUERY_BASE =
                    " SELECT distinct pn " +
                    " FROM RuntimePersonNotificationImpl as pn, RecipientImpl as r" +
                    " WHERE pn.recipientId = r.id and r.targetName = :targetName " +
                    " AND pn.active = 'Y' " +
                    " AND pn.state in (:activeStates)" +
                    " AND r.organization = :org";

    private static final String QUERY_EVENT_DOMAIN_INCLUDE =
                    " AND pn.event.domain.name = :domain ";

    private static final String QUERY_ORDER_INCLUDE =
            " order by pn.creationDate desc ";

    private static final String QUERY_INCIDENT_ID_INCLUDE =
                    " AND pn.event.incidentId = :incidentId ";

    private static final String QUERY_PERSON_NOTIFICATIONS_WITH_CONTENT_NO_DOMAIN =
                    QUERY_BASE +
                    QUERY_ORDER_INCLUDE;

    private static final String QUERY_PERSON_NOTIFICATIONS_WITH_CONTENT =
                    QUERY_BASE +
                    QUERY_EVENT_DOMAIN_INCLUDE +
                    QUERY_ORDER_INCLUDE;

    private static final String QUERY_PERSON_NOTIFICATIONS_WITH_CONTENT_USE_INCIDENT_ID =
                    QUERY_BASE +
                    QUERY_EVENT_DOMAIN_INCLUDE +
                    QUERY_INCIDENT_ID_INCLUDE +
                    QUERY_ORDER_INCLUDE;

    private static final String QUERY_PERSON_NOTIFICATIONS_WITH_CONTENT_USE_INCIDENT_ID_NO_DOMAIN =
                    QUERY_BASE +
                    QUERY_INCIDENT_ID_INCLUDE +
                    QUERY_ORDER_INCLUDE;

    @Override
    public List<PersonNotification> getActivePersonNotifications(String targetName, String eventDomain, String incidentId, Organization org) {
        if (StringUtility.isEmptyString(targetName)) {
             throw new AlarmPointInvalidArgumentException(
                            LogMessages.INVALID_NOTI_RECIP.toString());
        }
        // A missing organization or one with id 0 is rejected before any query is built.
        if (org == null || org.getId() == 0) {
            throw new AlarmPointInvalidArgumentException(
                            LogMessages.INVALID_ORG.toString());
        }
        boolean emptyEventDomain = StringUtility.isEmptyString(eventDomain);
        boolean emptyIncidentId = StringUtility.isEmptyString(incidentId);
        // This picks one of four query texts depending on whether a domain and an incident id are
        // given. The named parameters below are bound only when their clause is present, and
        // binding a name the query lacks would fail.
        String strQuery = emptyEventDomain ? QUERY_PERSON_NOTIFICATIONS_WITH_CONTENT_NO_DOMAIN : QUERY_PERSON_NOTIFICATIONS_WITH_CONTENT;
        if (!emptyIncidentId) {
            strQuery = emptyEventDomain ? QUERY_PERSON_NOTIFICATIONS_WITH_CONTENT_USE_INCIDENT_ID_NO_DOMAIN : QUERY_PERSON_NOTIFICATIONS_WITH_CONTENT_USE_INCIDENT_ID;
        }
        Query query = this.getSession().createQuery(strQuery);
        query.setParameter("targetName", targetName);
        // The state list is bound as a collection for the IN clause.
        query.setParameterList("activeStates", PersonNotificationState.getActiveStates());
        query.setParameter("org", org);
        if (!emptyEventDomain) {
            query.setParameter("domain", eventDomain);
        }
        if (!emptyIncidentId) {
            query.setParameter("incidentId", incidentId);
        }
        return HibernateCastUtil.list(query);
    }
}
