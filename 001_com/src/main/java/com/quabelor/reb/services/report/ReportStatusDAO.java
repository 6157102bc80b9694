/*
 * Lists the distinct name and base_type of properties marked for inclusion in callbacks for one
 * message panel. A property qualifies through either of two paths: a panel section item on a
 * section of that panel flagged 'Y', or an external property set item flagged 'Y' whose set is
 * attached to a section of that panel.
 */
package com.quabelor.reb.services.report;

import com.mitebex.apex.dao.hibernate.GenericDAOImpl;
import com.mitebex.apex.database.HibernateCastUtil;

import java.util.List;

import org.hibernate.SQLQuery;
import org.hibernate.type.StandardBasicTypes;

public class ReportStatusDAO extends GenericDAOImpl {
    public List<Object[]> retrieveIncludeInCallbackProperties(long messagePanelId) {
        // Each path's left-joined columns are tested in the WHERE, so a row whose path has no
        // match cannot satisfy that path. DISTINCT collapses a property reached through both
        // paths, or through several sections, into one row.
        final String INCLUDE_IN_CALLBACKS_PROPERTIES_QUERY =
        		  "SELECT DISTINCT p.name, p.base_type FROM property p\n"
        		+ "LEFT JOIN panel_section_item psi ON psi.property_id = p.property_id\n"
        		+ "LEFT JOIN panel_section ps ON ps.section_id = psi.panel_section_id\n"
        		+ "LEFT JOIN external_property_set_item epsi ON epsi.external_property_id = p.property_id\n"
        		+ "LEFT JOIN external_property_set eps ON epsi.external_property_set_id = eps.external_property_set_id\n"
        		+ "LEFT JOIN panel_section_external_property_set_item psepsi ON psepsi.external_property_set_id = eps.external_property_set_id\n"
        		+ "LEFT JOIN panel_section ps2 ON ps2.section_id = psepsi.panel_section_id\n"
        		+ "WHERE (psi.is_include_in_callbacks = 'Y' AND ps.message_panel_id = :messagePanelId) " +
        		"    OR (epsi.is_include_in_callbacks = 'Y' AND ps2.message_panel_id = :messagePanelId)";;

        SQLQuery includeInCallbacksQuery = getSession().
        		createSQLQuery(INCLUDE_IN_CALLBACKS_PROPERTIES_QUERY);

        // The same named parameter appears twice in the SQL, and one binding covers both.
        includeInCallbacksQuery.setParameter("messagePanelId", messagePanelId);

        // Declaring the scalars makes each row an Object[] of a String name and an Integer
        // base_type, in that order.
        includeInCallbacksQuery.addScalar("name", StandardBasicTypes.STRING);
        includeInCallbacksQuery.addScalar("base_type", StandardBasicTypes.INTEGER);

        return HibernateCastUtil.list(includeInCallbacksQuery);
    }
}
