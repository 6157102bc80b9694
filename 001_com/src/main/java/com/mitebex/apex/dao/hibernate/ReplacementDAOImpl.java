package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.ReplacementDAO;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.model.vacationReplacements.CoverageVacationReplacement;
import com.mitebex.apex.model.vacationReplacements.GlobalVacationReplacement;
import com.mitebex.apex.model.vacationReplacements.VacationReplacement;
import com.mitebex.apex.model.vacationReplacements.VacationReplacementImpl;

import java.util.Collection;
import java.util.List;
import java.util.TreeSet;
import java.util.UUID;

import org.hibernate.Query;

/**
 * The Vacation Coverage Replacement DAO. Uses HQL queries and named queries
 * from the Hibernate mapping files to access vacation replacements.
 */
public class ReplacementDAOImpl extends GenericDAOImpl implements ReplacementDAO {
    
    /**
     * Default Constructor.
     */
    public ReplacementDAOImpl() {}

    /* (non-Javadoc)
     * @see com.mitebex.apex.dao.ReplacementDAO#saveOrUpdateVacationReplacement(com.mitebex.apex.model.vacationReplacements.VacationReplacement)
     */
    public void saveOrUpdateVacationReplacement(VacationReplacement vacationRepl) {
        saveOrUpdate(vacationRepl);        
    }
    
    /* (non-Javadoc)
     * @see com.mitebex.apex.dao.ReplacementDAO#deleteVacationReplacement(com.mitebex.apex.model.vacationReplacements.VacationReplacement)
     */
    public void deleteVacationReplacement(VacationReplacement vacationRepl) {
        delete(vacationRepl);
    }
    
    /* (non-Javadoc)
     * @see com.mitebex.apex.dao.ReplacementDAO#getAllGlobalVacationReplacements()
     */
    public Collection<GlobalVacationReplacement> getAllGlobalVacationReplacements() {
        // This queries the GlobalVacationReplacementImpl class, while the coverage lookup below
        // queries the CoverageVacationReplacement type.
        List<GlobalVacationReplacement> resultList = find("from com.mitebex.apex.model.vacationReplacements.GlobalVacationReplacementImpl");
        // Wrapping the results in a TreeSet sorts them by the elements' natural ordering and drops
        // any that compare as equal, so the elements must be Comparable or this throws
        // ClassCastException.
        return new TreeSet<GlobalVacationReplacement>(resultList);
    }
    
    /* (non-Javadoc)
     * @see com.mitebex.apex.dao.ReplacementDAO#getAllCoverageVacationReplacements()
     */
    public Collection<CoverageVacationReplacement> getAllCoverageVacationReplacements() {
        List<CoverageVacationReplacement> resultList = find("from com.mitebex.apex.model.vacationReplacements.CoverageVacationReplacement");
        // As with the global list, the result is sorted and collapsed by compareTo, so two
        // replacements that compare equal show up only once.
        return new TreeSet<CoverageVacationReplacement>(resultList);
    }

    /* (non-Javadoc)
     * @see com.mitebex.apex.dao.ReplacementDAO#getAllReplacementIDsInOrg(long)
     */
    public Collection<Long> getAllReplacementIDsInOrg(long orgId) {
        Query q = getSession().getNamedQuery("QUERY_ALL_REPLACEMENTS");
        q.setParameter("orgId", orgId);
        return HibernateCastUtil.list(q);
    }

    /**
     * Delete a vacation replacement by its id, if it exists.
     * @param id
     *                  id of vacation replacement to delete.
     */
    public void deleteVacationReplacement(long id) {
        // The lookup goes through a query instead of get(), so an unknown id gives an empty list
        // and the delete is skipped rather than failing.
        List<VacationReplacement> result = findByNamedParam("from VacationReplacementImpl WHERE id = :id", "id", id);
        if(result != null && !(result.isEmpty()) && result.get(0) != null) {
            delete(result.get(0));
        }
    }
    
    /* (non-Javadoc)
     * @see com.mitebex.apex.dao.ReplacementDAO#deleteVacationReplacement(java.lang.String)
     */
    public void deleteVacationReplacement(String input_id) {
        // A non-numeric or empty string throws NumberFormatException before any database access
        // happens.
        long id = Long.parseLong(input_id);
        deleteVacationReplacement(id);
    }
    
    /**
     * Delete a vacation replacement by its uuid.
     * @param uuid 
     *                  id of vacation replacement to delete.
     */
    public void deleteVacationReplacementByUuid(UUID uuid) {
        // A uuid with no matching row yields null and nothing is deleted.
        VacationReplacement vacationReplacement = getVacationReplacementsByUuid(uuid);
        if (vacationReplacement != null) {
            delete(vacationReplacement);
        }
    }    

    /* (non-Javadoc)
     * @see com.mitebex.apex.dao.ReplacementDAO#getVacationReplacementByName(java.lang.String)
     */
    public VacationReplacement getVacationReplacementByName(String name) {
        // Global replacements are searched first, so when a global and a coverage replacement
        // share a name, the global one is returned.
        VacationReplacement result = (VacationReplacement) findFirstBy(
                "from com.mitebex.apex.model.vacationReplacements.GlobalVacationReplacementImpl WHERE name = :name",
                "name", name);
        if (result == null) {
            result = (VacationReplacement) findFirstBy(
                    "from com.mitebex.apex.model.vacationReplacements.CoverageVacationReplacementImpl WHERE name = :name",
                    "name", name);
        }
       return result;
    }

    /* (non-Javadoc)
     * @see com.mitebex.apex.dao.ReplacementDAO#getVacationReplacementByExternalKey(long, java.lang.String)
     */
    public VacationReplacement getVacationReplacementByExternalKey(long orgId, String externalKey) {
        Query q = getSession().getNamedQuery("QUERY_VACATION_BY_EXTERNAL_KEY");
        q.setParameter("orgId", orgId);
        q.setParameter("externalKey", externalKey);
        // uniqueResult throws if the named query matches more than one row for the org and
        // external key, and it returns null when nothing matches.
        return (VacationReplacement)q.uniqueResult();        
    }

    /**
     * This will return a VacationReplacementRule specified by the given id.
     * 
     * @param replacementId
     *            id of the requested VacationReplacementRule
     * 
     * @return the specified VacationReplcementRule
     */
    public VacationReplacement getVacationReplacementsById(long replacementId) {

        return get(VacationReplacementImpl.class, replacementId);
    }

    /**
     * Get vacation replacement rules by uuid.
     * 
     * @param uuid
     *            id of the desired vacation replacements.
     * @return The vacation replacement rule associated with specified uuid.
     *         null if there is no rule associated with the given uuid.
     */
    public VacationReplacement getVacationReplacementsByUuid(UUID uuid) {
        List<VacationReplacement> replacements = findByNamedParam("from VacationReplacementImpl WHERE uuid = :uuid", "uuid", uuid);
        // Only the first match is returned; if several rows share a uuid, the rest are ignored.
        return replacements.isEmpty() ? null : replacements.get(0);
    }

    /**
     * Uses the QUERY_IS_USER_IN_GROUP named query to determine if the specified user is in the specified group.
     * @param vacationerId id of the vacationer to search for.
     * @param groupId id of the group to search within.
     * @return true if the query returned a count greater than 0.
     */
    public boolean isVacationerInGroup(long vacationerId, long groupId) {
        Query q = getSession().getNamedQuery("QUERY_IS_USER_IN_GROUP");
        q.setParameter("memberId", vacationerId);
        q.setParameter("groupId", groupId);
        // This assumes the named query returns a single count; a null result would throw
        // NullPointerException during unboxing.
        return ((Long)q.uniqueResult()) > 0;
    }
}
