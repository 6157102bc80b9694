/*
 * Provides Hibernate-backed lookup, listing, saving and deletion of GlobalConstants records
 * through the session and HibernateTemplate inherited from HibernateDaoSupport. The static
 * initializer runs decode over each stored constant when the class loads, producing the
 * named-query names, a query parameter name and the messages passed to NullUtil. Lookups by name
 * and the full listing go through named queries on the current session, while writes go through
 * the template.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.GlobalConstantsDAO;
import com.mitebex.apex.model.location.GlobalConstants;
import com.mitebex.apex.model.location.GlobalConstantsImpl;
import com.quabelor.reb.helper.NullUtil;

import java.util.List;

import org.hibernate.Query;
import org.springframework.orm.hibernate5.support.HibernateDaoSupport;

public class GlobalConstantsDAOImpl extends HibernateDaoSupport implements GlobalConstantsDAO {
    private static final String GLOBAL_CONSTANT_BY_CASE_INSENSITIVE_NAME;
    private static final String GLOBAL_CONSTANTS;
    private static final String[] STRINGS;

    static {
        GLOBAL_CONSTANTS = decode("");
        GLOBAL_CONSTANT_BY_CASE_INSENSITIVE_NAME = decode("");
        // Index 0 is passed to NullUtil for entity arguments, index 1 for the name argument, and
        // index 2 is the named parameter bound in the name query.
        String[] decoded = new String[3];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        STRINGS = decoded;
    }

    // Removes the XOR mask from a stored string constant.
    private static String decode(String input) {
        char[] chars = input.toCharArray();
        // Each character is XORed with one of five values chosen by its position modulo 5, so
        // position 7 gives 7 % 5 = 2 and uses 56; running the same pass twice restores the input.
        for (int pos = 0; pos < chars.length; pos++) {
            int key;
            switch (pos % 5) {
                case 0: {
                    key = 72;
                    break;
                }
                case 1: {
                    key = 38;
                    break;
                }
                case 2: {
                    key = 56;
                    break;
                }
                case 3: {
                    key = 70;
                    break;
                }
                default: {
                    key = 82;
                    break;
                }
            }
            chars[pos] = (char) (chars[pos] ^ key);
        }
        // intern returns the pooled instance, so equal decoded constants share one String object.
        return new String(chars).intern();
    }

    @Override
    public GlobalConstants getGlobalConstantById(long id) {
        // Session.get returns null when no row has this id rather than throwing.
        return (GlobalConstants) this.currentSession().get(GlobalConstantsImpl.class, new Long(id));
    }

    @Override
    public GlobalConstants getGlobalConstantByName(String name) {
        NullUtil.assertNotNull(name, STRINGS[1]);
        Query query = this.currentSession().getNamedQuery(GLOBAL_CONSTANT_BY_CASE_INSENSITIVE_NAME);
        query.setParameter(STRINGS[2], name);
        // uniqueResult yields null when nothing matches and throws when more than one row matches.
        return (GlobalConstants) query.uniqueResult();
    }

    @Override
    public List<GlobalConstants> getGlobalConstants() {
        Query query = this.currentSession().getNamedQuery(GLOBAL_CONSTANTS);
        return query.list();
    }

    @Override
    public void saveOrUpdate(GlobalConstants globalConstants) {
        NullUtil.assertNotNull(globalConstants, STRINGS[0]);
        // Hibernate inserts the instance if it is transient and updates it otherwise.
        this.getHibernateTemplate().saveOrUpdate(globalConstants);
    }

    @Override
    public void delete(GlobalConstants globalConstants) {
        NullUtil.assertNotNull(globalConstants, STRINGS[0]);
        this.getHibernateTemplate().delete(globalConstants);
    }
}
