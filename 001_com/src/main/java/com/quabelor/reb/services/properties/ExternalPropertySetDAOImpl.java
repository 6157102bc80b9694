/*
 * Implements the external property set DAO with Hibernate. Named lookups and lists run HQL queries
 * on the current session. Id and uuid lookups and deletes go through the inherited generic get and
 * delete. Purging responses and checking parameter names use native SQL on the tables directly.
 * Item and response saves try saveOrUpdate first and fall back to merge when it fails.
 */
package com.quabelor.reb.services.properties;

import com.mitebex.apex.dao.hibernate.GenericDAOImpl;
import com.mitebex.apex.database.HibernateCastUtil;
import com.quabelor.reb.client.properties.ExternalPropertyItem;
import com.quabelor.reb.client.properties.ExternalPropertySet;
import com.quabelor.reb.client.properties.ExternalPropertySetResponse;
import com.quabelor.reb.client.properties.PanelSectionExternalPropertySetItem;

import java.math.BigInteger;
import java.util.Iterator;
import java.util.List;

import org.hibernate.NonUniqueObjectException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.springframework.dao.DataAccessException;

public class ExternalPropertySetDAOImpl extends GenericDAOImpl implements ExternalPropertySetDAO {

    /**
     * The name match ignores case on both sides, and the caller trims the input before binding it.
     */
    private static final String QUERY_EXTERNAL_PROPERTY_BY_NAME
        = "from ExternalPropertySet eps where UPPER(eps.name) = UPPER(:epsName) and eps.application.id = :applicationId";
    private static final String QUERY_EPS_BY_APPLICATION = "from ExternalPropertySet eps where eps.application.id = :applicationId order by eps.name asc";
    /**
     * Panels are reached through the set's panel-section links with no distinct, so a set linked
     * to several sections of one panel is listed once per link.
     */
    private static final String QUERY_EPS_BY_MESSAGE_PANEL = "select eps from ExternalPropertySet eps left join eps.panelSectionExternalPropertySetItems as psepsi "
        + "left join psepsi.panelSection as ps where ps.messagePanelId = :messagePanelId order by eps.name asc";
    private static final String QUERY_EPS_BY_INTR_SVC_ID = "from ExternalPropertySet eps where eps.integrationService = :intrSvcId order by eps.name asc";

    @Override
    public ExternalPropertySet findExternalPropertySetByName(final String name, final long applicationId) {
        if (name == null) {
            return null;
        }
        Query query = getSession().createQuery(QUERY_EXTERNAL_PROPERTY_BY_NAME);
        query.setString("epsName", name.trim());
        query.setLong("applicationId", applicationId);

        // Only the first row is used. If several sets in the application share the name, ignoring
        // case, the query's unordered result decides which one comes back.
        final Iterator<ExternalPropertySet> results = HibernateCastUtil.iterate(query);
        if (results.hasNext()) {
            final ExternalPropertySet eps = results.next();
            return eps;
        } else {
            return null;
        }
    }

    @Override
    public List<ExternalPropertySet> retrieveEPSListByApplicationId(long applicationId) {
        final Query query = getSession().createQuery(QUERY_EPS_BY_APPLICATION);
        query.setLong("applicationId", applicationId);
        List<ExternalPropertySet> externalPropertySets = HibernateCastUtil.list(query);
        return externalPropertySets;
    }

    @Override
    public List<ExternalPropertySet> retrieveEPSListByMessagePanelId(long messagePanelId) {
        final Query query = getSession().createQuery(QUERY_EPS_BY_MESSAGE_PANEL);
        query.setLong("messagePanelId", messagePanelId);
        List<ExternalPropertySet> externalPropertySets = HibernateCastUtil.list(query);
        return externalPropertySets;
    }

    @Override
    public void deleteEPSById(long externalPropertySetId) {
        // An unknown id is a silent no-op rather than an error.
        final ExternalPropertySet externalPropertySet = this.get(externalPropertySetId, ExternalPropertySet.class);
        if (externalPropertySet == null) {
            return;
        }
        this.delete(externalPropertySet);
    }

    @Override
    public ExternalPropertySet getExternalPropertySetById(final long id) {
        final ExternalPropertySet result = this.get(id, ExternalPropertySet.class);
        return result;
    }

    @Override
    public ExternalPropertyItem getExternalPropertyItemById(final long propertyId) {
        final ExternalPropertyItem result = this.get(propertyId, ExternalPropertyItem.class);
        return result;
    }

    @Override
    public void createOrUpdatePanelSectionExternalPropertySetItem(final PanelSectionExternalPropertySetItem psepsi) {
        getSession().saveOrUpdate(psepsi);
    }

    @Override
    public void saveOrUpdate(final ExternalPropertyItem externalPropertyItem) {
        if (externalPropertyItem == null) {
            return;
        }

        // If saveOrUpdate throws one of these two exceptions, merge copies this object's state
        // onto the session's instance instead, and the passed object itself stays detached.
        try {
            getSession().saveOrUpdate(externalPropertyItem);
        } catch (DataAccessException | NonUniqueObjectException e) {
            getSession().merge(externalPropertyItem);
        }
    }

    @Override
    public List<ExternalPropertySet> retrieveEPSListByIntrSvcId(long introSvcId) {
        final Query query = getSession().createQuery(QUERY_EPS_BY_INTR_SVC_ID);
        query.setLong("intrSvcId", introSvcId);
        List<ExternalPropertySet> externalPropertySets = HibernateCastUtil.list(query);
        return externalPropertySets;
    }

    @Override
    public void refresh(ExternalPropertySet externalPropertySet) {
        if (externalPropertySet == null) {
            return;
        }
        super.refresh(externalPropertySet);
    }

    @Override
    public ExternalPropertySetResponse getExternalPropertySetResponseByUuid(String uuid) {
        // A response's identifier is its uuid string, so a plain get by that key finds it.
        final ExternalPropertySetResponse result = this.get(uuid, ExternalPropertySetResponse.class);
        return result;
    }

    @Override
    public void saveOrUpdateResponse(ExternalPropertySetResponse response) {
        if (response == null) {
            return;
        }

        try {
            // This uses the same merge fallback as the item save.
            getSession().saveOrUpdate(response);
        } catch (DataAccessException | NonUniqueObjectException e) {
            getSession().merge(response);
        }
    }

    @Override
    public void purgeExternalPropertySetResponses(long archivePeriodMillis) {
        // Milliseconds become whole days, rounded up. For example, 129,600,000 ms is 1.5 days and
        // becomes 2, while 86,400,000 ms is exactly 1. Zero gives 0, so every row created before
        // now is removed.
        int days = (int) Math.ceil(archivePeriodMillis / (double) (1000L * 60L * 60L * 24L));
        // The day count is written into the interval literal, so the cutoff is measured from the
        // database's CURRENT_TIMESTAMP, not the JVM clock.
        String query = "DELETE FROM external_property_set_responses WHERE when_created < (CURRENT_TIMESTAMP - INTERVAL '" + days + " DAYS') ";
        SQLQuery q = getSession().createSQLQuery(query);
        q.executeUpdate();
    }

	@Override
	public boolean isParameterNameUsed(long propertySetId, long excludeItemId, String propName, boolean isInput) {
		// Null becomes an empty string, and the name is lowercased here to match lower(p.name) in
		// the query, so the check ignores case.
		propName = propName == null ? "" : propName.toLowerCase();
		// The Y/N flag keeps input and output items apart, so the same name may appear once as an
		// input and once as an output.
		String isInputStr = isInput ? "Y" : "N";
		// The query counts items of the set whose property has the name. It leaves out the row
		// whose external_property_id equals excludeItemId, so a property already in the set can be
		// checked against its own name without counting itself.
		String query = 
				"SELECT count(1) " + 
				"FROM property p " + 
				" JOIN external_property_set_item i on p.property_id = i.external_property_id " + 
				"WHERE i.is_input = '" + isInputStr + "' " + 
				" AND i.external_property_set_id = :id " + 
				" AND i.external_property_id != :toExclude" + 
				" AND lower(p.name) = :name" ;
		
		Object result = getSession().createSQLQuery(query).setParameter("id", propertySetId)
				.setParameter("name", propName).setParameter("toExclude", excludeItemId).uniqueResult();
		// The count is read as a BigInteger here, and any count above zero means the name is
		// taken.
		return ((BigInteger) result).longValue() > 0;
		
	}

}
