/*
 * Three replacement categories whose name can be turned into a readable title.
 */
package com.mitebex.apex.model;

public enum VacationReplacementCategory
{
	GROUP, COVERAGE, GLOBAL;

	public String getName()
	{
		return name();
	}

	/**
	 * Keeps the first character, lower-cases the rest, and turns each underscore into a space that
	 * upper-cases the next letter. For example, COVERAGE becomes "Coverage".
	 */
	public String getFormattedName() {
		StringBuffer formattedName = new StringBuffer(getName());
		boolean nextCharUpper = false;

		for (int i=1; i<formattedName.length(); i++) {
			char ch = formattedName.charAt(i);

			if(ch == '_')
			{
				formattedName.setCharAt(i, ' ');
				nextCharUpper = true;
			}
			else if(nextCharUpper)
			{
				formattedName.setCharAt(i, Character.toUpperCase(ch));
				nextCharUpper = false;
			}
			else
			{
				formattedName.setCharAt(i, Character.toLowerCase(ch));
			}
		}

		return formattedName.toString();
	}

	public String toString()
	{
		return getName();
	}	
}
