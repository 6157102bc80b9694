/*
 * Spring RowMapper that turns one event_property_key_autocomplete row into the bean, for the DAO's
 * get and find.
 */
package com.quabelor.reb.services.autocomplete;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class EventPropertyKeyAutocompleteMapper implements RowMapper<EventPropertyKeyAutocomplete> {
	@Override
	public EventPropertyKeyAutocomplete mapRow(ResultSet rs, int rowNum) throws SQLException {
		EventPropertyKeyAutocomplete eventPropertyKeyAutocomplete = new EventPropertyKeyAutocomplete();
		// getLong returns 0, not null, when org_id is SQL NULL.
		eventPropertyKeyAutocomplete.setOrgId(rs.getLong("org_id"));
		eventPropertyKeyAutocomplete.setPropertyKey(rs.getString("property_key"));
		eventPropertyKeyAutocomplete.setLastUpdatedDate(rs.getTimestamp("last_updated_date"));
		return eventPropertyKeyAutocomplete;
	}
}
