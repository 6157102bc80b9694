/*
 * Integer constants naming two modes, PDU as 2 and ASCII as 1, plus an SMS_PARTS count of 8.
 */
package com.mitebex.apex.component.device.engine.gsm;

public class GsmConstants {
	
	public static final int MODE_PDU = 2;
	public static final int MODE_ASCII = 1;

	public static final int SMS_PARTS = 8;
}
