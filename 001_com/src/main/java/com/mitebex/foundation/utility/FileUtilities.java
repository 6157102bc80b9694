package com.mitebex.foundation.utility;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * This class supports file I/O operations not provided by the Java
 * file package.
 *
 */
public class FileUtilities {

  // Resources
  private static final Resources resources =
    new Resources(new String[] { "FileUtilities_strings" });

  private static final String KEY_CANNOTLISTFILES   = "CannotListFiles";
  private static final String KEY_CANNOTDELETEFILE  = "CannotDeleteFile";
  private static final String KEY_CANNOTDELETEDIR   = "CannotDeleteDir";

  /**
   * Load an XML file using the parser in the standard Java API.
   *
   * @param path  The path to the XML file.
   *
   * @return The root element of the XML file.
   *
   * @pre (path != null) && (path refers to an existing XML file)
   *
   * @exception IOException  If the path is a directory, or if there is an
   *                         I/O error.
   */
  public static Element loadXML(File path) throws IOException {
    // Check parameter
    Validator.filePath(path);

    // Entity and DTD loading are switched off before the builder is created; a feature set after
    // newDocumentBuilder would not apply to it.
    try {
      DocumentBuilderFactory docBuilderFactory =
	    DocumentBuilderFactory.newInstance();
      // Do not resolve external entities or external DTDs
      docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      // This feature name is specific to the Xerces parser in the JDK; another parser may reject
      // it with ParserConfigurationException, which surfaces here as an IOException.
      docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      docBuilderFactory.setExpandEntityReferences(false);
      DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
      Document doc = docBuilder.parse(path);

      return doc.getDocumentElement();
    } catch (SAXException ex) {
      // Only the message is carried over; the original exception and its stack trace are not kept
      // as the cause.
      throw new IOException(ex.getMessage());
    } catch (ParserConfigurationException ex) {
      throw new IOException(ex.getMessage());
    }
  }   

  /**
   * Construct a <code>String</code> given the path of a text file and
   * the name of an encoding.
   *
   * @param path  The file containing the text.
   * @param enc   The name of the encoding used for this file; e.g.
   *              "8859_1".
   *
   * @return The <code>String</code> containing the contents of the file.
   *
   * @pre ((path != null) && (path refers to an existing file)) &&
   *      (enc != null)
   *
   * @post return != null
   */
  public static String read(File path, String enc) throws IOException {
    // Check parameters
    Validator.filePath(path);
    Validator.nonempty(enc);

    // Opened before the try block, so if opening fails there is nothing to close.
    BufferedReader in = getFileReader(path, enc);
    
    try {
      return TextUtilities.read(in);
    } finally {
      in.close();
    }
  }

  /**
   * Construct a <code>String</code> given the path of an XML file
   * containing portable XStream.  The value of the first child of the
   * root element is returned, or an empty string if there is none.
   *
   * @param path  The file containing the XML.
   *
   * @return The <code>String</code> containing the contents of the file.
   *
   * @pre (path != null) && (path refers to an existing file)
   *
   * @post return != null
   */
  public static String readXStream(File path) throws IOException {
    // Check parameters
    Validator.filePath(path);
    
    Element root = loadXML(path);

    // Only the first child of the root is returned; any later siblings are ignored, and whitespace
    // text can be that first child.
    Node node = root.getFirstChild();
    if (node != null) {
      try {
        return TextUtilities.getXMLSubtree(node);
      } catch (Exception ex) {
        throw new IOException(ex.getMessage());
      }
    } else {
      return "";
    }
  }

  /**
   * Get a reader for a text file.
   *
   * @param path  The file to be read.
   * @param enc   The name of the encoding for this file.
   *
   * @return The reader.
   *
   * @pre (path != null) && (path refers to an existing file) &&
   *      (enc != null)
   *
   * @post return != null
   */
  public static BufferedReader getFileReader(File path, String enc)
    throws IOException {
    // Check parameters
    Validator.filePath(path);
    Validator.nonempty(enc);

    // The stream is opened first so it can be closed if the reader cannot be built, for example
    // for an unsupported encoding name.
    FileInputStream in = new FileInputStream(path);

    try {
      // Once the reader is returned, the caller owns it and must close it to release the file.
      return new BufferedReader(new InputStreamReader(in, enc));
    } catch (IOException ex) {
      in.close();
      throw ex;
    }
  }
  
  /**
   * Get a writer for a text file.
   *
   * @param path  The file to be written.
   * @param enc   The name of the encoding for this file.
   *
   * @return The writer.
   *
   * @pre (path not null, refers to a file name) &&
   *      (enc != null)
   *
   * @post return != null
   */
  public static BufferedWriter getFileWriter(File path, String enc)
    throws IOException {
    // Check parameters
    Validator.notDirPath(path);
    Validator.nonempty(enc);

    // Creates or truncates the file before the encoding is checked, so a bad encoding still leaves
    // an empty file behind.
    FileOutputStream out = new FileOutputStream(path);

    try {
      return new BufferedWriter(new OutputStreamWriter(out, enc));
    } catch (IOException ex) {
      // Failed to create writer: close out before rethrowing
      out.close();
      throw ex;
    }
  }
  
  /**
   * Get a writer for an XStream file.
   *
   * @param path         The file to be written.
   * @param enc          The name of the encoding for this file.
   * @param rootName     The name of the portable XStream root element.
   * @param rootVersion  The version of the portable XStream root element.
   *
   * @return The writer.
   *
   * @pre (path not null, refers to a file name) &&
   *      (enc != null) &&
   *      (rootName != null) && (rootVersion != null)
   *
   * @post return != null
   */
  public static BufferedWriter getXStreamFileWriter(File path, String enc, 
                                                    String rootName,
                                                    String rootVersion)
    throws IOException {
    // Check parameters
    Validator.notDirPath(path);
    Validator.nonempty(enc);
    Validator.nonempty(rootName);
    Validator.nonempty(rootVersion);

    FileOutputStream out = new FileOutputStream(path);

    try {
      // The caller owns the returned writer; closing it closes the underlying stream.
      return new XStreamWriter(new OutputStreamWriter(out, enc), 
                               enc, rootName, rootVersion);
    } catch (IOException ex) {
      // Failed to create writer: close out before rethrowing
      out.close();
      throw ex;
    }
  }


  /**
   * Marks the file as modified now.
   *
   * @param path  The file.
   *
   * @pre (path != null) && (path refers to an existing file)
   */
  public static void updateLastModified(File path) {
    Validator.filePath(path);
    path.setLastModified(System.currentTimeMillis());
  }

  /**
   * Copy the contents of a file to another file.
   *
   * @param src  The file to be copied.
   * @param dst  The destination file.
   *
   * @exception IOException  If any operation fails.
   *
   * @pre (src != null) && (src refers to a normal file) &&
   *      (dst != null) && (dst does not refer to a directory) &&
   *      (dst : no file, or file w/ different canonical path from src)
   *
   * @post dst refers to a normal file
   */
  public static void copy(File src, File dst) throws IOException {
    // Check parameters
    Validator.filePath(src);
    Validator.notDirPath(dst);

    FileInputStream inStream     = null;
    FileOutputStream outStream   = null;
    FileChannel inChannel        = null;
    FileChannel outChannel = null;

    try {
      inStream    = new FileInputStream(src);
      // Opening the output truncates dst; if dst is the same file as src, the source is emptied
      // before the copy.
      outStream   = new FileOutputStream(dst);
      inChannel   = inStream.getChannel();
      outChannel  = outStream.getChannel();
      // The count is taken from src.length() at this moment; a single transferTo call may move
      // fewer bytes than asked, and the return value is not checked.
      inChannel.transferTo(0, src.length(), outChannel);
    } finally {
      // Channels are closed before their streams, and every close is guarded, because a failure
      // while opening can leave any later one null.
      if (outChannel != null) {
        outChannel.close();
      }
      if (inChannel != null) {
        inChannel.close();
      }
      if (outStream != null) {
        outStream.close();
      }
      if (inStream != null) {
        inStream.close();
      }
    }
  }

  /**
   * Copy the contents of an input stream to a file.
   *
   * @param inStream  The input stream to be copied.
   * @param dst       The destination file.
   *
   * @exception IOException  If any operation fails.
   *
   * @pre (inStream != null) &&
   *      (dst != null) && (dst does not refer to a directory)
   *
   * @post dst refers to a normal file
   */
  public static void copy(InputStream inStream, File dst) throws IOException {
    // Check parameters
    Validator.nonnull(inStream);
    Validator.notDirPath(dst);

    // Copy each byte
    FileOutputStream outStream = new FileOutputStream(dst);
    try {
      // Reads one byte per call with no buffering, so each byte costs a separate read on an
      // unbuffered stream.
      int ch = inStream.read();
      while (ch != -1) {
        outStream.write(ch);
        ch = inStream.read();
      }
    } finally {
      // Only the output is closed here; the caller still owns inStream and must close it.
      outStream.close();
    }
  }

  /**
   * Get a list of all the files in a directory whose names match the pattern.
   *
   * @param path   The abstract path to the directory.  It must exist and not
   *               be a regular file.
   * @param regex  A java.util.regex.Pattern string describing the file names
   *               to be accepted.  Use ".*" to specify all files.
   *
   * @pre (path refers to an existing directory) &&
   *      (regex != null) && (regex is a valid java.util.regex.Pattern string)
   *
   * @post return != null
   *
   * @see RegexFilter
   */

  public static File[] listFiles(File path, String regex) throws IOException {
    // Check parameter
    Validator.dirPath(path);
    Validator.nonempty(regex);

    // The regex must match the whole file name, not part of it, because the filter uses matches().
    File[] files = path.listFiles(new RegexFilter(regex));

    // File.listFiles returns null on an I/O error or when the path is not a directory, so null is
    // turned into an IOException here.
    if (files == null) {
      throw new IOException(MessageFormat.format(resources.getString(KEY_CANNOTLISTFILES),
						 new Object[] { path.getAbsolutePath() }));
    }

    return files;
  }

  /**
   * Delete a file or a directory.  If a directory, its contents
   * are recursively deleted.
   *
   * @param path  The abstract path of the file or directory to be deleted.
   *
   * @return <code>true</code> iff the file was deleted; otherwise,
   *         the file did not exist in the first place.
   *
   * @pre path != null
   */
  public static boolean delete(File path) throws IOException {
    // Check parameter
    Validator.nonnull(path);

    // A missing path is not an error; returning false lets deletes be repeated.
    if (!path.exists()) {
      return false;
    }

    if (path.isFile()) {
      if (!path.delete()) {
        throw new IOException(MessageFormat.format(resources.getString(KEY_CANNOTDELETEFILE),
						   new Object[] { path.getAbsolutePath() }));
      }

      return true;
    }

    // A directory must be emptied before it can be deleted; each entry is removed recursively,
    // depth first.
    File[] files = listFiles(path, ".*");
    for (File file : files) {
      delete(file);
    }

    // The directory itself is deleted only after all its entries succeed, because a failing child
    // throws out of the loop first.
    if (!path.delete()) {
      throw new IOException(MessageFormat.format(resources.getString(KEY_CANNOTDELETEDIR),
						 new Object[] { path.getAbsolutePath() }));
    }
    return true;
  }

  /**
   * Regex filter for matching file names.
   *
   * @see java.io.FilenameFilter and java.util.regex.Pattern(String)
   */
  private static class RegexFilter implements FilenameFilter {

    //---------------------------------------------------------------------
    // Private attributes
    //---------------------------------------------------------------------

    /** The pattern matcher used to filter file names. */
    private Matcher matcher;

    //---------------------------------------------------------------------
    // Constructors
    //---------------------------------------------------------------------

    /**
     * Constructor.
     *
     * @param regex  A java.util.regex.Pattern string describing the file 
     *               names to be accepted. Use "" to specify no files;
     *               use ".*" to specify all files.
     *
     * @pre (regex != null) && (regex is a valid java.util.regex.Pattern string)
     */
    private RegexFilter(String regex) {
      assert regex != null;

       // One Matcher is reused for every name, so a single filter must not be used from several
       // threads at once.
       matcher = Pattern.compile(regex).matcher("");
    }

    //---------------------------------------------------------------------
    // Public methods
    //---------------------------------------------------------------------

    // From FilenameFilter
    public boolean accept(File dir, String name) {
      // assert preconditions
      assert dir != null;
      assert name != null;

      // reset points the reused matcher at the new name before matching.
      matcher.reset(name);
      return matcher.matches();
    }
  }


}
