/*
 * Loads a resource bundle of settings once, when the class is initialized, and exposes them
 * through static getters. If the bundle cannot be loaded, the user can either copy a bundled
 * default settings file out and exit, or abort, which fails class initialization. Sizes, colors,
 * files and fonts are parsed once into final fields; encodings, prefixes, the help set and date
 * patterns are read from the bundle on each call. Every key and literal is passed through the two
 * unscramble overloads before use.
 */
package com.mitebex.apex.toolkit.scriptide;

import com.mitebex.foundation.utility.FileUtilities;
import com.mitebex.apex.toolkit.scriptide.util.Localization;
import com.mitebex.apex.toolkit.scriptide.util.StandardMessages;
import com.mitebex.foundation.utility.TextUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.io.File;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

public class Settings
{
	/**
	 * Declared before the static block so that the block and getFile can already index into it,
	 * for example strings[11] and strings[2].
	 */
	private static final String[] strings = new String[]
	{
		unscramble(unscramble("")),
		unscramble(unscramble("")),
		unscramble(unscramble("")),
		unscramble(unscramble("")),
		unscramble(unscramble("")),
		unscramble(unscramble("")),
		unscramble(unscramble("")),
		unscramble(unscramble("")),
		unscramble(unscramble("")),
		unscramble(unscramble("")),
		unscramble(unscramble("")),
		unscramble(unscramble(""))
	};

	public static boolean flag = false;

	private static ResourceBundle settings;

	static
	{
		try
		{
			settings = ResourceBundle.getBundle(unscramble(unscramble("")));
		}
		catch(Exception x)
		{
			// offer to write out the default settings file and quit
			try
			{
				String restoreLabel = Localization.getLabel(unscramble(unscramble("")));
				String abortLabel = Localization.getLabel(unscramble(unscramble("")));
				String message = StandardMessages.newInstance(unscramble(unscramble("")), x.getMessage());
				// The options are listed as restore, then abort, so picking restore returns index
				// 0, which equals YES_OPTION. Picking abort, or closing the dialog
				// (CLOSED_OPTION), takes the default branch.
				switch
				(
					JOptionPane.showOptionDialog
					(
						null
					,	message
					,	StandardMessages.newInstance(unscramble(unscramble("")))
					,	JOptionPane.DEFAULT_OPTION
					,	JOptionPane.ERROR_MESSAGE
					,	null
					,	new Object[]{restoreLabel, abortLabel}
					,	abortLabel
					)
				)
				{
					case JOptionPane.YES_OPTION:
						// Copies the bundled default resource to the file named by strings[11],
						// then exits so the next start can load it.
						InputStream input = ClassLoader.getSystemClassLoader().getResourceAsStream(unscramble(unscramble("")));
						try
						{
							FileUtilities.copy(input, new File(strings[11]));
						}
						finally
						{
							input.close();
						}
						System.exit(0);
						break;
					default:
						// The rethrown exception is caught just below and becomes an
						// ExceptionInInitializerError, which leaves the class unusable.
						throw x;
				}
			}
			catch(Exception y)
			{
				throw new ExceptionInInitializerError(y.getMessage());
			}
		}
	}

	/**
	 * These fields are initialized after the static block, in textual order, so settings is
	 * already loaded. A missing key or an unparsable value fails class initialization.
	 */
	private static final Dimension minTileSize = TextUtilities.parseDimension(settings.getString(unscramble(unscramble(""))));
	
	private static final File configFile = getFile(unscramble(unscramble("")));
	private static final File connectionsFile = getFile(unscramble(unscramble("")));
	private static final File workspaceDir = getFile(unscramble(unscramble("")));
	private static final File workspaceFile = getFile(unscramble(unscramble("")));

	/**
	 * Both workspace tree fonts use the family in strings[10] at size 12 and differ only in
	 * weight.
	 */
	private static final Font workspaceTreeFont = new Font(strings[10], Font.PLAIN, 12);
	private static final Font workspaceTreeOutdatedFont = new Font(strings[10], Font.BOLD, 12);

	private static final Color validatedColor = TextUtilities.parseColor(settings.getString(unscramble(unscramble(""))));
	private static final Color unvalidatedColor = TextUtilities.parseColor(settings.getString(unscramble(unscramble(""))));

	private static final Dimension frameSize = TextUtilities.parseDimension(settings.getString(unscramble(unscramble(""))));
	private static final Dimension desktopFrameDelta = TextUtilities.parseDimension(settings.getString(unscramble(unscramble(""))));
	private static final Dimension desktopFrameSize = TextUtilities.parseDimension(settings.getString(unscramble(unscramble(""))));
	private static final Dimension exceptionTraceSize = TextUtilities.parseDimension(settings.getString(unscramble(unscramble(""))));
	/**
	 * Parsed eagerly, so a non-numeric value fails at load time; getTextFieldSize unboxes it.
	 */
	private static final Integer textFieldSize = Integer.parseInt(settings.getString(unscramble(unscramble(""))));
	private static final Dimension textAreaSize = TextUtilities.parseDimension(settings.getString(unscramble(unscramble(""))));
	private static final String revisionPrefix = settings.getString(unscramble(unscramble("")));

	public static Dimension getMinTileSize()
	{
		return minTileSize;
	}

	public static String getHelpSet()
	{
		return settings.getString(strings[9]);
	}

	public static File getConfigFile()
	{
		return configFile;
	}
	/**
	 * When the system property named by strings[2] is set, the configured path is resolved under
	 * that directory; otherwise it is resolved against the working directory. For example, root
	 * "/opt/ide" and value "conf/a.cfg" give "/opt/ide/conf/a.cfg".
	 */
	private static File getFile(String propertyName)
	{
		String rootDir = System.getProperty(strings[2]);
		if (rootDir == null) return new File(settings.getString(propertyName)).getAbsoluteFile();
		return new File(rootDir, settings.getString(propertyName)).getAbsoluteFile();
	}
	public static String getConfigEncoding()
	{
		return settings.getString(strings[0]);
	}

	public static File getConnectionsFile()
	{
		return connectionsFile;
	}
	public static String getConnectionsEncoding()
	{
		return settings.getString(strings[8]);
	}

	public static File getWorkspaceDir()
	{
		return workspaceDir;
	}
	public static File getWorkspaceFile()
	{
		return workspaceFile;
	}
	public static String getWorkspaceEncoding()
	{
		return settings.getString(strings[5]);
	}

	public static String getScriptPrefix()
	{
		return settings.getString(strings[1]);
	}
	public static String getScriptSuffix()
	{
		return settings.getString(strings[3]);
	}

	public static DateFormat getTimestampFormat()
	{
		// A new formatter is built on each call, so callers never share one SimpleDateFormat
		// instance.
		return new SimpleDateFormat(settings.getString(strings[6]));
	}
	public static DateFormat getExportTimestampFormat()
	{
		return new SimpleDateFormat(settings.getString(strings[4]));
	}
	public static String getExportEncoding()
	{
		return settings.getString(strings[7]);
	}

	public static Font getWorkspaceTreeFont()
	{
		return workspaceTreeFont;
	}
	public static Font getWorkspaceTreeOutdatedFont()
	{
		return workspaceTreeOutdatedFont;
	}
	public static Color getValidatedColor()
	{
		return validatedColor;
	}
	public static Color getUnvalidatedColor()
	{
		return unvalidatedColor;
	}

	public static Dimension getFrameSize()
	{
		return frameSize;
	}
	public static Dimension getDesktopFrameDelta()
	{
		return desktopFrameDelta;
	}
	public static Dimension getDesktopFrameSize()
	{
		return desktopFrameSize;
	}
	public static Dimension getExceptionTraceSize()
	{
		return exceptionTraceSize;
	}
	public static int getTextFieldSize()
	{
		return textFieldSize;
	}
	public static Dimension getTextAreaSize()
	{
		return textAreaSize;
	}
	public static String getRevisionPrefix()
	{
		return revisionPrefix;
	}
	
	// first decoding step: single-character literals get an extra mask
	private static char[] unscramble(String scrambledString)
	{
		char[] unscrambledString = scrambledString.toCharArray();
		int stringLen;
		do
		{
			stringLen = unscrambledString.length;
			// Arrays of two or more characters pass through unchanged; only a one-character array
			// reaches the mask below.
			if (stringLen >= 2) return unscrambledString;
		}
		while (stringLen == 0);
		
		unscrambledString[0] ^= (char)84;
		
		return unscrambledString;
	}
	// second decoding step: cyclic five-value XOR key over all characters
	private static String unscramble(char[] scrambledChars)
	{
		int stringLen = scrambledChars.length;
		int i = 0;
		int keyIndex;
		
		do
		{
			// The key is picked by i % 5: 0 gives 118, 1 gives 37, 2 gives 13, 3 gives 96 and 4
			// gives 84. For example, index 7 gives 7 % 5 = 2, so key 13. The array is changed in
			// place.
			scrambledChars[i] = (char)(scrambledChars[i] ^ (((keyIndex = i%5)==1) ? 37 : ((keyIndex==0) ? 118 : ((keyIndex==2) ? 13 : ((keyIndex==3) ? 96 : 84)))));
			i++;
		}
		while (i < stringLen);
		
		// Interning returns the pooled instance for equal decoded values.
		return new String(scrambledChars).intern();
	}
}
