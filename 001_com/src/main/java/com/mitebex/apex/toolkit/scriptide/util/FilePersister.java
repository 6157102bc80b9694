package com.mitebex.apex.toolkit.scriptide.util;

import com.mitebex.foundation.utility.FileUtilities;
import com.mitebex.foundation.utility.Validator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Saves a {@link PersistableCollection} to an XML file under a versioned root element, and loads it back.
 */
public class FilePersister
{
	/**
	 * Loads the items of the file into the collection.
	 *
	 * @param collection The collection to fill.
	 * @param file The XML file written by {@link #save}.
	 */
	public static void load(PersistableCollection collection, File file) throws IOException
	{
		Validator.nonnull(collection);
		Element root = FileUtilities.loadXML(file);
		NodeList lists = root.getElementsByTagName(collection.getCollectionTag());
		if (lists.getLength() == 0)
		{
			return;
		}
		for (Node child = lists.item(0).getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child instanceof Element)
			{
				Element element = (Element) child;
				collection.addItem(collection.newInstance(element.getTagName(), getAttributes(element), element));
			}
		}
	}

	/**
	 * Saves the items of the collection to the file.
	 *
	 * @param collection The collection to save.
	 * @param file The file to write.
	 * @param enc The encoding of the file.
	 * @param rootName The name of the root element.
	 * @param rootVersion The version of the root element.
	 */
	public static void save(PersistableCollection collection, File file, String enc, String rootName, String rootVersion)
		throws IOException
	{
		Validator.nonnull(collection);
		BufferedWriter writer = FileUtilities.getXStreamFileWriter(file, enc, rootName, rootVersion);
		try
		{
			writer.write("<" + collection.getCollectionTag() + ">");
			for (Enumeration<? extends XMLable> items = collection.getItems(); items.hasMoreElements();)
			{
				XMLable item = items.nextElement();
				String tag = collection.getTag(item);
				String attributes = collection.getAttributes(item);
				writer.write("<" + tag + (attributes == null || attributes.length() == 0 ? "" : " " + attributes) + ">");
				item.toXML(writer);
				writer.write("</" + tag + ">");
			}
			writer.write("</" + collection.getCollectionTag() + ">");
		}
		finally
		{
			writer.close();
		}
	}

	// the attributes of the tag, as they were written by save
	private static String getAttributes(Element element)
	{
		StringBuilder attributes = new StringBuilder();
		NamedNodeMap map = element.getAttributes();
		for (int i = 0; i < map.getLength(); i++)
		{
			if (i > 0)
			{
				attributes.append(' ');
			}
			attributes.append(map.item(i).getNodeName()).append("=\"").append(map.item(i).getNodeValue()).append('"');
		}
		return attributes.toString();
	}
}
