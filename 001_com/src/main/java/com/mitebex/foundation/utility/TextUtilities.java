/*
 * Static helpers for copying and reading line-based text, stripping HTML tags, parsing
 * comma-separated colors and sizes, and serializing a DOM node to a string. read builds on copy by
 * sending the lines into an in-memory writer.
 */
package com.mitebex.foundation.utility;

import java.awt.Color;
import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.StringTokenizer;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

public class TextUtilities
{


  public static void copy(BufferedReader in, BufferedWriter out)
      throws IOException
  {
    Validator.nonnull(in);
    Validator.nonnull(out);

    // readLine drops the line terminator and newLine writes the platform separator, so "\r\n"
    // input may come out as "\n". The last line always gains a separator, even when the input had
    // none.
    for (String line = in.readLine(); line != null; line = in.readLine())
    {
      out.write(line);
      out.newLine();
    }
  }

  /**
   * Copies the text as {@link #copy(BufferedReader, BufferedWriter)} does; with cdata set, each
   * line is first checked to fit in an XML CDATA section.
   */
  public static void copy(BufferedReader in, BufferedWriter out, boolean cdata)
      throws IOException
  {
    Validator.nonnull(in);
    Validator.nonnull(out);

    for (String line = in.readLine(); line != null; line = in.readLine())
    {
      if (cdata)
        Validator.cdata(line);
      out.write(line);
      out.newLine();
    }
  }

  /**
   * @return The text without its HTML tags.
   */
  public static String removeHTMLTag(String s)
  {
    // Each tag becomes a space rather than nothing, so "a<b>c" gives "a c". Only the ends are
    // trimmed, and inner runs of spaces remain.
    return (s == null) ? null : s.replaceAll("<[^>]*>", " ").trim();
  }

  public static String read(BufferedReader in) throws IOException
  {
    Validator.nonnull(in);

    StringWriter writer = new StringWriter();
    BufferedWriter buf = new BufferedWriter(writer);
    // The BufferedWriter holds characters until flushed, so without flush the StringWriter could
    // miss the tail of the text.
    copy(in, buf);
    buf.flush();
    return writer.toString();
  }

  public static Color parseColor(String s)
  {
    Validator.nonempty(s);

    // "255,128,0" gives Color(255,128,0). Fewer than three tokens throws NoSuchElementException,
    // and spaces around a number make parseInt throw NumberFormatException. Values outside 0 to
    // 255 make Color throw IllegalArgumentException, and extra tokens are ignored.
    StringTokenizer tokens = new StringTokenizer(s, ",");
    return new Color(Integer.parseInt(tokens.nextToken()),
                     Integer.parseInt(tokens.nextToken()),
                     Integer.parseInt(tokens.nextToken()));
  }

  public static Dimension parseDimension(String s)
  {
    Validator.nonempty(s);

    StringTokenizer tokens = new StringTokenizer(s, ",");
    // "640,480" gives a width of 640 and a height of 480. Missing tokens or non-numeric parts
    // throw, as in parseColor.
    return new Dimension(Integer.parseInt(tokens.nextToken()),
                         Integer.parseInt(tokens.nextToken()));
  }

  /*
    Serializes the specified node and its subtree to a string, without
    an XML declaration. Calling this with the root element will output
    the complete document.
   */
  public static String getXMLSubtree(Node node)
    throws ParserConfigurationException,
       TransformerConfigurationException,
       TransformerException
  {
    Validator.nonnull(node);

    DOMSource source = new DOMSource(node);
    TransformerFactory tFactory
      = TransformerFactory.newInstance();
    // A transformer made without a stylesheet copies the node tree unchanged into the output.
    Transformer transformer = tFactory.newTransformer();
    StringWriter output = new StringWriter();
    StreamResult result = new StreamResult(output);
    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
    transformer.transform(source, result);
    return output.toString();
  }

}
