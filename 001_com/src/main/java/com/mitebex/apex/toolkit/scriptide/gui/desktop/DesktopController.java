package com.mitebex.apex.toolkit.scriptide.gui.desktop;

import com.mitebex.apex.toolkit.scriptide.datamodel.desktop.DesktopFile;
import com.mitebex.apex.toolkit.scriptide.datamodel.desktop.DesktopModel;
import com.mitebex.apex.toolkit.scriptide.datamodel.workspace.WSScript;
import com.mitebex.apex.toolkit.scriptide.gui.ErrorHandler;
import com.mitebex.apex.toolkit.scriptide.util.Localization;
import com.mitebex.apex.toolkit.scriptide.util.PrintUtility;
import com.mitebex.apex.toolkit.scriptide.util.StandardMessages;
import com.mitebex.foundation.utility.Validator;

import java.awt.Component;
import java.io.IOException;
import java.util.Enumeration;

import javax.print.PrintException;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class DesktopController {

    private DesktopModel dt;
    private DesktopView dtView;
    private JFrame parent;
    private static final String[] TEXT;

    static {
        // stored XOR-masked with a five-value key
        String[] encoded = new String[] {
            "", "", "", "", "", "", "", "", "", "", ""
        };
        char[] key = new char[] {124, 51, 103, 108, 63};
        TEXT = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                chars[j] = (char) (chars[j] ^ key[j % key.length]);
            }
            TEXT[i] = new String(chars).intern();
        }
    }

    /**
     * Constructs a DesktopController for the given DesktopModel and parent
     * container.
     * @throws NullPointerException if dt or parent is <code>null</code>
     * @param dt a DesktopModel
     * @param parent a container
     */
    public DesktopController(DesktopModel dt, JFrame parent) {
        Validator.nonnull(dt);
        Validator.nonnull(parent);

        this.dt = dt;
        this.parent = parent;
    }

    /**
     * Sets the view to which this object will delegate to.
     * @param dtView a DesktopView
     */
    public void setView(DesktopView dtView) {
        Validator.nonnull(dtView);

        this.dtView = dtView;
    }

    /**
     * Selects the underlying DesktopModel's specified file.
     * @throws NullPointerException if file is <code>null</code>
     * @param file the file to be selected
     */
    public void select(DesktopFile file) {
        Validator.nonnull(file);

        Component previousFocus = parent.getFocusOwner();
        dt.select(file);

        if (previousFocus != null) {
            // restore focus to previous component
            previousFocus.requestFocus();
        }
    }

    /**
     * Clears the underlying DesktopModel's selection.
     */
    public void clearSelection() {
        dt.clearSelection();
    }

    /**
     * Opens a script for editing. Adds and selects the specified script.
     * @throws NullPointerException if script is <code>null</code>
     * @param script the script to be opened
     */
    public void open(WSScript script) {
        Validator.nonnull(script);

        dt.select(dt.add(script));
    }

    /**
     * Saves the specified DesktopFile.
     * @param file the file to be saved
     * @return <code>true</code> if the operation succeeded
     */
    public boolean save(DesktopFile file) {
        try {
            dt.save(file);
            return true;
        } catch(IOException ioe) {
            ErrorHandler.nonfatalInform(parent, ioe);
            return false;
        }
    }

    /**
     * Saves all open DesktopFiles from the underlying DesktopModel.
     * Does nothing for files that are not outdated.
     * @return <code>true</code> if every file was saved successfully
     * or if nothing needed to be done
     */
    public boolean saveAll() {
        boolean ok = true;

        Enumeration files = dt.getFiles();
        DesktopFile current;
        while(files.hasMoreElements()) {
            current = (DesktopFile)files.nextElement();

            if (current.isOutdated()) {
                boolean saved = save(current);
                if (!saved) {
                    ok = false;
                }
            }
        }
        return ok;
    }

    /**
     * Closes the specified DesktopFile. If the specified file has not been
     * saved, prompts the user to save.
     * @throws NullPointerException if file is <code>null</code>
     * @param file the file to be closed
     * @return <code>false</code> if the operation was canceled by the user
     */
    public boolean close(DesktopFile file) {
        if (file.isOutdated()) {
            select(file);
            String[] options = new String[] {
                Localization.getLabel(TEXT[9]), Localization.getLabel(TEXT[6]), Localization.getLabel(TEXT[10])
            };
            switch (JOptionPane.showOptionDialog(parent,
                StandardMessages.newInstance(TEXT[8], file.getName()),
                StandardMessages.newInstance(TEXT[7]),
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.QUESTION_MESSAGE, null, options, options[0])) {

                case JOptionPane.YES_OPTION:
                    if (!save(file)) {
                        return false;
                    }
                    break;

                case JOptionPane.NO_OPTION:
                    break;

                default:
                    return false;
            }
        }
        dt.remove(file);
        return true;
    }

    /**
     * Closes all open DesktopFiles. If any of the files has not been saved,
     * prompts the user to save.
     * @return <code>false</code> if the operation was canceled by the user
     */
    public boolean closeAll() {
        if (dt.containsOutdated()) {
            String[] options = new String[] {
              Localization.getLabel(TEXT[3]), Localization.getLabel(TEXT[2]), Localization.getLabel(TEXT[1])
            };
            switch (JOptionPane.showOptionDialog(parent,
                StandardMessages.newInstance(TEXT[0]),
                StandardMessages.newInstance(TEXT[4]),
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.QUESTION_MESSAGE, null, options, options[0])) {

                case JOptionPane.YES_OPTION:
                    if (!saveAll()) {
                        return false;
                    }
                    break;

                case JOptionPane.NO_OPTION:
                    break;

                default:
                    return false;
            }
        }

        while (dt.getNumFiles() > 0) {
            dt.remove(dt.getFile(0));
        }
        return true;
    }

    /**
     * Reloads the specified DesktopFile.
     * @param file the file to be reloaded
     * @return <code>true</code> if the operation succeeded
     */
    public boolean revert(DesktopFile file) {
        try {
            dt.revert(file);
            return true;
        } catch(IOException ioe) {
            ErrorHandler.nonfatalInform(parent, ioe);
            return false;
        }
    }

    /**
     * Sets the outdated status of the specified DesktopFile.
     * @param file a DesktopFile
     * @param outdatedStatus the new outdated status
     */
    public void setOutdated(DesktopFile file,
            boolean outdatedStatus) {

        dt.setOutdated(file, outdatedStatus);
    }

    /**
     * Prints the currently selected DesktopFile.
     * @param file the file to print
     * @return <code>false</code> in case an exception was thrown
     */
    public boolean print(DesktopFile file) {
        try {
            PrintUtility print = new PrintUtility();
            DesktopIFrame iFrame = dtView.getInternalFrame(dt.getSelection());
            String docName = iFrame.getTitle();
            print.print(docName, dt.getSelection());
            return true;
        } catch(PrintException pe) {
            JOptionPane message = new JOptionPane(
                    pe.getMessage(),
                    JOptionPane.ERROR_MESSAGE);
            JDialog dialog = message.createDialog(parent, TEXT[5]);
            dialog.setVisible(true);
            return false;
        }
    }
}
