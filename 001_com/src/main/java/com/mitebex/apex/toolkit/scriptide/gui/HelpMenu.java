package com.mitebex.apex.toolkit.scriptide.gui;

import com.mitebex.apex.toolkit.scriptide.util.Localization;
import com.mitebex.foundation.utility.Validator;

import javax.swing.JMenu;

/**
 * A menu allowing display of help and about windows.
 */
public class HelpMenu extends JMenu
{

    /**
     * Constructs a new help menu for the given controller.
     *
     * @param controller The controller providing the menu's actions.
     */
    public HelpMenu(ActionController controller)
    {
        super(Localization.getLabel(KEY));

        Validator.nonnull(controller);

        this.setMnemonic(Localization.getMnemonic(KEY));

        this.add(controller.getHelpAction());
        this.addSeparator();
        this.add(controller.getAboutAction());
    }

    // XORs every character with a repeating five-value key.
    private static String decode(String s)
    {
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 85;
                    break;
                default:
                    key = 86;
                    break;
            }
            cs[i] ^= key;
        }
        return new String(cs).intern();
    }


    private static final long serialVersionUID = -8365869455451775045L;

    private static final String KEY = decode("");
}
