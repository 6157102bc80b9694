package com.drataro.i18n.io;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class SmartEncodingInputStreamTest {

    private static Charset detect(byte[] bytes) throws Exception {
        return new SmartEncodingInputStream(new ByteArrayInputStream(bytes), 64, StandardCharsets.ISO_8859_1)
                .getEncoding();
    }

    @Test
    public void tellsUtf8FromTheDefaultCharset() throws Exception {
        assertEquals(StandardCharsets.UTF_8, detect("Ren\u00E9,M\u00FCller".getBytes(StandardCharsets.UTF_8)));
        assertEquals(StandardCharsets.ISO_8859_1, detect("Ren\u00E9,M\u00FCller".getBytes(StandardCharsets.ISO_8859_1)));
        assertEquals(StandardCharsets.UTF_16LE, detect(new byte[] {(byte) 0xFF, (byte) 0xFE, 'a', 0}));
    }
}
