/*
 * Persists one autocomplete row per organization and property key, with the time it was last
 * refreshed, through Spring's NamedParameterJdbcTemplate. saveOrUpdate first reads the row with
 * get, then either inserts it or only refreshes its timestamp. find does a case-insensitive
 * substring search capped by a limit, and deleteBefore purges stale rows for every organization at
 * once.
 */
package com.quabelor.reb.services.autocomplete;

import com.google.common.collect.ImmutableMap;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.util.Assert;

public class EventPropertyKeyAutocompleteDAOImpl implements EventPropertyKeyAutocompleteDAO{
	
	private NamedParameterJdbcTemplate namedParameterJdbcTemplate;
	private final String GET_SQL =
			"select * " +
			"from event_property_key_autocomplete " +
			"where org_id = :orgId " +
			" and property_key = :propertyKey";
	
	private final String INSERT_SQL =
			"insert into event_property_key_autocomplete " +
			"   (org_id, property_key, last_updated_date) values " +
			"   (:orgId, :propertyKey, :lastUpdatedDate)";

	private final String UPDATE_SQL =
			"update event_property_key_autocomplete " +
			"   set last_updated_date = :lastUpdatedDate where " +
			"   org_id = :orgId " +
			"   and property_key = :propertyKey";

	private final String DELETE_SQL =
			"delete from event_property_key_autocomplete "+
			"where org_id = :orgId " + 
			" and property_key = :propertyKey";
	        
	private final String FIND_SQL =
			"select * " +
			"from event_property_key_autocomplete "+
			"where org_id = :orgId " + 
			" and lower(property_key) like lower(:searchTerm) " + 
			"   order by property_key limit :limit";
	/**
	 * Has no org_id filter and uses <=, so rows stamped exactly at the cutoff are removed too,
	 * across all organizations.
	 */
	private static final String DELETE_BEFORE_SQL = "delete from event_property_key_autocomplete where last_updated_date <= :lastUpdated";
	@Override
	public EventPropertyKeyAutocomplete get(Long orgId, String propertyKey) {
		
		// ImmutableMap.of rejects null values, so a null orgId or propertyKey fails with
		// NullPointerException before any query runs.
		Map<String, Object> params = ImmutableMap.of(
				"orgId", orgId,
				"propertyKey", propertyKey
		);

		try {
			// When no row matches, EmptyResultDataAccessException is raised and turned into null
			// below. More than one matching row raises a different exception that is not caught.
			return namedParameterJdbcTemplate.queryForObject(GET_SQL, params, new EventPropertyKeyAutocompleteMapper());
		}
		catch (EmptyResultDataAccessException erdaExcp){
			return null;
		}
	}

	@Override
	public void saveOrUpdate(EventPropertyKeyAutocomplete eventPropertyKeyAutocomplete) {
		// All four values are required because INSERT_SQL and UPDATE_SQL bind every one of them; a
		// missing one fails with IllegalArgumentException.
		Assert.notNull(eventPropertyKeyAutocomplete);
		Assert.notNull(eventPropertyKeyAutocomplete.getOrgId());
		Assert.notNull(eventPropertyKeyAutocomplete.getPropertyKey());
		Assert.notNull(eventPropertyKeyAutocomplete.getLastUpdatedDate());
		
		Map<String, Object> params = ImmutableMap.of(
				"orgId", eventPropertyKeyAutocomplete.getOrgId(),
				"propertyKey", eventPropertyKeyAutocomplete.getPropertyKey(),
				"lastUpdatedDate", eventPropertyKeyAutocomplete.getLastUpdatedDate()
		);
		
		EventPropertyKeyAutocomplete eventPropertyKeyAutocompleteDb =
		        this.get(eventPropertyKeyAutocomplete.getOrgId(), eventPropertyKeyAutocomplete.getPropertyKey());
		
		if (eventPropertyKeyAutocompleteDb == null) {
		    namedParameterJdbcTemplate.update(INSERT_SQL, params);
		    
		} else {
		    // An existing row keeps its key and only gets the new last_updated_date.
		    namedParameterJdbcTemplate.update(UPDATE_SQL, params);
		}
	}
	
	@Override
	public void delete(Long orgId, String propKey) {

		Map<String, Object> params = ImmutableMap.of(
				"orgId", orgId,
				"propertyKey", propKey
		);

        namedParameterJdbcTemplate.update(DELETE_SQL, params);
	}

	@Override
	public void deleteBefore(Date deleteBefore) {
		namedParameterJdbcTemplate.update(DELETE_BEFORE_SQL, ImmutableMap.of("lastUpdated", deleteBefore));
	}
	
	@Override
	public List<EventPropertyKeyAutocomplete> find(Long orgId, String searchTerm, int limit) {
		
		// Wraps the term for a contains match. Because FIND_SQL lowers both sides, "host" becomes
		// "%host%" and matches "HostName". A null term becomes "%null%".
		searchTerm = "%" + searchTerm + "%";
		
		Map<String, Object> params = ImmutableMap.of(
				"orgId", orgId,
				"searchTerm", searchTerm,
				"limit", limit
		);
		
		return namedParameterJdbcTemplate.query(FIND_SQL, params, new EventPropertyKeyAutocompleteMapper());
	}

	public NamedParameterJdbcTemplate getNamedParameterJdbcTemplate() {
		return namedParameterJdbcTemplate;
	}

	public void setNamedParameterJdbcTemplate(NamedParameterJdbcTemplate namedParameterJdbcTemplate) {
		this.namedParameterJdbcTemplate = namedParameterJdbcTemplate;
	}
	

}
