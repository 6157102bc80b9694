/*
 * Builds a File menu from the controller's actions in four groups, with separators between them:
 * open, close and close all; save, save all and revert; print; exit. Localization supplies the
 * label and mnemonic, looked up with KEY.
 */
package com.mitebex.apex.toolkit.scriptide.gui;

import com.mitebex.apex.toolkit.scriptide.util.Localization;
import com.mitebex.foundation.utility.Validator;

import javax.swing.JMenu;

/**
 * A menu allowing file operations.
 */
public class FileMenu extends JMenu
{

    /**
     * Constructs a new file menu for the given controller.
     *
     * @param controller The controller providing the menu's actions.
     */
    public FileMenu(ActionController controller)
    {
        // KEY is static, so it is set at class load, before any constructor runs, even though it
        // is declared at the end.
        super(Localization.getLabel(KEY));

        Validator.nonnull(controller);

        this.setMnemonic(Localization.getMnemonic(KEY));

        this.add(controller.getFileOpenAction());
        this.add(controller.getFileCloseAction());
        this.add(controller.getFileCloseAllAction());
        this.addSeparator();
        this.add(controller.getFileSaveAction());
        this.add(controller.getFileSaveAllAction());
        this.add(controller.getFileRevertAction());
        this.addSeparator();
        this.add(controller.getFilePrintAction());
        this.addSeparator();
        this.add(controller.getExitAction());
    }

    // XORs every character with a repeating five-value key.
    private static String decode(String s)
    {
        // Works on a copy of the string's characters; for example, index 3 uses key 18 and index 5
        // goes back to 115.
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 18;
                    break;
                default:
                    key = 20;
                    break;
            }
            cs[i] ^= key;
        }
        return new String(cs).intern();
    }


    private static final long serialVersionUID = 9178761323400183780L;

    /**
     * Computed once when the class loads and shared by every instance for the label and mnemonic
     * lookups.
     */
    private static final String KEY = decode("");
}
