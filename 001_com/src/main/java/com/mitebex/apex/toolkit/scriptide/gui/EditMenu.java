/*
 * Builds the standard edit menu from the controller's actions in three groups split by separators:
 * undo and redo, then cut, copy and paste, then find/replace, find next and find previous. Label
 * and mnemonic are both looked up under one encoded key.
 */
package com.mitebex.apex.toolkit.scriptide.gui;

import com.mitebex.apex.toolkit.scriptide.util.Localization;
import com.mitebex.foundation.utility.Validator;

import javax.swing.JMenu;

/**
 * Standard Edit menu
 *
 *
 */
public class EditMenu extends JMenu {

    private static final long serialVersionUID = -61700967984467184L;

    /**
     * Edit menu
     *
     * @param controller
     */

	private final static String key = decode("");
    public EditMenu(ActionController controller) {
        // The label lookup runs inside super, before the controller is validated, so it relies
        // only on the static key being decoded at class initialization.
        super(Localization.getLabel(key));

        Validator.nonnull(controller);
        
        this.setMnemonic(Localization.getMnemonic(key));

        add(controller.getEditUndoAction());
        add(controller.getEditRedoAction());

        addSeparator();

        add(controller.getEditCutAction());
        add(controller.getEditCopyAction());
        add(controller.getEditPasteAction());

        addSeparator();

        add(controller.getEditFindReplaceAction());
        add(controller.getEditFindNextAction());
        add(controller.getEditFindPreviousAction());
    }

    /**
     * Decode a string stored XOR-encoded with a five-character key
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 7;
                    break;
                case 1:
                    mask = 82;
                    break;
                case 2:
                    mask = 46;
                    break;
                case 3:
                    mask = 124;
                    break;
                default:
                    mask = 34;
                    break;
            }
            // XOR with a mask picked by index mod 5, e.g. index 3 uses 124; applying the same
            // masks again restores the input.
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
