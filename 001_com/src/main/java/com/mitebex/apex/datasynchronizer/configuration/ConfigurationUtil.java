/*
 * Reads a whole stream into a String.
 */
package com.mitebex.apex.datasynchronizer.configuration;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ConfigurationUtil {

	/**
	 * Decodes one char at a time with the platform default charset, closes the stream through the
	 * reader, and returns an empty string for empty input.
	 */
	public static String bufferStream(InputStream configStream)
		throws IOException
	{
		StringBuilder sBuffer = new StringBuilder();
		try (InputStreamReader reader = new InputStreamReader(configStream);) {
			for (int c=reader.read(); c!=-1; c=reader.read()){
				sBuffer.append((char)c);
			}
		}
		return sBuffer.toString();
	}
}
