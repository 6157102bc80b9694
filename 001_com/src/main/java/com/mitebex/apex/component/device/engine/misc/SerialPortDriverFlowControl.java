/*
 * Declares no methods and only gives the three flow control modes the int codes 0, 1 and 2.
 */
package com.mitebex.apex.component.device.engine.misc;

public interface SerialPortDriverFlowControl {

	/** Serial port flow control modes. */
	public static final int FLOW_CONTROL_NONE = 0;
	public static final int FLOW_CONTROL_HARDWARE = 1;
	public static final int FLOW_CONTROL_SOFTWARE = 2;
}
