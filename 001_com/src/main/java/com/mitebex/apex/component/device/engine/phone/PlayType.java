/*
 * Enumerates play types; only PHRASE, CHARACTERS and TTS report true from
 * isRelevenceEngineSupported.
 */
package com.mitebex.apex.component.device.engine.phone;

public enum PlayType {
	PHRASE,
	NAME,
	MESSAGE,
	CHARACTERS,
	NUMBER,
	MONEY,
	ORDINAL,
	DATE,
	DTMF,
	TTS;
	public boolean isRelevenceEngineSupported(){
		return this == PHRASE || this == CHARACTERS || this == TTS;
	}
}
