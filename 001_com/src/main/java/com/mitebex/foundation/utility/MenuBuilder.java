package com.mitebex.foundation.utility;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * A utility class for building menus and menu items.
 * Use the constructor to set a Resources from which this builder
 * will retreive menu labels, mnemonics, and shortcuts.
 * The resources bundle should contain mappings such as:
 * <pre>
 *   function1.label=Function 1 menu item ...
 *   function1.mnemonic=1
 *   web.label=Program Options ...
 *   web.mnemonic=W
 *   web.shortcut=ctrl&nbsp;shift&nbsp;o
 * </pre>
 * Following the usual naming convention of menu.label
 * for the label, menu.mnemonic for the mnemonic and
 * menu.shortcut for the shortcut. Note that, if the mnemonc
 * or shortcut mappings are missing, that this is acceptable
 * and no mnemonic nor shortcut will be added to the menu.
 */
public class MenuBuilder {
    /**
     * The keys are built as key + suffix, e.g. "file" gives "file.label".
     */
    private static String SUFFIX_LABEL    = ".label";
    private static String SUFFIX_MNEMONIC = ".mnemonic";
    private static String SUFFIX_SHORTCUT = ".shortcut";
    private Resources resources;

    /**
     * Uses resources to supply the labels, mnemonics, and shortcuts
     * to configure menus and menu items produced by this builder.
     * @param resources from which menu information is retrieved
     */
    public MenuBuilder(Resources resources) {
        this.resources = resources;
    }

    /**
     * Creates a menu based on labels defined in
     * this builder's resources.
     * @param key the key used to look up a menu's information in resources
     * @return a JMenu with that information
     */
    public JMenu createMenu(String key) {
        // The label is expected to be present; only the mnemonic and the shortcut may be absent.
        JMenu menu = new JMenu(resources.getString(key + SUFFIX_LABEL));
        String mnemonic = resources.getString(key + SUFFIX_MNEMONIC);
        // Only the first character is used; "Open" gives 'O'.
        if (mnemonic != null && mnemonic.length() > 0)
            menu.setMnemonic(mnemonic.toCharArray()[0]);
        return menu;
    }

    /**
     * Creates a menu item based on labels and shortcuts
     * defined in this builder's resources.
     * @param key the key used to look up the menu item's information in resources
     * @return a JMenuItem with that information
     */
    public JMenuItem createMenuItem(String key) {
        JMenuItem item = new JMenuItem(resources.getString(key + SUFFIX_LABEL));
        String mnemonic = resources.getString(key + SUFFIX_MNEMONIC);
        if (mnemonic != null && mnemonic.length() > 0)
            item.setMnemonic(mnemonic.toCharArray()[0]);
        String shortcut = resources.getString(key + SUFFIX_SHORTCUT);
        // An empty or malformed shortcut string gives a null KeyStroke from getKeyStroke, which
        // leaves the menu item with no accelerator.
        if (shortcut != null)
            item.setAccelerator(KeyStroke.getKeyStroke(shortcut));
        return item;
    }

    /**
     * Merges the contents of the source menu into the destination menu.
     * Note that the source menu will not have any contents after this method returns.
     * Also note that a menu separator line will be inserted between the pre-existing
     * contents of the destination menu and the newly-merged source menu;even if the
     * source menu was empty.
     * @param src the source of the merge
     * @param dst the destination of the merge
     */
    public static void mergeMenu(JMenu src, JMenu dst) {
        // The separator goes in first at index 0. Each source item is then inserted above it,
        // taken from the last item backwards, so the source order is kept at the top.
        dst.insertSeparator(0);
        // The loop ends because inserting an item into dst removes it from its old parent, src, so
        // src shrinks on each pass.
        while (src.getItemCount() > 0) {
            JMenuItem item = src.getItem(src.getItemCount() - 1);
            dst.insert(item, 0);
        }
    }
}
