/*
 * Stores and reads per-phone-number links between short numeric reply codes and full response
 * choices for a notification, kept as SimpleResponseChoice rows. getNextResponseChoicesForNumber
 * asks a native named query which codes to hand out for a set of choices. updateResponseChoices
 * then saves one row per code paired with its choice. The lookups later turn an incoming code and
 * phone number back into a notification id and the full response. clearExpiredResponseChoices
 * removes old rows once their event has left the ACTIVE and CREATE states, and all work goes
 * through the session from GenericDAOImpl.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.SimpleResponseDAO;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.model.SimpleResponseChoice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.hibernate.Query;

public class SimpleResponseDAOImpl extends GenericDAOImpl implements SimpleResponseDAO {

    /**
     * Sentinel returned by the notification id lookups when no matching row exists, so callers
     * must test for -1 rather than expect an exception.
     */
    private static final long INVALID_NOTIFICATION_ID = -1L;
    /**
     * Bulk HQL delete that removes a row only if it was created before the expiry date and its
     * event is not ACTIVE or CREATE, so codes for running events survive regardless of age. A row
     * whose eventId matches no EventImpl passes the not-exists test and is deleted once it is old
     * enough.
     */
    private static final String CLEAR_EXPIRED_RESPONSE_CHOICES = "delete from SimpleResponseChoice as sr " +
            "where sr.whenCreated < :expiryDate  " +
            " and not exists ( " +
            "   select 1 from EventImpl as ev where sr.eventId = ev.id and ev.status in ('ACTIVE', 'CREATE') " +
            " ) ";
    /**
     * Codes are stored as integers, so ascending order is numeric and 2 sorts before 10.
     */
    private static final String GET_RESPONSE_CHOICES_FOR_NTFN = "select sr.simpleResponseChoice from SimpleResponseChoice as sr " +
            "where sr.notificationId =:notificationId " +
            "order by sr.simpleResponseChoice asc";
    private static final String GET_NTFN_ID_FOR_RESPONSE = "select sr.notificationId from SimpleResponseChoice as sr " +
            "where sr.phoneNumber =:phoneNumber " +
            "and sr.simpleResponseChoice =:simpleResponseChoice";
    private static final String GET_RESP_FOR_SIMP_RESP = "select sr.responseChoice from SimpleResponseChoice as sr " +
            "where sr.simpleResponseChoice =:simpleResponseChoice " +
            "and sr.notificationId =:notificationId";
    private static final String GET_LATEST_NTFN_ID_BY_PHONE_NUMBER = "select max(sr.notificationId) from SimpleResponseChoice as sr " +
            "where sr.phoneNumber =:phoneNumber ";

    @Override
    @SuppressWarnings("unchecked")
    public void clearExpiredResponseChoices(Date expiryDate)
    {
        // Runs as a bulk statement straight against the database; the affected row count returned
        // by executeUpdate is discarded.
        final Query query = getSession().createQuery(CLEAR_EXPIRED_RESPONSE_CHOICES);
        query.setParameter("expiryDate", expiryDate);
        query.executeUpdate();
    }

    @Override
    public List<String> getNextResponseChoicesForNumber(String phoneNumber, long notificationId, long eventId, List<String> responseChoices)
    {
        // Returning early on an empty list also protects the trailing-comma trim below, which
        // would call setLength(-1) on an empty buffer.
        if (responseChoices.isEmpty())
        {
            return Collections.emptyList();
        }
        // Flattens the list into two strings for the native query: the comma-separated lengths and
        // the choices run together. For ["Yes","No"] this gives lenCSV "3,2" and choicesConcat
        // "YesNo".
        final StringBuilder lenBuf = new StringBuilder();
        final StringBuilder choicesBuf = new StringBuilder();
        for (String responseChoice : responseChoices)
        {
            lenBuf.append(responseChoice.length());
            lenBuf.append(',');
            choicesBuf.append(responseChoice);
        }
        // Drops the comma after the last length; this is only valid because the list is known to
        // be non-empty here.
        lenBuf.setLength(lenBuf.length() - 1);
        final String lenCSV = lenBuf.toString();
        final String choicesConcat = choicesBuf.toString();

        // Looked up by name from the Hibernate mappings rather than built here, and always the
        // PostgreSQL-named variant; its rows are returned as strings.
        final Query simpleResponseQuery = getSession().getNamedQuery(getSimpSMSRespQuery());
        simpleResponseQuery.setParameter("phoneNumber", phoneNumber);
        simpleResponseQuery.setParameter("notificationId", notificationId);
        simpleResponseQuery.setParameter("eventId", eventId);
        simpleResponseQuery.setParameter("responseChoicesSize", responseChoices.size());
        simpleResponseQuery.setParameter("lenCSV", lenCSV);
        simpleResponseQuery.setParameter("choicesConcat", choicesConcat);
        return HibernateCastUtil.list(simpleResponseQuery);
    }

    private String getSimpSMSRespQuery()
    {
        return "SIMP_SMS_RESP_QUERY_POSTGRES";
    }

    @Override
    @SuppressWarnings("unchecked")
    public void updateResponseChoices(List<String> simpleResponseChoices, String phoneNumber, long notificationId, long eventId, List<String> responseChoices)
    {
        // Saves one row per code. Each code goes through Integer.valueOf, so a non-numeric code
        // throws NumberFormatException. The paired response is read from responseChoices at the
        // code's position in simpleResponseChoices, so both lists must be in the same order and
        // responseChoices at least as long.
        for (String simpResponseChoice : simpleResponseChoices)
        {
            final SimpleResponseChoice simpleResponseChoice = new SimpleResponseChoice();
            simpleResponseChoice.setNotificationId(notificationId);
            simpleResponseChoice.setEventId(eventId);
            simpleResponseChoice.setSimpleResponseChoice(Integer.valueOf(simpResponseChoice));
            simpleResponseChoice.setResponseChoice(responseChoices.get(simpleResponseChoices.indexOf(simpResponseChoice)));
            simpleResponseChoice.setPhoneNumber(phoneNumber);
            getSession().saveOrUpdate(simpleResponseChoice);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<String> getResponseChoicesForNotification(long notificationId)
    {
        final Query query = getSession().createQuery(GET_RESPONSE_CHOICES_FOR_NTFN);
        query.setParameter("notificationId", notificationId);
        // Values arrive as Integer and are turned into strings while keeping the query's numeric
        // order, so [1, 2, 10] becomes "1", "2", "10".
        final List<Integer> queryResult = HibernateCastUtil.list(query);
        final List<String> responseChoices = new ArrayList<>(queryResult.size());
        responseChoices.addAll(queryResult.stream().map(String::valueOf).collect(Collectors.toList()));
        return responseChoices;
    }

    @Override
    public String getResponseForSimpleResponseChoice(Integer simpleResponseChoice, long notificationId)
    {
        // Fetches at most one row, the full response text for this code within the notification,
        // with null given to listFirst as the default.
        final Query query = getSession().createQuery(GET_RESP_FOR_SIMP_RESP)
                .setParameter("simpleResponseChoice", simpleResponseChoice)
                .setParameter("notificationId", notificationId)
                .setFetchSize(1)
                .setMaxResults(1);
        return HibernateCastUtil.listFirst(query, null);
    }

    @Override
    public long getNotificationIdForResponse(String phoneNumber, Integer simpleResponseChoice)
    {
        final Query query = getSession().createQuery(GET_NTFN_ID_FOR_RESPONSE)
                .setParameter("phoneNumber", phoneNumber)
                .setParameter("simpleResponseChoice", simpleResponseChoice)
                .setFetchSize(1)
                .setMaxResults(1);
        final List<Number> list = HibernateCastUtil.list(query);
        // An empty result becomes INVALID_NOTIFICATION_ID; otherwise the first id goes through
        // Number.longValue, which accepts whichever numeric type the query yields.
        return list.isEmpty() ? INVALID_NOTIFICATION_ID : list.get(0).longValue();
    }

    @Override
    public long getLatestNotificationIdByPhoneNumber(String phoneNumber)
    {
        // Latest here means the numerically largest notificationId stored for the number, not the
        // most recently created row.
        final Query query = getSession().createQuery(GET_LATEST_NTFN_ID_BY_PHONE_NUMBER)
                .setParameter("phoneNumber", phoneNumber)
                .setFetchSize(1)
                .setMaxResults(1);
        final List<Number> list = HibernateCastUtil.list(query);
        return list.isEmpty() ? INVALID_NOTIFICATION_ID : list.get(0).longValue();    }
}
