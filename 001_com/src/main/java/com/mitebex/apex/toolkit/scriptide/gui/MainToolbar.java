/*
 * Horizontal toolbar that shows the ActionController's actions in three groups, item, file and
 * validation/check-in, separated by spacers and followed by a help button.
 */
package com.mitebex.apex.toolkit.scriptide.gui;

import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * Toolbar with the main actions of the IDE.
 */
public class MainToolbar extends JToolBar {
	private static final long serialVersionUID = -3100544357926747302L;

	public MainToolbar(ActionController actCtrl) {
    super();
    setFloatable(true);
    setRollover(true);
    
    this.add(actCtrl.getNewItemAction());
    this.add(actCtrl.getDeleteItemAction());
    this.add(actCtrl.getPropertiesAction());
    this.addSeparator();

    this.add(actCtrl.getFileOpenAction());
    this.add(actCtrl.getFileSaveAction());
    this.add(actCtrl.getFileSaveAllAction());
    this.addSeparator();

    this.add(actCtrl.getValidateAction());
    this.add(actCtrl.getCheckInAction());
    this.add(actCtrl.getCheckOutAction());

    this.addSeparator();
    // The help button is built by hand, so its text and mnemonic are cleared explicitly to leave
    // only the icon.
    JButton btn = new JButton(actCtrl.getHelpAction());
    btn.setText(null);
    btn.setMnemonic(0);
    this.add(btn);
  }
}
