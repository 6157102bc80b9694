package com.mitebex.apex.toolkit.scriptide.util;

import java.util.Enumeration;

import org.w3c.dom.Element;

/**
 * A collection of {@link XMLable} items that {@link FilePersister} saves to and loads from a file.
 */
public interface PersistableCollection
{
	/**
	 * @return The XML tag that marks the collection.
	 */
	String getCollectionTag();

	/**
	 * @return The items to persist.
	 */
	Enumeration<? extends XMLable> getItems();

	/**
	 * Adds a loaded item to the collection.
	 */
	void addItem(XMLable item);

	/**
	 * @return The XML tag that identifies the type of the item.
	 */
	String getTag(XMLable item);

	/**
	 * @return The attributes written into the item's tag.
	 */
	String getAttributes(XMLable item);

	/**
	 * Creates an item of the type tag from its attributes and XML.
	 */
	XMLable newInstance(String tag, String attributes, Element xml);
}
