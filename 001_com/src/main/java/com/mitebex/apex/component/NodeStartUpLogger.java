package com.mitebex.apex.component;

import java.io.File;

/**
 * Start-up logger of a node: copies standard out and err to node.out.log and node.err.log in the
 * directory named by the system property <code>log.directory</code>.
 */
public class NodeStartUpLogger extends AbstractStartUpLogger {

	public static final String LOG_DIRECTORY = "log.directory";

	@Override
	public String getRootFileName() {
		return "node";
	}

	@Override
	public String getLogDir() {
		String directory = System.getProperty(LOG_DIRECTORY);
		if (directory == null || directory.endsWith("/") || directory.endsWith("\\")) {
			return directory;
		}
		return directory + File.separator;
	}

	public void start() {
		if (System.getProperty(LOG_DIRECTORY) != null) {
			redirectSystemStreamsToLog();
		}
	}
}
