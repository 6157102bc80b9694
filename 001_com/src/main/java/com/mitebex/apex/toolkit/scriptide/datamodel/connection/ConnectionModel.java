package com.mitebex.apex.toolkit.scriptide.datamodel.connection;

import com.mitebex.apex.toolkit.scriptide.datamodel.SelectableList;
import com.mitebex.apex.toolkit.scriptide.datamodel.SelectableListListener;
import com.mitebex.apex.toolkit.scriptide.util.FilePersister;
import com.mitebex.apex.toolkit.scriptide.util.Localization;
import com.mitebex.apex.toolkit.scriptide.util.PersistableCollection;
import com.mitebex.apex.toolkit.scriptide.util.StandardExceptions;
import com.mitebex.foundation.utility.Validator;
import com.mitebex.apex.toolkit.scriptide.util.XMLable;
import com.mitebex.foundation.utility.Resources;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

import org.w3c.dom.Element;

/**
 * The connection model for the utility. This represents the data collected
 * from the user about the connections they wish to have to individual
 * AlarmPoint databases.
 * 
 */
public class ConnectionModel {
	// Constants -- for XML tags
	private static final Resources resources = new Resources(
		new String[] {decode("")});
	private static String KEY_ROOTNAME = decode("");
	private static String KEY_ROOTVERSION = decode("");
	
	/*
	 * The persister responsible for persisting connection data to disk.
	 */
	private Persister persister;

	/*
	 * The list of connections the user has defined.
	 */
	private SelectableList<ConnectionInfo> connections;

			
	/**
	 * Constructs a new, empty ConnectionModel.
	 */
	public ConnectionModel() {
		// Construct necessary bits
		connections = new SelectableList<ConnectionInfo>(true);
		persister = new Persister();
	}
	
	/**
	 * Constructs the ConnectionModel from a ConnectionInfo XML file on disk.
	 * 
	 * @param file
	 *            The ConnectionInfo XML file from disk to use for filling out
	 *            the ConnectionModel.
	 * 
	 * @throws IOException
	 *             If the file does not exist.
	 */
	public ConnectionModel(File file) throws IOException{
		// Validate parameters
		Validator.filePath(file);
		
		// Construct necessary bits
		connections = new SelectableList<ConnectionInfo>(true);
		persister = new Persister();
	
		// Load the file
		FilePersister.load(persister, file);
		
		// Strip out any old (JDBC) connections
		SelectableList list = persister.getList();
		for (int i = 0; i < list.getNumItems(); i++) {
			ConnectionInfo info = (ConnectionInfo) list.getItem(i);
			if (info instanceof LegacyConnectionInfo) {
				// Get rid of the legacy info
				list.remove(info);
				// Fix the index to account for the newly-shrunk list
				i--;
			}
		}
		
	}
			

	/**
	 * Saves the ConnectionModel to disk in an XML format.
	 * 
	 * @param file
	 *            The file under which the ConnectionModel should be saved.
	 * 
	 * @throws IOException
	 *             If the file cannot be saved.
	 */
	public void save(File file, String omitSelectionVersion) throws IOException {
		FilePersister.save(persister, file, omitSelectionVersion,
			resources.getString(KEY_ROOTNAME), 
			resources.getString(KEY_ROOTVERSION));
	}
	
	// Listener management methods
	/**
	 * Adds a SelectableListListener to this list.
	 * 
	 * @param listener The SelectableList listener to add.
	 */
	public void addSelectableListListener(
			SelectableListListener<ConnectionInfo> listener) {
		connections.addSelectableListListener(listener);
	}	

	/**
	 * Removes a SelectableListListener from this list.
	 * 
	 * @param listener The SelectableList listener to remove.
	 */
	public void removeSelectableListListener(
			SelectableListListener<ConnectionInfo> listener) {
		connections.removeSelectableListListener(listener);
	}

	/**
	 * Returns the number of connections in this model.
	 * 
	 * @return The number of connections in this model.
	 */
	public int getNumConnections() {
		return connections.getNumItems();
	}

	/**
	 * Returns an enumeration class of all the connections.
	 * 
	 * @return An Enumeration of all the connections.
	 */
	public Enumeration<ConnectionInfo> getConnections() {
		return connections.getItems();
	}
	
	/**
	 * Returns whether this model has an item currently selected.
	 * 
	 * @return Whether this model has an item currently selected.
	 */
	public boolean hasSelection() {
		return connections.hasSelection();
	}
	
	/**
	 * Returns the currently selected item in this model.
	 * 
	 * @return The currently selected item in this model.
	 * 
	 * @throws IllegalStateException If no item is currently selected.
	 */
	public ConnectionInfo getSelection() {
		return connections.getSelection();
	}
	
	/**
	 * Select a connection.
	 * 
	 * @param connection The connection to select.
	 */
	public void select(ConnectionInfo connection) {
		connections.select(connection);
	}

	/**
	 * Creates a new connection
	 * 
	 * @param name
	 *            The name of this connection
	 * @param url
	 *            The URL for this connection
	 * @param user
	 *            The user under which this connection should be made
	 * @param password
	 *            The password for this user
	 * @param company
	 *            The company for this connection
	 * 
	 * @return The new connection
	 */
	public WebserviceConnectionInfo 
		createConnection(String name, String url,
						   String user, String password, String company)
	{
		WebserviceConnectionInfo connection = new WebserviceConnectionInfo(
			name, url, user, password, company);
		connections.add(connection);

		return connection;
	}

	/**
	 * Updates an existing connection.
	 * 
	 * @param connection
	 *            Connection to update
	 * @param name
	 *            The new name of this connection
	 * @param url
	 *            The new URL for this connection
	 * @param user
	 *            The new user under which this connection should be made
	 * @param password
	 *            The new password for this user
	 * @param company
	 *            The new company for this connection
	 */
	public void updateConnection(WebserviceConnectionInfo connection,
			String name, String url, String user, String password, String company) {
		Validator.nonnull(connection);
		
		connection.setName(name);
		connection.setURL(url);
		connection.setUser(user);
		connection.setPassword(password);
		connection.setCompany(company);
		connections.changed(connection);
	}

	/**
	 * Removes an existing connection.
	 * 
	 * @param connection
	 *            Connection to remove.
	 */
	public void remove(ConnectionInfo connection) {
		connections.remove(connection);
	}

	/*
	 * Recovers an encoded string constant; single characters get an extra
	 * mask before the per-position mask is applied.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x57;
		}
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 72;
				break;
			case 1:
				mask = 25;
				break;
			case 2:
				mask = 45;
				break;
			case 3:
				mask = 1;
				break;
			default:
				mask = 87;
				break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}

	/**
	 * A class to implement the PersistableCollection interface to save/load
	 * the ConnectionModel to disk.
	 */
	private class Persister implements PersistableCollection {
		private static final String ROOT_XML_TAG =
			"connection_Connections";
		private static final String CONNECTION_XML_TAG = 
			"connection_WebserviceInfo";
		private static final String LEGACY_CONNECTION_XML_TAG = 
			"connection_JDBCInfo";
		private static final String SELECTED_XML_TAG =
			"connection_Selected";
		private static final String NOT_SELECTED_XML_TAG =
			"connection_NotSelected";
		private ConnectionInfo selItem;		

		/**
		 * Returns the XML tag used to mark collection-level XML for the
		 * ConnectionModel.
		 * 
		 * @return The XML tag used to mark collection-level ConnectionModel
		 *         XML.
		 */
		public String getCollectionTag() {
			return Localization.getXMLTag(ROOT_XML_TAG);
		}

		/**
		 * Returns an Enumeration of XMLable items which can be persisted to
		 * disk.
		 * 
		 * @return Enumeration of XMLable items connected to this collection.
		 */
		public Enumeration<? extends XMLable> getItems() {
			return connections.getItems();
		}
		
		/**
		 * Returns the underlying list of XMLable items.
		 * 
		 * @return The underlying list of XMLable items.
		 */
		SelectableList<? extends XMLable> getList() {
			return connections;
		}
		
		/**
		 * Adds the given item to the PersistableCollection.
		 * 
		 * @param item
		 *            The XMLable item to add.
		 */
		public void addItem(XMLable item) {
			connections.add((ConnectionInfo) item);	
			
			if (item == selItem) {
				connections.select(selItem);
			}
		}

		/**
		 * Returns the XML tag which identifies a particular XMLable item.
		 * 
		 * @return The XML tag which identifies a particular XMLable item.
		 *         <n.b., this tag must be unique to the type/class of item.>
		 */
		public String getTag(XMLable item) {
			if (item instanceof WebserviceConnectionInfo) {
				return Localization.getXMLTag(CONNECTION_XML_TAG);
			}
			throw StandardExceptions.newInstance(
				IllegalArgumentException.class,
				"connection_UnexpectedInfoType",
				item.getClass().toString());
		}

		/**
		 * Returns the XML attributes (as a String) which will be built into
		 * the XML-tag itself for a particular XMLable item.
		 * 
		 * @return The XML attributes (as a String) which will be built into the
		 *         XML-tag itself for the item. Use this instead of adding
		 *         extra property tags to your item's toXML() for small
		 *         bits of information.
		 */
		public String getAttributes(XMLable item) {
			if (connections.hasSelection() && connections.getSelection() == item) {
				return Localization.getXMLTag(SELECTED_XML_TAG);
			}
			return Localization.getXMLTag(NOT_SELECTED_XML_TAG);
		}

		/**
		 * Creates a new instance of the XMLable item of type tag with
		 * attributes, and filled out according to the included XML.
		 * 
		 * @param tag
		 *            The XML-tag used to identify this item type.
		 * @param attributes
		 *            Attributes for this item type.
		 * @param xml
		 *            XML Element containing all of the XML to parse out and
		 *            build this type of item.
		 * 
		 * @return An instance of XMLable of the appropriate item type which
		 *         is filled out according to xml.
		 */
		public XMLable newInstance(String tag, String attributes, Element xml) {
			ConnectionInfo info;
			
			if (tag.equals(Localization.getXMLTag(CONNECTION_XML_TAG))) {
				info = new WebserviceConnectionInfo(xml);
			} else if (tag.equals(Localization.getXMLTag(
					LEGACY_CONNECTION_XML_TAG))) {
					info = new LegacyConnectionInfo();
			} else {
				throw StandardExceptions.newInstance(
					IllegalArgumentException.class,
					"connection_UnexpectedXMLTag", tag);
			}
			
			if (attributes.equals(Localization.getXMLTag(SELECTED_XML_TAG))) {		
				selItem = info;
			}
			
			return info;
		}
	}
	
	private static class LegacyConnectionInfo extends ConnectionInfo {
		private LegacyConnectionInfo() {
			super("LEGACY");    // Name doesn't matter
		}
		public ScriptService getService() { return null; }
	}
}
