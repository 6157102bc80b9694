/*
 * Reads event data through a Spring NamedParameterJdbcTemplate: one query lists the custom
 * property keys used by event communication plans after a given instant, the other finds the
 * creation date of the earliest event that is not active. The template must be injected through
 * the setter before either query runs.
 */
package com.quabelor.reb.services.autocomplete;

import com.google.common.collect.ImmutableMap;

import java.time.Instant;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

public class EventPropertySearchDAOImpl implements EventPropertySearchDAO {

    public NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    /**
     * Matches field names whose first nine characters, lowercased, equal the prefix, so the test
     * ignores case; DISTINCT covers the whole row, so each key appears once per organization, and
     * only events created strictly after searchStart count.
     */
    private static final String SEARCH_PROPERTY_KEYS_SQL =
            "select " +
                    "    distinct (comm_flds.name) as property_key, evs.company_id as org_id " +
                    "from " +
                    "    evs " +
                    "    inner join comm on evs.ev_id = comm.comm_ev_id and comm.comm_type='EVENT' " +
                    "    inner join comm_flds on comm.comm_id = comm_flds.comm_id " +
                    "where " +
                    "    lower(\"substring\"(comm_flds.name::text, 1, 9)) = 'xappprop_'::text " +
                    "    and evs.creation_date > :searchStart ";

    private static final String GET_OLDEST_EVENT_SQL = "select " +
            "min(creation_date) " +
            "from " +
            "evs " +
            "where " +
            "evs.status != 'ACTIVE'";

    @Override
    public List<Map<String, Object>> searchPropertyKeysFromCommPlans(final Instant searchStart) {
        return namedParameterJdbcTemplate.queryForList(SEARCH_PROPERTY_KEYS_SQL, ImmutableMap.of("searchStart", Date.from(searchStart)));
    }

    @Override
    public Date searchDateOfOldestNotActiveEvent() {
        // min over no matching rows still yields one row holding null, so this returns null when
        // no event is in a non-active status.
        return namedParameterJdbcTemplate.queryForObject(GET_OLDEST_EVENT_SQL, ImmutableMap.<String, Object>of(), Date.class);
    }

    public NamedParameterJdbcTemplate getNamedParameterJdbcTemplate() {
        return namedParameterJdbcTemplate;
    }

    public void setNamedParameterJdbcTemplate(final NamedParameterJdbcTemplate namedParameterJdbcTemplate) {
        this.namedParameterJdbcTemplate = namedParameterJdbcTemplate;
    }
}
