package com.mitebex.apex.toolkit.scriptide.util;

import java.awt.Dialog;
import java.awt.Toolkit;

/**
 * Small helpers for the dialogs of the script IDE.
 */
public class DialogUtilities
{
	public static void beep()
	{
		Toolkit.getDefaultToolkit().beep();
	}

	/**
	 * Sizes the dialog to its content, never smaller than it is.
	 */
	public static void updateSize(Dialog dialog)
	{
		int width = dialog.getWidth();
		int height = dialog.getHeight();
		dialog.pack();
		dialog.setSize(Math.max(width, dialog.getWidth()), Math.max(height, dialog.getHeight()));
	}
}
