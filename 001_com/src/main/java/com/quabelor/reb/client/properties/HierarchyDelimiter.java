/*
 * Lists the five characters allowed as hierarchy delimiters. createFromCharValue maps a character
 * back to its constant by scanning values(), so '|' gives PIPE, and any character outside the
 * five, such as '/', throws IllegalArgumentException.
 */
package com.quabelor.reb.client.properties;

import java.io.Serializable;

public enum HierarchyDelimiter implements Serializable {

	COMMA(','),
	HYPHEN('-'),
	PIPE('|'),
	PLUS('+'),
	SPACE(' ');
	
	private char symbol;
	
	private HierarchyDelimiter() {
	}
	
	private HierarchyDelimiter(char symbol) {
		this.symbol = symbol;
	}
	
	public char getSymbol() {
		return symbol;
	}
	
	public static HierarchyDelimiter createFromCharValue(char charValue) {
		for (HierarchyDelimiter candidateValue : HierarchyDelimiter.values()) {
			if (candidateValue.getSymbol() == charValue) {
				return candidateValue;
			}
		}
		
		throw new IllegalArgumentException("charValue does not map to HierarchyDelimiter possible value");
	}
}
