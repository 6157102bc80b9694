package com.mitebex.foundation.utility.audio;

/**
 * The ITU-T G.711 A-law and u-law companding of 16 bit linear samples, shared by the encoders of
 * this package.
 */
final class G711 {

    private static final int MULAW_BIAS = 0x84;

    private static final int MULAW_CLIP = 32635;

    private G711() {
    }

    /**
     * @return the A-law byte of a 16 bit linear sample
     */
    static byte linearToAlaw(int sample) {
        int mask;
        if (sample >= 0) {
            mask = 0xD5;
        } else {
            mask = 0x55;
            sample = -sample - 1;
        }
        if (sample > 32767) {
            sample = 32767;
        }
        int segment = 0;
        for (int limit = 0xFF; sample > limit && segment < 7; limit = (limit << 1) | 1) {
            segment++;
        }
        int value = segment << 4;
        value |= (segment < 2 ? (sample >> 4) : (sample >> (segment + 3))) & 0x0F;
        return (byte) (value ^ mask);
    }

    /**
     * @return the 16 bit linear sample of an A-law byte
     */
    static int alawToLinear(byte alaw) {
        int value = (alaw & 0xFF) ^ 0x55;
        int mantissa = (value & 0x0F) << 4;
        int segment = (value & 0x70) >> 4;
        if (segment == 0) {
            mantissa += 8;
        } else {
            mantissa = (mantissa + 0x108) << (segment - 1);
        }
        return (value & 0x80) != 0 ? mantissa : -mantissa;
    }

    /**
     * @return the u-law byte of a 16 bit linear sample
     */
    static byte linearToMulaw(int sample) {
        int sign = (sample >> 8) & 0x80;
        if (sign != 0) {
            sample = -sample;
        }
        if (sample > MULAW_CLIP) {
            sample = MULAW_CLIP;
        }
        sample += MULAW_BIAS;
        int exponent = 7;
        for (int mask = 0x4000; (sample & mask) == 0 && exponent > 0; mask >>= 1) {
            exponent--;
        }
        int mantissa = (sample >> (exponent + 3)) & 0x0F;
        return (byte) ~(sign | (exponent << 4) | mantissa);
    }

    /**
     * @return the 16 bit linear sample of a u-law byte
     */
    static int mulawToLinear(byte mulaw) {
        int value = ~mulaw & 0xFF;
        int sign = value & 0x80;
        int exponent = (value >> 4) & 0x07;
        int mantissa = value & 0x0F;
        int sample = (((mantissa << 3) + MULAW_BIAS) << exponent) - MULAW_BIAS;
        return sign != 0 ? -sample : sample;
    }
}
