/*
 * Radio-button menu item labelled with a connection's name that holds the ConnectionInfo so
 * getInfo can return it.
 */
package com.mitebex.apex.toolkit.scriptide.gui;

import com.mitebex.apex.toolkit.scriptide.datamodel.connection.ConnectionInfo;

import javax.swing.JRadioButtonMenuItem;

/**
 * Menu item for a connection.
 */
class InfoItem extends JRadioButtonMenuItem {

    private static final long serialVersionUID = 73904590034736226L;

    private ConnectionInfo info;

    public InfoItem(ConnectionInfo info) {
        // The label is taken once at construction and does not follow later name changes.
        super(info.getName());
        this.info = info;
    }
    
    public ConnectionInfo getInfo() {
        return this.info;
    }

}
