/*
 * Builds a menu holding the controller's check-out and check-in actions, in that order. Its label
 * and mnemonic are looked up in Localization under one encoded key.
 */
package com.mitebex.apex.toolkit.scriptide.gui;

import com.mitebex.apex.toolkit.scriptide.util.Localization;
import com.mitebex.foundation.utility.Validator;

import javax.swing.JMenu;

/**
 * Database menu
 *
 *
 */
public class DatabaseMenu extends JMenu {

    private static final long serialVersionUID = 4110347931524437829L;
    
    /**
     * Database menu
     *
     * @param controller
     */


	private final static String key = decode("");
    /**
     * The label lookup in super runs before the controller is validated, because super must come
     * first.
     */
    public DatabaseMenu(ActionController controller) {
        super(Localization.getLabel(key));

        Validator.nonnull(controller);
        
        this.setMnemonic(Localization.getMnemonic(key));

        add(controller.getCheckOutAction());
        add(controller.getCheckInAction());
    }

    /**
     * Decode a string stored XOR-encoded with a five-character key
     */
    private static String decode(String encoded) {
        // Each char is XORed with one of five masks chosen by its index mod 5, e.g. index 6 uses
        // 80. These masks differ from those in the other menus.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 99;
                    break;
                case 1:
                    mask = 80;
                    break;
                case 2:
                    mask = 119;
                    break;
                case 3:
                    mask = 78;
                    break;
                default:
                    mask = 93;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

}
