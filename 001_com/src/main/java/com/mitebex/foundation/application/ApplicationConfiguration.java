package com.mitebex.foundation.application;

/**
 * Marker interface for any Module-Specific 
 * Application Configuration classes.
 * 
 */

public interface ApplicationConfiguration {
	// Nothing defined at this level
}
