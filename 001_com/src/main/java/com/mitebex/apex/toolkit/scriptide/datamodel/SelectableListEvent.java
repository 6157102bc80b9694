package com.mitebex.apex.toolkit.scriptide.datamodel;

import java.util.EventObject;

/**
 * An event which holds information for a change, addition, removal, or
 * selection event for a SelectableList<T>.
 * 
 * @param <T> The type of item contained in the list which produced this
 *        event.
 */
public class SelectableListEvent<T>	extends EventObject {
	private static final long serialVersionUID = 2360770003908443286L;

	// The associated item with this event
	private T item;
	
	/**
	 * Constructs a new SelectableListEvent with the given items. Normally
	 * created by calling the {@link SelectableList} actions.
	 * 
	 * @param source The source of the event.
	 * @param item The item for which the action occurred.
	 */
	public SelectableListEvent(Object source, T item) {
		super(source);
		this.item = item;
	}
	
	/**
	 * Returns the item associated with this event.
	 * 
	 * @return The item associated with this event.
	 */
	public T getItem() {
		return item;
	}
	
}
