/*
 * Adds nothing of its own; all behavior comes from GenericDAOImpl.
 */
package com.mitebex.apex.datasynchronizer.dao.hibernate;

import com.mitebex.apex.dao.hibernate.GenericDAOImpl;

public class DSGenericDAOImpl extends GenericDAOImpl {

}
