package com.mitebex.apex.toolkit.scriptide.datamodel.connection;

import com.mitebex.apex.toolkit.scriptide.util.Localization;
import com.mitebex.apex.toolkit.scriptide.util.StandardExceptions;
import com.mitebex.foundation.utility.Validator;
import com.mitebex.apex.toolkit.scriptide.util.XMLProperties;
import com.mitebex.apex.toolkit.scriptide.util.XMLable;

import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.Element;

/**
 * Abstract class for the connection information as it is stored and retrieved
 * from the ConnectionModel. This class is extended by the tool-specific
 * versions of the ConnectionInfo classes.
 * 
 * <p>In addition to the properties stored by other classes, this class has the
 * ability to hold additional properties specific to each connection, depending
 * on the configuration needed.
 */
public abstract class ConnectionInfo implements XMLable {
		
	/* The properties for this connection.
	 * 
	 * Of note: a special case exists for these properties. Any class which
	 * extends this class which wishes to access the properties using the
	 * "protected" getProperty/setProperty methods should first request those
	 * property values/keys in this form:
	 * 
	 *    value = getProperty(Localization.getXMLTag("connection_foo"));
	 */
	private XMLProperties properties;
	
	static private final String strings[] = {
		decode(""),		// 0
		decode("")		// 1
	};
	
	/**
	 * This constructor is designed for subclasses; it creates the properties
	 * object, and sets the name parameter.
	 */
	protected ConnectionInfo(String name) {
		properties = new XMLProperties(true);
		setName(name);
	}

	/**
	 * This constructor is designed for subclasses; it creates the properties
	 * object, and initializes it from the given element 
	 */
	protected ConnectionInfo(Element element) {
		properties = new XMLProperties(element, true);
	}

	/**
	 * Returns the name of this connection information.
	 * 
	 * @return The name of this connection information.
	 */
	public String getName() {
		return getProperty(Localization.getXMLTag(strings[0]));
	}
	
	/**
	 * Returns the ScriptService for this connection information.
	 * @return The ScriptService for this connection.
	 */
	public abstract ScriptService getService();

	/**
	 * Returns an XML representation of this element.
	 * 
	 * @return An XML representation of this element.
	 */
	public String toXML() {
		return properties.toXML();
	}

	/**
	 * Appends an XML representation of this element to a Writer.
	 * 
	 * @param writer The Writer to which the XML will be appended.
	 */
	public void toXML(Writer writer) throws IOException {
		properties.toXML(writer);
	}

	/*
	 * Internal method used to set the name of this element.  The name is stored
	 * in the properties table. 
	 */
	void setName(String newName) {
		properties.setProperty(Localization.getXMLTag(strings[0]), newName);
	}
	
	protected String getProperty(String key) {
		return properties.getProperty(key);
	}
	
	protected void setProperty(String key, String value) {
		// Prevent modification of certain critical properties
		if (key != null && key.equals(Localization.getXMLTag(strings[0]))) {
			throw StandardExceptions.newInstance(
					IllegalArgumentException.class, strings[1]);
		}
		
		// Parameter validation
		Validator.nonempty(value);
		
		properties.setProperty(key, value);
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
				mask = 72;
				break;
			case 1:
				mask = 5;
				break;
			case 2:
				mask = 75;
				break;
			case 3:
				mask = 52;
				break;
			default:
				mask = 120;
				break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}
}
