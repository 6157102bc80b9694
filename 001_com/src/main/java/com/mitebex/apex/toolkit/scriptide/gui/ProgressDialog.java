/*
 * Shows a modal dialog with an indeterminate progress bar while a supplied task runs on its own
 * thread, which is started each time the dialog is shown. The cancel button sets a flag that the
 * task can poll through isCanceled, and it interrupts the worker thread if that thread is still
 * running. When complete is called, the bar fills and the cancel button is replaced by a close
 * button that hides the dialog. Because the dialog is modal, setVisible(true) blocks its caller
 * until the dialog is hidden.
 */
package com.mitebex.apex.toolkit.scriptide.gui;

import com.mitebex.apex.toolkit.scriptide.util.Localization;
import com.mitebex.foundation.utility.Validator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class ProgressDialog extends JDialog {
	private static final long serialVersionUID = 5332855028555907966L;

	private Runnable runnable;

	private Thread thread;

	private boolean canceled;

	private boolean complete;

	private JLabel noteLabel;

	private JProgressBar bar;

	private JOptionPane optionPane;

	private JButton cancelButton;

	private JButton closeButton;

	private static final String[] texts;
	// Decodes the stored localization keys and layout constraints.
	static {
		final String[] encoded = { "", "", "", "", "" };
		texts = new String[encoded.length];
		for (int textIndex = 0; textIndex < encoded.length; textIndex++) {
			final char[] chars = encoded[textIndex].toCharArray();
			int index = 0;
			do {
				final char key;
				switch (index % 5) {
					case 0:
						key = 80;
						break;
					case 1:
						key = '\f';
						break;
					case 2:
						key = 'T';
						break;
					case 3:
						key = 'J';
						break;
					default:
						key = '\021';
				}
				chars[index] = (char) (chars[index] ^ key);
				index++;
			} while (index < chars.length);
			texts[textIndex] = new String(chars).intern();
		}
	}

	public ProgressDialog(final String title, final Component parent, final Runnable runnable) {
		super(JOptionPane.getFrameForComponent(parent), title, true);
		Validator.nonnull(runnable);
		this.runnable = runnable;
		noteLabel = new JLabel(Localization.getLabel(texts[2]));
		bar = new JProgressBar();
		bar.setIndeterminate(true);
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(noteLabel, texts[3]);
		panel.add(bar, texts[4]);
		cancelButton = new JButton(Localization.getLabel(texts[1]));
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				canceled = true;
				// The null check covers a click before the dialog was ever shown, and isAlive
				// skips interrupting a task that has already ended.
				if (thread != null && thread.isAlive()) {
					thread.interrupt();
				}
			}
		});
		closeButton = new JButton(Localization.getLabel(texts[0]));
		closeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				setVisible(false);
			}
		});
		optionPane = new JOptionPane(panel, JOptionPane.INFORMATION_MESSAGE);
		optionPane.setOptions(new Object[] { cancelButton });
		setContentPane(optionPane);
		// The window's close box does nothing, so the dialog is dismissed only through its buttons
		// or setVisible(false).
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		pack();
		setLocationRelativeTo(parent);
	}

	@Override
	public void setVisible(final boolean b) {
		if (b) {
			// A new thread is made on every show, so showing twice runs the task twice; it starts
			// before the modal super.setVisible call, which blocks here until the dialog is
			// hidden.
			thread = new Thread(runnable);
			thread.start();
		}
		super.setVisible(b);
	}

	public void setNote(final String note) {
		noteLabel.setText(note);
		pack();
	}

	public boolean isCanceled() {
		return canceled;
	}

	public void cancel() {
		canceled = true;
	}

	public boolean isComplete() {
		return complete;
	}

	public void complete() {
		complete = true;
		bar.setIndeterminate(false);
		bar.setMinimum(0);
		bar.setMaximum(100);
		bar.setValue(100);
		// Swapping the option array replaces the cancel button with the close button, and pack
		// resizes the dialog to fit it.
		optionPane.setOptions(new Object[] { closeButton });
		pack();
	}
}
