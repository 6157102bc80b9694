/*
 * Fires once to release a paused script task: it cancels itself, purges the owning task's timer,
 * and sets that task's state back to RUNNING. setTask must be called before the timer fires. Any
 * failure, including a task that was never set, is caught and logged instead of propagating.
 */
package com.mitebex.foundation.interpreter.invoqscript.processor;

import com.mitebex.foundation.log.FormattedLogging;

import java.util.TimerTask;

/**
 * Timer task that cancels itself and sets the script task back to running.
 */
public class InterpreterTimerTask extends TimerTask {

    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(InterpreterTimerTask.class);

    private ScriptTask task;

    @Override
    public void run() {
        try {
            this.cancel();
            // Purging drops this now-cancelled task from the timer's queue, so cancelled entries
            // do not pile up across pauses.
            task.getTimer().purge();
            task.setState(ScriptInterpreterState.RUNNING);
        }
        catch (final Exception originalError) {
            LOGGER.error("Cannot cancel interpreter task", originalError);
        }
    }

    void setTask(final ScriptTask task) {
        this.task = task;
    }

}
