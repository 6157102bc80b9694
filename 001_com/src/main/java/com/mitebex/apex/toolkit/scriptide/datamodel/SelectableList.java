package com.mitebex.apex.toolkit.scriptide.datamodel;

import com.mitebex.apex.toolkit.scriptide.util.StandardExceptions;
import com.mitebex.foundation.utility.Validator;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.event.EventListenerList;

/**
 * A list of selectable items, which provides the ability to alert listeners
 * about changes in the list.
 * 
 */
public class SelectableList<T> {
	/*
	 * Whether this list requires that something always be selected (if the list
	 * is not empty).
	 */
	private boolean requireSelection;
	
	/*
	 * The items in this list.
	 */
	private Vector<T> items;
	
	/*
	 * The currently-selected item, or null if no item is selected.
	 */
	private T selItem;
	
	/*
	 * The list of listeners which are listening to this list for changes.
	 */
	private EventListenerList listenerList;		
	
	/* Exception message which is thrown by getSelection() if no item is
	 * selected.
	 */
	private static final String noSelectionMessage = decode("");
	
	/**
	 * Constructs a new SelectableList with the given attributes.
	 * 
	 * @param requireSelection Whether this list requires that something 
	 *  always be selected (if the list is not empty).
	 */
	public SelectableList(boolean requireSelection) {
		this.requireSelection = requireSelection;
		items = new Vector<T>();
		listenerList = new EventListenerList();
	}
	
	// Listener management methods		
	/**
	 * Adds a SelectableListListener to this list.
	 * 
	 * @param listener The SelectableList listener to add.
	 */
	public void addSelectableListListener(SelectableListListener<T> listener) {
		Validator.nonnull(listener);
		
		listenerList.add(SelectableListListener.class, listener);
	}	

	/**
	 * Removes a SelectableListListener from this list.
	 * 
	 * @param listener The SelectableList listener to remove.
	 */
	public void removeSelectableListListener(SelectableListListener<T> listener) {
		Validator.nonnull(listener);
		
		listenerList.remove(SelectableListListener.class, listener);
	}
	
	// Item management methods 
	/**
	 * Returns the number of items in the list.
	 * 
	 * @return The number of items in the list.
	 */
	public int getNumItems() {
		return items.size();
	}

	/**
	 * Returns the item in the list at the given index. If you have an item
	 * in search of its index, use {@link SelectableList#getListItem} to find
	 * the internal item that matches, then {@link SelectableList#getIndexOf}
	 * to get the index within the list.
	 * 
	 * @param index The index of the item to return; [0, getNumItems() - 1]
	 * 
	 * @return The <T> at index.
	 */
	public T getItem(int index) {
		Validator.inRange(index, 0, getNumItems() - 1);
			
		return items.elementAt(index);
	}	

	/**
	 * Returns an Enumeration of all the items in the list.
	 * 
	 * @return An Enumeration of all the items in the list.
	 */
	public Enumeration<T> getItems() {
		return items.elements();
	}

	/**
	 * Returns the index of an item in the list.
	 * 
	 * @param item The <T> whose index will be returned.
	 * 
	 * @return The index of item, [0, getNumItems() - 1].
	 * 
	 * @throws IllegalArgumentException if item does not occur in this list.
	 */
	public int getIndexOf(T item) {
		// Parameter validation
		Validator.contains(items, item);
		
		return items.indexOf(item);
	}	

	/**
	 * Returns the <T> in the list which is equal to item.
	 * 
	 * @param item The <T> whose counterpart in the list will be returned.
	 * 
	 * @return The <T> in the list which equals item.
	 * 
	 * @throws IllegalArgumentException if item does not occur in this list.
	 */
	public T getListItem(T item) {
		// Parameter validation
		Validator.contains(items, item);
				
		return getItem(getIndexOf(item));
	}
	
	/**
	 * Adds an item to the list.
	 * 
	 * @param item The <T> to add to the list
     * 
     * @throws IllegalArgumentException if `item` already occurs in the list
	 */
	public void add(T item) {
		// Parameter validation
		Validator.doesNotContain(items, item);

		// Add the item
		items.add(item);
		
		// Fire the associated event
		fireItemAdded(new SelectableListEvent<T>(this, item));
		
		// Select the newly added item if required
		if (requireSelection && !hasSelection()) {
			select(item);
		}
	}	

	/**
	 * Removes an item from the list.
	 * 
	 * @param item
     * @throws IllegalArgumentException if `item` does not occur in the list
	 */
	public void remove(T item) {
		// Parameter validation
		Validator.contains(items, item);
		
		// The actual item without copy complications
		T actualItem = getListItem(item);
		if (selItem == actualItem) {
			clearSelection();
		}
		
		// Remove the item
		int index = getIndexOf(actualItem);
		items.removeElementAt(index);
		
		// Fire the associated event
		fireItemRemoved(new SelectableListEvent<T>(this, actualItem));
		
		// Select a new item if the list is not empty 
		if (requireSelection && !hasSelection() && getNumItems() > 0) {	
			/* If the removed item wasn't the last in the list, it will be
			 * replaced with another item sliding down; this item should be
			 * selected.  Otherwise, if the last item was removed, the
			 * newly-last item should be selected.  Ergo, if the removed
			 * index is still within the list, select it.  Otherwise,
			 * select the new last. */
			T selItem = getItem((index < getNumItems()) ? 
							index : index - 1);
			select(selItem);
		}
		
	}
	
	/**
	 * Alerts all item listeners that item has changed. 
	 * 
	 * @param item The <T> which has changed. This item must already be
	 *             in the list.
	 * 
	 * @see SelectableListListener#itemChanged(SelectableListEvent)
	 */
	public void changed(T item) {
		// Parameter validation
		Validator.contains(items, item);
		
		fireItemChanged(new SelectableListEvent<T>(this, getListItem(item)));
	}
	
	/**
	 * Returns whether the given item is a member of this list.
	 * @param item The <T> to check for existence in the list.
	 * @return Whether item is a member of this list.
	 */
	public boolean contains(T item) {
		return items.contains(item);
	}
	
	// Selection management methods
	/**
	 * Returns whether this list has an item currently selected.
	 * 
	 * @return Whether this list has an item currently selected.
	 */
	public boolean hasSelection() {
		return selItem != null;
	}
	
	/**
	 * Returns the currently selected item in this list.
	 * 
	 * @return The currently selected item in this list.
	 * 
	 * @throws IllegalStateException If no item is currently selected.
	 */
	public T getSelection() {
		if (selItem == null) {
			throw StandardExceptions.newInstance(IllegalStateException.class,
												 noSelectionMessage);
		}
		
		return selItem;
	}
	
	/**
	 * Removes the current selection from this list, if any.
	 * @return true if something was selected, false otherwise
	 */
	public boolean clearSelection() {
		boolean selected = false;
		
		// If there is a selection: complete the de-selection
		if (selItem != null) {
			selected = true;
			SelectableListEvent<T> event = new SelectableListEvent<T>(this, selItem);
			
			// Deselect
			selItem = null;

			// Fire event
			fireSelectionCleared(event);
		}
		
		return selected;
	}
	
	/**
	 * Selects a new item in this list which will become the new current
	 * selection.
	 * 
	 * @param item The new item in this list which will become the new current
	 *             selection. This item must already be in the list.
	 * 
	 * @see SelectableListListener#itemSelected(SelectableListEvent)
	 */	
	public void select(T item) {
		// Parameter validation
		Validator.contains(items, item);
		
		// Make the selection
		selItem = getListItem(item);
		
		// Fire the associated event
		fireItemSelected(new SelectableListEvent<T>(this, selItem));
	}

	// 'Fire' methods, to publish notices of events to the listeners
	/*
	 * Fires an event to all listeners to indicate that a new item has been
	 * added to this list.
	 */
	private void fireItemAdded(SelectableListEvent<T> event) {		
		// Iterate through the listeners and fire the event
		SelectableListListener<T>[] listeners = listenerList
			.getListeners(SelectableListListener.class);
				
		for (SelectableListListener<T> listener : listeners) {
			listener.itemAdded(event);
		}		
	}

	/*
	 * Fires an event to all listeners to indicate that a new item has been
	 * removed from this list.
	 */
	private void fireItemRemoved(SelectableListEvent<T> event) {
		// Iterate through the listeners and fire the event
		SelectableListListener<T>[] listeners = listenerList
			.getListeners(SelectableListListener.class);
				
		for (SelectableListListener<T> listener : listeners) {
			listener.itemRemoved(event);
		}		
	}

	/*
	 * Fires an event to all listeners to indicate that an item in this list has
	 * changed.
	 */
	private void fireItemChanged(SelectableListEvent<T> event) {
		// Iterate through the listeners and fire the event
		SelectableListListener<T>[] listeners = listenerList
			.getListeners(SelectableListListener.class);
				
		for (SelectableListListener<T> listener : listeners) {
			listener.itemChanged(event);
		}				
	}

	/*
	 * Fires an event to all listeners to indicate that a new item has been
	 * selected in this list.
	 */
	private void fireItemSelected(SelectableListEvent<T> event) {
		// Iterate through the listeners and fire the event
		SelectableListListener<T>[] listeners = listenerList
			.getListeners(SelectableListListener.class);
				
		for (SelectableListListener<T> listener : listeners) {
			listener.itemSelected(event);
		}					
	}
	
	/*
	 * Fires an event to all listeners to indicate that a  selection has been
	 * cleared in this list.
	 */
	private void fireSelectionCleared(SelectableListEvent<T> event) {
		// Iterate through the listeners and fire the event
		SelectableListListener<T>[] listeners = listenerList
		.getListeners(SelectableListListener.class);
			
		for (SelectableListListener<T> listener : listeners) {
			listener.selectionCleared(event);
		}		
	}

	/*
	 * Recovers an encoded string constant by masking each character.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 92;
				break;
			case 1:
				mask = 50;
				break;
			case 2:
				mask = 121;
				break;
			case 3:
				mask = 93;
				break;
			default:
				mask = 74;
				break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}
}
