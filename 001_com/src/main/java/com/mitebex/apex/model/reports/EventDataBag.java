/*
 * Pairs a key with a lazily created list of string values, and supplies a comparator that orders
 * bags by key while ignoring case.
 */
package com.mitebex.apex.model.reports;

import com.mitebex.apex.model.LogMessages;
import com.mitebex.apex.model.PersonImpl;
import com.mitebex.foundation.log.LogProxy;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class EventDataBag {

	private String key;
	private List<String> values;
	
	public String getKey() {
		return key;
	}
	
	public void setKey(String key) {
		this.key = key;
	}
	
	/**
	 * Creates the list on first access, so it never returns null; callers receive the live list,
	 * not a copy.
	 */
	public List<String> getValues() {
		if(values == null){
			this.values = new ArrayList<String>();
		}
		return this.values;		
	}
	
	/**
	 * Clears first, then copies entries into the list this bag owns, turning null entries into "";
	 * a null argument throws inside the loop after the old values are gone.
	 */
	public void setValues(List<String> values) {
		getValues().clear();
		for(String value:values){
			if(value == null){
				getValues().add("");
			}else{
				getValues().add(value);
			}
		}
	}
	
	/**
	 * Single-value form; unlike setValues it stores a null value as it is.
	 */
	public void setValue(String value){
		getValues().clear();
		getValues().add(value);
	}
	
	public static Comparator<EventDataBag> getDefaultComparator() {
		return new DefaultEventDataBagComparator();
	}
	
	public static class DefaultEventDataBagComparator implements Comparator<EventDataBag> {	
		@Override
		public int compare(EventDataBag bag1, EventDataBag bag2) {
			// A null bag is reported as ClassCastException with a message formatted by LogProxy; a
			// null key instead throws NullPointerException from compareToIgnoreCase.
			if ((bag1== null) || (bag2 == null)) {
				throw new ClassCastException(new LogProxy(PersonImpl.PersonTargetNameComparator.class).format(LogMessages.INVALID_PER_NULL_COMPARE));
			} else {
				// Case is ignored, so keys "Ab" and "aB" compare as equal.
				return bag1.getKey().compareToIgnoreCase(bag2.getKey());
			}
		}
	}
}
