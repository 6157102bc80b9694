/*
 * Orders bags by key with a default-locale Collator and reverses the result for descending order;
 * unlike DefaultEventDataBagComparator, it is locale-aware and treats case as a minor difference.
 */
package com.mitebex.apex.model.reports;

import java.text.Collator;
import java.util.Comparator;

public class EventDataBagComparator implements Comparator<EventDataBag>{

	private boolean isAscending;
    Collator col = null;

	
	public EventDataBagComparator(boolean isAscending) {
		this.isAscending = isAscending;
		col = Collator.getInstance();
	}

	@Override
	public int compare(EventDataBag row1, EventDataBag row2) {
		
		int result = 0;
		result = col.compare(row1.getKey(), row2.getKey());
		if(result != 0){
			return isAscending ? result : -result;
		}else{
			return 0;
		}
	}

}
