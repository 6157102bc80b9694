package com.mitebex.apex.datasynchronizer.configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads its target file, such as the schema or the stylesheet of the synchronizer configuration
 * (beans xsdFileHandler and xsltFileHandler). Each call opens a new stream that the caller closes.
 */
public class ConfigurationFileHandlerImpl implements ConfigurationFileHandler {

	private File targetFile;

	public void setTargetFile(File target) {
		this.targetFile = target;
	}

	public File getTargetFile() {
		return targetFile;
	}

	public InputStream getInputStream()
		throws IOException
	{
		return new FileInputStream(targetFile);
	}
}
