package com.mitebex.foundation.utility;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * A writer that supports writing XML without using DOM objects. Useful when
 * writing to large files that won't fit in memory. Note: Doesn't verify
 * correctness, aside from ensuring that the root element is always the same.
 *
 */
class XStreamWriter extends BufferedWriter
{
  /**
   * Fixed at construction so close always matches the opening tag.
   */
  private final String rootName;

  /**
   * Creates a new XML stream writer and writes the XML declaration and the
   * opening root element.
   *
   * @param out The writer to write to.
   * @param enc The text encoding of the document. e.g. "UTF-8"
   * @param rootName The name of the root element.
   * @param rootVersion The root element's "version" attribute value.
   * @throws IOException If an IO problem occurs during writing.
   */
  public XStreamWriter(Writer out, String enc, String rootName,
                       String rootVersion) throws IOException
  {
    super(out);
    this.rootName = rootName;
    // The declared encoding is only a label; the actual bytes depend on the wrapped Writer.
    append("<?xml version=\"1.0\" encoding=\"");
    append(enc);
    append("\"?>");
    append("<");
    append(rootName);
    append(" version=\"");
    // Neither value is escaped, so a quote in rootVersion breaks the XML.
    append(rootVersion);
    append("\">");
  }

  @Override
  public void close() throws IOException
  {
    // Closing the root
    append("</");
    append(rootName);
    append(">");
    // The tag is written before the close, while the writer is still open.
    super.close();
  }
}
