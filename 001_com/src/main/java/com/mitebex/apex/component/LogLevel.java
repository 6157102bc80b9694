/*
 * Defines the application's log levels and maps each onto a log4j Level, with NORMAL and DETAILED
 * standing for log4j WARN and ALL. getUserValues gives the subset offered to users, and
 * getFormattedName builds a display label that names the log4j level for those two.
 */
package com.mitebex.apex.component;

import org.apache.logging.log4j.Level;

public enum LogLevel {

	OFF,
	DETAILED,
	TRACE,
	DEBUG,
	INFO,
	NORMAL,
	ERROR,
	FATAL;

	/**
	 * Offered to users in this order: INFO, DEBUG, TRACE.
	 */
	private static final LogLevel[] VISIBLE_USER_VALUES = new LogLevel[] {INFO, DEBUG, TRACE};

	public static LogLevel[] getUserValues(){
		return VISIBLE_USER_VALUES;
	}

	/**
	 * OFF has no case of its own and falls to the default branch, yielding Level.OFF, as would any
	 * constant without a case.
	 */
	public Level log4jLevel() {
		switch (this) {
			case DEBUG:
				return Level.DEBUG;
			case TRACE:
				return Level.TRACE;
			case INFO:
				return Level.INFO;
			case ERROR:
				return Level.ERROR;
			case FATAL:
				return Level.FATAL;
			case NORMAL:
				return Level.WARN;
			case DETAILED:
				return Level.ALL;
			default:
				return Level.OFF;
		}
	}

	@Override
	public String toString() {
		return getName();
	}

	public String getName() {
		return this.name();
	}

    public String getFormattedName() {
        StringBuffer buffer = new StringBuffer(getName());            
        String formattedName = "";

        // Change to lowercase after the first character 
        // Uppercase character after _ and replace _ with space 
        boolean capitalizeNext = false;
        for (int i = 1; i < buffer.length(); i++){
            char c = buffer.charAt(i);
            if (c == '_'){
                buffer.setCharAt(i, ' ');
                capitalizeNext = true;
            } else if (capitalizeNext){
                buffer.setCharAt(i, Character.toUpperCase(c));
                capitalizeNext = false;
            } else {
		buffer.setCharAt(i, Character.toLowerCase(c));
	    }
	}
        formattedName = buffer.toString();
        
         // For example NORMAL formats to "Normal (Warn)" and DETAILED to "Detailed (All)", while
         // INFO stays "Info".
         if (this.getName().equals(NORMAL.toString())) {
        	 formattedName = formattedName + " " + WARN;
         } else if (this.getName().equals(DETAILED.toString())) {
        	 formattedName = formattedName + " " + ALL;
         }
        return formattedName;
    }
    
    private static final String WARN = "(Warn)";
    private static final String ALL = "(All)";
}
