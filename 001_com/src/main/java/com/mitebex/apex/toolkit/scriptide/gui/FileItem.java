/*
 * Radio-button menu item that shows a desktop file's name and holds the file so getFile can return
 * it.
 */
package com.mitebex.apex.toolkit.scriptide.gui;

import com.mitebex.apex.toolkit.scriptide.datamodel.desktop.DesktopFile;

import javax.swing.JRadioButtonMenuItem;

/**
 * Menu item for a desktop file.
 */
class FileItem extends JRadioButtonMenuItem {

    private static final long serialVersionUID = 7987008793861808211L;

    private DesktopFile file;

    public FileItem(DesktopFile file) {
        // An asterisk is appended to the label when the file reports itself outdated.
        super(file.getName() + (file.isOutdated() ? "*" : ""));
        this.file = file;
    }
    
    public DesktopFile getFile() {
        return this.file;
    }

}
