package com.quabelor.epic.util;

/**
 * Gives the version of the E.P.I.C. code that runs, as sent to the server with each job.
 */
public class EpicVersionUtil {
    private static final String UNKNOWN_VERSION = "unknown";

    private EpicVersionUtil() {
    }

    /**
     * The version comes from the Implementation-Version of the jar that holds this class; classes
     * run from a folder have none, which gives "unknown".
     */
    public static String getEpicVersion() {
        String version = EpicVersionUtil.class.getPackage().getImplementationVersion();
        return version == null ? UNKNOWN_VERSION : version;
    }
}
