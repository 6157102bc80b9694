package com.mitebex.foundation.utility.audio;

/**
 * Encodes 8 bit linear PCM samples into A-law, one byte per sample.
 */
public class Liner8bits2AlawEncoder {

    /**
     * @param input the 8 bit linear samples
     * @param inputOffset the index of the first sample
     * @param length the number of samples
     * @param output receives the A-law bytes
     * @param outputOffset the index of the first A-law byte
     * @param signed true if the samples are signed, false if they are unsigned (as in 8 bit WAV)
     */
    public static void convert(byte[] input, int inputOffset, int length, byte[] output, int outputOffset,
                               boolean signed) {
        for (int i = 0; i < length; i++) {
            int sample = signed ? input[inputOffset + i] : (input[inputOffset + i] & 0xFF) - 128;
            output[outputOffset + i] = G711.linearToAlaw(sample << 8);
        }
    }
}
