/*
 * Wraps one DesktopFile in a resizable, closable, maximizable internal frame whose body is an
 * editor that a subclass builds over the file's document. The constructor attaches the config to
 * the file, asks the subclass for its editor, places the editor's component in a border layout and
 * then derives the title. updateTitle rebuilds the title from the script's tree path or the file
 * name, and a Position is kept for callers.
 */
package com.mitebex.apex.toolkit.scriptide.gui.desktop;

import com.mitebex.apex.toolkit.scriptide.datamodel.config.ConfigModel;
import com.mitebex.apex.toolkit.scriptide.datamodel.desktop.DesktopFile;
import com.mitebex.apex.toolkit.scriptide.datamodel.desktop.DesktopScriptFile;
import com.mitebex.apex.toolkit.scriptide.datamodel.workspace.WSItem;
import com.mitebex.apex.toolkit.scriptide.gui.editor.Editor;
import com.mitebex.apex.toolkit.scriptide.gui.editor.SyntaxStyledDocument;
import com.mitebex.foundation.utility.Validator;

import java.awt.BorderLayout;
import java.io.IOException;

import javax.swing.JInternalFrame;
import javax.swing.tree.TreeNode;

/**
 * A base abstract class for JDesktopPane frames.
 */
public abstract class DesktopIFrame extends JInternalFrame {

    private DesktopFile file;
    private Editor editor;
    private Position position;
    private static final String layoutConstraint;

    static {
        // stored XOR-masked with a five-value key
        char[] chars = "".toCharArray();
        char[] key = new char[] {70, 106, 48, 73, 9};
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % key.length]);
        }
        layoutConstraint = new String(chars).intern();
    }

    protected DesktopIFrame(DesktopFile file, ConfigModel config)
            throws IOException {
        super("", true, true, true);

        Validator.nonnull(file);
        Validator.nonnull(config);

        this.file = file;
        // The config is attached before createEditor runs, so the file is already configured when
        // the subclass builds its editor.
        this.file.setConfig(config);
        // This abstract call runs during the superclass constructor, so fields declared in the
        // subclass are not yet initialized while it executes.
        this.editor = createEditor(file.getDoc(), config);
        setLayout(new BorderLayout());
        add(this.editor.getComponent(), layoutConstraint);
        updateTitle();

        // The close button will not hide or dispose the frame by itself; closing must be handled
        // elsewhere.
        this.setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
    }

    public DesktopFile getFile() {
        return file;
    }

    public Editor getEditor() {
        return editor;
    }

    public void updateTitle() {
        if(file instanceof DesktopScriptFile) {
            DesktopScriptFile scriptFile = (DesktopScriptFile)file;
            StringBuffer t = new StringBuffer();
            TreeNode node = scriptFile.getScript();
            // Walks from the script up to the root, inserting each WSItem title at the front so
            // ancestors come first; for root A, child B and script C the result is "ABC", with no
            // separator. Nodes that are not WSItems are passed through without adding text.
            while (node != null) {
                //Attach the names of all parents
                if (node instanceof WSItem) {
                    t.insert(0, ((WSItem) node).getTitleString());
                }
                node = node.getParent();
            }
            if(file.isOutdated()) {
                setTitle(t.toString() + "");
            } else {
                setTitle(t.toString());
            }
        } else {
            if(file.isOutdated()) {
                setTitle(file.getName() + "");
            } else {
                setTitle(file.getName());
            }
        }
    }

    /**
     * Creates the editor for this JInternalFrame. Called during the
     * constructor's operation.
     */
    protected abstract Editor createEditor(SyntaxStyledDocument doc,
            ConfigModel config);

    public Position getPosition() {
        return this.position;
    }

    /**
     * No null check is made, and getPosition returns null until this has been called.
     */
    public void setPosition(Position position) {
        this.position = position;
    }
}
