package com.mitebex.foundation.log;

/**
 * The version of the running software, as its jar's manifest gives it.
 */
public class VersionInformation {

	/**
	 * @return the Implementation-Version of the jar holding this class, or null when the classes
	 *         are not run from a jar that names one.
	 */
	public String getVersionString() {
		return VersionInformation.class.getPackage().getImplementationVersion();
	}
}
