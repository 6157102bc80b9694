package com.quabelor.reb.helper;

import java.util.UUID;

/**
 * Hands out new random uuids in their 36 character string form.
 */
public class UuidGeneratorHelper {

    private UuidGeneratorHelper() {
        // static helper
    }

    /**
     * A new random (version 4) uuid, e.g. "3f1c5e9a-0b2d-4c6e-8a1f-2b3c4d5e6f70".
     */
    public static String uuid() {
        return UUID.randomUUID().toString();
    }
}
