/*
 * Extends log4j's RollingFileAppender so that each rollover renames the current log to a name
 * stamped with the rollover time, deletes the oldest stamped backups beyond maxBackupIndex, and
 * can compress the new backup with GZIP or ZIP. After activateOptions and after every rollover, it
 * writes three INFO header lines straight into the fresh file: the version read from classpath
 * properties, the OS name and the OS version. The backup-name parsing needs fileName to hold the
 * platform separator, and the setFile override ensures this.
 */
package com.mitebex.foundation.log;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileSystems;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.rolling.helper.GZCompressAction;
import org.apache.log4j.rolling.helper.ZipCompressAction;
import org.apache.log4j.spi.LoggingEvent;

/**
 * 
 * A rolling file appender with configurable maximum number of backup files,
 * timestamped backup names, optional compression of backups and a version
 * header written at the top of each log file.
 * 
 */
public class APRollingFileAppender extends RollingFileAppender {
	private static final String GZIP = "GZIP";
	private static final String ZIP = "ZIP";

	private static final String GZIP_POST_FIX = "gz";
	private static final String ZIP_POST_FIX = "zip";

	/**
	 * The format is fixed-width and runs from year down to second, so sorting stamped names as
	 * strings also sorts them by time; DATE_REGEX becomes \d{14}.
	 */
	public final static String DATE_FORMAT = "yyyyMMddHHmmss";
	public final static String DATE_REGEX = "\\d{" + DATE_FORMAT.length()
			+ "}";
	public final static String VERSION_FILE = "version.properties";
	private static final String SECONDARY_VERSION_FILE = "com/mitebex/version.properties";

	private String alarmPointVersion;
	private String svnVersion;
	/**
	 * Compared case-insensitively with GZIP and ZIP in rollOver; the default NONE, like any other
	 * value, leaves backups uncompressed.
	 */
	private String logCompressionMethod = "NONE";

	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			DATE_FORMAT);

	public APRollingFileAppender() {
		Properties properties = loadPropertiesFromClasspath(VERSION_FILE);
		// The primary resource is used only if it defines both version and svnversion; otherwise
		// the secondary one is read, and a key that is still absent yields an empty string.
		if (!isVerionValidate(properties)) {
			properties = loadPropertiesFromClasspath(SECONDARY_VERSION_FILE);
		}

		this.setAlarmPointVersion(properties.getProperty("version", ""));
		this.setSvnVersion(properties.getProperty("svnversion", ""));
	}

	/**
	 * Creates a RollingFileAppender with the passed in version information.
	 * 
	 * @param alarmPointVersion
	 *            The version information
	 */
	public APRollingFileAppender(String alarmPointVersion) {
		super();
		this.setAlarmPointVersion(alarmPointVersion);
		this.setSvnVersion(loadSVNVersionFromClasspath());
	}

	/**
	 * Renames the current file to a timestamped backup name, prunes number of
	 * backup files to maxBackupIndex and optionally compresses the backup.
	 * Also outputs the header again to the new log file.
	 */
	@Override
	public void rollOver() {
		// With a maxBackupIndex of zero or less, no backup is made, and the setFile call below
		// reopens the same file without append, so its earlier content is discarded.
		if (this.maxBackupIndex > 0) {
			// Closing first makes the writer release the file before it is renamed.
			this.closeFile();
			File newFile = new File(this.fileName);
			// For a fileName of logs/app.log, the backup becomes logs/app.<14-digit rollover
			// time>.log.
			File backup = new File(getLogDirectory() + this.getBaseName()
					+ "." + this.dateFormat.format(new Date())
					+ this.getExtension());
			newFile.renameTo(backup);
			// Pruning runs before compression, so the new backup is counted under its uncompressed
			// name; the filter accepts both forms.
			this.pruneExcessBackups();
			if (getLogCompressionMethod() != null) {
				try {
					if (getLogCompressionMethod().equalsIgnoreCase(GZIP)) {
						File cBackup = new File(backup.getCanonicalPath() + "."
								+ GZIP_POST_FIX);
						// The true argument asks the action to delete the uncompressed backup once
						// the .gz copy is written.
						GZCompressAction.execute(backup, cBackup, true);
					} else if (getLogCompressionMethod()
							.equalsIgnoreCase(ZIP)) {
						File cBackup = new File(backup.getCanonicalPath() + "."
								+ ZIP_POST_FIX);
						ZipCompressAction.execute(backup, cBackup, true);
					}
				} catch (Exception ex) {
				}
			}
		}

		try {
			// Reopens fileName as an empty file (append false) and writes the header, so each new
			// log starts with it.
			this.setFile(this.fileName, false, this.bufferedIO,
					this.bufferSize);
			this.outputHeader();
		} catch (IOException e) {
		}
	}

	@Override
	public void activateOptions() {
		super.activateOptions();
		// The header is written only after the superclass has opened the file.
		this.outputHeader();
	}

	private void pruneExcessBackups() {
		File currentFile = new File(this.fileName);
		String parent = currentFile.getParent();
		File logDirectory = new File(parent != null ? parent : ".");
		File files[] = logDirectory.listFiles(new BackupFileFilter());

		// Nothing is deleted when the directory cannot be listed or holds no more than
		// maxBackupIndex backups.
		if (files == null || files.length <= this.maxBackupIndex) {
			return;
		}

		// newest first, so everything past maxBackupIndex is the oldest
		Arrays.sort(files, new BackupFileComparitor());
		// For a maxBackupIndex of 3 and five backups, indices 3 and 4 are deleted, which are the
		// two oldest by stamp.
		for (int i = this.maxBackupIndex; i < files.length; i++) {
			files[i].delete();
		}
	}

	private void outputHeader() {
		// subAppend writes each event straight through the layout to the open file, so the header
		// appears regardless of the logger's level or the appender's threshold.
		this.subAppend(this.createLoggingEvent("quabeLor version: "
				+ this.getAlarmPointVersion()));
		this.subAppend(this.createLoggingEvent("OS Name: "
				+ System.getProperty("os.name")));
		this.subAppend(this.createLoggingEvent("OS Version: "
				+ System.getProperty("os.version")));
	}

	/**
	 * Creates a new LoggingEvent.
	 * 
	 * @param message
	 *            The message.
	 * @return The constructed LoggingEvent.
	 */
	private LoggingEvent createLoggingEvent(String message) {
		String fullyQualifiedClassName = this.getClass().getCanonicalName();
		Logger thisClassLogger = Logger.getLogger(this.getClass());
		return new LoggingEvent(fullyQualifiedClassName, thisClassLogger,
				Level.INFO, message, null);
	}

	private String getAlarmPointVersion() {
		return this.alarmPointVersion;
	}

	private void setAlarmPointVersion(String alarmPointVersion) {
		this.alarmPointVersion = alarmPointVersion;
	}

	private String getLogDirectory() {
		String logDirectory = ".";
		int indexOfLastPathSep = this.fileName
				.lastIndexOf(File.separatorChar);
		if (indexOfLastPathSep != -1) {
			logDirectory = this.fileName.substring(0, indexOfLastPathSep + 1);
		}
		return logDirectory;
	}

	private String getBaseName() {
		String baseName = this.fileName;
		int indexOfLastPathSep = this.fileName
				.lastIndexOf(File.separatorChar);
		if (indexOfLastPathSep != -1) {
			baseName = baseName.substring(indexOfLastPathSep + 1);
		}

		// The name is cut at its first dot, so app.server.log gives the base app and, in
		// getExtension, the extension .server.log.
		int indexOfExtension = baseName.indexOf('.');
		if (indexOfExtension != -1) {
			baseName = baseName.substring(0, indexOfExtension);
		}

		return baseName;
	}

	private String getExtension() {
		String extension = this.fileName;
		int indexOfLastPathSep = this.fileName
				.lastIndexOf(File.separatorChar);
		if (indexOfLastPathSep != -1) {
			extension = extension.substring(indexOfLastPathSep + 1);
		}

		int indexOfExtension = extension.indexOf('.');
		if (indexOfExtension != -1) {
			extension = extension.substring(indexOfExtension);
		}
		return extension;
	}

	public class BackupFileFilter implements FilenameFilter {
		@Override
		public boolean accept(File dir, String candidateName) {
			String baseName = APRollingFileAppender.this.getBaseName(), extension = APRollingFileAppender.this
					.getExtension();
			// Accepts base.<14 digits>extension, with or without a trailing .gz or .zip.
			String regex = "(" + baseName + "\\." + DATE_REGEX + extension
					+ "\\.(" + GZIP_POST_FIX + "|" + ZIP_POST_FIX + "))|("
					+ baseName + "\\." + DATE_REGEX + extension + ")";
			return candidateName.matches(regex);
		}
	}

	private static class BackupFileComparitor implements Comparator<File> {
		@Override
		public int compare(File file1, File file2) {
			// The negated name comparison puts the newest first, because the stamp follows the
			// same base name in every accepted file.
			return -file1.getName().compareTo(file2.getName());
		}
	}

	private String getSvnVersion() {
		return this.svnVersion;
	}

	private void setSvnVersion(String svnVersion) {
		this.svnVersion = svnVersion;
	}

	/**
	 * Reads the 'svnversion' property from version.properties file.
	 * 
	 * @return The value of the svnversion property
	 */
	private String loadSVNVersionFromClasspath() {
		Properties properties = loadPropertiesFromClasspath(VERSION_FILE);
		if (!isVerionValidate(properties)) {
			properties = loadPropertiesFromClasspath(SECONDARY_VERSION_FILE);
		}

		String svnversion = properties.getProperty("svnversion", "");

		return svnversion;
	}

	/**
	 * Helper to load properties from the specified properties file.
	 * 
	 * @param fileName
	 *            The file name.
	 * @return The loaded values.
	 */
	private Properties loadPropertiesFromClasspath(String fileName) {
		// A resource missing from the classpath yields empty Properties, so callers fall back to
		// empty-string defaults.
		Properties properties = new Properties();
		InputStream stream = null;
		try {
			stream = this.getClass().getClassLoader()
					.getResourceAsStream(fileName);
			if (stream != null) {
				properties.load(stream);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException ex) {
				}
			}
		}
		return properties;
	}

	public String getLogCompressionMethod() {
		return logCompressionMethod;
	}

	public void setLogCompressionMethod(String logCompressionMethod) {
		this.logCompressionMethod = logCompressionMethod;
	}

	private boolean isVerionValidate(Properties properties) {
		return properties.containsKey("svnversion")
				&& properties.containsKey("version");
	}

	@Override
	public synchronized void setFile(String fileName, boolean append,
			boolean bufferedIO, int bufferSize) throws IOException {
		super.setFile(fileName, append, bufferedIO, bufferSize);
		// After the superclass opens the file, the name is rebuilt through the default file system
		// so that it uses the platform separator that getLogDirectory, getBaseName and
		// getExtension search for; on Windows, logs/app.log becomes logs\app.log.
		this.fileName = FileSystems.getDefault().getPath(fileName)
				.toString();
	}
}
