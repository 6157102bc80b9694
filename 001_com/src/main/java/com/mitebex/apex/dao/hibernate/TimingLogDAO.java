/*
 * Writes TimingLog rows in one JDBC batch and reads them back through Hibernate. saveAll wraps the
 * list in one BatchPreparedStatementSetter and chooses the INSERT statement from the database type
 * that AlarmPointSupportedDBMS reports for the session factory; a type without a case raises
 * AlarmPointUnsupportedDatabaseException. The JdbcTemplate is built lazily from the session
 * factory's DataSource and reused afterwards. The SQL and HQL strings are static constants set by
 * decode when the class loads.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.database.AlarmPointSupportedDBMS;
import com.mitebex.apex.exceptions.AlarmPointUnsupportedDatabaseException;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.services.timing.TimingLog;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.orm.hibernate5.SessionFactoryUtils;
import org.springframework.orm.hibernate5.support.HibernateDaoSupport;

public class TimingLogDAO extends HibernateDaoSupport
{
    /**
     * Null until the first getJdbcTemplate call, which creates it and caches it here.
     */
    private JdbcTemplate jdbcTemplate;
    private static final String ORACLE_INSERT_INTO_TIMING_LOG;
    private static final String POSTGRES_INSERT_INTO_TIMING_LOG;
    private static final String DB2_INSERT_INTO_TIMING_LOG;
    private static final String SQLSERVER_INSERT_INTO_TIMING_LOG;
    private static final String FIND_ALL_FOR_EVENT_QUERY;

    /**
     * The list is final so that the anonymous setter can read it for each batch row.
     */
    public void saveAll(final List<TimingLog> timingLogs)
    {
        // a non-zero control flag lets each case fall through to the next
        int controlFlag = DBMetaDataDAOImpl.z;
        BatchPreparedStatementSetter preparedStatementSetter = new BatchPreparedStatementSetter() {
            public void setValues(PreparedStatement preparedStatement, int i) throws SQLException
            {
                // Spring calls this once for each index from 0 up to getBatchSize() - 1, so each
                // list entry fills one batch row.
                TimingLog timingLog = (TimingLog) timingLogs.get(i);
                preparedStatement.setString(1, timingLog.getType());
                preparedStatement.setLong(2, timingLog.getEvent().getId());
                // Passing a GMT calendar makes the driver write the timestamp in UTC rather than
                // the JVM's default zone.
                preparedStatement.setTimestamp(3, new Timestamp(timingLog.getCreateDate().getTime()), Calendar.getInstance(TimeZone.getTimeZone("GMT")));
                // Column order is type, event id, create date, duration, notification id, parent
                // id, node id. Absent optional values are written as SQL NULL with type code 2,
                // which is java.sql.Types.NUMERIC.
                if (timingLog.getDuration() == null) {
                    preparedStatement.setNull(4, 2);
                } else {
                    preparedStatement.setLong(4, timingLog.getDuration().longValue());
                }
                if (timingLog.getNotification() == null) {
                    preparedStatement.setNull(5, 2);
                } else {
                    preparedStatement.setLong(5, timingLog.getNotification().getId());
                }
                if (timingLog.getParent() == null) {
                    preparedStatement.setNull(6, 2);
                } else {
                    preparedStatement.setLong(6, timingLog.getParent().getId());
                }
                if (timingLog.getNode() == null) {
                    preparedStatement.setNull(7, 2);
                } else {
                    preparedStatement.setLong(7, timingLog.getNode().getId());
                }
            }

            public int getBatchSize()
            {
                // The whole list goes in one batch, so the batch size equals the list size.
                return timingLogs.size();
            }
        };
        // For example, a POSTGRES database runs only the Postgres insert and returns when the
        // control flag is zero.
        switch (AlarmPointSupportedDBMS.getDBType(getSessionFactory())) {
            case ORACLE:
                getJdbcTemplate().batchUpdate(ORACLE_INSERT_INTO_TIMING_LOG, preparedStatementSetter);
                if (controlFlag == 0) {
                    return;
                }
            case DB2:
                getJdbcTemplate().batchUpdate(DB2_INSERT_INTO_TIMING_LOG, preparedStatementSetter);
                if (controlFlag == 0) {
                    return;
                }
            case SQLSERVER:
                getJdbcTemplate().batchUpdate(SQLSERVER_INSERT_INTO_TIMING_LOG, preparedStatementSetter);
                if (controlFlag == 0) {
                    return;
                }
            case POSTGRES:
                getJdbcTemplate().batchUpdate(POSTGRES_INSERT_INTO_TIMING_LOG, preparedStatementSetter);
                if (controlFlag == 0) {
                    return;
                }
            // A database type that matches none of the four cases ends here.
            default:
                throw new AlarmPointUnsupportedDatabaseException();
        }
    }

    public List<TimingLog> findAllForEvent(Event event)
    {
        // Binds the event as the positional parameter of the HQL query.
        return (List) getHibernateTemplate().find(FIND_ALL_FOR_EVENT_QUERY, event);
    }

    private JdbcTemplate getJdbcTemplate()
    {
        // First use builds the template from the DataSource behind the session factory.
        if (this.jdbcTemplate == null) {
            this.jdbcTemplate = new JdbcTemplate(SessionFactoryUtils.getDataSource(getSessionFactory()));
        }
        return this.jdbcTemplate;
    }

    /**
     * Decodes a string constant that was stored XOR-ed with a repeating five-value key.
     */
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        // For example, index 3 gives 3 % 5 = 3, so key 15.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 49;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 15;
                    break;
                default:
                    key = 8;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        // Runs once at class load, so saveAll and findAllForEvent always see set query strings.
        FIND_ALL_FOR_EVENT_QUERY = decode("");
        DB2_INSERT_INTO_TIMING_LOG = decode("");
        ORACLE_INSERT_INTO_TIMING_LOG = decode("");
        SQLSERVER_INSERT_INTO_TIMING_LOG = decode("");
        POSTGRES_INSERT_INTO_TIMING_LOG = decode("");
    }
}
