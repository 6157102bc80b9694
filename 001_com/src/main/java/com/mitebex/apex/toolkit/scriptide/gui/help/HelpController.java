package com.mitebex.apex.toolkit.scriptide.gui.help;

import com.mitebex.apex.toolkit.scriptide.Settings;
import com.mitebex.apex.toolkit.scriptide.gui.ErrorHandler;
import com.mitebex.apex.toolkit.scriptide.util.Localization;
import com.mitebex.apex.toolkit.scriptide.util.StandardMessages;

import java.awt.Component;
import java.net.URL;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.swing.JOptionPane;

/**
 * Opens the help set named by the settings, at its start or at the user setup topic, and shows the
 * about box.
 */
public class HelpController {

	private static final String USER_SETUP_ID = "help_UserSetupID";
	private static final String ABOUT_TITLE = "help_AboutTitle";
	private static final String ABOUT_MESSAGE = "help_AboutMessage";

	private final Component parent;

	public HelpController(Component parent) {
		this.parent = parent;
	}

	/**
	 * Opens the help at its start.
	 */
	public void webHelp() {
		show(null);
	}

	/**
	 * Opens the help at the topic on setting up a user.
	 */
	public void openUserSetupHelp() {
		show(Localization.getLabel(USER_SETUP_ID));
	}

	public void about() {
		JOptionPane.showMessageDialog(parent, StandardMessages.newInstance(ABOUT_MESSAGE),
				Localization.getLabel(ABOUT_TITLE), JOptionPane.INFORMATION_MESSAGE);
	}

	private void show(String id) {
		try {
			ClassLoader loader = HelpController.class.getClassLoader();
			URL url = HelpSet.findHelpSet(loader, Settings.getHelpSet());
			if (url == null) {
				throw new HelpSetException(Settings.getHelpSet());
			}
			HelpBroker broker = new HelpSet(loader, url).createHelpBroker();
			if (id != null) {
				broker.setCurrentID(id);
			}
			broker.setDisplayed(true);
		}
		catch (Exception x) {
			ErrorHandler.nonfatalInform(parent, x);
		}
	}
}
