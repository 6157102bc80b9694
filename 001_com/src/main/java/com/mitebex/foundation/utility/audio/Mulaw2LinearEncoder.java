package com.mitebex.foundation.utility.audio;

/**
 * Decodes u-law bytes into signed 8 bit linear PCM samples, one byte per sample.
 */
public class Mulaw2LinearEncoder {

    /**
     * @param input the u-law bytes
     * @param inputOffset the index of the first u-law byte
     * @param length the number of samples
     * @param output receives the signed 8 bit samples
     * @param outputOffset the index of the first sample
     */
    public static void convert(byte[] input, int inputOffset, int length, byte[] output, int outputOffset) {
        for (int i = 0; i < length; i++) {
            output[outputOffset + i] = (byte) (G711.mulawToLinear(input[inputOffset + i]) >> 8);
        }
    }
}
