/*
 * Reports and trims incident service entries that have a name but no service id, using native SQL
 * against the incident_services and orgs tables. extractUnknownServices counts these names for
 * each organization, and purgeUnknownServices deletes the oldest of them for one organization.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.ServiceDAO;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;
import org.hibernate.query.NativeQuery;

public class ServiceDAOImpl extends GenericDAOImpl implements ServiceDAO {

    /**
     * Names that differ only in case count once per org_uuid. The org_uuid is joined to
     * orgs.customer_id to report org_id, so names whose org_uuid has no orgs row are not counted.
     */
    private static final String EXTRACT_UNKNOWN_SERVICE = "SELECT o.org_id, count(1) counter\n" +
            "FROM (\n" +
            "         SELECT lower(service_name), org_uuid\n" +
            "         FROM incident_services\n" +
            "         WHERE service_name IS NOT NULL\n" +
            "           AND service_id IS NULL\n" +
            "         GROUP BY lower(service_name), org_uuid\n" +
            "     ) uservice\n" +
            "INNER JOIN orgs o ON o.customer_id = uservice.org_uuid\n" +
            "GROUP BY o.org_id\n";

    /**
     * DELETE ... USING is PostgreSQL syntax. The inner query orders the organization's distinct
     * lower-cased unknown names by their latest creation time, oldest first, and keeps
     * :servicesToBeDeleted of them; every row with one of those names is then deleted.
     */
    private static final String DELETE_UNKNOWN_SERVICE =
            "DELETE\n"+
            "FROM incident_services cs1\n" +
            "    USING (\n" +
            "        SELECT lower(cs.service_name) AS lower_name,\n" +
            "               max(cs.when_created)   AS most_recent,\n" +
            "               org_uuid\n" +
            "        FROM incident_services cs\n" +
            "                 INNER JOIN orgs o ON o.customer_id = cs.org_uuid AND o.org_id = :orgId\n" +
            "        WHERE cs.service_name IS NOT NULL\n" +
            "          AND cs.service_id IS NULL\n" +
            "        GROUP BY lower(cs.service_name), org_uuid\n" +
            "        ORDER BY most_recent ASC\n" +
            "        LIMIT :servicesToBeDeleted) AS candidates\n" +
            "WHERE candidates.lower_name = lower(cs1.service_name)\n" +
            "  AND cs1.org_uuid = candidates.org_uuid\n" +
            "  AND cs1.service_name IS NOT NULL\n" +
            "  AND cs1.service_id IS NULL";


    @Override
    public List<Pair<Long, Integer>> extractUnknownServices() {
        List<Pair<Long, Integer>> result = new ArrayList<>();
        NativeQuery query = getSession().createSQLQuery(EXTRACT_UNKNOWN_SERVICE);
        List<Object[]> queryResult = (List<Object[]>) query.getResultList();
        for (Object[] data: queryResult) {
            // Both columns are read through Number so the code does not depend on which numeric
            // type the driver returns for org_id and the count; the count is narrowed to int.
            result.add(Pair.of(((Number)data[0]).longValue(), ((Number) data[1]).intValue()));
        }
        return result;
    }

    @Override
    public int purgeUnknownServices(long orgId, long numberServicesToBeDeleted) {
        NativeQuery query = getSession().createSQLQuery(DELETE_UNKNOWN_SERVICE)
                .setParameter("orgId", orgId)
                .setParameter("servicesToBeDeleted", numberServicesToBeDeleted);
        // The result counts deleted rows, which can exceed the requested number because one name
        // can cover several rows: purging 2 names that have 3 rows and 1 row returns 4.
        return query.executeUpdate();
    }
}
