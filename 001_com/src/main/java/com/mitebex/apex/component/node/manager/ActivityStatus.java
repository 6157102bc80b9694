/*
 * Lists the three activity states of a node component, with a predicate for each and two name
 * forms: getName and toString give the raw constant name, and getFormattedName gives a title-cased
 * display form.
 */
package com.mitebex.apex.component.node.manager;

public enum ActivityStatus {

	STARTED, 
	STOPPED,
	FAILED;
	
	@Override
	public String toString() {
		return getName();
	}

	public String getName(){
		return name();
	}

	public boolean isStarted() {
		return equals(STARTED);
	}
	
	public boolean isStopped() {
		return equals(STOPPED);
	}
	
	public boolean isFailed() {
	    return equals(FAILED);
	}
	
	public String getFormattedName(){
		StringBuffer formattedName = new StringBuffer(getName());
		
		boolean formatToUpper = false;
		// Starting at index 1 leaves the first letter uppercase and lowercases the rest, so
		// STOPPED becomes Stopped; an underscore would become a space, with the letter after it
		// kept uppercase.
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
