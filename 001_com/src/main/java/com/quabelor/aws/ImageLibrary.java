package com.quabelor.aws;

/**
 * Enumeration of bucket types for images.
 */
public enum ImageLibrary {
	IMAGES,
	SCRIPT_ICONS;
}
