/*
 * Contract for a component bound to a target File that can supply that content as an InputStream.
 */
package com.mitebex.apex.datasynchronizer.configuration;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface ConfigurationFileHandler {
	public void setTargetFile(File target);

	public File getTargetFile();

	public InputStream getInputStream()
		throws IOException;
}
