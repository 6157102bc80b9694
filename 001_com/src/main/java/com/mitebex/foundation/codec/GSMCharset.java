package com.mitebex.foundation.codec;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;

/**
 * The GSM 03.38 7 bit default alphabet, one character per byte (unpacked). Characters of the
 * extension table are written as the escape byte 0x1B followed by their code.
 */
public class GSMCharset extends Charset {

  /** The escape byte that introduces a character of the extension table. */
  private static final byte ESCAPE = 0x1B;

  /** The characters of the default alphabet, indexed by their code; the escape code is unused. */
  private static final String BASIC_TABLE =
      "@\u00A3$\u00A5\u00E8\u00E9\u00F9\u00EC\u00F2\u00C7\n\u00D8\u00F8\r\u00C5\u00E5"
    + "\u0394_\u03A6\u0393\u039B\u03A9\u03A0\u03A8\u03A3\u0398\u039E\u001B\u00C6\u00E6\u00DF\u00C9"
    + " !\"#\u00A4%&'()*+,-./0123456789:;<=>?"
    + "\u00A1ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00C4\u00D6\u00D1\u00DC\u00A7"
    + "\u00BFabcdefghijklmnopqrstuvwxyz\u00E4\u00F6\u00F1\u00FC\u00E0";

  /** The characters of the extension table. */
  private static final String EXTENSION_CHARACTERS = "\f^{}\\[~]|\u20AC";

  /** The codes of the extension table characters, in the same order. */
  private static final byte[] EXTENSION_CODES = {0x0A, 0x14, 0x28, 0x29, 0x2F, 0x3C, 0x3D, 0x3E, 0x40, 0x65};

  public GSMCharset() {
    super("GSM", new String[] {"GSM7", "GSM-7", "GSM0338"});
  }

  /**
   * @return true if every character of the text is in the GSM 7 bit alphabet or its extension.
   */
  public static boolean isGsmEncodable(String text) {
    for (int i = 0; i < text.length(); i++) {
      if (!isGsmEncodable(text.charAt(i))) {
        return false;
      }
    }
    return true;
  }

  /**
   * @return true if the character is in the GSM 7 bit alphabet or its extension.
   */
  public static boolean isGsmEncodable(char c) {
    return (c != ESCAPE && BASIC_TABLE.indexOf(c) >= 0) || EXTENSION_CHARACTERS.indexOf(c) >= 0;
  }

  @Override
  public boolean contains(Charset cs) {
    return cs instanceof GSMCharset;
  }

  @Override
  public CharsetDecoder newDecoder() {
    return new CharsetDecoder(this, 1.0f, 1.0f) {
      @Override
      protected CoderResult decodeLoop(ByteBuffer in, CharBuffer out) {
        while (in.hasRemaining()) {
          if (!out.hasRemaining()) {
            return CoderResult.OVERFLOW;
          }
          final int position = in.position();
          final byte b = in.get();
          if (b < 0) {
            in.position(position);
            return CoderResult.malformedForLength(1);
          }
          if (b != ESCAPE) {
            out.put(BASIC_TABLE.charAt(b));
            continue;
          }
          if (!in.hasRemaining()) {
            in.position(position);
            return CoderResult.UNDERFLOW;
          }
          final byte code = in.get();
          int index = -1;
          for (int i = 0; i < EXTENSION_CODES.length; i++) {
            if (EXTENSION_CODES[i] == code) {
              index = i;
            }
          }
          if (index < 0) {
            in.position(position);
            return CoderResult.malformedForLength(2);
          }
          out.put(EXTENSION_CHARACTERS.charAt(index));
        }
        return CoderResult.UNDERFLOW;
      }
    };
  }

  @Override
  public CharsetEncoder newEncoder() {
    return new CharsetEncoder(this, 1.1f, 2.0f, new byte[] {0x3F}) {
      @Override
      protected CoderResult encodeLoop(CharBuffer in, ByteBuffer out) {
        while (in.hasRemaining()) {
          final int position = in.position();
          final char c = in.get();
          final int extension = EXTENSION_CHARACTERS.indexOf(c);
          final int basic = c == ESCAPE ? -1 : BASIC_TABLE.indexOf(c);
          if (basic < 0 && extension < 0) {
            in.position(position);
            return CoderResult.unmappableForLength(1);
          }
          if (out.remaining() < (basic >= 0 ? 1 : 2)) {
            in.position(position);
            return CoderResult.OVERFLOW;
          }
          if (basic >= 0) {
            out.put((byte) basic);
          } else {
            out.put(ESCAPE).put(EXTENSION_CODES[extension]);
          }
        }
        return CoderResult.UNDERFLOW;
      }
    };
  }
}
