package com.mitebex.apex.toolkit.scriptide.util;

import java.io.IOException;
import java.io.Writer;

/**
 * An item that writes itself as XML, so that a {@link PersistableCollection} can persist it.
 */
public interface XMLable
{
	/**
	 * @return The XML of this item.
	 */
	String toXML();

	/**
	 * Writes the XML of this item.
	 *
	 * @param writer The writer to write to.
	 */
	void toXML(Writer writer) throws IOException;
}
