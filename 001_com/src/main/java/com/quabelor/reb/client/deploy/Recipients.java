/*
 * Collects deployment target names without duplicates and renders them as one comma-separated
 * string.
 */
package com.quabelor.reb.client.deploy;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Recipients implements Serializable {
	
	private static final long serialVersionUID = -6701052450675677878L;
	private Set<String> targetNames;
	
	/**
	 * Copies the list into a new HashSet, which drops duplicates and replaces any earlier names; a
	 * null list makes the HashSet constructor throw.
	 */
	public void setTargetNames(List<String> targetNames) {
		this.targetNames = new HashSet<>(targetNames);
	}
	
	public void addTargetNames(List<String> targetNames) {
		if(this.targetNames != null) {
			this.targetNames.addAll(targetNames);
		} else {
			setTargetNames(targetNames);
		}
	}
	
	public Set<String> getTargetNames() {
		return targetNames;
	}
	
	public String getTargetNamesAsString() {
		return getTargetNamesAsString(this.targetNames);
	}
	
	/**
	 * Skips null and empty names and wraps any name containing a comma in double quotes, so {"a",
	 * "b,c"} gives a,"b,c" in set iteration order. A null or empty set gives an empty string.
	 */
	private String getTargetNamesAsString(Set<String> targetNames) {
		StringBuilder targetNameStrBuf = new StringBuilder();

		if(targetNames != null && !targetNames.isEmpty()) {
			boolean isFirst = true;
			for(String name : targetNames) {
				if(name != null && !name.isEmpty()) {
					if(name.contains(",")) {
						name = "\"" + name + "\"";
					}
					if(isFirst) {
						isFirst=false;
					} else {
						targetNameStrBuf.append(",");
					}
					targetNameStrBuf.append(name);
				}
			}
		}
		return targetNameStrBuf.toString();
	}
}
