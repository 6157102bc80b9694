/*
 * Reports throwables to the user through Swing dialogs and, for fatal ones, ends the process.
 * nonfatalInform shows a read-only JEditorPane with resource-bundle text for authentication,
 * permission and webservice failures, and any link in it opens user setup help; every other
 * throwable goes to an ErrorDialog. fatal shows an ErrorDialog, writes the throwable to standard
 * output and appends it to a log file, then exits the JVM. Dialog titles, headers and footers are
 * static fields filled once at class load by the two static blocks, in order.
 */
package com.mitebex.apex.toolkit.scriptide.gui;

import com.mitebex.apex.toolkit.scriptide.datamodel.connection.AuthenticationException;
import com.mitebex.apex.toolkit.scriptide.datamodel.connection.PermissionException;
import com.mitebex.apex.toolkit.scriptide.datamodel.connection.WebserviceException;
import com.mitebex.apex.toolkit.scriptide.gui.help.HelpController;

import java.awt.Component;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.apache.log4j.Logger;

/**
 * Exception handler.
 */
public class ErrorHandler {
    
    private static final Logger LOGGER = Logger.getLogger(ErrorHandler.class);
    private static String NON_FATAL_TITLE;
    private static String NON_FATAL_HEADER;
    private static String NON_FATAL_FOOTER;
    private static String FATAL_TITLE;
    private static String FATAL_HEADER;
    private static String FATAL_FOOTER;
    static String OK;
    static String DETAILS;
    static String HIDE;

    /**
     * Loaded once at class load and shared by the static block and nonfatalInform; field
     * initializers run in textual order, so RESOURCE and STRINGS exist before either static block
     * runs.
     */
    private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(fromMaskedChars(toMaskedChars("")));

    /**
     * Used by index: 0, 1 and 5 are bundle keys for the authentication, webservice and permission
     * messages, 2 is the bundle key for the dialog title, 3 is the JEditorPane content type, 4 is
     * the placeholder replaced by the status, 6 is the log file path and 7 is the first line of
     * each log entry.
     */
    private static final String[] STRINGS = new String[]
    {
        fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars(""))
    };

    static {
        // Sets every field before the bundle lookups below, so a failed lookup leaves the field
        // holding a String from fromMaskedChars rather than null.
        NON_FATAL_TITLE = fromMaskedChars(toMaskedChars(""));
        NON_FATAL_HEADER = fromMaskedChars(toMaskedChars(""));
        NON_FATAL_FOOTER = fromMaskedChars(toMaskedChars(""));
        FATAL_TITLE = fromMaskedChars(toMaskedChars(""));
        FATAL_HEADER = fromMaskedChars(toMaskedChars(""));
        FATAL_FOOTER = fromMaskedChars(toMaskedChars(""));
        OK = fromMaskedChars(toMaskedChars(""));
        DETAILS = fromMaskedChars(toMaskedChars(""));
        HIDE = fromMaskedChars(toMaskedChars(""));
    }

    static {
        // Lookups run top to bottom, and the first exception skips the rest, so earlier fields get
        // bundle text while later ones keep the values from the block above; catching Throwable
        // keeps a missing key from aborting class loading.
        try {
            NON_FATAL_TITLE = RESOURCE.getString(fromMaskedChars(toMaskedChars("")));
            NON_FATAL_HEADER = RESOURCE.getString(fromMaskedChars(toMaskedChars("")));
            NON_FATAL_FOOTER = RESOURCE.getString(fromMaskedChars(toMaskedChars("")));
            FATAL_TITLE = RESOURCE.getString(fromMaskedChars(toMaskedChars("")));
            FATAL_HEADER = RESOURCE.getString(fromMaskedChars(toMaskedChars("")));
            FATAL_FOOTER = RESOURCE.getString(fromMaskedChars(toMaskedChars("")));
            OK = RESOURCE.getString(fromMaskedChars(toMaskedChars("")));
            DETAILS = RESOURCE.getString(fromMaskedChars(toMaskedChars("")));
            HIDE = RESOURCE.getString(fromMaskedChars(toMaskedChars("")));
        } catch (Throwable t) {
            LOGGER.warn(fromMaskedChars(toMaskedChars("")), t);
        }
    }

    public static void nonfatalInform(final java.awt.Component parent, Throwable t) {
        JEditorPane editor = null;
        if (t instanceof AuthenticationException) {
            editor = new JEditorPane(STRINGS[3], RESOURCE.getString(STRINGS[0]));
        }
        else if (t instanceof PermissionException) {
            editor = new JEditorPane(STRINGS[3], RESOURCE.getString(STRINGS[5]));
        }
        else if (t instanceof WebserviceException) {
            String status = ((WebserviceException) t).getStatus();
            String rawString = RESOURCE.getString(STRINGS[1]);
            // String.replace substitutes every occurrence of the placeholder in the template with
            // the status.
            String parsedString = rawString.replace(STRINGS[4], status);
            editor = new JEditorPane(STRINGS[3], parsedString);
        }

        // The editor stays null for any throwable outside the three checked types, including a
        // null t, since instanceof is false for null.
        if (editor != null) {
            editor.setBackground(parent.getBackground());
            editor.setEditable(false);
            editor.addHyperlinkListener(new HyperlinkListener() {
                public void hyperlinkUpdate(HyperlinkEvent e) {
                    if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                        // Each activation builds a new HelpController for the same parent, and
                        // every link opens user setup help regardless of its target.
                        new HelpController(parent).openUserSetupHelp();
                    }
                }
            });
            JOptionPane.showMessageDialog(parent, editor, RESOURCE.getString(STRINGS[2]), JOptionPane.ERROR_MESSAGE);
        } else {
            // The exception is set before setVisible so the dialog has it when it is shown.
            ErrorDialog dialog = new ErrorDialog(parent, NON_FATAL_TITLE, NON_FATAL_HEADER, NON_FATAL_FOOTER);
            dialog.setException(t);
            dialog.setVisible(true);
        }

    }

    public static void fatal(java.awt.Component parent, Throwable t) {
        ErrorDialog dialog = new ErrorDialog(parent, FATAL_TITLE, FATAL_HEADER, FATAL_FOOTER);
        dialog.setException(t);
        dialog.setVisible(true);
        // dump exception to logs
        log(t);
        System.exit(-1);
    }

    private static void log(Throwable t) {
        t.printStackTrace(System.out);
        PrintWriter writer = null;
        try {
            // The true flag opens the file in append mode, so each entry is added after the
            // earlier ones.
            writer = new PrintWriter(new FileOutputStream(STRINGS[6], true));
            // Each entry is a marker line, the date, the message and the stack trace, separated by
            // blank lines.
            writer.println(STRINGS[7]);
            writer.println();
            writer.println(new java.util.Date());
            writer.println();
            writer.println(t.getMessage());
            writer.println();
            t.printStackTrace(writer);
            writer.println();
        } catch (Throwable e2) {
            // A failure while writing the log is shown with a null parent and goes to the
            // ErrorDialog branch unless it is one of the three connection exception types.
            nonfatalInform(null, e2);
        } finally {
            // Closing in finally releases the file even when a write throws.
            if (writer != null) {
                writer.close();
            }
        }
    }

    // Single-character strings get their only character XORed with 0x26.
    private static char[] toMaskedChars(String s) {
        // toCharArray returns a new array, so the caller's string is untouched; for example, a
        // one-character string with code 0x41 becomes 0x67, while longer and empty strings pass
        // through unchanged.
        char[] ret = s.toCharArray();
        if (ret.length == 1) {
            ret[0] ^= 0x26;
        }
        return ret;
    }

    // XORs every character with a repeating five-value key.
    private static String fromMaskedChars(char[] cs) {
        // The key depends on the position modulo 5, so index 7 uses key 68 (7 % 5 = 2) and index
        // 10 goes back to 126; the array is changed in place, and interning makes equal results
        // share one instance.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 126;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 49;
                    break;
                default:
                    key = 38;
                    break;
            }
            cs[i] ^= key;
        }
        return new String(cs).intern();
    }

}
