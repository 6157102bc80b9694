package com.mitebex.foundation.interpreter.invoqscript.processor;

import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* Class used to provide the behavior for when the interpreted scripts
* (i.e. ScriptTask objects) exceed their timeout value.  When timeout occurs
* the task's state is set to running and the task's timer is purged of cancelled tasks.
*/

public class InterpreterTimerTask extends TimerTask {
    private static final Logger LOGGER = LoggerFactory.getLogger(InterpreterTimerTask.class);    
    /**
     * reference to the task whose state is updated when the timer is activated.
     */
    private ScriptTask task;


    /**
     * sets the task state to running and purges the timer of cancelled tasks.
     */
    @Override
    public void run() {
        try {
            cancel();
            task.getTimer().purge();
            task.setState(ScriptInterpreterState.RUNNING);
        } catch (Exception e) {
            LOGGER.error("Cannot cancel interpreter task", e);
        }
    }
    
    /**
     * sets the task.
     * @param setTask the task whose state is updated when the timer expires.
     */
    void setTask(ScriptTask setTask) {
        this.task = setTask;
    }
}
