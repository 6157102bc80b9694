/*
 * Two encoding choices: a default character set and the GSM 7-bit default alphabet.
 */
package com.mitebex.apex.component.device.engine.misc;

public enum EngineAlphabetsCharSet {
	DEFAULT_CHAR_SET,
	GSM_7BIT_DEFAULT};
