/*
 * Builds the connection menu: three connection actions and a separator, followed by one item per
 * connection in the connection model. The list is rebuilt on each opening, when the listener
 * removes every entry after the separator and adds fresh items from the model. The items share a
 * button group, the model's current selection is preselected, and choosing an item passes its
 * connection to the controller.
 */
package com.mitebex.apex.toolkit.scriptide.gui;

import com.mitebex.apex.toolkit.scriptide.datamodel.connection.ConnectionInfo;
import com.mitebex.apex.toolkit.scriptide.datamodel.connection.ConnectionModel;
import com.mitebex.apex.toolkit.scriptide.gui.connection.ConnectionController;
import com.mitebex.apex.toolkit.scriptide.util.Localization;
import com.mitebex.foundation.utility.Validator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Enumeration;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Connection menu
 *
 *
 */
public class ConnectionMenu extends JMenu {
	private static final long serialVersionUID = 316642706400282148L;
	
    /**
     * Index of first info in menu
     */
    private final static int FIRST_INFO_INDEX = 4;
    
    /**
     * Mnemonics for info in menu
     */
    private final static int[] INFO_MNEMONICS = {KeyEvent.VK_1,
                                                 KeyEvent.VK_2,
                                                 KeyEvent.VK_3,
                                                 KeyEvent.VK_4,
                                                 KeyEvent.VK_5,
                                                 KeyEvent.VK_6,
                                                 KeyEvent.VK_7,
                                                 KeyEvent.VK_8,
                                                 KeyEvent.VK_9,
                                                 KeyEvent.VK_0}; 

    
    /**
     * Connection model
     */
    private ConnectionModel cn;
    
    /**
     * Connection controller
     */
    private ConnectionController cnCtrl;

    
    /**
     * Localization key, stored encoded
     */
	static final private String key = decode("");
    
    /**
     * Create connection menu
     * @param cn
     * @param cnCtrl
     * @param controller
     */
    public ConnectionMenu(ConnectionModel cn, ConnectionController cnCtrl, ActionController controller) {
        super(Localization.getLabel(key));
        
        Validator.nonnull(cn);
        Validator.nonnull(cnCtrl);
        Validator.nonnull(controller);
        
        this.cn = cn;
        this.cnCtrl = cnCtrl;
        
        this.setMnemonic(Localization.getMnemonic(key));
        
        this.add(controller.getNewConnectionAction());
        this.add(controller.getEditConnectionAction());
        this.add(controller.getDeleteConnectionAction());
        
        addSeparator();

        
        //Connection list
        addMenuListener(new OpenListener());
    }
    
    //Remove the list of Connections
    private void removeConnections() {
        int flag = ActionController.z;
        //Remove all previous Connections (if any)
        while (this.getMenuComponentCount() > FIRST_INFO_INDEX) {
            // Removing at a fixed index shifts the next item into that slot, so repeated removal
            // clears everything from index 4 to the end. A nonzero ActionController.z ends the
            // loop after one removal.
            this.remove(FIRST_INFO_INDEX);
            if (flag != 0) {
                break;
            }
        }
    }

    //Add the list of Connections
    private void addConnections() {
        int flag = ActionController.z;
        // Each opening uses a new group that holds only this opening's items, so at most one of
        // them can be selected.
        ButtonGroup group = new ButtonGroup();
        
        ConnectionInfo info = null;
        // The selection is read once, before the loop; with no selection, info stays null.
        if (cn.hasSelection())
        	info = cn.getSelection();
        	
        int i = 0;
        for(Enumeration connections = cn.getConnections(); connections.hasMoreElements();) {
            final ConnectionInfo cnInfo = (ConnectionInfo) connections.nextElement();
            
            final InfoItem item = new InfoItem(cnInfo); 
            
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    select(item);
                }
                
            });

            // Only the first ten connections (i from 0 to 9) get a number. The label prefix is (i
            // + 1) % 10, so i = 0 shows "1" with VK_1 and i = 9 shows "0" with VK_0, matching the
            // array order.
            if (i < INFO_MNEMONICS.length) {
                item.setText("" + ((i + 1) % 10) + " " + item.getText());
                item.setMnemonic(INFO_MNEMONICS[i]);
            }
            
            // This is a reference comparison, so an item is preselected only if the model returns
            // this very object as its selection.
            if (cnInfo == info) {
                item.setSelected(true);
            }
            
            group.add(item);
            this.add(item);
            i++;
            if (flag != 0) {
                break;
            }
        }
    }
    
    //Select a Info
    private void select(InfoItem infoItem) {
        // The menu does not change the model itself; the controller handles the selection.
        cnCtrl.select(infoItem.getInfo());
    }

    /**
     * Decode a string stored XOR-encoded with a five-character key
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            // The five masks repeat with the index, e.g. index 7 uses 7 % 5 = 2, mask 71. XOR with
            // the same masks both encodes and decodes.
            switch (i % 5) {
                case 0:
                    mask = 20;
                    break;
                case 1:
                    mask = 70;
                    break;
                case 2:
                    mask = 71;
                    break;
                case 3:
                    mask = 27;
                    break;
                default:
                    mask = 104;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
    
    /**
     * Listener for opening menu
     *
     *
     */
    private class OpenListener implements MenuListener {

		public void menuCanceled(MenuEvent e) {}

		public void menuDeselected(MenuEvent e) {}

		/**
		 * Clearing before adding means reopening the menu does not leave duplicate connection
		 * entries.
		 */
		public void menuSelected(MenuEvent e) {
	        removeConnections();
	        addConnections();
		}
    	
    }


}
