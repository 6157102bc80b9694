/*
 * Persists event filters. Both save methods funnel into one saveOrUpdate, which rejects null and
 * then hands off to GenericDAOImpl's generic saveOrUpdate.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.exceptions.AlarmPointCouldNotSaveOrUpdateException;
import com.mitebex.apex.model.event.filter.EventFilter;
import com.mitebex.foundation.log.LogProxy;

public class EventFilterDAOImpl extends GenericDAOImpl implements EventFilterDAO {

	private LogProxy logProxy = new LogProxy(getClass());
	
	@Override
	public void saveEventFilter(EventFilter eventFilter) {
		// Delegating here means the null check in saveOrUpdate also covers this entry point.
		saveOrUpdate(eventFilter);		
	}

	@Override
	public void saveOrUpdate(EventFilter eventFilter) {
		if (eventFilter == null){
			throw new AlarmPointCouldNotSaveOrUpdateException(getLogProxy().format(LogMessages.INVALID_EVENT_FILTER_PERSIST));
		}
		super.saveOrUpdate(eventFilter);
	}

	private LogProxy getLogProxy() { 
		return logProxy;
	}
}
