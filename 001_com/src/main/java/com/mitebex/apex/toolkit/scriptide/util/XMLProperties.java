package com.mitebex.apex.toolkit.scriptide.util;

import com.mitebex.foundation.utility.Validator;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Named string properties that are written as one XML element each, and read back from the child
 * elements of an XML element.
 */
public class XMLProperties implements Cloneable
{
	private LinkedHashMap<String, String> properties = new LinkedHashMap<String, String>();
	private final boolean cdata;

	/**
	 * @param cdata Whether values are written as CDATA sections instead of escaped text.
	 */
	public XMLProperties(boolean cdata)
	{
		this.cdata = cdata;
	}

	/**
	 * Reads the properties from the child elements of the element.
	 */
	public XMLProperties(Element element, boolean cdata)
	{
		this(cdata);
		Validator.nonnull(element);
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child instanceof Element)
			{
				properties.put(((Element) child).getTagName(), child.getTextContent());
			}
		}
	}

	public String getProperty(String tag)
	{
		return properties.get(tag);
	}

	public void setProperty(String tag, String value)
	{
		Validator.nonnull(tag);
		if (value == null)
		{
			properties.remove(tag);
		}
		else
		{
			properties.put(tag, value);
		}
	}

	public String toXML()
	{
		StringWriter writer = new StringWriter();
		try
		{
			toXML(writer);
		}
		catch (IOException x)
		{
			throw new IllegalStateException(x);
		}
		return writer.toString();
	}

	public void toXML(Writer writer) throws IOException
	{
		for (Map.Entry<String, String> property : properties.entrySet())
		{
			writer.write("<" + property.getKey() + ">");
			if (cdata)
			{
				Validator.cdata(property.getValue());
				writer.write("<![CDATA[" + property.getValue() + "]]>");
			}
			else
			{
				writer.write(property.getValue().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
			}
			writer.write("</" + property.getKey() + ">");
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object clone()
	{
		try
		{
			XMLProperties copy = (XMLProperties) super.clone();
			copy.properties = (LinkedHashMap<String, String>) properties.clone();
			return copy;
		}
		catch (CloneNotSupportedException x)
		{
			throw new IllegalStateException(x);
		}
	}
}
