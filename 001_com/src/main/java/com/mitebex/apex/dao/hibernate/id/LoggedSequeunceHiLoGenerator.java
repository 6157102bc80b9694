package com.mitebex.apex.dao.hibernate.id;

import com.mitebex.apex.AlarmPointObject;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.util.Date;
import java.util.Properties;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.MappingException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.id.IdentifierGenerationException;
import org.hibernate.id.SequenceGenerator;
import org.hibernate.internal.util.config.ConfigurationHelper;
import org.hibernate.service.ServiceRegistry;
import org.hibernate.type.Type;

/**
 * Number generator that uses a Hi/Lo algorithm which guarantees a sequential unique id.
 * <p>
 * The max_lo attribute is used to determine how often to grab more number
 * ranges.  A technique of caching a lower number to increment is used so that
 * database hits are reduced.  max_lo should be high enough to reduce database
 * contention, and low enough to prevent a large amount of ids from being orphaned.
 * The default is 9 (0-9 increments)
 * </p>
 * <p>
 * The ttl attribute (in seconds) limits how long a checked out range stays valid.
 * </p>
 */
public class LoggedSequeunceHiLoGenerator extends SequenceGenerator {

    public static final String DEFAULT_LOG_TABLE_VALUE = "SEQ_ID_CHECKOUTS";
    public static final String MAX_LO = "max_lo";
    public static final String LOG_TABLE = "log_table";
    public static final String TTL = "ttl";

    private String logTable;
    private String sequenceName;
    private int maxLo;
    private int lo;
    private long hi;
    private int ttl;
    private Date validUntil = new Date();
    private Class returnClass;
    private UUID instanceUUID;
    private final static Log log = LogFactory.getLog(LoggedSequeunceHiLoGenerator.class);

    /**
     * @see org.hibernate.id.SequenceGenerator#configure(org.hibernate.type.Type, java.util.Properties, org.hibernate.service.ServiceRegistry)
     */
    public void configure(Type type, Properties params, ServiceRegistry serviceRegistry) throws MappingException {
        boolean flag = initFlag;
        super.configure(type, params, serviceRegistry);
        maxLo = ConfigurationHelper.getInt(MAX_LO, params, 9);
        logTable = ConfigurationHelper.getString(LOG_TABLE, params, DEFAULT_LOG_TABLE_VALUE);
        ttl = ConfigurationHelper.getInt(TTL, params, 43200); // default to twelve hours
        sequenceName = ConfigurationHelper.getString(strings[9], params, strings[7]);
        lo = maxLo + 1;
        returnClass = type.getReturnedClass();
        instanceUUID = UUID.randomUUID();
        if (flag) {
            AlarmPointObject.z = !AlarmPointObject.z;
        }
    }

    /**
     * Generate a new number using the hi/lo algorithm.
     * <p>
     * We handle three types of number: longs, ints and shorts
     * </p>
     * @see org.hibernate.id.IdentifierGenerator#generate(org.hibernate.engine.spi.SharedSessionContractImplementor, java.lang.Object)
     */
    public synchronized Serializable generate(SharedSessionContractImplementor session, Object object) throws HibernateException {
        if (maxLo < 1) {
            // keep the behavior consistent even for increments of 1
            // (causes a sequence hit for every id)
            long id = ((Number) super.generate(session, object)).longValue();
            if (id == 0.0) {
                // make sure that we generate a value even for a 0 - if
                // someone passes in a zero as the id we need to handle it
                id = ((Number) super.generate(session, object)).longValue();
            }
            return createNumber(id, returnClass);
        }
        // if the range is used up or the TTL has expired, get a new range of ids
        if (lo > maxLo || new Date().after(validUntil)) {
            long hival = ((Number) super.generate(session, object)).longValue();
            // make sure that we generate a value even for a 0 - if
            // someone passes in a zero as the id we need to handle it
            lo = (hival == 0) ? 1 : 0;
            hi = hival * (maxLo + 1);
            if (log.isDebugEnabled())
                log.debug(strings[6] + hival);
            validUntil = new Date(System.currentTimeMillis() + ttl * 1000);
        }
        return createNumber(hi + lo++, returnClass);
    }

    /**
     * Create a number of the specified type.  Only Long, Short and Integer is handled.
     * @param id The long id to convert.
     * @param returnClass The type constraint.
     * @return The long value converted to the constraint class.
     * @throws IdentifierGenerationException If the return type is not Long, Integer or Short
     */
    static Number createNumber(long id, Class returnClass) throws IdentifierGenerationException {
        if (returnClass == Long.class)
            return new Long(id);
        if (returnClass == Integer.class)
            return new Integer((int) id);
        if (returnClass == Short.class)
            return new Short((short) id);
        throw new IdentifierGenerationException(strings[5]);
    }

    /**
     * Log the checkout event to the checkout log table.
     * @param session The current SharedSessionContractImplementor.
     * @param object The instance being saved.
     * @param id The new value being checked out.
     */
    protected void logCheckout(SharedSessionContractImplementor session, Object object, long id) {
        PreparedStatement addSeqStmt = null;
        PreparedStatement st = null;
        try {
            addSeqStmt = session.getJdbcCoordinator().getStatementPreparer().prepareStatement(strings[3] + logTable + strings[0]);
            addSeqStmt.setString(1, sequenceName);
            addSeqStmt.setString(2, instanceUUID.toString());
            addSeqStmt.execute();
            st = session.getJdbcCoordinator().getStatementPreparer().prepareStatement(strings[1] + logTable + strings[4]);
            st.setString(1, instanceUUID.toString());
            st.setString(2, sequenceName);
            st.setLong(3, id);
            st.setInt(4, maxLo);
            st.setInt(5, ttl);
            st.execute();
        } catch (Exception ex) {
            log.error( strings[2] + ex.getMessage() );
        } finally {
            // close the statement
            try {
                addSeqStmt.close();
            } catch (Exception ex2) { /* ignore it */ }
            // close the statement
            try {
                st.close();
            } catch (Exception ex2) { /* ignore it */ }
        }
    }
    
    // internal state flag shared with DelegatingSequenceGenerator during configuration
    public static boolean initFlag = false;
    
    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode("")};

    /**
     * Decodes an obfuscated string literal.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 28;
                    break;
                default:
                    key = 13;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
