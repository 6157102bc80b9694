package com.mitebex.apex.component;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.channels.FileChannel;

import org.apache.LoggingOutputStream;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Base class for start up loggers.<br>
 * A startup logger is not a file logger but a static class that will copy all messages sent to the Sytem.out and System.err to respective files, in order
 * to log all messages that goes out to the std out and error.  These files can then be then opened and read by notepad or other text editor,
 * but is more for storing output of any startup failures.
 *
 */
public abstract class AbstractStartUpLogger
{
	/**
	 * Captured once when the class loads, before any redirection, so resetStdOutAndErr can restore
	 * the streams even after several redirects.
	 */
	public static final PrintStream stdErrBackup = System.err;
	public static final PrintStream stdOutBackup = System.out;
	public static final String STARTUP_LOG_FILE_NAME_OUT_SUFFIX = ".out.log";
	public static final String STARTUP_LOG_FILE_NAME_ERR_SUFFIX = ".err.log";

	/**
	 * Must be implemented by the sub class, gets the name of the startup log file name
	 * @return start up log file name
	 */
	public abstract String getRootFileName();
	
	/**
	 * Must be implemented by the sub class, gets the log directory where the startup log files will be created in
	 * @return startup log dir
	 */
	public abstract String getLogDir();
	
	protected void redirectSystemStreamsToLog()
	{
		String startupLogDirectory = getLogDir();
		StringBuilder fileName = new StringBuilder();
		
		//append the directory
		if( startupLogDirectory != null && startupLogDirectory.length() > 0 )
		{
			// A trailing '\' or '/' is kept as is; any other ending gets a backslash, so "logs"
			// with root "app" gives "logs\app.out.log". An empty or null directory leaves the name
			// relative.
			if( startupLogDirectory.charAt( startupLogDirectory.length() - 1 ) == '\\' ||
				startupLogDirectory.charAt( startupLogDirectory.length() - 1 ) == '/' )
			{
				fileName.append( startupLogDirectory );
			}
			else {
				fileName.append( startupLogDirectory );
				fileName.append( '\\' ); // windows file separator
			}
		}
		
		//append the root file name
		fileName.append( getRootFileName() );
		
		//redirect the standard out
		PrintStream errOut = System.out; //fallback output to write err to
		try {
			FileOutputStream fs = new FileOutputStream( fileName.toString() + STARTUP_LOG_FILE_NAME_OUT_SUFFIX );
			PrintStream fp = new PrintStream( fs );
			// The console stream stays first and the file second, so console output goes on after
			// the file reaches its size cap.
			System.setOut( new TeeStream( System.out, fp, fs.getChannel() ) );
		}
		catch( FileNotFoundException e ) {
			errOut.print( e.getMessage() );
		}

		//redirect the standard error
		try {
			FileOutputStream fs = new FileOutputStream( fileName.toString() + STARTUP_LOG_FILE_NAME_ERR_SUFFIX );
			PrintStream fp = new PrintStream( fs );
			System.setErr( new TeeStream( System.err, fp, fs.getChannel() ) );
		}
		catch( FileNotFoundException e ) {
			errOut.print( e.getMessage() );
		}
	}

	protected void redirectSystemStreamsToLog4J()
	{
		// Both streams autoflush; stderr goes to the root logger at WARN and stdout at INFO.
		System.setErr( new PrintStream( new LoggingOutputStream(
											Logger.getRootLogger(), //we want to redirect all to root, so just get it here
											Level.WARN),
									   true ) );
		System.setOut( new PrintStream( new LoggingOutputStream(
											Logger.getRootLogger(),  //we want to redirect all to root, so just get it here
											Level.INFO),
									   true ) );
	}

	public static void resetStdOutAndErr()
	{
		//reduce to original standard out and err
		System.setOut( stdOutBackup );
		System.setErr( stdErrBackup );
	}

	
	//this class just write to two outputstreams.
	public static class TeeStream extends PrintStream
	{
		final private PrintStream out;
		final private FileChannel fileChannel;
		/**
		 * About 10 MB; once the channel position passes this, writes go only to the first stream.
		 */
		private long maxFileSize = 10000000L; // 10mb
		
		public TeeStream( PrintStream _out1, PrintStream _out2, FileChannel fc )
		{
			super( _out1 );
			out = _out2;
			fileChannel = fc;
		}
		
		public long getMaxFileSize() {
			return maxFileSize;
		}
		
		public void setMaxFileSize( long newMaxSize ) {
			maxFileSize = newMaxSize;
		}

		@Override
		public void write( byte buf[], int off, int len )
		{
			try
			{
				//must write first before checking filesize to assure at least first will be written.
				super.write( buf, off, len ); 

				// The size is checked after the console write, so one write can push the file past
				// the cap; later writes are then dropped from the file.
				if( fileChannel.position() < maxFileSize ) {
					out.write( buf, off, len );
				}
			}
			//should not throw, just skip the logging.
			catch( Exception e ) {}
		}

		@Override
		public void flush()
		{
			out.flush();
			super.flush();
		}
	}
}
