package com.mitebex.apex.toolkit.scriptide.datamodel;

import java.util.EventListener;

/**
 * The listener interface for receiving SelectableList events. The class that
 * is interested in processing a SelectableList event implements this 
 * interface, and the object created with that class is registered with a
 * SelectableList using its addSelectableListListener method.
 * 
 * @param <T> The type of item contained in the list.
 * 
 */
public interface SelectableListListener<T> extends EventListener {
	/**
	 * Invoked when an item has been added to a SelectableList.
	 * 
	 * @param event SelectableListEvent representing the event.
	 */
	public void itemAdded(SelectableListEvent<T> event);

	/**
	 * Invoked when an item has been deleted from a SelectableList.
	 * 
	 * @param event SelectableListEvent representing the event.
	 */
	public void itemRemoved(SelectableListEvent<T> event);
	
	/**
	 * Invoked when an item has been changed in a SelectableList.
	 * 
	 * @param event SelectableListEvent representing the event.
	 */
	public void itemChanged(SelectableListEvent<T> event);

	/**
	 * Invoked when an item has been selected in a SelectableList.
	 * 
	 * @param event SelectableListEvent representing the event.
	 */
	public void itemSelected(SelectableListEvent<T> event);
	
	/**
	 * Invoked when the selection has been cleared in a SelectableList.
	 * 
	 * @param event SelectableListEvent representing the event.
	 */
	public void selectionCleared(SelectableListEvent<T> event);
}
