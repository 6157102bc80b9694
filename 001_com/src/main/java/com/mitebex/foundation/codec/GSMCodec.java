package com.mitebex.foundation.codec;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

/**
 * This class provides a collection of methods to encode and decode data in the GSM 7 bit character set.
 * Several of common characters will be replaced with suitable substitutions that exist in the character set.  
 */
public class GSMCodec {

  /**
   * One shared charset instance; each call makes its own encoder or decoder, so the static methods
   * keep no coding state between calls.
   */
  private static GSMCharset charSet = new GSMCharset();
  /**
   * This method encodes the given string into the GSM character set
   * 
   * @param input
   * 
   * @return encoded byte array
   * 
   * @throws CharacterCodingException
   */
  public static byte[] encode(String input) throws CharacterCodingException {
    CharsetEncoder encoder = charSet.newEncoder();
    CharBuffer inbuffer = CharBuffer.wrap(input);
    // Unmappable or malformed input throws CharacterCodingException rather than being replaced.
    ByteBuffer outbuffer = encoder.encode(inbuffer);
    
    // The buffer's backing array can be larger than the encoded data, so only limit() bytes from
    // arrayOffset() are copied.
    byte[] data = outbuffer.array();
    byte[] result;
    int length = outbuffer.limit();
    int offset = outbuffer.arrayOffset();

    // Empty input yields an empty array, never null.
    if(length > 0) {
      result = new byte[length];
      System.arraycopy(data, offset, result, 0, length);
    }
    else {
      result = new byte[0];
    }
    return result;
  }
  
  /**
   * This method decodes the given byte array from the GSM character set to an string
   * 
   * @param input
   * 
   * @return  decoded string
   * 
   * @throws CharacterCodingException
   */
  public static String decode(byte[] input) throws CharacterCodingException {
    CharsetDecoder decoder = charSet.newDecoder();

    ByteBuffer inBuffer = ByteBuffer.wrap(input);
    CharBuffer outBuffer = decoder.decode(inBuffer);

    return outBuffer.toString();
  }
  

  /**
   * This method converts all characters in a message such that
   * common characters not included in the GSM 7 bit character
   * set are converted to a suitable character.
   * Typographic double quotes are converted to an escaped ".
   * 
   * @param input
   * @return converted string
   */
  public static String convertCommonCharacters(String input){
    StringBuilder buffer = new StringBuilder();
    for(int i=0; i<input.length(); i++){
      buffer.append(convertCommonCharacterWithEscape(input.charAt(i)));
    }
    return buffer.toString();
  }

  /**
   * Typographic double quotes become an escaped quote, e.g. U+201C becomes the two characters
   * backslash and ".
   */
  private static String convertCommonCharacterWithEscape(char ch) {
    char c = convertCommonCharacter(ch);
    // Switches on the original character, because after conversion both curly quotes and a plain "
    // look alike and only the curly ones get the escape.
    switch (ch) {
    case '\u201C':
    case '\u201D':
      return "\\" + c;
    default:
      return "" + c;
    }
  }

  /**
   * Maps a single character to a substitute; characters not listed come back unchanged. This
   * method never adds an escape.
   */
  public static char convertCommonCharacter(char c) {
    switch (c) {
    
    case '\u0060' :
    case '\u2018' :
    case '\u2019' : 
      //these characters are converted to the more common '
      c = 39;
      break;
     
    case '\u007E' :
    case '\u00AC' :
    case '\u2013' :
    case '\u2014' :
    case '\u2015' :
    case '\u2E3A' :
    case '\u2E3B' :
    case '\uFF0D' :
      //these characters are converted to the more common -
      c = 45; 
      break;
      
    case '\u201C' : case '\u201D' :
      //these characters are converted to the more common "
      c = 34;
      break;
      
    case '\u2223' :
      //converted to I
      c = 73;
      break;
      
    default:
      break;
    }
    
    return c;
  }
  

}
