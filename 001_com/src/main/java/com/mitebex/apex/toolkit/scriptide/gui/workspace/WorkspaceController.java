/*
 * Carries out the workspace actions on whatever item the workspace model has selected, asking the
 * user through Swing dialogs and then changing the model. Each action that changes the model ends
 * with save, which writes the whole workspace to the file and encoding from the settings; export
 * writes only its own file. Each action catches its own exceptions and reports them through the
 * error handler, so a failure midway keeps earlier changes in the model but skips that action's
 * save. The desktop model is consulted so that deleting scripts also closes their open desktop
 * frames.
 */
package com.mitebex.apex.toolkit.scriptide.gui.workspace;

import com.mitebex.apex.model.scripts.ScriptPackageType;
import com.mitebex.apex.model.scripts.ScriptPackageVersionStatus;
import com.mitebex.apex.toolkit.scriptide.Settings;
import com.mitebex.apex.toolkit.scriptide.datamodel.desktop.DesktopModel;
import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.Organization;
import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.ScriptPackageNode;
import com.mitebex.apex.toolkit.scriptide.datamodel.workspace.DuplicatePolicy;
import com.mitebex.apex.toolkit.scriptide.datamodel.workspace.FileType;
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
import com.mitebex.apex.toolkit.scriptide.gui.database.DatabaseController;
import com.mitebex.apex.toolkit.scriptide.util.Localization;
import com.mitebex.apex.toolkit.scriptide.util.StandardExceptions;
import com.mitebex.apex.toolkit.scriptide.util.StandardMessages;
import com.mitebex.foundation.interpreter.invoqscript.parser.ScriptPreparser;
import com.mitebex.foundation.utility.FileUtilities;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Carries out the user's workspace actions: new and deleted items, properties, validation of the
 * scripts, export and import, and keeps the workspace file saved.
 */
public class WorkspaceController {

	/**
	 * Keys looked up through Localization and StandardMessages, not the shown texts themselves.
	 */
	private static final String TITLE_NEW = "workspacecontroller_NewItem";
	private static final String LABEL_NAME = "workspacecontroller_Name";
	private static final String LABEL_NOTES = "workspacecontroller_Notes";
	private static final String LABEL_TYPE = "workspacecontroller_Type";
	private static final String MSG_CONFIRM_DELETE = "workspacecontroller_ConfirmDelete";
	private static final String MSG_INVALID_LINE = "workspacecontroller_InvalidLine";
	private static final String MSG_UNKNOWN_ORGANIZATION = "workspacecontroller_UnknownOrganization";

	private final WorkspaceModel ws;
	private final DesktopModel dt;
	private final Component parent;

	public WorkspaceController(WorkspaceModel ws, DesktopModel dt, Component parent) {
		this.ws = ws;
		this.dt = dt;
		this.parent = parent;
	}

	/**
	 * Saves the workspace before the program ends.
	 */
	public void cleanup() {
		save();
	}

	/**
	 * A failed write is reported and swallowed, so callers carry on as if the save had worked.
	 */
	private void save() {
		try {
			ws.save(Settings.getWorkspaceFile(), Settings.getWorkspaceEncoding());
		}
		catch (Exception x) {
			ErrorHandler.nonfatalInform(parent, x);
		}
	}

	/**
	 * Puts a checked out branch into the workspace.
	 */
	public void merge(WSRoot root) {
		// Saving right after the merge puts checked-out or imported items into the workspace file
		// at once.
		ws.merge(root);
		save();
	}

	/**
	 * Adds a package to the selected organization, a version to the selected package or a script to
	 * the selected script type.
	 */
	public void newItem() {
		try {
			WSItem selection = ws.getSelection();
			// The name is asked before the selection's kind is checked, so with another kind of
			// item selected the dialog still appears, nothing is created, and the unchanged
			// workspace is saved.
			String name = JOptionPane.showInputDialog(parent, Localization.getLabel(LABEL_NAME),
					Localization.getLabel(TITLE_NEW), JOptionPane.QUESTION_MESSAGE);
			// Cancel gives null, and a blank name counts as a cancel too; nothing is created or
			// saved then.
			if (name == null || name.trim().length() == 0) {
				return;
			}
			if (selection instanceof WSOrganization) {
				// All package types are offered with the first as default; cancelling this dialog
				// stops before anything is created.
				ScriptPackageType type = (ScriptPackageType) JOptionPane.showInputDialog(parent,
						Localization.getLabel(LABEL_TYPE), Localization.getLabel(TITLE_NEW), JOptionPane.QUESTION_MESSAGE,
						null, ScriptPackageType.values(), ScriptPackageType.values()[0]);
				if (type == null) {
					return;
				}
				// The selection's current child count is passed as the position, one past its last
				// child.
				ws.createScriptPackage((WSOrganization) selection, selection.getChildCount(), name, type, "",
						DuplicatePolicy.error);
			}
			else if (selection instanceof WSScriptPackage) {
				// The new version gets the entered text, a Long 0 and the first of the version
				// status values.
				ws.createPackageVersion((WSScriptPackage) selection, selection.getChildCount(), Long.valueOf(0), name,
						ScriptPackageVersionStatus.values()[0], "", DuplicatePolicy.error);
			}
			else if (selection instanceof WSScriptType) {
				ws.createScript((WSScriptType) selection, selection.getChildCount(), name, "", null,
						Settings.getWorkspaceEncoding(), DuplicatePolicy.error);
			}
			save();
		}
		catch (Exception x) {
			ErrorHandler.nonfatalInform(parent, x);
		}
	}

	/**
	 * Deletes the selected item, or the scripts of the selected script type, once the user agrees.
	 */
	public void delete() {
		try {
			WSItem selection = ws.getSelection();
			if (JOptionPane.showConfirmDialog(parent, StandardMessages.newInstance(MSG_CONFIRM_DELETE, selection.getName()),
					selection.getName(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
				return;
			}
			// For a script type its children are copied into a list first, because deleting them
			// while walking the live children enumeration would change it underneath; any other
			// item is deleted on its own.
			Enumeration<?> items = selection instanceof WSScriptType
					? Collections.enumeration(Collections.list(selection.children()))
					: Collections.enumeration(Collections.singletonList(selection));
			while (items.hasMoreElements()) {
				WSItem item = (WSItem) items.nextElement();
				// Frames showing scripts under the item are closed before the item goes; contains
				// is checked first because only scripts open on the desktop have a frame to find.
				for (Enumeration<WSScript> scripts = ws.getScripts(item); scripts.hasMoreElements();) {
					WSScript script = scripts.nextElement();
					if (dt.contains(script)) {
						dt.remove(dt.find(script));
					}
				}
				ws.delete(item);
			}
			save();
		}
		catch (Exception x) {
			ErrorHandler.nonfatalInform(parent, x);
		}
	}

	/**
	 * Lets the user change the name and notes of the selected package version or script, or the
	 * description of the selected package.
	 */
	public void properties() {
		try {
			WSItem selection = ws.getSelection();
			if (selection instanceof WSScriptPackage) {
				WSScriptPackage pkg = (WSScriptPackage) selection;
				String description = JOptionPane.showInputDialog(parent, Localization.getLabel(LABEL_NOTES), pkg.getDescription());
				// The description is set on the node directly rather than through the model, so
				// nodeChanged is needed to redraw its tree row.
				if (description != null) {
					((ScriptPackageNode) pkg).setDescription(description);
					ws.getTreeModel().nodeChanged(pkg);
				}
			}
			else if (selection instanceof WSPackageVersion) {
				WSPackageVersionNode version = (WSPackageVersionNode) selection;
				String label = JOptionPane.showInputDialog(parent, Localization.getLabel(LABEL_NAME), version.getVersion());
				// Notes are asked only if the name dialog was not cancelled, and the update runs
				// only when both were confirmed; the revision is passed back unchanged.
				String notes = label == null ? null
						: JOptionPane.showInputDialog(parent, Localization.getLabel(LABEL_NOTES), version.getNotes());
				if (notes != null) {
					ws.update(version, label, version.getRevision(), notes);
				}
			}
			else if (selection instanceof WSScript) {
				WSScript script = (WSScript) selection;
				String name = JOptionPane.showInputDialog(parent, Localization.getLabel(LABEL_NAME), script.getName());
				String notes = name == null ? null
						: JOptionPane.showInputDialog(parent, Localization.getLabel(LABEL_NOTES), script.getNotes());
				if (notes != null) {
					// The script's existing last-validated time is passed back unchanged, so
					// editing name or notes leaves it as it was.
					ws.update(script, name, notes, script.getLastValidated(), DuplicatePolicy.error);
				}
			}
			else {
				// Other kinds of selection have no properties here and return without saving.
				return;
			}
			save();
		}
		catch (Exception x) {
			ErrorHandler.nonfatalInform(parent, x);
		}
	}

	/**
	 * Checks every line of the selected item's scripts with the script preparser; a script whose
	 * lines all pass is marked as validated now.
	 */
	public void validate() {
		try {
			for (Enumeration<WSScript> scripts = ws.getScripts(ws.getSelection()); scripts.hasMoreElements();) {
				WSScript script = scripts.nextElement();
				// Each script gets its own preparser instance, fed that script's lines in order.
				ScriptPreparser preparser = new ScriptPreparser();
				BufferedReader in = FileUtilities.getFileReader(script.getCodePath(), script.getEncoding());
				try {
					int number = 0;
					for (String line = in.readLine(); line != null; line = in.readLine()) {
						// Counting starts at 1 for the first line read.
						number++;
						try {
							preparser.parseLine(line);
						}
						catch (Exception x) {
							// The first bad line ends the whole run: the finally block still
							// closes the reader, later scripts are not checked, and save is
							// skipped, though scripts that passed earlier already carry their new
							// date in the model.
							throw StandardExceptions.newInstance(IllegalArgumentException.class, MSG_INVALID_LINE,
									script.getName(), number, x.getMessage());
						}
					}
				}
				finally {
					in.close();
				}
				// Reached only when every line passed; name and notes are kept and the validation
				// time becomes now.
				ws.update(script, script.getName(), script.getNotes(), new Date(), DuplicatePolicy.error);
			}
			save();
		}
		catch (Exception x) {
			ErrorHandler.nonfatalInform(parent, x);
		}
	}

	/**
	 * Writes the selected item's branch, or the whole workspace, with the scripts' code to a file
	 * that the user picks.
	 */
	public void exportWorkspace() {
		try {
			JFileChooser chooser = new JFileChooser();
			// The proposed file name is the current time in the export timestamp format.
			chooser.setSelectedFile(new File(Settings.getExportTimestampFormat().format(new Date())));
			if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) {
				return;
			}
			// With nothing selected the whole workspace is exported from its root.
			WSItem item = ws.hasSelection() ? ws.getSelection() : ws.getRoot();
			ws.export(chooser.getSelectedFile(), Settings.getExportEncoding(), item);
		}
		catch (Exception x) {
			ErrorHandler.nonfatalInform(parent, x);
		}
	}

	/**
	 * Reads an export file into the workspace; its organizations take the ids that the connected
	 * server gives the organizations of their names.
	 */
	public void importWorkspace(DatabaseController dbCtrl) {
		try {
			JFileChooser chooser = new JFileChooser();
			if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
				return;
			}
			// The export file is loaded into a separate model so its organization ids can be set
			// before anything reaches the live workspace.
			WorkspaceModel imported = new WorkspaceModel(chooser.getSelectedFile(), FileType.export);
			Map<String, Organization> organizations = dbCtrl.getOrganizationMap();
			// Every direct child of the imported root is treated as an organization; a name the
			// server's map lacks aborts the import before the merge, so the workspace stays
			// unchanged.
			for (Enumeration<?> children = imported.getRoot().children(); children.hasMoreElements();) {
				WSOrganization organization = (WSOrganization) children.nextElement();
				Organization server = organizations.get(organization.getName());
				if (server == null) {
					throw StandardExceptions.newInstance(IllegalArgumentException.class, MSG_UNKNOWN_ORGANIZATION,
							organization.getName());
				}
				organization.setId(server.getId());
			}
			// merge also saves the workspace.
			merge(imported.getRoot());
		}
		catch (Exception x) {
			ErrorHandler.nonfatalInform(parent, x);
		}
	}
}
