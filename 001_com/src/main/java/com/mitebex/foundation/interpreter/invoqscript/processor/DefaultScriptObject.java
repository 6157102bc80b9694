package com.mitebex.foundation.interpreter.invoqscript.processor;

import com.mitebex.foundation.interpreter.LogMessages;
import com.mitebex.foundation.interpreter.invoqscript.InterpreterAccessable;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObject;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObjectImpl;
import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.utility.StreamGobbler;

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

/**
 * The default script object.
 */
public class DefaultScriptObject extends ScriptObjectImpl implements Serializable {

    private static final long serialVersionUID= 3732817790458718639L;
    public final static String OBJECT_NAME= "script";
    public final static String EXECUTE_OUTPUT_NAME = "executeOutput";
    private static final String EXIT_VALUE = "exitValue";
    private static final String STANDARD_OUT = "standardOut";
    private static final String EXCEPTION = "exception";
    private static final String EMPTY_COMMAND = "Empty or null command parameter";
    private transient FormattedLogging scriptLogger;
    private Properties globalConstants;

    public DefaultScriptObject() {
        super();
        setObjectKey(UUID.randomUUID().toString());
        setName(OBJECT_NAME);
    }

    @Override
    public String save() {
        return getXStream().toXML(this);
    }

    @Override
    public void load(String obj) {
    }

    /**
     * Logs the given message to the script logger.
     *
     * @param logValue
     *            the message to log.
     * @return true if successful, otherwise false.
     */
    @InterpreterAccessable
    public boolean log(Object logValue) {
        boolean retVal= true;
        try {
            getScriptLogger().info(logValue ==  null ? "" : logValue.toString());
        } catch (Exception ex) {
            logError(LogMessages.LOG_FAILED, ex.getMessage());
            retVal= false;
        }
        return retVal;
    }

    /**
     * Formats the given long date using the given timezone and date format.
     * If the timezone is null, the default timezone is used. If the format is
     * null the full date/time format is used.
     *
     * @param dateValue
     *            the date value.
     * @param timeZoneId
     *            the time zone.
     * @param format
     *            the date format.
     * @return a string representing the formatted date.
     */
    @InterpreterAccessable
    public String formatDate(long dateValue, String timeZoneId, String format) {
        Date date= new Date(dateValue);
        DateFormat formatter = null;

        if (format != null && format.length() > 0) {
            formatter = new SimpleDateFormat(format);
        } else {
            formatter = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL);
        }

        TimeZone timeZone = null;
        if (timeZoneId != null && timeZoneId.length() > 0) {
            timeZone = TimeZone.getTimeZone(timeZoneId);
        } else {
            timeZone = TimeZone.getDefault();
        }
        formatter.setTimeZone(timeZone);

        return formatter.format(date);
    }

    /**
     * Format date string into long date.
     * @param date the date string.
     * @param timeZoneId the time zone.
     * @param format the date format.
     * @return the long date value.
     * @throws ParseException when parse failed.
     */
    @InterpreterAccessable
    public long formatDateValue(String date, String timeZoneId, String format) throws ParseException {
        DateFormat formatter = null;

        if (format != null && format.length() > 0) {
            formatter = new SimpleDateFormat(format);
        } else {
            formatter = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL);
        }

        TimeZone timeZone = null;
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
     * Formats the given long date using the given timezone and the full date
     * format.
     *
     * @param dateValue
     *            the date value.
     * @param timeZoneId
     *            the time zone.
     * @return a string representing the formatted date.
     */
    @InterpreterAccessable
    public String formatDate(long dateValue, String timeZoneId) {
        return formatDate(dateValue, timeZoneId, null);
    }

    /**
     * Formats the given long date using the default timezone and the full date
     * format.
     *
     * @param dateValue
     *            the date value.
     * @return a string representing the formatted date.
     */
    @InterpreterAccessable
    public String formatDate(long dateValue) {
        return formatDate(dateValue, null, null);
    }

    /**
     * Sets the script logger to the logger with the given name.
     * @param log the logger name
     */
    @InterpreterAccessable
    public void setLog(String log) {
        setScriptLogger(FormattedLogging.getLogger(log));
    }

    private FormattedLogging getScriptLogger() {
        ensureValid();
        if (scriptLogger == null) {
            scriptLogger= FormattedLogging.getLogger(getClass().getCanonicalName());
        }

        return scriptLogger;
    }

    private void setScriptLogger(FormattedLogging scriptLogger) {
        this.scriptLogger= scriptLogger;
    }

    class TimeoutTask extends TimerTask {

        Thread thread;
        TimeoutTask(Thread thread) {
            this.thread = thread;
        }
        public void run() {
            try {
                this.cancel();
                thread.interrupt();
            } catch (Exception e) {
                getLogger().error("Could not cancel the script task", e);
            }
        }
    }

    @InterpreterAccessable
    public ScriptObject exec(String executable, int timeout) {
        List<String> command = new ArrayList<String>();
        command.add(executable);

        return (exec(command, timeout));
    }

    private ScriptObject createResponse(String exitValue, String standardOut, String exception) {
        ScriptObject resultScriptObject= new ScriptObjectImpl();

        resultScriptObject.setObjectKey(UUID.randomUUID().toString());
        ScriptVariable exitValueVar= new ScriptVariable(EXIT_VALUE);
        ScriptVariable standardOutVar= new ScriptVariable(STANDARD_OUT);
        ScriptVariable exceptionVar= new ScriptVariable(EXCEPTION);

        exitValueVar.setValue(exitValue);
        standardOutVar.setValue(standardOut);
        exceptionVar.setValue(exception);

        resultScriptObject.saveVariable(exitValueVar);
        resultScriptObject.saveVariable(standardOutVar);
        resultScriptObject.saveVariable(exceptionVar);

        return (resultScriptObject);
    }

    /**
     * Executes an external command
     * @param command the command to execute.
     * @param timeout the amount of time to allow the task to run before timing out.
     * @return a script object containing the exit value as an int, standard out as
     * a String and any exceptions thrown as a String.
     */
    @InterpreterAccessable
    public ScriptObject exec(List<String> command, int timeout) {
        ScriptObject resultScriptObject= null;

        if ((command == null) || (command.size() <= 0)) {
            resultScriptObject= createResponse("-1", "", "exception: Empty or null command parameter");
        } else {

            Process process= null;
            ProcessBuilder processBuilder= new ProcessBuilder(command);
            Timer timer= new Timer();
            TimeoutTask timeoutTask= new TimeoutTask(Thread.currentThread());
            try {
                process= processBuilder.start();
                StreamGobbler errorGobbler= new StreamGobbler(process.getErrorStream(), "ERROR");
                StreamGobbler outputGobbler= new StreamGobbler(process.getInputStream(), "OUTPUT");
                timer.schedule(timeoutTask, timeout);
                errorGobbler.start();
                outputGobbler.start();
                int result= process.waitFor();
                errorGobbler.join();
                outputGobbler.join();

                resultScriptObject= createResponse(Integer.toString(result), outputGobbler.getResult(),
                                                   errorGobbler.getResult());
                timer.cancel();
                timeoutTask.cancel();
            } catch (InterruptedException ex) {
                Thread.interrupted();
                process.destroy();
                timeoutTask.cancel();
                timer.cancel();
                logError(LogMessages.EXECUTE_TIMEOUT, getLogger().getName());
                resultScriptObject= createResponse("-1", "", ex.toString());
            } catch (Exception ex) {
                if (process != null) {
                    process.destroy();
                }
                timeoutTask.cancel();
                timer.cancel();
                logError(LogMessages.ERROR_EXECUTE_FAILED, getLogger().getName(), ex.toString());
                resultScriptObject= createResponse("-1", "", ex.toString());
            }
        }

        return (resultScriptObject);
    }


    @Deprecated
    @InterpreterAccessable
    public boolean execute(String executable, int timeout) {
        List<String> command = new ArrayList<String>();
        command.add(executable);

        return (execute(command, timeout));
    }

    @Deprecated
    @InterpreterAccessable
    public boolean execute(List<String> command, int timeout) {
        boolean retVal = true;

        Process process= null;
        ProcessBuilder processBuilder= new ProcessBuilder(command);
        Timer timer= new Timer();
        TimeoutTask timeoutTask= new TimeoutTask(Thread.currentThread());
        try {
            process= processBuilder.start();
            timer.schedule(timeoutTask, timeout);
            int result= process.waitFor();
            timer.cancel();
            timeoutTask.cancel();
            if (result != 0) {
                retVal= false;
            }

            process.getInputStream();
        } catch (InterruptedException ex) {
            Thread.interrupted();
            process.destroy();
            timeoutTask.cancel();
            timer.cancel();
            logError(LogMessages.EXECUTE_TIMEOUT, getLogger().getName());
            retVal= false;
        } catch (Exception ex) {
            if (process != null) {
                process.destroy();
            }
            timeoutTask.cancel();
            timer.cancel();
            logError(LogMessages.ERROR_EXECUTE_FAILED, getLogger().getName(), ex.toString());
            retVal= false;
        }

        return retVal;
    }

    /**
     * Gets a global constant.
     *
     * @param constantName
     *            the name of the constant to get.
     * @return the global constant
     * @deprecated This method is no longer needed, use the @Event::getProperty()
     */
    @InterpreterAccessable
    @Deprecated
    public String getGlobalConstant(String constantName) {

        logWarn(LogMessages.DEPRECATED_METHOD, "@script::getGlobalConstant", "@event::getProperty");

        if (constantName != null
                && getGlobalConstants().containsKey(constantName.toUpperCase())) {
            return getGlobalConstants().getProperty(constantName.toUpperCase());
        }

        logWarn(LogMessages.GLOBAL_CONSTANT_UNDEFINED, constantName);
        return "";
    }

    /**
     * Gets the current time as a long.
     * @return the current time.
     */
    @InterpreterAccessable
    public long getTimeAsLong() {
        return (new Date().getTime());
    }

    /**
     * Generates a random UUID.
     *
     * @return a UUID.
     */
    @InterpreterAccessable
    public String generateUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Gets the named system property.
     *
     * @param propertyName
     *            the property name.
     * @return the system property setting.
     */
    @InterpreterAccessable
    public String getSystemProperty(String propertyName) {
        return System.getProperty(propertyName);
    }

    /**
     * Gets a URL for the given resource name.
     *
     * @param resourceName
     *            the resource name.
     * @return a URL for the resource.
     */
    @InterpreterAccessable
    public String getResourceURL(String resourceName) {

        String retVal = "";

        URL url = Thread.currentThread().getContextClassLoader()
                .getResource(resourceName);
        if (url != null) {
            retVal = url.toExternalForm();
        }

        return retVal;
    }

    /**
     *
     * @return the globalConstants
     */
    private synchronized Properties getGlobalConstants() {
        return globalConstants;
    }

    /**
     *
     * @param globalConstants the globalConstants to set
     */
    public synchronized void setGlobalConstants(Properties globalConstants) {
        this.globalConstants = globalConstants;
    }
}
