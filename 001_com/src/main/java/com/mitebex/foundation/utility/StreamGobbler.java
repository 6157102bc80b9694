package com.mitebex.foundation.utility;

import com.mitebex.foundation.log.FormattedLogging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads a stream of a started process (its output or its error stream) on its own thread, so
 * that the process never blocks on a full pipe, and keeps what it read.
 */
public class StreamGobbler extends Thread {

	private static final FormattedLogging logger = FormattedLogging.getLogger(StreamGobbler.class);

	private final InputStream inputStream;

	private final String type;

	private final StringBuffer result = new StringBuffer();

	/**
	 * @param inputStream the stream to read
	 * @param type what the stream is, such as "OUTPUT" or "ERROR"; names the thread
	 */
	public StreamGobbler(InputStream inputStream, String type) {
		super("StreamGobbler-" + type);
		this.inputStream = inputStream;
		this.type = type;
		setDaemon(true);
	}

	@Override
	public void run() {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
			String line;
			while ((line = reader.readLine()) != null) {
				result.append(line).append('\n');
			}
		} catch (IOException e) {
			logger.warn("Could not read the " + type + " stream", e);
		}
	}

	/**
	 * @return the lines read so far, each ended by a line feed.
	 */
	public String getResult() {
		return result.toString();
	}
}
