package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.dao.URLAliasDAO;
import com.mitebex.apex.exceptions.AlarmPointDatabaseException;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.alias.URLAlias;
import com.mitebex.apex.model.alias.URLAliasImpl;
import com.mitebex.foundation.log.LogProxy;
import com.mitebex.foundation.utility.StringUtility;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.hibernate.Query;

/**
 * An implementation of the URL Alias DAO specific to Hibernate.
 */
public class URLAliasDAOImpl extends GenericDAOImpl implements URLAliasDAO {
    /**
     * The maximum number of iterations to be performed if it is determined the key generated
     * during random alias generation already exists.
     */
    private static final int DEFAULT_MAX_KEY_ITERATIONS = 100;
    /**
     * The query string to get all URLAlias objects
     */
    private static final String QUERY_URL_ALIAS =
        "FROM com.mitebex.apex.model.alias.URLAliasImpl as alias ";
    /**
     * The query string to get an URLAlias based on ID
     */
    private static final String QUERY_URL_ALIAS_BY_ID =
        QUERY_URL_ALIAS
            + " WHERE alias.id = :id";
    /**
     * The query string to get an URLAlias based on Key or unescapedKey
     */
    private static final String QUERY_URL_ALIAS_BY_KEY =
        QUERY_URL_ALIAS
            + " WHERE alias.key in (:key, :unescapedKey) ";
    /**
     * The query string to get count of all URLAlias instances in the system
     */
    private static final String COUNT_QUERY_URL_ALIAS = "SELECT count(alias) " + QUERY_URL_ALIAS;
    /**
     * The query string to check whether a URLAlias with the specified name exists.
     */
    private static final String COUNT_QUERY_URL_ALIAS_NAME_EXISTS_BY_KEY =
        "SELECT count(alias) "
            + QUERY_URL_ALIAS
            + " WHERE alias.key = :key AND alias.id != :id";
    /**
     * Query to delete the aliases which are expired.
     */
    private static final String DELETE_EXPIRED_ALIASES =
        "DELETE com.mitebex.apex.model.alias.URLAliasImpl as alias "
           + "WHERE alias.expiryDate < :currentDate ";
    /**
     * Log proxy to be used.
     */
    private final LogProxy logProxy = new LogProxy(getClass());
    /**
     * The maximum number of iterations to be performed if it is determined the key generated
     * during random alias generation already exists.
     */
    private int maxKeyIterations = DEFAULT_MAX_KEY_ITERATIONS;
    /**
     * The number of characters to be used when generating the alias key.
     */
    private int aliasKeySize = 6;
    /**
     * The context path of AlarmPoint - used for creating URLs that point back AlarmPoint.
     */
    private String alarmpointContextPath = "/alarmpoint/ua/";

    /**
     * @inheritDoc
     */
    @Override
    public void saveOrUpdate(final URLAlias alias) {
        final URLAliasImpl urlAlias = (URLAliasImpl)alias;

        // A new random key is generated on every call, including updates, so an existing alias
        // gets a new key each time. Use saveOrUpdateWithSameKey to keep the current key.
        final String key = generateRandomAliasKey(urlAlias);
        urlAlias.setKey(key);
        super.saveOrUpdate(alias);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void saveOrUpdateWithSameKey(final URLAlias alias) {
        // Persists the key exactly as it is set on the alias, without generating or checking a
        // key.
        super.saveOrUpdate(alias);
    }

    /**
     * Generates a random alias key for the specified URLAliasImpl.  Performs iteration until
     * a unique key is generated or if it is determined the number of iterations has been
     * met with.
     *
     * @param urlAlias
     *            The alias to generate the random key for.
     * @return The unique alias key for the specified alias.
     */
    String generateRandomAliasKey(final URLAliasImpl urlAlias) {
        // The first key is tried before the loop counts anything. With maxKeyIterations of 100, up
        // to 101 keys are checked before the exception is thrown.
        int cnt = 0;
        String key = StringUtility.generateRandomAliasKey(aliasKeySize);
        // The alias's own id is left out of the uniqueness check, so a saved alias can draw its
        // current key again without clashing with itself.
        while (!isURLAliasKeyUnique(key, urlAlias.getId())) {
            ++cnt;
            if (cnt > maxKeyIterations) {
                throw new AlarmPointDatabaseException(
                        "Unable to generate a unique key for the URL alias: " + urlAlias.getTargetUrl());
            }
            key = StringUtility.generateRandomAliasKey(aliasKeySize);
        }
        return key;
    }

    /**
     * @inheritDoc
     */
    @Override
    public URLAlias getURLAlias(final Long id) {
        final Query query = getSession().createQuery(QUERY_URL_ALIAS_BY_ID);
        query.setParameter("id", id);
        return (URLAlias)query.uniqueResult();
    }

    @Override
    public URLAlias getURLAlias(final String key) {
        final Query query = getSession().createQuery(QUERY_URL_ALIAS_BY_KEY);
        query.setParameter("key", key);
        // Incoming keys may carry ';' escaped as "%3B", so both the raw and the unescaped form are
        // matched. For example, "ab%3Bcd" also finds a stored "ab;cd". If both forms exist as
        // separate rows, uniqueResult throws because more than one row matches.
        query.setParameter("unescapedKey", key.replaceAll("%3B", ";"));
        return (URLAlias)query.uniqueResult();
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean isURLAliasKeyUnique(final String key, Long id) {
        // A null or empty key is rejected before any query runs.
        if (StringUtility.isEmptyString(key)) {
            throw new AlarmPointInvalidDataException(logProxy.format(LogMessages.INVALID_ATTRIBUTE));
        }

        if (id == null) {
            // Set the ID to 0 as the query requires a value for the id parameter.
            id = 0L;
        }
        final Query query = getSession().createQuery(COUNT_QUERY_URL_ALIAS_NAME_EXISTS_BY_KEY);
        query.setParameter("key", key);
        query.setParameter("id", id);
        final Long result = (Long)query.uniqueResult();
        // A null count is treated the same as 0, so the key counts as unique.
        return result == null || result == 0L;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void deleteExpiredAliases() {
        // Setting the time zone changes only how the calendar's fields are read. getTime() gives
        // the same instant as the current time, and that instant is what gets compared with
        // expiryDate.
        final Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("GMT"));
        final Date currentTime = cal.getTime();

        final Query query = getSession().createQuery(DELETE_EXPIRED_ALIASES);
        query.setParameter("currentDate", new Timestamp(currentTime.getTime()));
        // This is a bulk HQL delete, so it runs straight against the database. Alias objects
        // already loaded in the session are not updated or removed by it.
        query.executeUpdate();

    }

    /**
     * Get the maximum number of key generation attempts before giving up.
     *
     * @return the maximum number of key generation attempts.
     */
    public int getMaxKeyIterations() {
        return maxKeyIterations;
    }

    /**
     * Set the maximum number of key generation attempts before giving up.
     *
     * @param maxKeyIterations
     *            the maximum number of key generation attempts.
     */
    public void setMaxKeyIterations(final int maxKeyIterations) {
        this.maxKeyIterations = maxKeyIterations;
    }

    /**
     * Returns the number of characters that must be used when generating the key.
     *
     * @return
     *          the number of characters to be generated.
     */
    public int getAliasKeySize() {
        return aliasKeySize;
    }

    /**
     * Sets the number of characters that must be used when generating the key.
     *
     * @param aliasKeySize
     *          the number of characters to be generated.
     */
    public void setAliasKeySize(final int aliasKeySize) {
        this.aliasKeySize = aliasKeySize;
    }

    /**
     * Returns the context path for AlarmPoint.
     *
     * @return The context path for AlarmPoint.  The path starts and ends with a '/'.
     */
    public String getAlarmpointContextPath() {
        return alarmpointContextPath;
    }

    /**
     * Sets the context path for AlarmPoint.  This is used for creating URLs that point back
     * AlarmPoint.  If the leading or trailing '/' is not specified it will
     * be added.  Therefore, the following are identical: /culture/ua, culture/ua/
     *
     * @param alarmpointContextPath
     *            The context path of AlarmPoint.
     */
    public void setAlarmpointContextPath(final String alarmpointContextPath) {
        // The checks below test the argument, not the field. A null argument throws a
        // NullPointerException. For example, "culture/ua" becomes "/culture/ua/".
        this.alarmpointContextPath = alarmpointContextPath;
        if (!alarmpointContextPath.startsWith("/")) {
            this.alarmpointContextPath = "/" + this.alarmpointContextPath;
        }
        if (!alarmpointContextPath.endsWith("/")) {
            this.alarmpointContextPath = this.alarmpointContextPath + "/";
        }
    }

}
