package com.drataro.i18n.io;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Guesses the character set of a buffer of bytes: from its byte order mark if it has one, else
 * UTF-8 if its bytes form valid UTF-8 sequences, else the default character set.
 */
public class CharsetToolkit {

  private final byte[] buffer;
  private final Charset defaultCharset;
  private boolean enforce8Bit = true;

  /**
   * @param buffer the first bytes of the text
   * @param defaultCharset what to guess when nothing else fits; null for the platform's
   */
  public CharsetToolkit(byte[] buffer, Charset defaultCharset) {
    this.buffer = buffer;
    this.defaultCharset = defaultCharset != null ? defaultCharset : Charset.defaultCharset();
  }

  /**
   * @param enforce8Bit true to guess the default character set rather than US-ASCII for a text
   *          that holds only 7 bit characters
   */
  public void setEnforce8Bit(boolean enforce8Bit) {
    this.enforce8Bit = enforce8Bit;
  }

  /**
   * @return the guessed character set
   */
  public Charset guessEncoding() {
    if (startsWith(0xEF, 0xBB, 0xBF)) {
      return StandardCharsets.UTF_8;
    }
    if (startsWith(0xFF, 0xFE)) {
      return StandardCharsets.UTF_16LE;
    }
    if (startsWith(0xFE, 0xFF)) {
      return StandardCharsets.UTF_16BE;
    }
    boolean highBitSeen = false;
    int i = 0;
    while (i < buffer.length) {
      final int b = buffer[i] & 0xFF;
      int following;
      if (b < 0x80) {
        following = 0;
      } else if (b >= 0xC2 && b <= 0xDF) {
        following = 1;
      } else if (b >= 0xE0 && b <= 0xEF) {
        following = 2;
      } else if (b >= 0xF0 && b <= 0xF4) {
        following = 3;
      } else {
        return defaultCharset;
      }
      if (following > 0) {
        highBitSeen = true;
      }
      for (int j = 1; j <= following; j++) {
        // a sequence cut off at the end of the buffer still counts as valid
        if (i + j < buffer.length && (buffer[i + j] & 0xC0) != 0x80) {
          return defaultCharset;
        }
      }
      i += following + 1;
    }
    if (highBitSeen) {
      return StandardCharsets.UTF_8;
    }
    return enforce8Bit ? defaultCharset : StandardCharsets.US_ASCII;
  }

  private boolean startsWith(int... bytes) {
    if (buffer.length < bytes.length) {
      return false;
    }
    for (int i = 0; i < bytes.length; i++) {
      if ((buffer[i] & 0xFF) != bytes[i]) {
        return false;
      }
    }
    return true;
  }
}
