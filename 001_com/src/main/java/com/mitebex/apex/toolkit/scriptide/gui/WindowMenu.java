package com.mitebex.apex.toolkit.scriptide.gui;

import com.mitebex.apex.toolkit.scriptide.datamodel.desktop.DesktopFile;
import com.mitebex.apex.toolkit.scriptide.datamodel.desktop.DesktopModel;
import com.mitebex.apex.toolkit.scriptide.gui.desktop.DesktopController;
import com.mitebex.apex.toolkit.scriptide.util.Localization;
import com.mitebex.foundation.utility.Validator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * The menu that appears on the menu bar relating to windows and their display
 * and management.
 */
public class WindowMenu extends JMenu {
	private class OpenListener implements MenuListener {
		@Override
		public void menuCanceled(final MenuEvent e) {
			// nothing
		}

		@Override
		public void menuDeselected(final MenuEvent e) {
			// nothing
		}

		@Override
		public void menuSelected(final MenuEvent e) {
			removeFiles();
			addFiles();
		}
	}

	private static final long serialVersionUID = 5638761258497796641L;

	private static final int FIRST_FILE_INDEX = 4;

	private static final int[] FILE_MNEMONICS;

	private static final String labelKey;
	// Decodes the stored localization key.
	static {
		final char[] chars = "".toCharArray();
		int index = 0;
		do {
			final char key;
			switch (index % 5) {
				case 0:
					key = 'i';
					break;
				case 1:
					key = '\031';
					break;
				case 2:
					key = '}';
					break;
				case 3:
					key = 'V';
					break;
				default:
					key = 'J';
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		} while (index < chars.length);
		labelKey = new String(chars).intern();
		FILE_MNEMONICS = new int[] { '1', '2', '3', '4', '5', '6', '7', '8', '9', '0' };
	}

	/** The desktop model. */
	private DesktopModel dt;

	/** The desktop controller. */
	private DesktopController dtCtrl;

	/**
	 * Creates a window menu which displays information about the state of the
	 * desktop and provides hooks for various actions that affect the GUI and
	 * manage windows.
	 * 
	 * @param dt
	 *            the desktop model
	 * @param dtCtrl
	 *            the desktop controller
	 * @param controller
	 *            the action controller
	 */
	public WindowMenu(final DesktopModel dt, final DesktopController dtCtrl, final ActionController controller) {
		super(Localization.getLabel(labelKey));
		Validator.nonnull(dt);
		Validator.nonnull(dtCtrl);
		Validator.nonnull(controller);
		this.dt = dt;
		this.dtCtrl = dtCtrl;
		setMnemonic(Localization.getMnemonic(labelKey));
		add(controller.getTileAction());
		add(controller.getTileHorizontallyAction());
		add(controller.getTileVerticallyAction());
		addSeparator();
		addMenuListener(new OpenListener());
	}

	private void removeFiles() {
		while (getMenuComponentCount() > WindowMenu.FIRST_FILE_INDEX) {
			remove(WindowMenu.FIRST_FILE_INDEX);
		}
	}

	private void addFiles() {
		ButtonGroup group = new ButtonGroup();
		DesktopFile selectedFile = null;
		if (dt.hasSelection()) {
			selectedFile = dt.getSelection();
		}
		int i = 0;
		for (Enumeration e = dt.getFiles(); e.hasMoreElements();) {
			DesktopFile file = (DesktopFile) e.nextElement();
			final FileItem item = new FileItem(file);
			item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					select(item);
				}
			});
			if (i < WindowMenu.FILE_MNEMONICS.length) {
				item.setText(String.valueOf((i + 1) % 10) + " " + item.getText());
				item.setMnemonic(WindowMenu.FILE_MNEMONICS[i]);
			}
			if (file == selectedFile) {
				item.setSelected(true);
			}
			group.add(item);
			add(item);
			i++;
		}
	}

	private void select(final FileItem item) {
		dtCtrl.select(item.getFile());
	}
}
