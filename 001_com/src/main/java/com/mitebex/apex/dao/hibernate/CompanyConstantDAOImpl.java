/*
 * Reads and writes company constants through Hibernate, looking them up by id, by name within an
 * organization, or as the full list for an organization. Lookups by name and organization use
 * named queries whose names, like their parameter names, are static strings produced by decode
 * when the class loads. Arguments are guarded with NullUtil.assertNotNull before the session or
 * template is touched.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.CompanyConstantDAO;
import com.mitebex.apex.model.CompanyConstant;
import com.mitebex.apex.model.CompanyConstantImpl;
import com.mitebex.apex.model.location.Organization;
import com.quabelor.reb.helper.NullUtil;

import java.util.List;

import org.hibernate.Query;
import org.springframework.orm.hibernate5.support.HibernateDaoSupport;

/**
 * This class is the DAO class for handling company constants.
 */

public class CompanyConstantDAOImpl extends HibernateDaoSupport implements CompanyConstantDAO
{

    /** {@inheritDoc} */
    @Override
    public CompanyConstant getCompanyConstantById(long id)
    {
        // Session.get returns null when no row has this id instead of throwing; the primitive id
        // is boxed to match the entity's identifier type.
        return (CompanyConstant) currentSession().get(CompanyConstantImpl.class, new Long(id));
    }

    /** {@inheritDoc} */
    @Override
    public CompanyConstant getCompanyConstantByName(String name, long organizationId)
    {
        // Guarded before the query is built, so an invalid name never reaches the session.
        NullUtil.assertNotNull(name, strings[5]);
        Query q = currentSession().getNamedQuery(COMPANY_CONSTANT_BY_CASE_INSENSITIVE_NAME);
        q.setParameter(strings[4], name);
        q.setParameter(strings[3], organizationId);
        // Returns null when nothing matches, while more than one matching row makes uniqueResult
        // throw, so at most one constant may exist per name and organization.
        return (CompanyConstant) q.uniqueResult();
    }

    /** {@inheritDoc} */
    @Override
    public void delete(CompanyConstant companyconstant)
    {
        NullUtil.assertNotNull(companyconstant, strings[0]);
        getHibernateTemplate().delete(companyconstant);
    }

    /** {@inheritDoc} */
    @SuppressWarnings("unchecked")
    @Override
    public List<CompanyConstant> getCompanyConstantsByOrg(Organization org)
    {
        NullUtil.assertNotNull(org, strings[2]);
        Query q = currentSession().getNamedQuery(COMPANY_CONSTANTS_BY_ORG);
        // The organization entity itself is bound, so Hibernate compares by its identifier.
        q.setParameter(strings[1], org);
        return q.list();
    }

    /** {@inheritDoc} */
    @Override
    public void saveOrUpdate(CompanyConstant companyconstant)
    {
        NullUtil.assertNotNull(companyconstant, strings[0]);
        // Inserts a transient constant or updates a persistent one in the same call.
        getHibernateTemplate().saveOrUpdate(companyconstant);
    }

    /**
     * Decodes an XOR-encoded string constant.
     *
     * @param encoded encoded text
     * @return decoded text
     */
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 84;
                    break;
                case 2:
                    key = 105;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 68;
                    break;
            }
            // XOR with the five-key cycle is its own inverse: applying decode twice to the same
            // text gives the text back.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String COMPANY_CONSTANTS_BY_ORG;
    private static final String COMPANY_CONSTANT_BY_CASE_INSENSITIVE_NAME;

    private static final String[] strings;

    /**
     * Assigns the query names and parameter names together at class load, before any method can
     * use them.
     */
    static
    {
        COMPANY_CONSTANTS_BY_ORG = decode("");
        COMPANY_CONSTANT_BY_CASE_INSENSITIVE_NAME = decode("");
        String[] values = new String[6];
        values[0] = decode("");
        values[1] = decode("");
        values[2] = decode("");
        values[3] = decode("");
        values[4] = decode("");
        values[5] = decode("");
        strings = values;
    }
}
