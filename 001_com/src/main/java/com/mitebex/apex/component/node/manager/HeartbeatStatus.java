/*
 * Lists a node's heartbeat states, with raw and display names; isAlive compares by identity, which
 * is exact for enum constants.
 */
package com.mitebex.apex.component.node.manager;

public enum HeartbeatStatus {

	ALIVE,
	WARNING,
	UNREACHABLE,
	UNKNOWN;
	
	@Override
	public String toString() {
		return getName();
	}
	
	public String getName(){
		return name();
	}
	
	public boolean isAlive() {
	    return this == ALIVE;
	}
	
	public String getFormattedName(){
		StringBuffer formattedName = new StringBuffer(getName());
		
		boolean formatToUpper = false;
		// Same title-casing as ActivityStatus: index 0 is kept and the rest is lowercased, so
		// UNREACHABLE becomes Unreachable.
		for(int i = 1;i < formattedName.length();i++){
			char current = formattedName.charAt(i);
			if('_'==current){
				formattedName.setCharAt(i, ' ');
				formatToUpper = true;
			}else{
				if(formatToUpper){
					formattedName.setCharAt(i, Character.toUpperCase(current));
					formatToUpper=false;
				}else{
					formattedName.setCharAt(i, Character.toLowerCase(current));
				}
			}
		}
		return formattedName.toString();
	}
}
