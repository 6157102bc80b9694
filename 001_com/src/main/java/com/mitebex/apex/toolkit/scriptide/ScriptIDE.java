/*
 * Starts the script IDE: it forces the settings to load, sends exceptions from the Swing event
 * thread and from any other thread to a fatal error handler, opens the main window at the
 * configured size, and may then invert Node.flag.
 */
package com.mitebex.apex.toolkit.scriptide;

import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.Node;
import com.mitebex.apex.toolkit.scriptide.gui.ErrorHandler;
import com.mitebex.apex.toolkit.scriptide.gui.MainFrame;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Toolkit;

import javax.swing.JFrame;

public class ScriptIDE
{
	public static void main(String[] args) throws Exception
	{
		// Reading this field first runs the Settings static initializer, so settings problems
		// surface before any window is built.
		boolean defaultValue = Settings.flag;

		Toolkit.getDefaultToolkit().getSystemEventQueue().push(new EventQueue()
		{
			@Override
			protected void dispatchEvent(AWTEvent newEvent)
			{
				try
				{
					super.dispatchEvent(newEvent);
				}
				catch(Exception x)
				{
					ErrorHandler.fatal(null, x);
				}
			}
		});
		Thread.setDefaultUncaughtExceptionHandler
		(
			new Thread.UncaughtExceptionHandler()
			{
				@Override
				public void uncaughtException(Thread thread, Throwable x)
				{
					ErrorHandler.fatal(null, x);
				}
			}
		);
		JFrame.setDefaultLookAndFeelDecorated(false);
		MainFrame main = new MainFrame();
		main.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		main.setSize(Settings.getFrameSize());
		main.setVisible(true);

		if (defaultValue) Node.flag = !Node.flag;
	}
}
