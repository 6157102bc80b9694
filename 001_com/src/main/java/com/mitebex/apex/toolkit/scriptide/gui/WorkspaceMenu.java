package com.mitebex.apex.toolkit.scriptide.gui;

import com.mitebex.apex.toolkit.scriptide.util.Localization;
import com.mitebex.foundation.utility.Validator;

import javax.swing.JMenu;

/**
 * The menu that appears on the menu bar relating to the workspace and allows
 * the user to create, delete, import and export organizations, script packages,
 * package versions and scripts.
 */
public class WorkspaceMenu extends JMenu {
	private static final long serialVersionUID = 7430858292285536810L;

	private static final String labelKey;
	// Decodes the stored localization key.
	static {
		final char[] chars = "".toCharArray();
		int index = 0;
		do {
			final char key;
			switch (index % 5) {
				case 0:
					key = 'y';
					break;
				case 1:
					key = 'g';
					break;
				case 2:
					key = 'x';
					break;
				case 3:
					key = 'Z';
					break;
				default:
					key = 'q';
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		} while (index < chars.length);
		labelKey = new String(chars).intern();
	}

	/**
	 * Creates a workspace menu which provides access to actions that allow the
	 * user to create, delete, import and export organizations, their contained
	 * script packages, package versions and scripts.
	 * 
	 * @param controller
	 *            the action controller
	 */
	public WorkspaceMenu(final ActionController controller) {
		super(Localization.getLabel(labelKey));
		Validator.nonnull(controller);
		setMnemonic(Localization.getMnemonic(labelKey));
		add(controller.getNewOrganizationAction());
		add(controller.getNewScriptPackageAction());
		add(controller.getNewPackageVersionAction());
		add(controller.getNewScriptAction());

		add(controller.getDeleteScriptPackagesAction());
		add(controller.getDeleteItemAction());
		add(controller.getDeleteScriptsAction());
		add(controller.getValidateAction());
		this.addSeparator();
		add(controller.getExportAction());
		add(controller.getImportAction());
	}
}
