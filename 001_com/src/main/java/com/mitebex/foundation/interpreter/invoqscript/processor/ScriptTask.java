package com.mitebex.foundation.interpreter.invoqscript.processor;

import com.mitebex.foundation.FoundationObject;
import com.mitebex.foundation.interpreter.LogMessages;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObject;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObjectImpl;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.FailedToParseScriptException;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.InvalidCallStackException;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.ScriptInterpreterException;
import com.mitebex.foundation.interpreter.invoqscript.parser.NodeVariable;
import com.mitebex.foundation.interpreter.invoqscript.parser.ScriptParser;
import com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor.AbstractStatementProcessor;
import com.mitebex.foundation.interpreter.invoqscript.script.InvoqScript;
import com.mitebex.foundation.utility.StringUtility;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The Class ScriptTask.
 */

public class ScriptTask extends FoundationObject {

    /** The polling frequency. */
    private static final int POLLING_FREQUENCY = 1;

    /** The first line. */
    private static final int FIRST_LINE = 1;

    /** The Constant DEFAULT_EVENT_QUEUE_CAPICITY. */
    private static final int DEFAULT_EVENT_QUEUE_CAPICITY = 16;

    /** The request queue. */
    private final BlockingQueue<ScriptInterpreterState> requestQueue = new LinkedBlockingQueue<ScriptInterpreterState>(DEFAULT_EVENT_QUEUE_CAPICITY);

    /** The interpreter context. */
    private InterpreterContext interpreterContext;

    /** The current state. */
    private ScriptInterpreterState currentState;

    /** The script parser. */
    private final ScriptParser scriptParser = new ScriptParser();

    /** The script if handler. */
    private final ScriptIfHandler scriptIfHandler = new ScriptIfHandler();

    /** The script sub handler. */
    private final ScriptSubHandler scriptSubHandler = new ScriptSubHandler();

    /** The script while handler. */
    private final ScriptWhileHandler scriptWhileHandler = new ScriptWhileHandler();

    /** The node variable. */
    private final NodeVariable nodeVariable = new NodeVariable();

    /** The terminated but go on for parent script. */
    private boolean terminatedButGoOnForParentScript = false;

    /** The timer. */
    private final Timer timer = new Timer();

    /** The timer task. */
    private InterpreterTimerTask timerTask;

    /** The last exception. */
    private Exception lastException;

    /**
     * Sets the interpreter context.
     * 
     * @param interpreterContext the new interpreter context
     */
    public void setInterpreterContext(InterpreterContext interpreterContext) {
        // The parser and node variable hold their own reference to the context, so both must be
        // repointed whenever it is replaced.
        ensureValidParameter(interpreterContext);
        this.interpreterContext = interpreterContext;
        getScriptParser().setContextContainer(getInterpreterContext());
        getNodeVariable().setInterpreterContext(getInterpreterContext());
    }

    /**
     * Interpret.
     * 
     * @param restored the restored{@inheritDoc}
     * @throws ScriptInterpreterException the script interpreter exception{@inheritDoc}
     */
    public ScriptInterpreterState interpret(boolean restored) throws ScriptInterpreterException {

        // On restore the saved line is kept aside because pre-parsing runs from line 1; it is put
        // back afterwards so execution resumes where it stopped.
        if (restored) {
            try {
                /*
                 * Restoring from persistence.
                 */
                int lastRunLine = getInterpreterContext().getCurrentLine();
                getInterpreterContext().setCurrentLine(FIRST_LINE);
                preparseScript();
                getInterpreterContext().setCurrentLine(lastRunLine);
                setState(ScriptInterpreterState.RUNNING);
            } catch (InvalidCallStackException ex) {
                // A restore that fails only queues TERMINATED_WITH_ERROR; the state machine below
                // still runs and processes that request.
                lastException = ex;
                logError(LogMessages.PARSING_ERROR, ex.getMessage());
                setState(ScriptInterpreterState.TERMINATED_WITH_ERROR);
            }

        } else {
            /*
             * Initializing the Script.
             */
            setState(ScriptInterpreterState.INITIALIZED);
        }

        /*
         * runs the state machine to process the script.
         */
        return interpreting();
    }

    /**
     * Interpreting.
     * 
     * @return the script interpreter state{@inheritDoc}
     */
    private ScriptInterpreterState interpreting() {
        // Event loop: waits up to one second per poll so the thread never blocks indefinitely, and
        // leaves only when continueRun says so or an exception escapes.
        try {
            while (true) {
                /*
                 * Poll the next state from the request queue and process it if there is one.
                 */
                ScriptInterpreterState requestFromQueue = requestQueue.poll(POLLING_FREQUENCY, TimeUnit.SECONDS);
                if (requestFromQueue != null) {
                    if (getInterpreterContext() == null) {
                        logTrace(LogMessages.STATE_TRACE, requestFromQueue.toString(), getInterpreterId(),
                                 "UNKNOWN");
                    } else {
                        logTrace(LogMessages.STATE_TRACE, requestFromQueue.toString(), getInterpreterId(),
                                 getInterpreterContext().getRunningScriptNames());
                    }
                    // Each state dispatches back into the matching processX method on this task,
                    // which may queue further states.
                    requestFromQueue.process(this);
                    /*
                     * Stop waiting on the queue once the run should not continue.
                     */
                    if (!continueRun(requestFromQueue)) {
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure here sets the state directly rather than queueing it, because the loop
            // that would consume the queue has already exited.
            lastException = ex;
            logError(LogMessages.PARSING_ERROR, ex.getMessage());
            setScriptState(ScriptInterpreterState.TERMINATED_WITH_ERROR);
        }
        // The wake-up timer is cancelled on every exit so no stale task fires after the run ends.
        cancelTimerTask();
        return getScriptState();
    }

    /*
     * Check status synchronously to determine if the execution of the memory script should continue or terminates
     */
    /**
     * Continue run.
     * 
     * @param requestFromQueue the request from queue
     * @return true, if successful{@inheritDoc}
     */
    private boolean continueRun(ScriptInterpreterState requestFromQueue) {
        // TERMINATED keeps the loop alive only when a parent script must resume; BLOCKED and
        // SUSPENDED stop it only for persistent scripts, otherwise a wake-up timer is armed;
        // RUNNING and INITIALIZED continue; anything else stops.
        boolean result = true;
        if (requestFromQueue == ScriptInterpreterState.TERMINATED) {
            if (!isTerminatedButGoOnForParentScript()) {
                /*
                 * Run needs to be false when the script is terminated.
                 */
                result = false;
            }
        } else if (requestFromQueue == ScriptInterpreterState.BLOCKED || requestFromQueue == ScriptInterpreterState.SUSPENDED) {
            if (isPersistant()) {
                /*
                 * Run needs to be false when the script is persistanted.
                 */
                result = false;
            } else {
                /*
                 * Schedule a timer task to wake the script up after its sleep time.
                 */
                synchronized (this) {
                    // Only one wake-up task may be pending; the previous one is cancelled and
                    // purged before a new one replaces it, under the same lock as cancelTimerTask.
                    if (timerTask != null) {
                        timerTask.cancel();
                        getTimer().purge();
                    }
                    timerTask = new InterpreterTimerTask();
                    timerTask.setTask(this);
                }
                // The sleep time is read from the context and passed to Timer.schedule as a delay
                // in milliseconds.
                getTimer().schedule(timerTask, getInterpreterContext().getSleepTime());
            }
        } else if (requestFromQueue != ScriptInterpreterState.RUNNING
                   && requestFromQueue != ScriptInterpreterState.INITIALIZED) {
            /*
             * Run needs to be false if any state other than Blocked, Suspended, Initialized or Running is received.
             */
            result = false;
        }
        return result;
    }

    /**
     * Process initialized.
     */
    void processInitialized() {
        // Line 1 must be current while pre-parsing; afterwards execution starts on the line after
        // the main label.
        setEnteredState(ScriptInterpreterState.INITIALIZED);

        /*
         * Reset the current line of the script to 1.
         */
        getInterpreterContext().setCurrentLine(FIRST_LINE);
        try {
            /*
             * Pre-parsing the script.
             */
            preparseScript();

            /*
             * Move the current line to Top of Main Block.
             */
            getInterpreterContext().setCurrentLine(getScriptSubHandler().foundMainLabelLine() + 1);
            setState(ScriptInterpreterState.RUNNING);
        } catch (FailedToParseScriptException ex) {
            lastException = ex;
            logError(LogMessages.PREPROCESSOR_ERROR, ex.getMessage());
            setState(ScriptInterpreterState.TERMINATED_WITH_ERROR);
        }
    }

    /**
     * Process running.
     */
    void processRunning() {
        // Executes lines back to back while the queue is empty and only peeks, so a pending state
        // is left for the outer loop to take.
        setEnteredState(ScriptInterpreterState.RUNNING);
        try {
            getScriptParser().initializeParser();

            /*
             * Process flag so that we can keep processing until we need to peek at the queue.
             */
            boolean processing = true;
            while (processing) {
                ScriptInterpreterState requestFromQueue = getRequestQueue().peek();
                if (requestFromQueue == null) {
                    /*
                     * Queue is empty. Process the next line of the script.
                     */
                    processing = executeOneScriptLine();
                } else if (requestFromQueue == ScriptInterpreterState.RUNNING) {
                    /*
                     * If we are in running state, process all Running events on the queue.
                     */
                    while (requestFromQueue != null && requestFromQueue == ScriptInterpreterState.RUNNING) {
                        // Duplicate RUNNING requests are drained so they do not stop line
                        // execution; any other request ends this batch.
                        getRequestQueue().poll();
                        requestFromQueue = getRequestQueue().peek();
                    }
                } else {
                    /*
                     * Queue has a state other than running. Stop processing script lines.
                     */
                    processing = false;
                }
            }

        } catch (Exception ex) {
            lastException = ex;
            logStackTrace(ex);
            setState(ScriptInterpreterState.TERMINATED_WITH_ERROR);
        }
    }

    /**
     * Process blocked.
     */
    void processBlocked() {
        setEnteredState(ScriptInterpreterState.BLOCKED);
    }

    /**
     * Process suspended.
     */
    void processSuspended() {
        setEnteredState(ScriptInterpreterState.SUSPENDED);
    }

    /**
     * Process persistanted.
     */
    void processPersistanted() {
        setEnteredState(ScriptInterpreterState.PERSISTANTED);
    }

    /**
     * Process terminated.
     */
    void processTerminated() {
        // endSubscript reports whether a parent script continues; in that case the entered state
        // stays unchanged so the parent keeps running.
        boolean goon =
                getInterpreterContext().endSubscript(this);
        if (!goon) {
            setEnteredState(ScriptInterpreterState.TERMINATED);
        }
        /*
         * Remember whether the parent script needs to be processed further.
         */
        setTerminatedButGoOnForParentScript(goon);
    }

    /*
     * Terminated with error state processing.
     */
    /**
     * Process terminated with error.
     */
    void processTerminatedWithError() {
        setEnteredState(ScriptInterpreterState.TERMINATED_WITH_ERROR);
    }

    /*
     * is script running
     */
    /**
     * Checks if is running.
     * 
     * @return true, if is running{@inheritDoc}
     */
    public boolean isRunning() {
        // Every state other than the two terminal ones, including BLOCKED, SUSPENDED and
        // PERSISTANTED, counts as running.
        return getScriptState() != ScriptInterpreterState.TERMINATED
               && getScriptState() != ScriptInterpreterState.TERMINATED_WITH_ERROR;
    }

    /**
     * Shutdown.
     * 
     * @{inheritDoc}
     */
    public void shutdown() {
        setState(ScriptInterpreterState.TERMINATED);
    }

    /**
     * Sets the state.
     * 
     * @param newState the new state{@inheritDoc}
     */
    public void setState(ScriptInterpreterState newState) {
        // The queue is bounded at 16; add throws when it is full, and the request is then dropped,
        // with only a logged error and lastException to show for it.
        try {
            getRequestQueue().add(newState);
        } catch (Exception ex) {
            lastException = ex;
            logError(LogMessages.PARSING_ERROR, ex.getMessage());
        }
    }

    /**
     * Sets the entered state.
     * 
     * @param newState the new entered state
     */
    private void setEnteredState(ScriptInterpreterState newState) {
        setScriptState(newState);
    }

    /**
     * Pre-parsing the script.
     * 
     * @throws FailedToParseScriptException
     */
    public void preparseScript() throws FailedToParseScriptException {

        InvoqScript invoqScript = getInterpreterContext().getInvoqScript();

        /*
         * Get the If and While Blocks line Numbers.
         */
        ScriptLinesForBlock blockLinesHolder = invoqScript.getScriptLinesForBlock();

        /*
         * Get the sub,gosub line Numbers.
         */
        ScriptLinesForJump jumpLinesHolder = invoqScript.getScriptLinesForJump();

        /*
         * Check for Flow Control
         */
        blockLinesHolder.checkFlowControl();

        /*
         * Set the Holder Classes.
         */
        getScriptIfHandler().setScriptLines(blockLinesHolder);
        getScriptWhileHandler().setScriptLines(blockLinesHolder);
        getScriptSubHandler().setScriptLines(jumpLinesHolder);

        /*
         * Restore the handled exceptions and gosub lines from the jump call stack.
         */
        if (!getInterpreterContext().getJumpCallStack().isEmpty()) {
            // After a restore, the open gosub frame's handled exceptions and return lines are put
            // back into the sub handler.
            getScriptSubHandler().setExceptionHandled(getInterpreterContext().peekJumpCallStack().getExceptions());
            getScriptSubHandler().setScriptGoSubLines(getInterpreterContext().peekJumpCallStack().getLines());
        }

    }

    /**
     * Move to end for loop.
     */
    public void moveToEndForLoop() {

        /* Code to go till end of for block */
        int line = getScriptWhileHandler().getNextForEndLine(getInterpreterContext().getCurrentLine());
        /* Code to go till end for block complete */
        getInterpreterContext().setCurrentLine(line + 1);

    }

    /**
     * Execute one script line.
     * 
     * @throws Exception
     */
    private boolean executeOneScriptLine() throws Exception {
        // Returns false once the script has ended, which stops processRunning's inner loop.
        boolean finished = true;
        String line = "";
        try {
            int currentLine = findCurrentLine();
            if (currentLine < 0) {
                finished = false;
            } else {
                // Script lines are 1-based, while the list is 0-based.
                line = getExecutionScript().get(currentLine - 1);
                if (StringUtility.isEmptyString(line)) {
                    getInterpreterContext().setCurrentLine(getInterpreterContext().getCurrentLine() + 1);
                } else {
                    parseOneLine(line, currentLine);
                }
            }
        } catch (Exception ex) {
            // Builds one trace entry per call frame, as package@rversion/scriptId:line, for the
            // error log before rethrowing.
            InvoqScript script = getInterpreterContext().getInvoqScript();
            StringBuilder builder = new StringBuilder();
            List<ScriptCallStackElement> stack = getInterpreterContext().getCallControlStack();
            for (ScriptCallStackElement element : stack) {
                builder.append("  ").append(script.getPackage()).append("@r").append(script.getVersion()).append("/").append(element.getScriptId()).append(":").append(element.getCurrentLine()).append("\n");
            }
            logError(LogMessages.INTER_EXECUTE_ERROR, line.trim(), ex.toString(), builder.toString());
            throw ex;
        }
        return finished;
    }

    private int findCurrentLine() {
        int currentLine = getInterpreterContext().getCurrentLine();
        // Running past the last line either ends the script or returns to the line after the
        // active gosub.
        if (currentLine > getExecutionScript().size()) {
            if (getScriptSubHandler().isEndScript()) {
                setState(ScriptInterpreterState.TERMINATED);
                currentLine = -1;
            } else {
                currentLine = getScriptSubHandler().getReturnNextLine();
                getInterpreterContext().setCurrentLine(currentLine);
            }
        }
        return currentLine;
    }

    private void parseOneLine(String line, int currentLine) throws FailedToParseScriptException {
        try {
            logDebug(LogMessages.INTER_RUN_LINE, line);
            getScriptParser().parseLine(line);
            AbstractStatementProcessor processor = getScriptParser().getProcessor();
            if (processor == null) {
                throw new FailedToParseScriptException(logString(LogMessages.INTER_UNKNOWN_STATEMENT_ERROR, line));
            }
            processor.process(this);
        } catch (Exception ex) {
            // A handler line of 0 or more jumps into that handler with the matched exception bound
            // as "exception"; -1 ends the script normally; any other value rethrows as a parse
            // failure.
            int exceptionHandlerLineNum = getScriptSubHandler().getExceptionNextLine(ex);
            if (exceptionHandlerLineNum >= 0) {
                logTrace(LogMessages.INTER_EXECUTE_EXPECTED_ERROR, currentLine, line.trim(), ex.toString());
                getInterpreterContext().setCurrentLine(exceptionHandlerLineNum + 1);
                ScriptObjectImpl exObj = new ScriptObjectImpl("exception", getScriptSubHandler().getMatchedException());
                getInterpreterContext().addObjectVariable(exObj);

            } else if (exceptionHandlerLineNum == -1) {
                logInfo(LogMessages.INTER_EXECUTE_EXPECTED_ERROR, currentLine, line.trim(), ex.toString());
                setState(ScriptInterpreterState.TERMINATED);
            } else {
                throw new FailedToParseScriptException(ex);
            }

        }
    }

    /*
     * Wakeup from waiting states.
     */

    /**
     * Wakeup interpreters.
     * 
     * @param ids the ids
     */
    public void wakeupInterpreters(Set<String> ids) {
        getInterpreterContext().wakeupInterpreters(ids);
    }

    private List<String> getExecutionScript() {
        return getInterpreterContext().getExecutionScript();
    }

    /**
     * Gets the script request queue.
     * 
     * @return the script request queue{@inheritDoc}
     */
    private BlockingQueue<ScriptInterpreterState> getRequestQueue() {
        return requestQueue;
    }

    /*
     * Parser for the script
     */

    /**
     * Gets the script parser.
     * 
     * @return the script parser{@inheritDoc}
     */
    private ScriptParser getScriptParser() {
        return scriptParser;
    }

    /**
     * Gets the script state.
     * 
     * @return the script state{@inheritDoc}
     */
    synchronized ScriptInterpreterState getScriptState() {
        // State reads and writes are synchronized because the timer thread and callers of
        // isRunning access them concurrently with the interpreter thread.
        return currentState;
    }

    /**
     * Sets the script state.
     * 
     * @param scriptState the new script state{@inheritDoc}
     */
    private synchronized void setScriptState(ScriptInterpreterState scriptState) {
        this.currentState = scriptState;
    }

    /*
     * Interpreter Context
     */

    /**
     * Gets the interpreter context.
     * 
     * @return the interpreter context{@inheritDoc}
     */
    InterpreterContext getInterpreterContext() {
        // A default context is created lazily, and its dependants are wired up to it in the same
        // way setInterpreterContext does.
        if (interpreterContext == null) {
            interpreterContext = new InterpreterContext();
            getScriptParser().setContextContainer(getInterpreterContext());
            getNodeVariable().setInterpreterContext(getInterpreterContext());
        }
        return interpreterContext;
    }

    /**
     * Gets the script sub handler.
     * 
     * @return the script sub handler{@inheritDoc}
     */
    public ScriptSubHandler getScriptSubHandler() {
        return scriptSubHandler;
    }

    /*
     * If Handler for script
     */

    /**
     * Gets the script if handler.
     * 
     * @return the script if handler{@inheritDoc}
     */
    public ScriptIfHandler getScriptIfHandler() {
        return scriptIfHandler;
    }

    /*
     * While Handler for script
     */

    /**
     * Gets the script while handler.
     * 
     * @return the script while handler{@inheritDoc}
     */
    public ScriptWhileHandler getScriptWhileHandler() {
        return scriptWhileHandler;
    }

    /**
     * Gets the node variable.
     * 
     */
    private NodeVariable getNodeVariable() {
        return nodeVariable;
    }

    /*
     * Get InterpereterContainer Id
     */

    /**
     * Gets the interpreter id.
     * 
     * @return the interpreter id{@inheritDoc}
     */
    public String getInterpreterId() {
        return getInterpreterContext().getInterpreterId();
    }

    /**
     * Checks if is persistant.
     * 
     * @return true, if is persistant{@inheritDoc}
     */
    public boolean isPersistant() {
        return getInterpreterContext().isPersistent();
    }

    /**
     * Checks if is terminated but go on for parent script.
     * 
     * @return true, if is terminated but go on for parent script{@inheritDoc}
     */
    private boolean isTerminatedButGoOnForParentScript() {
        return terminatedButGoOnForParentScript;
    }

    /**
     * Sets the terminated but go on for parent script.
     * 
     * @param terminatedButGoonForParentScript the new terminated but go on for parent script{@inheritDoc}
     */
    private void setTerminatedButGoOnForParentScript(boolean terminatedButGoonForParentScript) {
        this.terminatedButGoOnForParentScript = terminatedButGoonForParentScript;
    }

    /*
     * Get timer object for the script.
     */

    /**
     * Gets the timer.
     * 
     * @return the timer{@inheritDoc}
     */
    Timer getTimer() {
        return timer;
    }

    /**
     * Persists runtime.
     * 
     * @{inheritDoc}
     */
    public void persist() {
        getInterpreterContext().save();
    }

    /*
     * Cancel the timer task this method of thread safe.
     */

    /**
     * Cancel timer task.
     */
    public synchronized void cancelTimerTask() {
        if (timerTask != null) {
            timerTask.cancel();
        }
        getTimer().purge();
    }

    public Map<String, ScriptObject> getAllScriptObjects() {
        return getInterpreterContext().getObjectRepository().getAllScriptObjects();
    }

    public Exception getLastException() {
        return lastException;
    }

    public void clearLastException() {
        lastException = null;
    }
}
