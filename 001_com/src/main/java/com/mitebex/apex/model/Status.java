/*
 * Two-state status whose string form is the constant name. It offers a case-insensitive lookup
 * from text and a formatter that turns a name into title case. The nested Heartbeat enum pairs
 * each heartbeat outcome with its stored text.
 */
package com.mitebex.apex.model;

/**
 * Represents the statuses an object can have: active or inactive.
 */
public enum Status {
	ACTIVE,
	INACTIVE;

	@Override
	public String toString() {
		return getName();
	}

	public String getName(){
		return name();
	}
	
	public boolean isActive() {
		return this.equals(ACTIVE);
	}

	/**
	 * Transforms toString or getName of the enum value e.g. EVENT_NAME will become Event Name.
	 * 
	 * @return The formatted name value
	 */
	public String getFormattedName() {
        // The loop starts at index 1, so the first letter keeps its case. For ACTIVE, A stays
        // upper case and CTIVE is lower-cased, giving "Active". An underscore becomes a space, and
        // the letter after it is upper-cased.
        StringBuffer buffer = new StringBuffer(getName());
        boolean capitalizeNext = false;
        
        for (int idx = 1; idx < buffer.length(); idx++) {
        	char nextChar = buffer.charAt(idx);
        	if (nextChar == '_') {
        		buffer.setCharAt(idx, ' ');
        		capitalizeNext = true;
        	} else if (capitalizeNext) {
        		buffer.setCharAt(idx, Character.toUpperCase(nextChar));
        		capitalizeNext = false;
        	} else {
        		buffer.setCharAt(idx, Character.toLowerCase(nextChar));
        	}
        }
        
        return buffer.toString();
    }
	
	/**
	 * Returns null when no constant matches. This includes a null val, because equalsIgnoreCase
	 * returns false for null; for example, "inactive" gives INACTIVE and "on" gives null.
	 */
	public static Status toEnum( String val ) {
		Status status = null;
		
		for (Status value : Status.values()) {
			if (value.getName().equalsIgnoreCase(val)) {
				status = value;
				break;
			}
		}

		return status;
	}

	public enum Heartbeat
	{
		OK( "OK" ),
		FAILED( "Failed" );

		String dbValue;

		private Heartbeat( String dbValue )
		{
			this.dbValue = dbValue;
		}

		public String getDbValue()
		{
			return dbValue;
		}

		/**
		 * Enum constants are single shared instances, so changing dbValue here changes it for
		 * every user of that constant in this JVM.
		 */
		public void setDbValue( String dbValue )
		{
			this.dbValue = dbValue;
		}


	}

}
