package com.mitebex.foundation.utility;

import java.awt.Component;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/**
 * This class handles displaying and, if necessary, logging nonfatal and
 * fatal application errors.
 *
 */
public class ErrorHandler {

  // Resources

  private static String NON_FATAL_TITLE   =
    "Non-fatal Error";
  private static String NON_FATAL_HEADER  = 
    "The following non-fatal error has occurred:";
  private static String NON_FATAL_FOOTER  =
    "<html>You may continue using the application,<br>"      +
    "but please inform support if the error persists.</html>";

  private static String FATAL_TITLE  =
    "Fatal Error";
  private static String FATAL_HEADER = 
    "The following fatal error has occurred:";
  private static String FATAL_FOOTER =
    "<html>Application data may have been lost or corrupted.<br>"       +
    "To minimize loss, the application will now terminate.<p>" +
    "Please inform support.</html>";
  
  /**
   * The dialog reads these three button labels; they stay package-visible so it can do so.
   */
  static String OK      = "OK";
  static String DETAILS = "Details >>";
  static String HIDE    = "<< Hide";

  private static String[] RESOURCES = { "resources.ErrorHandler_strings" }; 

  // Initialize resources
  static {
    // Runs once at class load, so the dialogs below always see the localized strings when loading
    // succeeds.
    initialize();
  }  

  private static void initialize() {
    try {
      // Any failure here stops loading midway; strings already assigned keep their loaded values
      // and the rest keep the defaults above.
      Resources resources = new Resources(RESOURCES);
      NON_FATAL_TITLE  = resources.getString("non_fatal_title");
      NON_FATAL_HEADER = resources.getString("non_fatal_header");
      NON_FATAL_FOOTER = resources.getString("non_fatal_footer");

      FATAL_TITLE  = resources.getString("fatal_title");
      FATAL_HEADER = resources.getString("fatal_header");
      FATAL_FOOTER = resources.getString("fatal_footer");

      OK      = resources.getString("OK");
      DETAILS = resources.getString("details");
      HIDE    = resources.getString("hide");
    } catch (Throwable e) {
      // Keep the built-in defaults for any string not yet loaded
    }
  }

  /**
   * Display the given <code>Throwable</code> as a non-fatal error.
   * Note that this includes <code>Error</code>s.
   *
   * @param ex  The non-fatal <code>Throwable</code>.
   */
  public static void nonfatalInform(Component parent, Throwable ex) {
    // Only shows the dialog; nothing is written to the log file for non-fatal errors.
    ErrorDialog dialog = new ErrorDialog(parent, NON_FATAL_TITLE, NON_FATAL_HEADER, NON_FATAL_FOOTER);
    dialog.setException(ex);
    dialog.setVisible(true);
  }


  /**
   * Display and log the given <code>Throwable</code> as a fatal error.
   * This method never returns.  It always ends by calling <code>exit(-1)</code>.
   * Note that this includes <code>Error</code>s.
   *
   * @param ex  The fatal <code>Throwable</code>.
   */
  public static void fatal(Component parent, Throwable ex) {
    ErrorDialog dialog =
      new ErrorDialog(parent, FATAL_TITLE, FATAL_HEADER, FATAL_FOOTER);
    dialog.setException(ex);
    // Logging comes after the dialog, so the log entry is written only once setVisible returns.
    dialog.setVisible(true); 
    log(ex);
    // Exit status -1 is reported by most shells as 255.
    System.exit(-1);
  }

  public static String getStackTrace(Throwable ex) {
    StringWriter out = new StringWriter();
    // Flushing before toString is needed, or buffered trace text could be missing from the result.
    PrintWriter writer = new PrintWriter(out);
    ex.printStackTrace(writer);
    writer.flush();
    String trace = out.toString();
    writer.close();
    return trace;
  }

  /**
   * Log the given <code>Throwable</code> as a fatal error.
   *
   * @param ex  The fatal <code>Throwable</code>.
   */
  private static void log(Throwable ex) {
    // The trace goes to standard output before the file is opened, so it is still seen if the log
    // file cannot be written.
    ex.printStackTrace(System.out);

    PrintWriter writer = null;
    try {
      // Append to log file
      writer = new PrintWriter(new FileOutputStream("errorlog.txt",
						    true));
      writer.println("********************************************************************************");
      writer.println();
      writer.println(new Date());
      writer.println();
      writer.println(ex.getMessage());
      writer.println();
      ex.printStackTrace(writer);
      writer.println();
    } catch (Throwable new_ex) {
      // A logging failure is shown as a non-fatal dialog rather than thrown, so the caller still
      // goes on to exit.
      nonfatalInform(null, new_ex);
    } finally {
      // Make sure the file is closed even there is an exception
      if (writer != null) {
        writer.close();
      }
    }
  }
}
