package com.mitebex.foundation.utility.audio;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class AudioConverterUtilityTest {

    @Test
    public void voxWrittenAsWavReadsBackAsTheSameSound() throws Exception {
        // a ramp over the whole range, in 8 bit steps so that the WAV's 8 bit samples hold it
        byte[] vox = new byte[256];
        for (int i = 0; i < vox.length; i++) {
            vox[i] = G711.linearToMulaw((i - 128) << 8);
        }
        AudioConverterUtility converter = new AudioConverterUtility();
        ByteArrayOutputStream wav = new ByteArrayOutputStream();

        converter.writeVoxAsWavToStream(vox, wav);
        byte[] back = converter.convertWavToVox(new ByteArrayInputStream(wav.toByteArray()));

        assertEquals(vox.length, back.length);
        for (int i = 0; i < vox.length; i++) {
            int expected = G711.mulawToLinear(vox[i]);
            int actual = G711.mulawToLinear(back[i]);
            // 8 bit samples and two companding steps lose at most a few percent and one 8 bit step
            assertEquals("sample " + i, expected, actual, 256 + Math.abs(expected) / 16.0);
        }
    }
}
