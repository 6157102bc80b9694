/*
 * Encodes a string that mixes basic and extension characters, checks the exact bytes and the
 * decoded round trip, and expects a CharacterCodingException for a character the alphabet lacks.
 */
package com.mitebex.foundation.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.CharacterCodingException;

import org.junit.Test;

public class GSMCodecTest {

    @Test
    public void encodesBasicAndExtensionCharactersAndDecodesThemBack() throws Exception {
        String text = "@Hi \u00E9\u20AC[1]";

        byte[] encoded = GSMCodec.encode(text);

        // '@' is code 0, '\u00E9' code 5; '\u20AC', '[' and ']' take the escape byte 0x1B
        assertArrayEquals(new byte[] {0x00, 0x48, 0x69, 0x20, 0x05, 0x1B, 0x65, 0x1B, 0x3C, 0x31, 0x1B, 0x3E},
                encoded);
        // Decoding has to turn each escape pair back into the single character.
        assertEquals(text, GSMCodec.decode(encoded));
    }

    @Test(expected = CharacterCodingException.class)
    public void refusesCharactersOutsideTheAlphabet() throws Exception {
        GSMCodec.encode("\u4E2D");
    }
}
