package com.mitebex.foundation.utility.audio;

/**
 * Converts A-law bytes into u-law bytes, one byte per sample.
 */
public class Alaw2MulawEncoder {

    /**
     * @param input the A-law bytes
     * @param inputOffset the index of the first A-law byte
     * @param length the number of samples
     * @param output receives the u-law bytes
     * @param outputOffset the index of the first u-law byte
     */
    public static void convert(byte[] input, int inputOffset, int length, byte[] output, int outputOffset) {
        for (int i = 0; i < length; i++) {
            output[outputOffset + i] = G711.linearToMulaw(G711.alawToLinear(input[inputOffset + i]));
        }
    }
}
