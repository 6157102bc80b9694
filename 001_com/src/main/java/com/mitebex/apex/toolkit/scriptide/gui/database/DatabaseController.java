package com.mitebex.apex.toolkit.scriptide.gui.database;

import com.mitebex.apex.model.scripts.ScriptPackageVersionStatus;
import com.mitebex.apex.toolkit.scriptide.Settings;
import com.mitebex.apex.toolkit.scriptide.datamodel.connection.ConnectionModel;
import com.mitebex.apex.toolkit.scriptide.datamodel.connection.RevisionUpdate;
import com.mitebex.apex.toolkit.scriptide.datamodel.connection.ScriptService;
import com.mitebex.apex.toolkit.scriptide.datamodel.desktop.DesktopModel;
import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.Node;
import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.Organization;
import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.PackageVersion;
import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.PackageVersionNode;
import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.Root;
import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.ScriptNode;
import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.ScriptPackage;
import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.ScriptPackageNode;
import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.ScriptTypeNode;
import com.mitebex.apex.toolkit.scriptide.datamodel.workspace.DuplicatePolicy;
import com.mitebex.apex.toolkit.scriptide.datamodel.workspace.WSItem;
import com.mitebex.apex.toolkit.scriptide.datamodel.workspace.WSOrganization;
import com.mitebex.apex.toolkit.scriptide.datamodel.workspace.WSPackageVersion;
import com.mitebex.apex.toolkit.scriptide.datamodel.workspace.WSPackageVersionNode;
import com.mitebex.apex.toolkit.scriptide.datamodel.workspace.WSRoot;
import com.mitebex.apex.toolkit.scriptide.datamodel.workspace.WSScript;
import com.mitebex.apex.toolkit.scriptide.datamodel.workspace.WSScriptPackage;
import com.mitebex.apex.toolkit.scriptide.datamodel.workspace.WSScriptType;
import com.mitebex.apex.toolkit.scriptide.datamodel.workspace.WorkspaceModel;
import com.mitebex.apex.toolkit.scriptide.gui.ErrorHandler;
import com.mitebex.apex.toolkit.scriptide.gui.ProgressDialog;
import com.mitebex.apex.toolkit.scriptide.gui.workspace.WorkspaceController;
import com.mitebex.apex.toolkit.scriptide.util.DialogUtilities;
import com.mitebex.foundation.utility.FileUtilities;
import com.mitebex.apex.toolkit.scriptide.util.Localization;
import com.mitebex.foundation.ui.ProgressCallback;
import com.mitebex.apex.toolkit.scriptide.util.StandardExceptions;
import com.mitebex.apex.toolkit.scriptide.util.StandardMessages;
import com.mitebex.foundation.utility.Validator;

import java.awt.Dimension;
import java.io.BufferedWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.tree.TreeModel;

/**
 * Contains the business logic for the database operations of the IDE:
 * check in, check out and delete.
 */
public class DatabaseController
{
	//  Private fields...............................................................

	private ConnectionModel cn;
	private WorkspaceModel ws;
	private DesktopModel dt;
	private WorkspaceController wsCtrl;
	private JFrame parent;
	private CheckOutDialog checkOutDialog;
	private ProgressDialog progress;
	private BuilderThread builderThread;
    public static int flag;
    public static int z;
	private static final String[] messages;

	static
	{
		//  The strings are stored XOR-encoded and decoded once when the class loads.
		String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", ""};
		String[] decoded = new String [encoded.length];
		for (int i = 0; i < encoded.length; i++)
			decoded[i] = decode (encoded[i]);
		messages = decoded;
	}

	private static String decode (String encoded)
	{
		char[] chars = encoded.toCharArray ();
		int index = 0;
		do
		{
			int key;
			switch (index % 5)
			{
				case 0:
					key = 116;
					break;
				case 1:
					key = 109;
					break;
				case 2:
					key = 23;
					break;
				case 3:
					key = 123;
					break;
				default:
					key = 125;
					break;
			}
			chars[index] = (char)(chars[index] ^ key);
			index++;
		}
		while (index < chars.length);
		return new String (chars).intern ();
	}

	/**
	Initializes the database controller by binding to the models providing the
		raw data used for database operations.
	 */
	public DatabaseController (ConnectionModel cn, WorkspaceModel ws, DesktopModel dt,
		WorkspaceController wsCtrl, JFrame parent)
	{
		//  Verify parameters.

		Validator.nonnull (cn);
		Validator.nonnull (ws);
		Validator.nonnull (dt);
		Validator.nonnull (wsCtrl);
		Validator.nonnull (parent);
		this.cn = cn;
		this.ws = ws;
		this.dt = dt;
		this.wsCtrl = wsCtrl;

		this.parent = parent;
	}


	//  CheckOut.....................................................................

	/**
	Shows the check out dialog after building its tree model.
	 */
	public void showCheckOutDialog ()
	{
		if (checkOutDialog == null)
			checkOutDialog = new CheckOutDialog (this, parent);

		//  Build the tree model on a progress thread.
		progress = new ProgressDialog (StandardMessages.newInstance (messages[6]), parent, new BuilderThread ());
        progress.setVisible (true);
	}


	//  Check in.....................................................................

	public void checkIn (WSItem item)
	{
		Validator.nonnull (item);

		//  Check in can contain all or part of a WS tree. What's being requested?
		if ((item instanceof WSRoot) || (item instanceof WSOrganization)
			|| (item instanceof WSScriptPackage) || (item instanceof WSPackageVersion))
		{
			//  Are any of the scripts in the tree outdated on the desktop?
			if (dt.containsOutdated (ws.getScripts(item)))
				throw StandardExceptions.newInstance (IllegalStateException.class, messages[1]);

			//  Is everything valid?
			if (!ws.isValidated (item))
				throw StandardExceptions.newInstance (IllegalStateException.class, messages[3]);

			//  Run the dedicated progress thread to perform the check-in concurrently.
			progress = new ProgressDialog (StandardMessages.newInstance (messages[0]), parent, new CheckInThread (item));
			progress.setVisible (true);
		}
		else
		{
			throw StandardExceptions.newInstance (IllegalArgumentException.class, messages[2],
				item.getClass ().toString ());
		}
	}

	private class CheckInThread implements Runnable
	{
		private WSItem item;

		public CheckInThread (WSItem item)
		{
			this.item = item;
		}

		public void run ()
		{
			try
			{
				//  Report any failure and close the progress dialog.
				checkIn ();
			}
			catch (Exception e)
			{
				ErrorHandler.nonfatalInform (parent, e);
				progress.setVisible (false);
			}
		}

		/**
		Set the progress dialog as invisible at all termination points.
		 */
		private void checkIn () throws IOException
		{
			try
			{
				if (progress.isCanceled())
					return;

				WSRoot branch = ws.getBranch (item);

				List organizations = Collections.list (branch.children ());
				if (organizations.size () == 0)
					throw StandardExceptions.newInstance (IllegalStateException.class, "scriptService_NoOrganizationSelected");
				if (organizations.size () > 1)
					throw StandardExceptions.newInstance (IllegalStateException.class, "scriptService_MultipleOrganizations");

				if (!reportChangeList ((WSOrganization)organizations.get (0)))
				{
					//  Close the progress dialog and abort the check-in.
					progress.cancel ();
					return;
				}

				//  Invoke the service. It returns a list of versions that
				//  have updated revision numbers.

				Iterator updates = getScriptService().checkInBranch (branch).iterator ();
				while (updates.hasNext ())
				{
					//  The client ID remains the same. The revisions change.

					RevisionUpdate update = (RevisionUpdate)updates.next ();
					PackageVersion version = update.getPackageVersion ();
					ScriptPackage scriptPackage = (ScriptPackage)version.getParent ();
					Organization organization = (Organization)scriptPackage.getParent ();
					WSOrganization wsOrganization = ws.getOrganization (organization.getName ());
					WSScriptPackage wsScriptPackage = ws.getScriptPackage (wsOrganization, scriptPackage.getName ());

					Enumeration versions = wsScriptPackage.children ();
					while (versions.hasMoreElements ())
					{
						WSPackageVersionNode wsVersion = (WSPackageVersionNode)versions.nextElement ();
						if (wsVersion.getRevision ().equals (update.getOldRevision ()))
						{
							//  Keep a revision history in the notes, using the new revision
							//  as a parameter.

							String getNoteMessage = Localization.getMessage ("databasecontroller_RevisionNotes");
							String notes = MessageFormat.format (getNoteMessage, new Object []{update.getNewRevision ()});

							try
							{
								ws.update (wsVersion, version.getVersion (), update.getNewRevision (), notes);
							}
							catch (IllegalArgumentException e)
							{
								//  The version can't be updated; remove it from the workspace.
								ws.delete (wsVersion);
							}
						}
					}
				}

				//  Completed successfully, set the note and finish.
				progress.setNote (StandardMessages.newInstance ("databasecontroller_CheckInComplete"));
				progress.complete ();
			}
			finally
			{
				if (progress.isCanceled ())
					progress.setVisible (false);
			}
		}

		/**
		 * Creates a dialog allowing the user to see what changes will occur
		 * as a result of performing the check-in of the given organization.
		 *
		 * @param wsOrganization the organization whose version list to report
		 * @return true if the user wants to proceed with check-in, otherwise false
		 */
		private boolean reportChangeList(WSOrganization wsOrganization)
		{
			//  Create the descriptive report string for the pane. Use a table
			//  so things line up nicely in a grid layout.

			StringBuilder builder = new StringBuilder ("<html>");
			String title = Localization.getLabel("databasecontroller_ChangeReportDialogTitle");
			String operation = Localization.getLabel("databasecontroller_Proceed");
			String cancel = Localization.getLabel("databasecontroller_Cancel");

			//  Use the organization as the starting point.

			Organization organization = getScriptService().getOrganization (wsOrganization.getId ());
			if (organization == null)
				throw StandardExceptions.newInstance (IllegalStateException.class, "databasecontroller_CannotRetrieveOrganization");

			builder.append ("<table width='100%' border='0' cellpadding='0' cellspacing='1'>");
			Enumeration children = wsOrganization.children ();
			while (children.hasMoreElements () && !progress.isCanceled ())
			{
				reportPackageChanges ((WSScriptPackage)children.nextElement (), organization, builder);
				builder.append ("");
			}
			builder.append ("</table></html>");

			//  Create the dialog based on JOptionPane.

			JEditorPane editorPane = new JEditorPane ();
			editorPane.setEditable (false);
			editorPane.setContentType ("text/html");
			editorPane.setText (builder.toString ());

			JScrollPane scrollPane = new JScrollPane (editorPane);
			scrollPane.setVerticalScrollBarPolicy (JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			scrollPane.setPreferredSize (new Dimension (250, 250));

			JOptionPane optionPane = new JOptionPane ();
			optionPane.setMessage (scrollPane);
			optionPane.setMessageType (JOptionPane.QUESTION_MESSAGE);
			optionPane.setOptions (new String [] {operation, cancel});
			optionPane.setInitialValue (cancel);

			JDialog dialog = optionPane.createDialog (parent, title + wsOrganization.getName ());
			dialog.setSize (new Dimension (600, 400));
			dialog.setVisible (true);

			//  Proceed only if the user selected the proceed button.

			Object result = optionPane.getValue ();
			return ( ( result == null ) ? false : result.equals (operation) );
		}

		private void reportPackageChanges (WSScriptPackage wsScriptPackage, Organization organization, StringBuilder builder)
		{
			if (progress.isCanceled ())
				return;

			String packageLabel = Localization.getLabel ("databasecontroller_PackageNameHeader");
			builder.append ("<tr><td colspan='2' nowrap><font size='-1'>")
				   .append (packageLabel).append ("").append (wsScriptPackage.getName ())
				   .append ("</b></font></td><td nowrap align='right'>");

			ScriptPackage server = getScriptService().getScriptPackage (organization.getId (), wsScriptPackage.getName ());
			if (server == null)
				builder.append ("<font color='green' size='-1'>").append ("Create new package").append ("</font>");
			else if (server.getType () != wsScriptPackage.getType ())
				builder.append ("<font color='red' size='-1'>").append ("Skipped (mismatched type)").append ("</font>");
			else if (!server.getDescription ().equals (wsScriptPackage.getDescription ()))
				builder.append ("<font color='blue' size='-1'>").append ("Update attributes and revisions").append ("</font>");
			else
				builder.append ("<font color='blue' size='-1'>").append ("Update package revisions").append ("</font>");

			builder.append ("");

			Enumeration children = wsScriptPackage.children ();
			while (children.hasMoreElements () && !progress.isCanceled ())
				reportVersionChanges ((WSPackageVersion)children.nextElement (), server, builder);
		}

		private void reportVersionChanges (WSPackageVersion version, ScriptPackage server, StringBuilder builder)
		{
			String packageName = ((server == null) ? "" : server.getName ());
			progress.setNote (StandardMessages.newInstance ("databasecontroller_GetVersion", version.getName (), packageName));
			if (progress.isCanceled ())
				return;

			builder.append ("");
			builder.append ((version.getRevision () == null) ? new Long (0) : version.getRevision ()).append ("")
				   .append (version.getVersion ());
			builder.append ("</font></b></td><td nowrap align='right'>");
			boolean replace = (server == null) ? false : getScriptService ().isPackageVersion (server, version.getVersion ());
			if (replace)
			{
				if (version.getStatus () == ScriptPackageVersionStatus.PRODUCTION)
					builder.append ("<font color='blue' size='-1'>")
						   .append ("Archive and replace").append ("</font>");
				else
					builder.append ("<font color='blue' size='-1'>")
						   .append ("Increment revision").append ("</font>");
			}
			else
			{
				builder.append ("<font color='green' size='-1'>").append ("Create").append ("</font>");
			}

			builder.append ("");
		}
	}


	//  Check out....................................................................

	/**
	Check out the node wrapped by the item.
	 */
	public void checkOut (Node item)
	{
		Validator.nonnull (item);

		//  Checking out works with organizations, script packages and package versions.
		if ((item instanceof Organization) || (item instanceof ScriptPackage)
			|| (item instanceof PackageVersion))
		{
			//  Run the dedicated progress thread to perform the check-out concurrently.
			progress = new ProgressDialog (StandardMessages.newInstance (messages[5]), parent, new CheckOutThread (item));
			progress.setVisible (true);
		}
		else
		{
			throw StandardExceptions.newInstance (IllegalArgumentException.class, messages[4],
				item.getClass ().toString ());
		}
	}

	private class CheckOutThread implements Runnable
	{
		private Node item;

		public CheckOutThread (Node item)
		{
			this.item = item;
		}

			public void run ()
			{
				try
				{
					//  Report any failure and close the progress dialog.
					checkOut ();
				}
				catch (Exception e)
				{
					ErrorHandler.nonfatalInform (parent, e);
					progress.setVisible (false);
				}
		}

		/**
		Set the progress dialog as invisible at all termination points.
		 */
		private void checkOut () throws IOException
		{
			ScriptService service = getScriptService ();
			try
			{
				if (progress.isCanceled())
					return;

				//  Load the requested points of the tree from the database.
				Root branch = service.checkoutBranch (item);

				//  Traverse all items of the branch, creating each in turn on the workspace.
				WorkspaceModel model = new WorkspaceModel ();
				Enumeration organizations = branch.children ();
				while (organizations.hasMoreElements () && !progress.isCanceled ())
					checkOut((Organization)organizations.nextElement (), model.getRoot ().getChildCount (),
						model);
				if (progress.isCanceled())
					return;

				//  Since all this data is new, we construct it in its own model and
				//  merge it into the rest of the workspace.
				wsCtrl.merge (model.getRoot ());

				//  Success.
				progress.setVisible (false);
			}
			finally
			{
				if (progress.isCanceled())
					progress.setVisible (false);
			}
		}

		private void checkOut (Organization organization, int index, WorkspaceModel model)
			throws IOException
		{
			//  Create the organization. Any new organizations are added to the end of the list.

			WSOrganization wsOrganization = model.createOrganization (index, organization.getId (),
				organization.getName (), DuplicatePolicy.error);

			int scriptPackageIndex = 0;
			Enumeration packages = organization.children ();
			while (packages.hasMoreElements () && !progress.isCanceled ())
				checkOut ((ScriptPackage)packages.nextElement (), scriptPackageIndex++, model, wsOrganization);
		}

		private void checkOut (ScriptPackage sp, int index, WorkspaceModel model, WSOrganization organization)
			throws IOException
		{
			//  Create the script package.

			WSScriptPackage wssp = model.createScriptPackage (organization, index, sp.getName (),
				sp.getType (), sp.getDescription (), DuplicatePolicy.error);

			Enumeration versions = sp.children ();
			while (versions.hasMoreElements () && !progress.isCanceled ())
				checkOut ((PackageVersion)versions.nextElement (), model, wssp);
		}

		private void checkOut (PackageVersion version, WorkspaceModel model, WSScriptPackage wssp)
			throws IOException
		{
			//  Create the package version. Add a note with the revision it came from.

			String getNoteMessage = Localization.getMessage ("databasecontroller_RevisionNotes");
			String notes = MessageFormat.format (getNoteMessage, new Object [] {new Long (version.getRevision ())});

			WSPackageVersion wsVersion = model.createPackageVersion (wssp, wssp.getChildCount (),
				version.getRevision (), version.getVersion (), version.getStatus (), notes,
				DuplicatePolicy.rename);

			Enumeration scriptTypes = version.children ();
			while (scriptTypes.hasMoreElements () && !progress.isCanceled ())
			{
				ScriptTypeNode scriptTypeNode = (ScriptTypeNode)scriptTypes.nextElement ();
				WSScriptType scriptType = model.getScriptType (wsVersion, scriptTypeNode.getType ());

				Enumeration scripts = scriptTypeNode.children ();
				while (scripts.hasMoreElements () && !progress.isCanceled ())
				{
					//  Create a new script, then write the script content on disk.

					ScriptNode scriptNode = (ScriptNode)scripts.nextElement ();

					//  Display the name of the script being written.

					progress.setNote (StandardMessages.newInstance ("databasecontroller_CheckOutScript", scriptNode.getName ()));
					WSScript ws = model.createScript (scriptType, scriptType.getChildCount (), scriptNode.getName (),
						scriptNode.getNotes (), null, Settings.getWorkspaceEncoding (),
						DuplicatePolicy.error);

					BufferedWriter out = FileUtilities.getFileWriter (ws.getCodePath (), ws.getEncoding ());
					try
					{
						out.write (scriptNode.getContent ());
					}
					finally
					{
						out.close ();
					}

					//  Record the modification time of the written file in the model.

					model.update (ws, ws.getName (), ws.getNotes (), new Date (ws.getCodePath ().lastModified ()),
						DuplicatePolicy.error);
				}
			}
		}
	}


	//  Delete.......................................................................

	/**
	Delete the script package or package version wrapped by the item.
	 */
	public void delete (Node item)
	{
		Validator.nonnull (item);

		//  Deleting is only allowed with packages and versions.
		if ((item instanceof ScriptPackageNode) || (item instanceof PackageVersionNode))
		{
			//  Run the dedicated progress thread to perform the delete concurrently.
			progress = new ProgressDialog (StandardMessages.newInstance (messages[8]), parent, new DeleteThread (item));
			progress.setVisible (true);
		}
		else
		{
			throw StandardExceptions.newInstance (IllegalArgumentException.class, messages[7],
				item.getClass ().toString ());
		}
	}

	private class DeleteThread implements Runnable
	{
		private Node item;

		public DeleteThread (Node item)
		{
			this.item = item;
		}

		public void run ()
		{
			try
			{
				//  Report any failure and close the progress dialog.
				delete ();
			}
			catch (Exception e)
			{
				ErrorHandler.nonfatalInform (parent, e);
				progress.setVisible (false);
			}
		}

		/**
		Set the progress dialog as invisible at all termination points.
		 */
		private void delete () throws IOException
		{
			boolean inUse = false;
			try
			{
				if (progress.isCanceled())
					return;

				progress.setNote (StandardMessages.newInstance ("databasecontroller_DeleteVersion"));

				if (item instanceof ScriptPackage)
					inUse = getScriptService ().deleteArchived ((ScriptPackage)item);
				else if (item instanceof PackageVersion)
					inUse = getScriptService ().deleteScriptVersion ((PackageVersion)item);

				if (inUse)
					showScriptInUseWarning ();
				progress.setVisible (false);
			}
			finally
			{
				if (progress.isCanceled ())
					progress.setVisible (false);
			}
		}
	}


	//  Utilities....................................................................

	/**
	Rebuilds the tree model of the check out dialog.
	 */
	public void rebuildModel ()
	{
		try
		{
			builderThread.rebuild ();
		}
		catch (Exception e)
		{
			ErrorHandler.nonfatalInform (parent, e);
			progress.setVisible (false);
		}
	}

	/**
	 * A Map mapping organization names to instances as returned from the service.
	 */
	public Map <String, Organization> getOrganizationMap()
	{
		Map <String, Organization> organizationMap = new HashMap();
		for (Organization organization : getScriptService().getOrganizations())
		{
			organizationMap.put(organization.getName(), organization);
			if (flag != 0)
				break;
		}
		return organizationMap;
	}

	/**
	Gets the connection's script service.

	return the script service
	throws IllegalStateException if no connection is selected.
	 */
	private ScriptService getScriptService ()
	{
		if (!cn.hasSelection ())
			throw StandardExceptions.newInstance (IllegalStateException.class, messages[12]);

		//  Getting the script service may take some time. If so, mention it in
		//  the progress dialog.
		if (progress != null)
			progress.setNote (StandardMessages.newInstance (messages[11]));

		return cn.getSelection ().getService ();
	}

	/**
	Warns the user that a script is still in use.
	 */
	private void showScriptInUseWarning ()
	{
		String optionLabel = Localization.getLabel (messages[10]);
		JOptionPane.showOptionDialog (parent, StandardMessages.newInstance (messages[9]), progress.getTitle (),
 			JOptionPane.OK_OPTION, JOptionPane.WARNING_MESSAGE, null, new Object [] {optionLabel}, optionLabel);
	}


	//  Thread for building the tree model...........................................

	/**
	Builds the tree model of the check out dialog on the progress thread. The
		instance is kept so the model can be rebuilt later.
	 */
	private class BuilderThread implements Runnable
	{
		public void run ()
		{
			//  Store a reference to the current instance for rebuildModel.
			builderThread = this;
			try
			{
				build ();
			}
			catch (Exception e)
			{
				ErrorHandler.nonfatalInform (parent, e);
				progress.setVisible (false);
			}
		}

		/**
		Set the progress dialog as invisible at all termination points.
		 */
		private void build ()
		{
			ScriptService service = getScriptService ();
			try
			{
				if (progress.isCanceled())
					return;

				service.refresh ();
				TreeModel treeModel = service.getTreeModel (new ProgressCallback () {
						public boolean isCanceled ()
							{
								return progress.isCanceled ();
							}

						public void setNote (String notes)
							{
								progress.setNote (notes);
							}
					});
				if (progress.isCanceled())
					return;

				//  Dismiss the progress dialog before showing the check out dialog.
				progress.setVisible (false);

				checkOutDialog.setModel (treeModel);
				DialogUtilities.updateSize (checkOutDialog);
				checkOutDialog.setVisible (true);
			}
			finally
			{
				if (progress.isCanceled())
					progress.setVisible (false);
			}
		}

		public void rebuild ()
		{
			ScriptService service = getScriptService ();
			try
			{
				if (progress.isCanceled())
					return;

				service.refresh ();
				TreeModel treeModel = service.getTreeModel (new ProgressCallback () {
						public boolean isCanceled ()
							{
								return progress.isCanceled ();
							}

						public void setNote (String notes)
							{
								progress.setNote (notes);
							}
					});

				//  Update the check out dialog in place with a new model...
				checkOutDialog.setModel (treeModel);
				DialogUtilities.updateSize (checkOutDialog);
			}
			finally
			{
				if (progress.isCanceled ())
					progress.setVisible (false);
			}
		}
	}
}
