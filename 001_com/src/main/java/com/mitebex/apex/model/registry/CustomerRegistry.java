/*
 * Declares two accessors for one value: a UUID form and a String form.
 */
package com.mitebex.apex.model.registry;

import java.util.UUID;

public interface CustomerRegistry {
	UUID get();
	
	String getString();
}
