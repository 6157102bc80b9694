/*
 * Gives Hibernate DAOs database metadata and partition-pruning help. It hands out the JDBC
 * connection of the current session, detects and caches the database type, and on Oracle checks
 * once whether partitioning is available. When pruning is switched on through setShouldUsePrune
 * and is also available, subclasses call pruneGreaterThan and pruneLessThan. These query partition
 * high values around a date and add range criteria to a search list. Per-instance caches hold the
 * DBMS type, the partition flag and entity table names, while query and message strings are
 * decoded once in static initializers.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.database.AlarmPointSupportedDBMS;
import com.mitebex.apex.model.LogMessages;
import com.mitebex.apex.model.search.BasicSearchCriterionImpl;
import com.mitebex.apex.model.search.SearchCriterion;
import com.mitebex.apex.model.search.SearchType;
import com.mitebex.foundation.log.LogProxy;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.persister.entity.AbstractEntityPersister;
import org.springframework.orm.hibernate5.support.HibernateDaoSupport;

public abstract class DBMetaDataDAOImpl extends HibernateDaoSupport implements DBMetaDataDAO {
    protected static final Logger logger = Logger.getLogger(DBMetaDataDAOImpl.class); //NOPMD

    /**
     * Filled on the first getCurrentDBMS call and reused after that; null means the type is not
     * yet known.
     */
    private AlarmPointSupportedDBMS currentDBMS;
    /**
     * Stays null until isPartitioned first runs, then keeps its answer for the life of this
     * instance.
     */
    private Boolean isPartitioned;
    /**
     * Must be given a non-null value through setShouldUsePrune before isUsePartitionPrune unboxes
     * it.
     */
    private Boolean shouldUsePrune = null;
    /**
     * Caches each entity class's mapped table name so the session factory metadata is consulted
     * only once per class; null names are never stored.
     */
    private Map<Class, String> tableNames = new HashMap<Class, String>();
    /**
     * Shared calendar passed to setTimestamp so that dates are bound in the time zone set by the
     * static block rather than the JVM default.
     */
    private static Calendar sUTCCalendar = Calendar.getInstance();
    private LogProxy logProxy = new LogProxy(this.getClass());
    /**
     * Prepared query taking a timestamp as parameter 1 and a table name as parameter 2, read as a
     * numeric first column by getMaxHighValueOlderThan; the next constant plays the same role for
     * getMinHighValueNewerThan.
     */
    private static final String LEFT_HIGH_VALUE_QUERY = decode(unmaskShort("")); //NOPMD
    private static final String RIGHT_HIGH_VALUE_QUERY = decode(unmaskShort(""));  //NOPMD

    static {
        sUTCCalendar.setTimeZone(TimeZone.getTimeZone(decode(unmaskShort("")))); //NOPMD
    }

    /** The session bound to the current transaction, as the subclasses' queries use it. */
    protected Session getSession() {
        return currentSession();
    }

    /** Falls back to a session opened on the session factory when no current session is bound. */
    @Override
    public Connection getCurrentConnection() {
        Connection conn = null;
        try {
            // The identity lambda hands back the session's own JDBC connection; getCurrentSession
            // throws HibernateException when no session is bound, which sends control to the
            // fallback.
            conn = getHibernateTemplate().getSessionFactory().getCurrentSession().doReturningWork(connection -> connection);
        } catch (HibernateException e) {
            conn = this.getSessionFactory().openSession().doReturningWork(connection -> connection);
            logger.info(messages[0]); // NOPMD
        }
        return conn;
    }

    @Override
    public AlarmPointSupportedDBMS getCurrentDBMS() {
        if (currentDBMS != null) {
            return currentDBMS;
        }
        // If getDBType yields null, the field stays null and detection runs again on the next
        // call.
        currentDBMS = AlarmPointSupportedDBMS.getDBType(getCurrentConnection());
        return currentDBMS;
    }

    @Override
    public Boolean isPartitionPruneAvailable() {
        // With short-circuit evaluation, the metadata lookup in isPartitioned happens only when
        // pruning is switched on.
        return isUsePartitionPrune() && isPartitioned();
    }

    Boolean isPartitioned() {
        if (isPartitioned != null) {
            return isPartitioned;
        }
        // Set to false before the check so that non-Oracle databases and failed lookups are cached
        // as not partitioned and never queried again.
        isPartitioned = false;
        if (getCurrentDBMS() == AlarmPointSupportedDBMS.ORACLE) {
            // partitioning counts as available when the looked-up table exists
            ResultSet rs = null;
            try {
                // Null catalog, schema and type arguments match in every catalog and schema, so
                // any returned row counts as found.
                rs = getCurrentConnection().getMetaData().getTables(null, null, messages[1], null);
                if (rs != null && rs.next()) {
                    isPartitioned = true;
                }
            } catch (SQLException e) {
                logProxy.logError(LogMessages.DB_HAS_PRUNE_READ_ERROR, new Object[]{e.getMessage()});
            } finally {
                if (rs != null) {
                    try {
                        rs.close();
                    } catch (Exception e) {
                        logger.error(e.toString(), e);
                    }
                }
            }

        }
        return isPartitioned;
    }

    boolean isUsePartitionPrune() {
        return shouldUsePrune;
    }

    public long getMaxHighValueOlderThan(String tableName, Date date) {
        // Sentinel -1 is returned when there is no row, when every value is null, or when an
        // SQLException occurs, which is logged as a warning.
        long maxhighval = -1;
        PreparedStatement preparedStatement = null;
        ResultSet rs = null;
        try {
            preparedStatement = getCurrentConnection().prepareStatement(LEFT_HIGH_VALUE_QUERY);
            preparedStatement.setTimestamp(1, new Timestamp(date.getTime()), sUTCCalendar);
            preparedStatement.setString(2, tableName);
            rs = preparedStatement.executeQuery();
            // Each non-null row overwrites the previous value, so if the query returns several
            // rows the last one wins.
            while (rs.next()) {
                if (rs.getBigDecimal(1) != null) {
                    maxhighval = rs.getBigDecimal(1).longValue();
                }
            }
        } catch (SQLException e) {
            logProxy.logWarn(LogMessages.DB_PRUNE_GET_ERROR, new Object[]{tableName, date, e.getMessage()});
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                    logger.error(e.toString(), e);
                }
            }
            if (preparedStatement != null) {
                try {
                    preparedStatement.close();
                } catch (Exception e) {
                    logger.error(e.toString(), e);
                }
            }
        }
        return maxhighval;
    }

    public long getMinHighValueNewerThan(String tableName, Date date) {
        // Long.MAX_VALUE is the sentinel for no row, only null values, or a logged SQLException,
        // and pruneLessThan checks for exactly this value.
        long minhighval = Long.MAX_VALUE;
        PreparedStatement preparedStatement = null;
        ResultSet rs = null;
        try {
            preparedStatement = getCurrentConnection().prepareStatement(RIGHT_HIGH_VALUE_QUERY);
            preparedStatement.setTimestamp(1, new Timestamp(date.getTime()), sUTCCalendar);
            preparedStatement.setString(2, tableName);
            rs = preparedStatement.executeQuery();
            while (rs.next()) {
                if (rs.getBigDecimal(1) != null) {
                    minhighval = rs.getBigDecimal(1).longValue();
                }
            }
        } catch (SQLException e) {
            logProxy.logWarn(LogMessages.DB_PRUNE_GET_ERROR, new Object[]{tableName, date, e.getMessage()});
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                    logger.error(e.toString(), e);
                }
            }
            if (preparedStatement != null) {
                try {
                    preparedStatement.close();
                } catch (Exception e) {
                    logger.error(e.toString(), e);
                }
            }
        }
        return minhighval;
    }

    public String getTableName(Class entityClass) {
        if (tableNames.get(entityClass) != null) {
            return tableNames.get(entityClass);
        }

        ClassMetadata cmd = getHibernateTemplate().getSessionFactory().getClassMetadata(entityClass);
        // Metadata is null for unmapped classes; both that case and a non-persister result return
        // null without caching, so later calls look the class up again.
        if (cmd != null && cmd instanceof AbstractEntityPersister) {
            AbstractEntityPersister abstractEntityPersister = (AbstractEntityPersister) cmd;
            String tableName = abstractEntityPersister.getTableName();
            if (tableName != null) {
                tableNames.put(entityClass, tableName);
            }
            return tableName;
        }
        return null;
    }

    int pruneGreaterThan(List<SearchCriterion> searchCriterionList, Date pruneDate, String dateFieldname, String tableName) {
        int criteriaPruned = 0;
        long maxGreaterThan = -1;
        SearchCriterion sd = new BasicSearchCriterionImpl();
        sd.setIsCaseInsensitive(false);
        sd.setSearchFieldName(dateFieldname);
        sd.setOperator(SearchType.GREATER_THAN);
        maxGreaterThan = getMaxHighValueOlderThan(tableName, pruneDate);
        sd.setValue(maxGreaterThan);
        // Example: a high value of 1000 adds the criterion dateFieldname > 1000 and returns 1,
        // while a result of -1 or 0 adds nothing and returns 0.
        if (maxGreaterThan > 0) { //only then add the pruning criterion
            searchCriterionList.add(sd);
            ++criteriaPruned;
        }
        return criteriaPruned;
    }

    int pruneLessThan(List<SearchCriterion> searchCriterionList, Date pruneDate, String dateFieldname, String tableName) { //NOPMD
        int criteriaPruned = 0;
        long minLessThan = -1; //NOPMD
        SearchCriterion sc = new BasicSearchCriterionImpl();
        sc.setIsCaseInsensitive(false);
        sc.setSearchFieldName(dateFieldname);
        sc.setOperator(SearchType.LESS_THAN);
        minLessThan = getMinHighValueNewerThan(tableName, pruneDate);
        sc.setValue(minLessThan);
        // Example: a high value of 5000 adds dateFieldname < 5000 and returns 1, while the
        // Long.MAX_VALUE sentinel leaves the list unchanged and returns 0.
        if (minLessThan != Long.MAX_VALUE) { //only then add the pruning criterion
            searchCriterionList.add(sc);
            ++criteriaPruned;
        }
        return criteriaPruned;
    }

    public void setShouldUsePrune(Boolean shouldUsePruneParam) {
        this.shouldUsePrune = shouldUsePruneParam;
    }

    public static int z = 0; //NOPMD
    /**
     * Index 0 is the info text logged when getCurrentConnection falls back to a new session; index
     * 1 is the table name pattern that isPartitioned looks up.
     */
    private static final String[] messages = new String[2]; //NOPMD
    static {  //NOPMD
        messages[0] = decode(unmaskShort("")); //NOPMD
        messages[1] = decode(unmaskShort("")); //NOPMD
    } //NOPMD

    /** Applies the extra mask used for one-character strings. */
    private static char[] unmaskShort(String s) {
        char[] chars = s.toCharArray();
        // Strings of any other length, including empty ones, pass through unchanged, and decode
        // then applies the rotating mask.
        if (chars.length == 1) {
            chars[0] ^= 0x70;
        }
        return chars;
    }

    /** Reverses the rotating XOR mask applied to stored strings. */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five characters, for example index 0, 5 and 10 use 40, and
            // index 7 gives 7 % 5 = 2, so it uses 18; XOR is its own inverse, so the same keys
            // restore the masked text.
            switch (i % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 112;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning lets equal decoded strings share one pooled instance.
        return new String(chars).intern();
    }
}
