package com.mitebex.foundation.interpreter.invoqscript.processor;

import com.mitebex.foundation.interpreter.LogMessages;
import com.mitebex.foundation.interpreter.invoqscript.InterpreterAccessable;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObject;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObjectImpl;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.ScriptInterpreterRuntimeException;
import com.mitebex.foundation.utility.StreamGobbler;
import com.mitebex.foundation.utility.StringUtility;

import java.io.File;
import java.io.Serializable;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

/**
 * script object implementation. Provides the @script script object.
 * 
 */
public class DefaultScriptObject extends ScriptObjectImpl implements Serializable {
    
    private static final long serialVersionUID = 3732817790458718639L;

    /**
     * name of the default script object.
     */
    public static final String OBJECT_NAME = "script";
    
    /**
     * name of the required script object execute output variable.
     */
    public static final String EXECUTE_OUTPUT_NAME = "executeOutput";
    
    /**
     * default log path.
     */
    public static final String DEFAULT_LOG_PATH = "./log/";

    /**
     * the default log pattern. Format like 2008-07-14 15:02:30.230 [thread] INFO
     * - message
     * @deprecated use LOG_FORMAT_PATTERN_CONSTANT instead.
     */
    @Deprecated
    private final String LOG_FORMAT_PATTERN = LOG_FORMAT_PATTERN_CONSTANT;
    
    /**
     * the constant that holds the default log pattern. Format like 2008-07-14 15:02:30.230 [thread] INFO
     * - message
     */
    private static final String LOG_FORMAT_PATTERN_CONSTANT = "%d{yyyy-MM-dd HH:mm:ss.SSS z} [%t] %p - %m%n";

    /**
     * exit value field name.
     */
    private static final String EXIT_VALUE = "exitValue";
    
    /**
     * standard out field name.
     */
    private static final String STANDARD_OUT = "standardOut";
    
    /**
     * exception field name.
     */
    private static final String EXCEPTION = "exception";

    /**
     * name of the log file.
     */
    private String log;

    /**
     * the script logger used for logging during the script execution.
     */
    private transient Logger scriptLogger;

    /**
     * the script logger name.
     */
    private String scriptLoggerName = "scriptLog";

    /**
     * the global log dir.
     */
    private String globalLogDir;

    /**
     * the error message for an empty command.
     */
    private static final String EMPTY_COMMAND = "Empty or null command parameter";
    
    /**
     * the global constants.
     */
    private Properties globalConstants;

    /**
     * create the script object.
     */
    public DefaultScriptObject() {
        setObjectKey(UUID.randomUUID().toString());
        setName(OBJECT_NAME);
    }

    /**
     * {@inheritDoc}.
     */
    public String save() {
        return getXStream().toXML(this);
    }
    /**
     * {@inheritDoc}.
     */
    public void load(String obj) {
        DefaultScriptObject defaultScriptObject = (DefaultScriptObject) getXStream().fromXML(obj);
        setLog(defaultScriptObject.getLog());
        setScriptLoggerName(defaultScriptObject.getScriptLoggerName());
    }

    /**
     * log a message.
     * @param logValue the value to log.
     * @return true if it was successful.
     */
    @InterpreterAccessable
    public boolean log(Object logValue) {
        boolean retVal = true;
        try {
            Logger logger = getScriptLogger();
            logger.log(Level.INFO, logValue);
        } catch (Exception ex) {
            logError(LogMessages.LOG_FAILED, new Object[] {ex.getMessage()});            
            retVal = false;
        }
        return retVal;
    }

    /**
     * format a date and time. If the format is not specified a default date time format will be used.
     * @see java.text.DateFormat#getDateTimeInstance(int, int)
     * @param dateValue the date in epoch time
     * @param timeZoneId the TimeZone time zone ID, use null for local time zone
     * @param format the format for the date.
     * @return the formatted date.
     * @see SimpleDateFormat
     * @see TimeZone
     */
    @InterpreterAccessable
    public String formatDate(long dateValue, String timeZoneId, String format) {
        Date date = new Date(dateValue);
        DateFormat formatter;
        if (format != null && format.length() > 0) {
            formatter = new SimpleDateFormat(format);
        } else {
            formatter = DateFormat.getDateTimeInstance
            (DateFormat.DEFAULT, DateFormat.DEFAULT);
        }

        TimeZone timeZone;
        if (timeZoneId != null && timeZoneId.length() > 0) {
            timeZone = TimeZone.getTimeZone(timeZoneId);
        } else {
            timeZone = TimeZone.getDefault();
        }
        formatter.setTimeZone(timeZone);

        return formatter.format(date);
    }

    
    /**
     * parse a date string to epoch time number. If the format is not specified a default date time format will be used.
     * @param date (String) the date to convert
     * @param timeZoneId (String) the TimeZone time zone ID, use null for local time zone
     * @param format (String) the format for the date.
     * @return the numeric value of the date represented in epoch time (long).
     * @throws ParseException if the date could not be parsed.
     * @see SimpleDateFormat
     * @see TimeZone
     */
    @InterpreterAccessable
    public long formatDateValue(String date, String timeZoneId, String format) throws ParseException {
               
        DateFormat formatter;
        if (format != null && format.length() > 0) {
            formatter = new SimpleDateFormat(format);
        } else {
            formatter = DateFormat.getDateTimeInstance
            (DateFormat.DEFAULT, DateFormat.DEFAULT);
        }

        TimeZone timeZone;
        if (timeZoneId != null && timeZoneId.length() > 0) {
            timeZone = TimeZone.getTimeZone(timeZoneId);
        } else {
            timeZone = TimeZone.getDefault();
        }
        formatter.setTimeZone(timeZone);

        Date result = formatter.parse(date);
        
        return result.getTime();
    }
        
       
    
    /**
     * format a date and time using the default date time format.
     * @param dateValue the date in epoch time
     * @param timeZoneId the TimeZone time zone ID, use null for local time zone
     * @return the formatted date.
     * @see SimpleDateFormat
     * @see TimeZone
     */
    @InterpreterAccessable
    public String formatDate(long dateValue, String timeZoneId) {
        return formatDate(dateValue, timeZoneId, null);
    }

    /**
     * format a date and time using the default date time format and the local time zone.
     * @param dateValue the date in epoch time
     * @return the formatted date.
     * @see SimpleDateFormat
     * @see TimeZone
     */
    @InterpreterAccessable
    public String formatDate(long dateValue) {
        return formatDate(dateValue, null, null);
    }

    /**
     * get the script logger name.
     * @return the script logger name.
     */
    private String getScriptLoggerName() {
        return scriptLoggerName;
    }

    /**
     * set the script logger name.
     * @param loggerName the new logger name.
     */
    public void setScriptLoggerName(String loggerName) {
        scriptLoggerName = loggerName;
    }

    /**
     * get the name of the log file.
     * @return returns the name of the log file.
     */
    private String getLog() {
        if (log == null) {
            if (StringUtility.isEmptyString(getGlobalLogDir())) {
                log = DEFAULT_LOG_PATH;
            } else {
                log = getGlobalLogDir();
                if (!log.endsWith("/") && !log.endsWith("\\")) {
                    log = log + System.getProperty("file.separator");
                }
            }

            log = log + getScriptLoggerName();
            log = log + ".log";
        }

        return log;
    }
    
    /**
     * sets the name of the log file.
     * @param setLog the name of the log file.
     */
    @InterpreterAccessable
    public void setLog(String setLog) {
        log = setLog;

        // reset the script logger
        setScriptLogger(null);
    }

    /**
     * gets the script logger
     * @return returns the scriptLogger.
     */
    private Logger getScriptLogger() {
        ensureValid();

        if (scriptLogger == null) {
            scriptLogger = Logger.getLogger(getScriptLoggerName());
            configureScriptLogger(scriptLogger);
        }

        return scriptLogger;
    }

    /**
     * add appenders to the logger.
     * @param logger the logger to configure.
     */
    private void configureScriptLogger(Logger logger) {
        
        String appenderName = getScriptLoggerName() + "_appender";
        String curLogFileName = getLog();
        
        try {
            Appender apender = logger.getAppender(appenderName);
            if (apender == null) {
                if (this.createDirectory(curLogFileName)) {
                      /* create a pattern layout
                       * create a rolling file appender
                       * set the buffer size to 5000
                       * set level to info
                       * add apender to logger 
                       */ 
                    PatternLayout layout = new PatternLayout();
                    layout.setConversionPattern(LOG_FORMAT_PATTERN_CONSTANT);
                    RollingFileAppender appender = new
                        RollingFileAppender(layout,curLogFileName,true);
                    appender.setBufferSize(5000);
                    appender.setThreshold(Level.INFO);
                    appender.setName(appenderName);
                    logger.addAppender(appender);
                } else {
                    logError(LogMessages.CANNOT_CREATE_LOG, new Object[] {curLogFileName});
                }
            } else {
                if (apender instanceof RollingFileAppender) {
                    RollingFileAppender rapender = (RollingFileAppender)apender;
                    if (rapender.getFile() == null || !rapender.getFile().equals(curLogFileName)) {
                        if (this.createDirectory(curLogFileName)) {
                               /*
                                * In order to reset the log file name
                                * activateOptions() is called after calling setFile(String file)
                                */ 
                            rapender.setFile(curLogFileName);
                            rapender.activateOptions();
                        } else {
                            logError(LogMessages.CANNOT_CREATE_LOG_USING_OLD, new Object[] {curLogFileName,rapender.getFile()});
                        }
                    }
                }
            }
            logger.setLevel(Level.INFO);
        } catch(Exception ex) {
            logError(LogMessages.ERROR_CONFIGURING_LOGGER, new Object[] {ex});
            throw new ScriptInterpreterRuntimeException(ex);
        }
    }

    /**
     * Creates the directory that the log will use (if it does not exist and it is absolute)
     * @param fileName File name (includes directory)
     * @return false only when the directory does not exist and could not be created.
     */
    private boolean createDirectory(String fileName) {
        String directory = extractLogDir(fileName);

        // nothing to create if no directory is part of the file name
        if (!StringUtility.isEmptyString(directory)) {
            File file = new File(directory);
            if (!file.isAbsolute()) {
                return true;
            }
            if (!file.exists() || !file.isDirectory()) {
                if (!file.mkdirs()) {
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * Exclude file name from the log file string
     * @param file log file string
     * @return the directory part of the log file string
     */
    private String extractLogDir(String file) {
        int index = file.lastIndexOf('\\');
        String directory  = "";
            
        if ( index < 0) {
            index = file.lastIndexOf('/');
        }
            
        if ( index > 0) {
            directory = file.substring(0,index);
        }
        
        return directory;
    }

    /**
     * sets the script logger.
     * @param scriptLogger the scriptLogger to set
     */
    private void setScriptLogger(Logger scriptLogger) {
        this.scriptLogger = scriptLogger;
    }

    /** 
     * inner class for the thread that will timeout the scripts
     * that call one of the exec method.
     */
    class TimeoutTask extends TimerTask  {
        /* the thread that started this event */
        /* when the timeout occurs, that thread will be interrupted */
        Thread thread;
        
        /**
         * @param thread the thread that will be interrupted
         */
        TimeoutTask(Thread thread) {
            this.thread = thread;
        }
        
        /**
         * the method executed once the timeout occurs.
         * it will interrupt the thread started by
         * calling the exec method.
         */
        public void run() {
            try {
                /* cancel the timer */
                cancel();
                /* interrupt the thread */
                thread.interrupt();
            } catch (Exception e) {
                DefaultScriptObject.this.getLogger().error("Could not cancel the script task", e);
            }
        }
    }

    /**
     * executes a system process for the given executable
     * will allow script to fail and timeout.
     * @param executable the path and executable name to run
     * @param timeout the timeout for the process if it doesn't return.
     * this method will return a script object with 3 stings in it. (This
     * object can be accessed using the passed back object key.)
     * the script object contains an integer return value, an error
     * string and a standard out string
     * @return a script object with fields that represent exit value, standard out and exception
     */
    @InterpreterAccessable
    public ScriptObject exec(String executable, int timeout) {
        List<String> command = new ArrayList<String>();
        command.add(executable);
        return exec(command, timeout);
    }

    /**
     * @param exitValue the exit value (int string)
     * @param standardOut standard output of execution
     * @param exception exception messages from execution
     * @return a script object with the response values
     */
    private ScriptObject createResponse(String exitValue, String standardOut, String exception) {
        ScriptObject resultScriptObject = new ScriptObjectImpl();
        resultScriptObject.setObjectKey(UUID.randomUUID().toString());
        
        ScriptVariable exitValueVar  = new ScriptVariable(EXIT_VALUE);
        ScriptVariable standardOutVar  = new ScriptVariable(STANDARD_OUT);
        ScriptVariable exceptionVar  = new ScriptVariable(EXCEPTION);

        exitValueVar.setValue(exitValue);
        standardOutVar.setValue(standardOut);
        exceptionVar.setValue(exception);

        resultScriptObject.saveVariable(exitValueVar);
        resultScriptObject.saveVariable(standardOutVar);
        resultScriptObject.saveVariable(exceptionVar);

        return resultScriptObject;
    }

    /**
     * executes a system process using the passed in list of arguments.
     * @param command a list of strings describing the process to run and
     * its arguments. please see Runtime.exec command for more information
     * @param timeout the timeout for the process if it doesn't return.
     * this method will return a script object with 3 stings in it. (This
     * object can be accessed using the passed back object key.)
     * the script object contains an integer return value, an error
     * string and a standard out string
     * @return a script object with fields that represent exit value, standard out and exception
     */
    @InterpreterAccessable
    public ScriptObject exec(List<String> command, int timeout) {
        ScriptObject resultScriptObject = null;
        int result = 0;
        if (command != null && command.size() > 0) {
            Process process = null;
            ProcessBuilder processBuilder = new ProcessBuilder(command);
            Timer timer = new Timer();
            TimeoutTask timeoutTask = new TimeoutTask(Thread.currentThread());
            try {
                process = processBuilder.start();
                StreamGobbler errorGobbler = new StreamGobbler(process.getErrorStream(), "ERROR");
                StreamGobbler outputGobbler = new StreamGobbler(process.getInputStream(), "OUTPUT");
 
                timer.schedule(timeoutTask, timeout);

                errorGobbler.start();
                outputGobbler.start();

                result = process.waitFor();

                errorGobbler.join();
                outputGobbler.join();                
                resultScriptObject = createResponse(Integer.toString(result), outputGobbler.getResult(), errorGobbler.getResult());
                /* cancel the timer */
                timer.cancel();
                timeoutTask.cancel();                
           } catch (InterruptedException ex) {
                /* clears the interrupted status of this thread */
                Thread.interrupted();
                if (process != null) {
                    process.destroy();
                }
                if (timeoutTask != null) {
                    timeoutTask.cancel();
                }
                if (timer != null) {
                    timer.cancel();
                }
                logError(LogMessages.EXECUTE_TIMEOUT, new Object[] {getScriptLoggerName()});
                resultScriptObject = createResponse("-1", "", ex.toString());
           } catch (Exception ex) {
                if (process != null) {
                    process.destroy();
                }
                if (timeoutTask != null) {
                    timeoutTask.cancel();
                }
                if (timer != null) {
                    timer.cancel();
                }
                logError(LogMessages.ERROR_EXECUTE_FAILED, new Object[] {getScriptLoggerName(), ex.toString()});
                resultScriptObject = createResponse("-1", "", ex.toString());
           } 
        } else {
            resultScriptObject = createResponse("-1", "", EXCEPTION + ": " + EMPTY_COMMAND);      
        }   
        return resultScriptObject;
    }

    /**
     * executes a system process for the given executable
     * will allow script to fail and timeout.
     * @param executable the path and executable name to run
     * @param timeout the timeout for the process if it doesn't return.
     * @return true if the process exited with 0, false on a non-zero exit value,
     * an error or a timeout.
     */
    @InterpreterAccessable
    public boolean execute(String executable, int timeout) {
        List<String> command = new ArrayList<String>();
        command.add(executable);
        return execute(command, timeout);
    }

    /**
     * executes a system process.
     * will allow script to fail and timeout.
     * @param command a list of strings describing the process to run and
     * its arguments. please see Runtime.exec command for more information
     * @param timeout the timeout for the process if it doesn't return.
     * @return true if the process exited with 0, false on a non-zero exit value,
     * an error or a timeout.
     */
    @InterpreterAccessable
    public boolean execute(List<String> command, int timeout) {
        boolean retVal = true;
        Process process = null;
        ProcessBuilder processBuilder = new ProcessBuilder(command);
        Timer timer = new Timer();
        TimeoutTask timeoutTask = new TimeoutTask(Thread.currentThread());
        try {
            process = processBuilder.start();
        
            /* create and call timeout task */
            timer.schedule(timeoutTask, timeout);
        
            int result = process.waitFor();
            /* cancel the timer */
            timer.cancel();
            timeoutTask.cancel();
            if (result != 0) { 
                retVal = false;
            }

            process.getInputStream();
            
        } catch (InterruptedException ex) {
            /* clears the interrupted status of this thread */
            Thread.interrupted();
            if (process != null) {
                process.destroy();
            }
            timer.cancel();
            logError(LogMessages.EXECUTE_TIMEOUT, new Object[] {getScriptLoggerName()});
            retVal = false;
        } catch (Exception ex) {
            if (process != null) {
                process.destroy();
            }
            if (timeoutTask != null) {
                timeoutTask.cancel();
            }
            timer.cancel();
            logError(LogMessages.ERROR_EXECUTE_FAILED, new Object[] {getScriptLoggerName(), ex.toString()});
            retVal = false;
        } 
        return retVal;
    }

    /**
     * get the value of a given global constant.
     * @param constantName the name of the global constant.
     * @deprecated use @event::getProperty instead.
     * @return the value of global constant.
     */
    @InterpreterAccessable
    @Deprecated
    public String getGlobalConstant(String constantName) {
        logWarn(LogMessages.DEPRECATED_METHOD, new Object[] { "@script::getGlobalConstant",  "@event::getProperty"});

        if (constantName != null && getGlobalConstants().containsKey(constantName.toUpperCase())) {
            return getGlobalConstants().getProperty(constantName.toUpperCase());
        } 
        
        logWarn(LogMessages.GLOBAL_CONSTANT_UNDEFINED, new Object[] {constantName});
        
        return "";
    }

    /**
     * get the current time as long.
     * @return returns the current time as long.
     */
    @InterpreterAccessable
    public long getTimeAsLong() {
        return (new Date()).getTime();
    }

    /**
     * generates a random UUID.
     * @return a random uuid.
     */
    @InterpreterAccessable
    public String generateUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Gets a system property for the given system property name.
     * @param propertyName the name of the system property.
     * @return the value of the system property.
     */
    @InterpreterAccessable
    public String getSystemProperty(String propertyName) {
        return System.getProperty(propertyName);
    }

    /**
     * gets the URL of the resource for the given name.
     * @param resourceName the name of the resource file.
     * @return the full path URL of the resource.
     */
    @InterpreterAccessable
    public String getResourceURL(String resourceName) {
        String retVal = "";
        URL url = Thread.currentThread().getContextClassLoader().getResource(resourceName);
        if (url != null) {
            retVal = url.toExternalForm();    
        }

        return retVal;
    }

    /**
     * {@inheritDoc}.
     */
    public List<Object> registerRequired() {
        return createRequiredList(new Object[] {getScriptLoggerName(), getLog()});
    }
    
    /**
     * gets the global log dir.
     * @return the globalLogDir
     */
    private synchronized String getGlobalLogDir() {
        return globalLogDir;
    }

    /**
     * sets the global log dir.
     * @param globalLogDir the globalLogDir to set
     */
    public synchronized void setGlobalLogDir(String globalLogDir) {
        this.globalLogDir = globalLogDir;
    }

    /**
     * gets the globalConstants
     * @return the globalConstants
     */
    private synchronized Properties getGlobalConstants() {
        return globalConstants;
    }

    /**
     * sets the globalConstants
     * @param globalConstants the globalConstants to set
     */
    public synchronized void setGlobalConstants(Properties globalConstants) {
        this.globalConstants = globalConstants;
    }
}
