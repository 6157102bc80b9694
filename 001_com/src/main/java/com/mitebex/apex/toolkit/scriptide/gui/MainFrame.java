/*
 * Builds the IDE's main window by loading the workspace, connection and configuration models from
 * the files named by Settings, wiring them into the controllers, and then building the tree,
 * desktop, menus and toolbar from those controllers. The stages must run in that order, because
 * each one takes objects made by the stage before it, and createViews hands the finished desktop
 * view back to three controllers. When a model file cannot be read, or the views reject the
 * workspace with an IllegalArgumentException, the user can reset that file and go on, or the error
 * is rethrown out of the constructor.
 */
package com.mitebex.apex.toolkit.scriptide.gui;

import com.mitebex.apex.toolkit.scriptide.Settings;
import com.mitebex.apex.toolkit.scriptide.datamodel.config.ConfigModel;
import com.mitebex.apex.toolkit.scriptide.datamodel.connection.ConnectionModel;
import com.mitebex.apex.toolkit.scriptide.datamodel.desktop.DesktopModel;
import com.mitebex.apex.toolkit.scriptide.datamodel.workspace.FileType;
import com.mitebex.apex.toolkit.scriptide.datamodel.workspace.WorkspaceModel;
import com.mitebex.apex.toolkit.scriptide.gui.connection.ConnectionController;
import com.mitebex.apex.toolkit.scriptide.gui.database.DatabaseController;
import com.mitebex.apex.toolkit.scriptide.gui.desktop.DesktopController;
import com.mitebex.apex.toolkit.scriptide.gui.desktop.DesktopView;
import com.mitebex.apex.toolkit.scriptide.gui.findreplace.FindReplaceController;
import com.mitebex.apex.toolkit.scriptide.gui.help.HelpController;
import com.mitebex.apex.toolkit.scriptide.gui.workspace.WorkspaceController;
import com.mitebex.apex.toolkit.scriptide.gui.workspace.WorkspaceTreeView;
import com.mitebex.foundation.utility.FileUtilities;
import com.mitebex.apex.toolkit.scriptide.util.Localization;
import com.mitebex.apex.toolkit.scriptide.util.StandardMessages;
import com.mitebex.foundation.utility.TextUtilities;

import java.io.IOException;
import java.io.InputStream;

import javax.help.HelpSetException;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;

@SuppressWarnings("serial")
public class MainFrame extends JFrame {
	private static final long serialVersionUID = 6585606110913597426L;

	private WorkspaceModel ws;
	private DesktopModel dt;
	private ConnectionModel cn;
	private ConfigModel cfg;

	private WorkspaceController wsCtrl;
	private DesktopController dtCtrl;
	private ConnectionController cnCtrl;
	private DatabaseController dbCtrl;
	private FindReplaceController frCtrl;
	private HelpController hpCtrl;
	private ActionController actCtrl;

	private WorkspaceTreeView wsTreeView;
	private DesktopView dtView;
	private JMenu fileMenu;
	private JMenu editMenu;
	private JMenu workspaceMenu;
	private JMenu connectionMenu;
	private JMenu databaseMenu;
	private JMenu windowMenu;
	private JMenu helpMenu;

	/**
	 * Filled by the static initializer. Every index from 0 to 11 is used, as keys for Localization
	 * and StandardMessages, as content-pane layout constraints, or as a class path resource name.
	 */
	private static final String[] strings;

	/**
	 * Builds the models, controllers and views and lays out the frame.
	 * 
	 * @throws HelpSetException
	 * @throws Exception
	 */
	public MainFrame() throws HelpSetException, Exception {
		super(Localization.getLabel(strings[1]));
		loadModels();
		createControllers();
		// An IllegalArgumentException here is handled as a bad workspace file. When cleanWorkspace
		// returns, ws is a new empty model, so the controllers are rebuilt to refer to it before
		// the views are built again; a second failure is not caught.
		try {
			createViews();
		} catch (IllegalArgumentException e) {
			cleanWorkspace(e);
			createControllers();
			createViews();
		}
		// The menus exist only after createViews has run, and the order of the add calls sets
		// their left-to-right order on the bar.
		JMenuBar menu = new JMenuBar();
		menu.add(fileMenu);
		menu.add(editMenu);
		menu.add(workspaceMenu);
		menu.add(connectionMenu);
		menu.add(databaseMenu);
		menu.add(windowMenu);
		menu.add(helpMenu);
		this.setJMenuBar(menu);

		// The toolbar takes its buttons from actCtrl, so it can only be built after
		// createControllers has run.
		this.getContentPane()
				.add(new MainToolbar(actCtrl), strings[2]);
		// With HORIZONTAL_SPLIT the workspace tree sits on the left and the desktop on the right.
		JSplitPane splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				wsTreeView, dtView);
		splitter.setOneTouchExpandable(true);
		this.getContentPane().add(splitter, strings[0]);
	}

	/**
	 * Exits the application once all desktop windows could be closed.
	 */
	public void exit() {
		// If closeAll returns false, the window stays open and wsCtrl.cleanup is not called.
		if (dtCtrl.closeAll()) {
			wsCtrl.cleanup();
			System.exit(0);
		}
	}

	/**
	 * Loads the models from their files
	 * @throws Exception
	 */
	private void loadModels() throws Exception {
		// load Workspace Model
		try {
			ws = new WorkspaceModel(Settings.getWorkspaceFile(), FileType.save);
		} catch (Exception e) {
			// showOptionDialog returns the index of the chosen button: 0 for firstLabel, 1 for
			// secondLabel (which is preselected), or -1 if the dialog is closed. Both 1 and -1
			// fall through to default and rethrow e, so only an explicit first choice resets the
			// file.
			String firstLabel = Localization.getLabel(strings[4]);
			String secondLabel = Localization.getLabel(strings[6]);
			switch(JOptionPane.showOptionDialog(this,
					StandardMessages.newInstance(strings[5], e.getMessage()),
					StandardMessages.newInstance(strings[3]),
					JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,
					null, new Object[] { firstLabel, secondLabel },
						secondLabel)) {
				case 0: //Clean
					// The empty model is saved at once, so the next start finds a readable file.
					ws = new WorkspaceModel();
					ws.save(Settings.getWorkspaceFile(),
							Settings.getWorkspaceEncoding());
					break;
				default: //Exit
					throw e;
			}
		}
		//load Connections Model
		try {
			cn = new ConnectionModel(Settings.getConnectionsFile());
		} catch (Exception e) {
			String firstLabel = Localization.getLabel(strings[4]);
			String secondLabel = Localization.getLabel(strings[6]);
			switch(JOptionPane.showOptionDialog(this,
					StandardMessages.newInstance(strings[10], e.getMessage()),
					StandardMessages.newInstance(strings[7]),
					JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,
					null, new Object[] { firstLabel, secondLabel },
						secondLabel)) {
				case 0: //Clean
					cn = new ConnectionModel();
					cn.save(Settings.getConnectionsFile(),
							Settings.getConnectionsEncoding());
					break;
				default: //Exit
					throw e;
			}
		}
		//Load Configuration
		try {
			cfg = new ConfigModel(Settings.getConfigFile());
		} catch (Exception e) {
			String firstLabel = Localization.getLabel(strings[4]);
			String secondLabel = Localization.getLabel(strings[6]);
			switch(JOptionPane.showOptionDialog(this,
					StandardMessages.newInstance(strings[9], e.getMessage()),
					StandardMessages.newInstance(strings[8]),
					JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,
					null, new Object[] { firstLabel, secondLabel },
						secondLabel)) {
				case 0: //Clean
					// Here the reset copies a resource from the system class path over the config
					// file and then parses that copy. An exception from this second parse is not
					// caught here and ends the constructor.
					InputStream stream = ClassLoader.getSystemClassLoader()
						.getResourceAsStream(strings[11]);
					try {
						FileUtilities.copy(stream, Settings.getConfigFile());
					} finally {
						// Closing in finally releases the stream even when the copy throws.
						stream.close();
					}
					cfg = new ConfigModel(Settings.getConfigFile());
					break;
				default: //Exit
					throw e;
			}
		}
		
		// The desktop model is never read from disk and always starts empty.
		dt = new DesktopModel();
	}
	
	/**
	 * Creates and setups Controllers from models
	 * 
	 * @throws HelpSetException
	 */
	private void createControllers() throws HelpSetException {
		// Creation order matters, because wsCtrl, dtCtrl and cnCtrl are passed into the later
		// controllers, and actCtrl receives every other controller.
		dtCtrl = new DesktopController(dt, this);
		cnCtrl = new ConnectionController(cn, this);
		wsCtrl = new WorkspaceController(ws, dt, this);
		dbCtrl = new DatabaseController(cn, ws, dt, wsCtrl, this);
		frCtrl = new FindReplaceController(ws, dt, this);
		hpCtrl = new HelpController(this);
		actCtrl = new ActionController(ws, dt, cn, wsCtrl, dtCtrl, cnCtrl,
				dbCtrl, frCtrl, hpCtrl, this);

		// Runs before createViews, so that actions already carry their resource values when the
		// menus and views are built from actCtrl.
		actCtrl.setActionResourcesAndUpdateActions();
	}

	/**
	 * Creates Views from Controllers
	 * 
	 * @throws IOException
	 */
	private void createViews() throws IOException {
		wsTreeView = new WorkspaceTreeView(ws, dt, wsCtrl, dtCtrl, actCtrl);
		dtView = new DesktopView(dt, cfg, ws, dtCtrl, this);
		fileMenu = new FileMenu(actCtrl);
		editMenu = new EditMenu(actCtrl);
		workspaceMenu = new WorkspaceMenu(actCtrl);
		connectionMenu = new ConnectionMenu(cn, cnCtrl, actCtrl);
		databaseMenu = new DatabaseMenu(actCtrl);
		windowMenu = new WindowMenu(dt, dtCtrl, actCtrl);
		helpMenu = new HelpMenu(actCtrl);

		// These calls must come after dtView exists, because the three controllers work on the
		// desktop view they are given here.
		dtCtrl.setView(dtView);
		actCtrl.setView(dtView);
		frCtrl.setView(dtView);
	}
	
	/**
	 * Dialog for cleanup after some catastrophic failure
	 * @param e - exception detected when creating the views
	 * @throws Exception
	 */
	private void cleanWorkspace(Exception e) throws Exception {
			// Shows the same dialog as the workspace load in loadModels, but strips HTML tags from
			// the message. On a reset it deletes the old file before saving an empty model, and a
			// normal return tells the constructor to rebuild.
			String firstLabel = Localization.getLabel(strings[4]);
			String secondLabel = Localization.getLabel(strings[6]);
			switch(JOptionPane.showOptionDialog(this,
					StandardMessages.newInstance(strings[5],
							TextUtilities.removeHTMLTag(e.getMessage())),
					StandardMessages.newInstance(strings[3]),
					JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,
					null, new Object[] { firstLabel, secondLabel },
						secondLabel)) {
				case 0: //Clean
					Settings.getWorkspaceFile().delete();
					ws = new WorkspaceModel();
					ws.save(Settings.getWorkspaceFile(),
							Settings.getWorkspaceEncoding());
					return;
				default: //Exit
					throw e;
			}
	}
	
	static {
		// each entry is stored XOR-ed with a repeating five-value key
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "" };
		String[] strs = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			char[] chars = encoded[i].toCharArray();
			// The key depends on j % 5; for example, the character at j = 7 falls in case 2 and is
			// XORed with 103.
			for (int j = 0; j < chars.length; j++) {
				int key;
				switch (j % 5) {
					case 0:
						key = 127;
						break;
					case 1:
						key = 24;
						break;
					case 2:
						key = 103;
						break;
					case 3:
						key = 60;
						break;
					default:
						key = 42;
						break;
				}
				chars[j] = (char) (chars[j] ^ key);
			}
			// Interning makes equal results share a single String instance.
			strs[i] = new String(chars).intern();
		}
		strings = strs;
	}
}
