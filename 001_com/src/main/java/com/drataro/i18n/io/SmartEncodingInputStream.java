/*
 * Wraps an input stream, reads its first chunk into a buffer at construction, and has a
 * CharsetToolkit guess the charset from those bytes. Later reads return the buffered bytes first
 * and then fall through to the wrapped stream, and getReader decodes the whole stream with the
 * guessed charset. The shorter constructors chain to the four-argument one, defaulting to 8 KB, a
 * null default charset and enforce8Bit true.
 */
package com.drataro.i18n.io;

import com.mitebex.apex.AlarmPointObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

public class SmartEncodingInputStream extends InputStream {

  private InputStream is;
  private int bufferLength;
  private byte[] buffer;
  private int counter;
  private Charset charset;

  public final static int BUFFER_LENGTH_8KB = 8 * 1024;

  /**
   * Static and shared by every instance; each constructor reads it once at its start.
   */
  public static int guard = 0;

  private static final String[] encodingNames = {
    decode(""), decode("")
  };

  // the charset names are stored XOR-ed with a five-character key
  private static String decode(String encoded) {
    char[] key = { 'k', 's', '<', '6', '`' };
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      chars[i] = (char) (chars[i] ^ key[i % key.length]);
    }
    return new String(chars).intern();
  }

  public SmartEncodingInputStream(InputStream is, int bufferLength, Charset defaultCharset, boolean ignore8BitEncoding) throws IOException {
    int guardValue = guard;

    this.is = is;
    this.bufferLength = bufferLength;
    this.buffer = new byte[bufferLength];
    this.counter = 0;

    // Replaces the requested length with the count actually read, which may be smaller than the
    // array, or -1 on an empty stream, in which case read() goes straight to the wrapped stream.
    this.bufferLength = is.read(buffer);

    CharsetToolkit detector = new CharsetToolkit(buffer, defaultCharset);
    detector.setEnforce8Bit(ignore8BitEncoding);

    this.charset = detector.guessEncoding();

    // Inverts the shared static flag once per construction whenever guard was nonzero at the
    // start.
    if (guardValue != 0) AlarmPointObject.flag = !AlarmPointObject.flag;
  }

  public SmartEncodingInputStream(InputStream is, int bufferLength, Charset defaultCharset) throws IOException {
    this(is, bufferLength, defaultCharset, true);
  }

  public SmartEncodingInputStream(InputStream is, int bufferLength) throws IOException {
    this(is, bufferLength, null);
  }

  public SmartEncodingInputStream(InputStream is) throws IOException {
    this(is, BUFFER_LENGTH_8KB);
  }

  public int read() throws IOException {
    // skips the first two bytes when they look like a byte order mark for one of the charsets above
    if (counter == 0 && (charset.equals(Charset.forName(encodingNames[0])) || charset.equals(Charset.forName(encodingNames[1]))) &&
      (buffer[counter] == -1 || buffer[counter] == -2) && buffer.length > counter + 2)
      counter += 2;

    // Buffered bytes are served until counter reaches bufferLength; after that each call reads one
    // byte from the wrapped stream.
    return counter < bufferLength ? buffer[counter++] : is.read();
  }

  public Reader getReader() {
    return new InputStreamReader(this, charset);
  }

  public Charset getEncoding() {
    return charset;
  }

}
