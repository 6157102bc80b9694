package com.mitebex.foundation.interpreter.invoqscript.processor;

import com.mitebex.foundation.FoundationObject;

/**
 * This class contains data {@link ScriptInterpreterState} and interpreterId used during mulit-threaded processing of
 * scripts.
 */
public class StateEvent extends FoundationObject {
    /**
     * Use this state to set the state the interpreter is in.
     */
    private ScriptInterpreterState state;

    /**
     * The interpreterId.
     */
    private String interpreterID;

    /**
     * The Error Exception
     */
    private Exception errorException;

    /**
     * Sets the state.
     * 
     * @param state {@inheritDoc}
     */
    public void setState(ScriptInterpreterState state) {
        // A plain holder for state, interpreter id and error, with no synchronization; any
        // hand-off between threads must supply its own ordering.
        this.state = state;
    }

    /**
     * Gets the state.
     * 
     * @return {@inheritDoc}
     */
    public ScriptInterpreterState getState() {
        return state;
    }

    /**
     * Gets the interpreterID
     * 
     * @return {@inheritDoc}
     */
    public String getInterpreterID() {
        return interpreterID;
    }

    /**
     * Sets the interpreterID
     * 
     * @param interpreterID {@inheritDoc}
     */
    public void setInterpreterID(String interpreterID) {
        this.interpreterID = interpreterID;
    }

    /**
     * Gets the errorException
     * 
     * @return {@inheritDoc}
     */
    public Exception getErrorException() {
        return errorException;
    }

    /**
     * Sets the errorException
     * 
     * @param errorException {@inheritDoc}
     */
    public void setErrorException(Exception errorException) {
        this.errorException = errorException;
    }
}
