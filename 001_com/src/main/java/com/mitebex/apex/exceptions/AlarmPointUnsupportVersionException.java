/*
 * Runtime exception built from a message only, which it passes unchanged to
 * AlarmPointRuntimeException; it adds no cause or fields.
 */
package com.mitebex.apex.exceptions;

/**
 * <b>AlarmPointUnsupportVersionException</b>
 * \u5f53\u524d\u7aef\u4e0e\u670d\u52a1\u7aef\u7684\u5546\u4e1a\u7248\u672c\u4e0d\u4e00\u81f4
 */
public class AlarmPointUnsupportVersionException extends
		AlarmPointRuntimeException {
	private static final long serialVersionUID = -8856282301196972772L;

	public AlarmPointUnsupportVersionException(String msg) {
		super(msg);
	}
}
