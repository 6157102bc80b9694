/*
 * Base for modal OK/Cancel dialogs: a subclass passes its body to buildGUI and copies edited
 * values back in updateFromDialog. The option pane's value property drives the flow, so OK hides
 * the dialog only if updateFromDialog succeeds, while Cancel or the close box hide it at once.
 * After setVisible(true) returns, getResponse reads the pane's final value.
 */
package com.mitebex.apex.toolkit.scriptide.gui;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public abstract class PropertiesDialog extends JDialog {
	public enum Response {
		ok, cancel
	}

	private JOptionPane optionPane;

	private Component parent;

	public PropertiesDialog(final Component parent) {
		super(JOptionPane.getFrameForComponent(parent), true);
		this.parent = parent;
	}

	@Override
	public void setVisible(final boolean b) {
		if (b) {
			// Resetting the value before each show stops a previous answer from reaching
			// getResponse; buildGUI must have run, or optionPane is null.
			optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
		}
		super.setVisible(b);
	}

	public Response getResponse() {
		int value = ((Integer) optionPane.getValue()).intValue();
		if (value == JOptionPane.OK_OPTION) {
			return Response.ok;
		} else {
			return Response.cancel;
		}
	}

	protected void buildGUI(final String title, final JComponent body) {
		optionPane = new JOptionPane(body, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
		setContentPane(optionPane);
		optionPane.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(final PropertyChangeEvent e) {
				String prop = e.getPropertyName();
				if (prop.equals(JOptionPane.VALUE_PROPERTY)) {
					if (optionPane.getValue() != JOptionPane.UNINITIALIZED_VALUE) {
						if (((Integer) optionPane.getValue()).intValue() == JOptionPane.OK_OPTION) {
							try {
								updateFromDialog();
								setVisible(false);
							} catch (InvalidPropertiesException e2) {
								ErrorHandler.nonfatalInform(getParent(), e2);
								// Resetting the value keeps the dialog open and lets the next OK
								// click fire a fresh change.
								optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
							}
						} else {
							setVisible(false);
						}
					}
				}
			}
		});
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(final WindowEvent we) {
				// Closing the window counts as Cancel and goes through the same listener path.
				optionPane.setValue(Integer.valueOf(JOptionPane.CANCEL_OPTION));
			}
		});
		setTitle(title);
		pack();
		setLocationRelativeTo(parent);
	}

	protected abstract void updateFromDialog() throws InvalidPropertiesException;
}
