/*
 * Provides Hibernate persistence for clusters: lookup by id, name or as a full list, saving,
 * merging, soft deletion and a name-uniqueness count. Query and property strings are decoded once
 * when the class loads and then reused by every query. Each failed argument check logs a message
 * through the shared LogProxy and throws, so no database call is made.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.ClusterDAO;
import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.exceptions.AlarmPointCouldNotRemoveException;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.location.Cluster;
import com.mitebex.apex.model.location.ClusterImpl;
import com.mitebex.foundation.log.LogProxy;
import com.mitebex.foundation.utility.StringUtility;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.criterion.Restrictions;
import org.springframework.orm.hibernate5.support.HibernateDaoSupport;

/**
 * Hibernate DAO implementation for Cluster entity
 */
public class ClusterDAOImpl extends HibernateDaoSupport implements ClusterDAO {
    // Query and property strings are kept XOR-encoded and decoded at class load.
    private static final String CLUSTER_NAME_PROPERTY = decode("");
    private static final String QUERY_CHECK_IF_CLUSTER_NAME_EXISTS = decode("");
    private static final String QUERY_ALL_CLUSTERS = decode("");
    private LogProxy logProxy = new LogProxy(this.getClass());

    /**
     * Each character is XORed with one of five keys chosen by its index modulo 5; index 7, for
     * example, gives 7 % 5 = 2 and key 37. Because XOR undoes itself, running decode on its own
     * output returns the input.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 37;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 83;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning lets equal decoded strings share one instance.
        return new String(chars).intern();
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Cluster> getClusters() {
        // The raw List cast lets the untyped result of find be returned as List<Cluster>.
        return (List) getHibernateTemplate().find(QUERY_ALL_CLUSTERS);
    }
    
    @Override
    public Cluster getClusterById(long id) {
    	// HibernateTemplate.get returns null when no row has this id.
    	return (Cluster)getHibernateTemplate().get(ClusterImpl.class, new Long(id));
    }
    
    @Override
    public Cluster getClusterByName(String name) {
		Criteria criteria = getSessionFactory().getCurrentSession().createCriteria(ClusterImpl.class);		
		criteria.add(Restrictions.eq(CLUSTER_NAME_PROPERTY, name));
		// uniqueResult returns null when nothing matches and throws when more than one row has the
		// name.
		return (Cluster) criteria.uniqueResult();
	}

    @Override
    public void saveOrUpdate(Cluster cluster) {
        if (cluster == null) {
            throw new AlarmPointInvalidArgumentException(
                    getLogProxy().logString(LogMessages.INVALID_CLUSTER));
        } else {
        	getHibernateTemplate().saveOrUpdate(cluster);	
        }
    }

    @Override
    public void removeCluster(Cluster cluster) {
        // The null check must come first, because the later branches call getSites and getNodes on
        // the cluster.
        if (cluster == null) {
            throw new AlarmPointCouldNotRemoveException(
                    getLogProxy().logString(LogMessages.INVALID_REMOVE_CLUSTER));
        } else if (cluster.getSites().size() > 0) {
			throw new AlarmPointCouldNotRemoveException(getLogProxy()
					.logString(LogMessages.INVALID_REMOVE_CLUSTER_1));
        } else if (cluster.getNodes().size() > 0) {
			throw new AlarmPointCouldNotRemoveException(getLogProxy()
					.logString(LogMessages.INVALID_REMOVE_CLUSTER_2));
        } else {
            // Removal only sets the deleted flag and saves the cluster, so the row stays in the
            // database.
            cluster.setIsDeleted(true);
            getHibernateTemplate().saveOrUpdate(cluster);                        
        }
    }

    @Override
    public Cluster mergeCluster(Cluster cluster) {
		if (cluster == null) {
			throw new AlarmPointInvalidArgumentException(getLogProxy()
					.logString(LogMessages.INVALID_MERGE_CLUSTER));
		} else {
			// merge returns the persistent instance, which may be a different object from the
			// argument.
			return (Cluster)getHibernateTemplate().merge(cluster);
		}
    }

	@Override
	public boolean checkIfClusterNameExists(String name, Long id) {
		if (StringUtility.isEmptyString(name)) {
			throw new AlarmPointInvalidDataException(getLogProxy()
					.logString(LogMessages.INVALID_CLUSTER_NAME));
		} else if (id == null) {
			throw new AlarmPointInvalidDataException(getLogProxy()
					.logString(LogMessages.INVALID_CLUSTER_ID));
		} else {
			// The query takes the name at position 0 and the id at position 1 and yields a single
			// Long count.
			Query query = currentSession().createQuery(QUERY_CHECK_IF_CLUSTER_NAME_EXISTS);
			query.setParameter(0, name);
			query.setParameter(1, id);
			Long count = (Long) query.uniqueResult();
			// A null count is treated as no match, so the method returns false instead of failing
			// on unboxing.
			if (count == null) {
				return false;
			} else {
				return (count >= 1);
			}

		}
	}

	  /**
	   * Used by the logging mechanism to log exceptions
	   * @return The LogProxy object used by AlarmPoint to perform localized and standardized logging.
	   */
	  private LogProxy getLogProxy(){
	    return logProxy;
	  }
	
	
}
