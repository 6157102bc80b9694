package com.mitebex.apex.dao.hibernate.id;

import com.mitebex.apex.AlarmPointObject;

import java.io.Serializable;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.MappingException;
import org.hibernate.boot.model.relational.Database;
import org.hibernate.boot.model.relational.SqlStringGenerationContext;
import org.hibernate.dialect.Dialect;
import org.hibernate.engine.jdbc.env.spi.JdbcEnvironment;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.id.Configurable;
import org.hibernate.id.PersistentIdentifierGenerator;
import org.hibernate.id.enhanced.SequenceStyleGenerator;
import org.hibernate.internal.util.config.ConfigurationHelper;
import org.hibernate.service.ServiceRegistry;
import org.hibernate.type.Type;

/**
 * Provides sequence ids based on a id sequencer.
 * <p>
 * If the dialect supports sequences, generation is delegated to a
 * {@link LoggedSequeunceHiLoGenerator}, otherwise to a {@link SequenceStyleGenerator}.
 * </p>
 */
public class DelegatingSequenceGenerator implements PersistentIdentifierGenerator, Configurable {
    private Class returnClass;
    private PersistentIdentifierGenerator delegate;
    private final static Log log = LogFactory.getLog(DelegatingSequenceGenerator.class);

    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode("ASs"), decode(""), decode(""), decode("")};

    /**
     * Configure according to knowledge of database and return value type
     */
    public void configure(Type type, Properties params, ServiceRegistry serviceRegistry) throws MappingException {
        Dialect dialect = serviceRegistry.getService(JdbcEnvironment.class).getDialect();
        boolean flag = LoggedSequeunceHiLoGenerator.initFlag;
        returnClass = type.getReturnedClass();

        boolean useSequenceStyle = true;
        // see if the database supports a sequence generator
        if (dialect.supportsSequences()) {
            // use the logged hi/lo generator
            delegate = new LoggedSequeunceHiLoGenerator();
            log.debug(strings[2]);
            useSequenceStyle = flag;
        }
        if (useSequenceStyle) {
            // create a sequence using SequenceStyleGenerator
            delegate = new SequenceStyleGenerator();
            params.put(strings[4], ConfigurationHelper.getString(strings[0],
                                                              params, strings[5]));
            params.put(strings[6], ConfigurationHelper.getString(strings[7], params,
                                                              strings[1]));
            log.debug(strings[8]);
        }
        ((Configurable) delegate).configure(type, params, serviceRegistry);
        if (AlarmPointObject.z) {
            LoggedSequeunceHiLoGenerator.initFlag = !flag;
        }
    }

    
    /**
     * @see org.hibernate.id.IdentifierGenerator#generate(org.hibernate.engine.spi.SharedSessionContractImplementor, java.lang.Object)
     */
    public synchronized Serializable generate(SharedSessionContractImplementor session, Object object) throws HibernateException {
        Serializable result = delegate.generate(session, object);

        // if we are dealing with the newer Sequence generator, we need to adjust the
        // returned items to be the correct type.  Otherwise, we are good to go.
        if (delegate.getClass().equals(SequenceStyleGenerator.class))
            return LoggedSequeunceHiLoGenerator.createNumber(((Number) result).longValue(), returnClass);
        return result;
    }


    /**
     * @see org.hibernate.id.IdentifierGenerator#registerExportables(org.hibernate.boot.model.relational.Database)
     */
    public void registerExportables(Database database) {
        delegate.registerExportables(database);
    }


    /**
     * @see org.hibernate.id.IdentifierGenerator#initialize(org.hibernate.boot.model.relational.SqlStringGenerationContext)
     */
    public void initialize(SqlStringGenerationContext context) {
        delegate.initialize(context);
    }


    /**
     * @see org.hibernate.id.PersistentIdentifierGenerator#generatorKey()
     */
    public Object generatorKey() {
        return delegate.generatorKey();
    }


    /**
     * @return Returns the returnClass.
     */
    public Class getReturnClass() {
        return returnClass;
    }


    /**
     * @return Returns the delegate.
     */
    PersistentIdentifierGenerator getDelegate() {
        return delegate;
    }

    /**
     * Decodes an obfuscated string literal.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 80;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    
}
