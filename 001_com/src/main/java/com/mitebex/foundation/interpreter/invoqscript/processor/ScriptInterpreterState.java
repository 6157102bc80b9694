package com.mitebex.foundation.interpreter.invoqscript.processor;

/**
 * Represents the potential Invoq Script states. States may have methods specific
 * to them and thus this is an Enum that is set up more like a Strategy.
 */
public enum ScriptInterpreterState {

	/** The script interpreter is initialized. */
	INITIALIZED {
		void process(ScriptTask ex){
			ex.processInitialized();
		}	
	},
	/** The script interpreter is running. */
	RUNNING {
		void process(ScriptTask ex){
			ex.processRunning();
		}	
	},
	/** The interpreter is blocked. */
	BLOCKED{
		void process(ScriptTask ex){
			ex.processBlocked();
		}	
	},
	/** The interpreter is suspended. */
	SUSPENDED {
		void process(ScriptTask ex){
			ex.processSuspended();
		}
	},
	/** The interpreter has persisted. */
	PERSISTANTED {
		void process(ScriptTask ex){
			ex.processPersistanted();
		}
	},
	/** The interpreter has terminated. */
	TERMINATED {
		void process(ScriptTask ex){
			ex.processTerminated();
		}
	},
	/** The interpreter has terminated with an error. */
	TERMINATED_WITH_ERROR {
		void process(ScriptTask ex){
			ex.processTerminatedWithError();
		}
	};
	
	/**
	 * Process according to the expected behavior for the state.
	 *
	 * @param ex the execution
	 */
	abstract void process(ScriptTask ex);

	/**
	 * Gets the formatted name.
	 *
	 * @return the formatted name
	 */
	public String getFormattedName() {
	    // Turns a name such as TERMINATED_WITH_ERROR into "Terminated With Error". The loop starts
	    // at 1, so the first letter stays upper case.
	    StringBuffer buffer = new StringBuffer(this.name());
	    boolean capitalizeNext = false;
	    for (int i = 1; i < buffer.length(); i++) {
	        char c = buffer.charAt(i);
	        if (c == '_') {
	            buffer.setCharAt(i, ' ');
	            capitalizeNext = true;
	        } else {
	            if (capitalizeNext) {
	                buffer.setCharAt(i, Character.toUpperCase(c));
	                capitalizeNext = false;
	            } else {	                
	                buffer.setCharAt(i, Character.toLowerCase(c));
	            }
	        }
	    }
	    return buffer.toString();
	}
}
