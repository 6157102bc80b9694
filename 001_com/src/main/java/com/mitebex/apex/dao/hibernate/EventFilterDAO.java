package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.GenericDAO;
import com.mitebex.apex.model.event.filter.EventFilter;

/**
 * DAO contract for persisting event filters.
 */
public interface EventFilterDAO extends GenericDAO {

	/**
	 * Saves an event filter.
	 *  
	 * @param eventFilter  the filter to save
	 * 
	 */
	public void saveEventFilter(EventFilter eventFilter);


	/**
	 * Saves or updates an event filter.
	 * 
	 * @param eventFilter the event filter to save
	 */
	public void saveOrUpdate(EventFilter eventFilter);
}
