package com.mitebex.apex.toolkit.scriptide.gui.findreplace;

import com.mitebex.apex.toolkit.scriptide.gui.editor.ScriptEditor.EditorResult;
import com.mitebex.apex.toolkit.scriptide.gui.findreplace.FindReplaceAction.FindReplaceActionCommand;
import com.mitebex.apex.toolkit.scriptide.util.DialogUtilities;
import com.mitebex.apex.toolkit.scriptide.util.Localization;
import com.mitebex.foundation.utility.Resources;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;

/**
 * Display simple find and replace dialog. Restricted to one line of text.
 */
public class FindReplaceDialog extends JDialog {
	private static final long serialVersionUID = 3906084555348784948L;

	private static Resources resources;
	public static int z;

	private FindReplaceController frCtrl;
	private JComboBox findCombo;
	private JComboBox replaceCombo;
	private JLabel messageLabel;
	private JButton findButton;
	private JButton replaceButton;
	private JButton replaceFindButton;
	private JButton replaceAllButton;

	private boolean isSearchForward = true;
	private boolean isCaseSensitive = false;
	private boolean isWrapSearch = false;

	// Used to identify if search is different from previous.
	private String previousSearch = "";

	private ActionListener findTextListener = new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			clearMessage();
			clearPreviousSearch();
			replaceAllButton.setEnabled(getFindString().length() > 0);
		}
	};
	
	/**
	 * Action commands of the dialog buttons; the dialog handles the close
	 * action itself.
	 */
	private enum ButtonAction {
		FIND,
		REPLACE,
		REPLACE_FIND,
		REPLACE_ALL,
		CLOSE
	}
	
	private ActionListener buttonListener = new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			clearMessage();
			
			String command = event.getActionCommand();
			if (command.equals(ButtonAction.CLOSE.toString())) {
				// Notifies the controller and hides the dialog.
				closeDialog();
			} else if (validateSearchString()) {
				
				updateFindReplaceHistories();
				
				if (command.equals(ButtonAction.FIND.toString())) {
					FindReplaceAction action = createFindReplaceAction(FindReplaceAction.FindReplaceActionCommand.FIND);
					frCtrl.setActionCommand(action);
					if (action.getResult() == EditorResult.OK) {
						setReplaceButtonsEnabled(isFindStringSelected());
					} else {
						showEditorMessage(action.getResult(), false);
					}
					updatePreviousSearch();
				} else if (command.equals(ButtonAction.REPLACE.toString())) {
					FindReplaceAction action = createFindReplaceAction(FindReplaceAction.FindReplaceActionCommand.REPLACE);
					frCtrl.setActionCommand(action);
					showEditorMessage(action.getResult(), true);
				} else if (command.equals(ButtonAction.REPLACE_FIND.toString())) {
					FindReplaceAction action = createFindReplaceAction(FindReplaceAction.FindReplaceActionCommand.REPLACE_FIND);
					frCtrl.setActionCommand(action);
					showEditorMessage(action.getResult(), true);
					updatePreviousSearch();
				} else if (command.equals(ButtonAction.REPLACE_ALL.toString())) {
					FindReplaceAction action = createFindReplaceAction(FindReplaceAction.FindReplaceActionCommand.REPLACE_ALL);
					frCtrl.setActionCommand(action);
					if (action.getResultCount() == 0) {
						showMessage("", true);
					} else {
						showMessage("", false, action.getResultCount());
					}
				}
			}
		}
	};
	
	/**
	 * Builds and shows the dialog.
	 *
	 * @param frCtrl	Find replace controller.
	 * @param parent	Parent component.
	 */
	public FindReplaceDialog(FindReplaceController frCtrl, Component parent) {
    	super(JOptionPane.getFrameForComponent(parent), false);
    	this.frCtrl = frCtrl;
  
    	GridBagLayout layout = new GridBagLayout();
    	JPanel topPnl = new JPanel(layout);
    	GridBagConstraints gbc = createDefaultConstraints();
    	gbc.insets = new Insets(0, 0, 5, 10);

    	// Add labels to dialog.
    	JLabel findLabel = new JLabel(Localization.getLabel(strings[11]));
    	layout.setConstraints(findLabel, gbc);
    	topPnl.add(findLabel);

    	gbc.gridy = 1;
    	JLabel replaceLabel = new JLabel(Localization.getLabel(strings[13]));
    	layout.setConstraints(replaceLabel, gbc);
    	topPnl.add(replaceLabel);

    	// Add find and replace controls to dialog.
    	gbc.gridx = 1;
    	gbc.gridy = 0;
    	gbc.fill = GridBagConstraints.HORIZONTAL;
    	gbc.weightx = 1;
    	gbc.insets = new Insets(0, 0, 5, 0);

    	findCombo = new JComboBox(new DefaultComboBoxModel());
    	findCombo.addActionListener(findTextListener);
        findCombo.setEditable(true);
    	layout.setConstraints(findCombo, gbc);
    	topPnl.add(findCombo);

    	gbc.gridy = 1;
    	replaceCombo = new JComboBox(new DefaultComboBoxModel());
    	replaceCombo.setEditable(true);
    	layout.setConstraints(replaceCombo, gbc);
    	topPnl.add(replaceCombo);

    	// Add direction and options controls to dialog.
    	JPanel pnlOptions = new JPanel(new GridLayout(1, 2));
    	gbc.gridx = 0;
    	gbc.gridy = 2;
    	gbc.gridwidth = 2;
    	gbc.insets = new Insets(10, 0, 0, 0);
    	pnlOptions.add(createDirectionPanel());

    	gbc.gridy = 3;
    	gbc.gridwidth = 2;
    	gbc.insets = new Insets(5, 0, 0, 0);
    	pnlOptions.add(createOptionsPanel());
    	layout.setConstraints(pnlOptions, gbc);
    	topPnl.add(pnlOptions);

    	// Adds a message label for messages.
    	gbc.gridy = 4;
    	messageLabel = new JLabel();
    	messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
    	messageLabel.setFont(new Font(messageLabel.getFont().getFontName(),
    	                                      Font.ITALIC,
    	                                      messageLabel.getFont().getSize()));
    	messageLabel.setText(" ");
    	
    	layout.setConstraints(messageLabel, gbc);
    	topPnl.add(messageLabel);

    	// Adds dialog button to panel.
    	gbc.gridx = 0;
    	gbc.gridy = 5;
    	gbc.gridwidth = 2;
    	gbc.fill = GridBagConstraints.BOTH;
    	gbc.weighty = 1;
    	gbc.insets = new Insets(10, 0, 0, 0);

    	JPanel buttonPnl = createButtonPanel();
    	layout.setConstraints(buttonPnl, gbc);
    	topPnl.add(buttonPnl);

    	// Routes the window close to the close action.
    	setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    	addWindowListener(new WindowAdapter() {
    		public void windowClosing(WindowEvent event) {
    			closeDialog();
    		}
    	});

    	JPanel back = new JPanel();
    	back.add(topPnl);
    	getContentPane().add(back);

    	// Replace buttons always initiate in a disabled state.
    	setReplaceButtonsEnabled(false);
    	setReplaceAllButtonEnabled(false);

    	this.setTitle(Localization.getLabel(strings[12]));
    	
    	// Populates combo boxes.
    	populateFindComboBox();
    	populateReplaceComboBox();

    	if (getCurrentSelection() != null) {
    		findCombo.setSelectedItem(getCurrentSelection());
    		setReplaceButtonsEnabled(true);
    		setReplaceAllButtonEnabled(true);
    	}

    	setLocationRelativeTo(parent);
    	pack();
    	setVisible(true);
    }
    
	/**
	 * Builds the direction panel. Controls what direction the normal find
	 * and replace actions will occur.
	 *
	 * @return	The direction panel.
	 */
	private JPanel createDirectionPanel() {
		JPanel pnl = new JPanel(new GridLayout(0, 1));
		pnl.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
		                                               Localization.getLabel(strings[17])));

		ButtonGroup btnGroup = new ButtonGroup();
		JRadioButton radioBtn = new JRadioButton(Localization.getLabel(strings[19]));
		radioBtn.addItemListener(
				new ItemListener() {
					public void itemStateChanged(ItemEvent event) {
						isSearchForward = event.getStateChange() == ItemEvent.SELECTED;
						clearPreviousSearch();
					}
				});
		radioBtn.setSelected(true);
		pnl.add(radioBtn);
		btnGroup.add(radioBtn);

		radioBtn = new JRadioButton(Localization.getLabel(strings[18]));
		pnl.add(radioBtn);
		btnGroup.add(radioBtn);

		return pnl;
	}

	/**
	 * Builds the options panel including match case and wrap search options.
	 *
	 * @return	The options panel.
	 */
	private JPanel createOptionsPanel() {
		JPanel pnl = new JPanel(new GridLayout(0, 1));
		pnl.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
		                                               Localization.getLabel(strings[16])));
		JCheckBox checkBox = new JCheckBox(Localization.getLabel(strings[14]));
		checkBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				isCaseSensitive = event.getStateChange() == ItemEvent.SELECTED;
				clearPreviousSearch();
			}
		});
		pnl.add(checkBox);

		checkBox = new JCheckBox(Localization.getLabel(strings[15]));
		pnl.add(checkBox);
		checkBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				isWrapSearch = event.getStateChange() == ItemEvent.SELECTED;
				clearPreviousSearch();
			}
		});

		return pnl;
	}

	/**
	 * Create the button panel for the dialog.
	 *
	 * @return Button panel.
	 */
	private JPanel createButtonPanel() {
		GridBagLayout layout = new GridBagLayout();
    	JPanel pnl = new JPanel(layout);

    	GridBagConstraints gbc = createDefaultConstraints();
    	gbc.insets = new Insets(0, 10, 5, 0);

    	findButton = new JButton(Localization.getLabel(strings[7]));
    	findButton.setDefaultCapable(true);
        findButton.setMnemonic(65488);
    	findButton.setActionCommand(ButtonAction.FIND.toString());
    	findButton.addActionListener(buttonListener);
    	layout.setConstraints(findButton, gbc);
    	pnl.add(findButton);

    	gbc.gridx = 0;
    	gbc.gridy = 1;

    	replaceButton = new JButton(Localization.getLabel(strings[10]));
        replaceButton.setMnemonic(KeyEvent.VK_R);
    	replaceButton.setActionCommand(ButtonAction.REPLACE.toString());
    	replaceButton.addActionListener(buttonListener);
    	layout.setConstraints(replaceButton, gbc);
    	pnl.add(replaceButton);

    	gbc.gridx = 1;
    	gbc.gridy = 0;

    	replaceFindButton = new JButton(Localization.getLabel(strings[8]));
    	replaceFindButton.setActionCommand(ButtonAction.REPLACE_FIND.toString());
    	replaceFindButton.addActionListener(buttonListener);
    	layout.setConstraints(replaceFindButton, gbc);
    	pnl.add(replaceFindButton);

    	gbc.gridx = 1;
    	gbc.gridy = 1;

    	replaceAllButton = new JButton(Localization.getLabel(strings[6]));
    	replaceAllButton.setActionCommand(ButtonAction.REPLACE_ALL.toString());
    	replaceAllButton.addActionListener(buttonListener);
    	layout.setConstraints(replaceAllButton, gbc);
    	pnl.add(replaceAllButton);

    	gbc.gridx = 1;
    	gbc.gridy = 2;

    	JButton closeButton = new JButton(Localization.getLabel(strings[9]));
    	closeButton.setActionCommand(ButtonAction.CLOSE.toString());
    	closeButton.addActionListener(buttonListener);
    	layout.setConstraints(closeButton, gbc);
    	pnl.add(closeButton);
    	
    	return pnl;
	}

	/**
	 * Create default GBC with the same properties.
	 *
	 * @return Initialized GridBagConstraints.
	 */
	private GridBagConstraints createDefaultConstraints() {
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 0;
		gbc.weighty = 0;

		return gbc;
	}

	/**
	 * Sets the find string when the dialog initiates from selected text.
	 *
	 * @param selectedString The selected string.
	 */
	public void setFindString(String selectedString) {
    	if (selectedString.length() > 0 && !selectedString.equals(getFindString())) {
    		findCombo.setSelectedItem(selectedString);
    		setReplaceButtonsEnabled(true);
    		setReplaceAllButtonEnabled(true);
    	}
    }

	/**
	 * Retrieve the find string.
	 *
	 * @return Find string.
	 */
    private String getFindString() {
    	return (String)findCombo.getSelectedItem();
    }

	/**
	 * Retrieve the replace string.
	 *
	 * @return Replace string.
	 */
    private String getReplaceString() {
    	String replaceString = (String)replaceCombo.getSelectedItem();
        if (replaceString == null) {
            replaceString = "";
        }
        
        return replaceString;
    }

	/**
	 * Displays an informational message based on resource key to bundled resources.
	 *
	 * @param key	Key to value to format and display.
	 * @param beep	True to produce an error beep.
	 * @param args	Optional arguments.
	 */
	private void showMessage(String key, boolean beep, Object... args) {
		
		messageLabel.setText(MessageFormat.format(resources.getString(key), args));
		if (beep) {
			DialogUtilities.beep();
		}
	}

	/**
	 * Displays a message for an editor result and beeps. An OK result clears
	 * the message; start and end of file results use a distinct message when
	 * the search repeats the previous one.
	 *
	 * @param result	Editor result of find operation.
	 * @param replace	True if message is from replace operation.
	 * @param args		Optional arguments.
	 */
	private void showEditorMessage(EditorResult result, boolean replace, Object... args) {
		String message = "";
		String key = null;

		switch (result) {
		case OK:
			clearMessage();
			break;
		case NO_SELECT :
			key = strings[0];
			break;
		case FAILED:
			if (replace) {
				message = MessageFormat.format(resources.getString(strings[3]), args);
			} else {
				message = MessageFormat.format(resources.getString(strings[1]), args);
			}
			break;
		case START_OF_FILE :
			if (isRepeatSearch()) {
				key = strings[5];
			} else {
				if (replace) {
					key = strings[3];
				} else {
					key = strings[1];
				}
			}
			break;
		case END_OF_FILE :
			if (isRepeatSearch()) {
				key = strings[4];
			} else {
				if (replace) {
					key = strings[3];
				} else {
					key = strings[1];
				}
			}
			break;
		default :
			key = strings[2];
			break;
		}

		if (key != null) {
			message = MessageFormat.format(resources.getString(key), args);
		}

		if (message.length() > 0) {
			messageLabel.setText(message);
			DialogUtilities.beep();
		}
	}

	/**
	 * Clears message from the message label.
	 */
	private void clearMessage() {
		messageLabel.setText(" ");
	}

	/**
	 * Set replace and find buttons enabled status.
	 *
	 * @param isEnabled	True to enable button(s).
	 */
	private void setReplaceButtonsEnabled(boolean isEnabled) {
		replaceButton.setEnabled(isEnabled);
		replaceFindButton.setEnabled(isEnabled);
	}

	/**
	 * Set replace all button enabled status.
	 *
	 * @param isEnabled	True to enable button.
	 */
	private void setReplaceAllButtonEnabled(boolean isEnabled) {
		replaceAllButton.setEnabled(isEnabled);
	}

	/**
	 * Populates the find history from those stored in the FindReplaceController.
	 */
	private void populateFindComboBox() {
		for (String findString : frCtrl.getFindHistory()) {
			findCombo.addItem(findString);
		}
	}

	/**
	 * Populates the replace history from those stored in the FindReplaceController.
	 */
	private void populateReplaceComboBox() {
		for (String replaceString : frCtrl.getReplaceHistory()) {
			replaceCombo.addItem(replaceString);
		}
	}

	/**
	 * Return the current selection from the editor.
	 *
	 * @return	Current selected string.
	 */
	private String getCurrentSelection() {
		return frCtrl.getCurrentSelection();
	}

	/**
	 * Return a boolean value indicating that the current selected string in the
	 * editor matches the find string.
	 *
	 * @return True if current selection matches the find string.
	 */
	private boolean isFindStringSelected() {
		boolean result = false;
		String selectedStr = frCtrl.getCurrentSelection();
		
		if (selectedStr != null && selectedStr.length() > 0) {
			result = selectedStr.equalsIgnoreCase(getFindString());
		}
		
		return result;
	}
	
	/**
	 * Prepends the search string to the front of the find history list and
	 * replace string to the replace history list, unless it equals the most
	 * recent entry.
	 */
	private void updateFindReplaceHistories() {
		String findString = getFindString();
		if (findString != null && findString.length() > 0) {
			// Add first item to combo and controller lists.
			if (frCtrl.getFindHistory().size() == 0) {
				frCtrl.getFindHistory().add(findString);
				findCombo.addItem(findString);
			}

			// Prepend find string to list.
			if (!frCtrl.getFindHistory().get(0).equals(findString)) {
				frCtrl.getFindHistory().add(0, findString);
				findCombo.insertItemAt(findString, 0);
			}
		}
		
		String replaceString = getReplaceString();
		if (replaceString != null && replaceString.length() > 0) {
			// Add first item to combo and controller lists.
			if (frCtrl.getReplaceHistory().size() == 0) {
				frCtrl.getReplaceHistory().add(replaceString);
				replaceCombo.addItem(replaceString);
			}

			// Prepend replace string to list.
			if (!frCtrl.getReplaceHistory().get(0).equals(replaceString)) {
				frCtrl.getReplaceHistory().add(0, replaceString);
				replaceCombo.insertItemAt(replaceString, 0);
			}
		}
	}
	
	/**
	 * Clears the previous search.
	 */
	private void clearPreviousSearch() {
		previousSearch = "";
	}
	
	/**
	 * Updates the previous search with the search string.
	 */
	private void updatePreviousSearch() {
		previousSearch = getFindString();
	}
	
	/**
	 * Indicates if the current find operation is a repeat of the previous find operation.
	 * Repeat find operations require a different method of handling the message based
	 * on the results.
	 * 
	 * @return True if the current find operation is a repeat of the previous.
	 */
	private boolean isRepeatSearch() {
		if (isCaseSensitive) {
			return getFindString().equals(previousSearch);
		} 
		
		return getFindString().equalsIgnoreCase(previousSearch);		
	}
	
	/**
	 * Validates the search string.
	 *
	 * @return True if the search is valid.
	 */
	private boolean validateSearchString() {
		boolean isValid = true;

		if (getFindString().length() == 0) {
			isValid = false;
			showMessage(strings[0], true);
		}

		return isValid;
	}

	/**
	 * Create a find replace action from the current settings.
	 * 
	 * @param command	Command to set.
	 * @return	Initialized find replace action.
	 */
	private FindReplaceAction createFindReplaceAction(FindReplaceActionCommand command) {
		FindReplaceAction action = new FindReplaceAction(command,
				getFindString(),
				getReplaceString(),
				isSearchForward, isCaseSensitive, isWrapSearch);
		
		return action;
	}

	/**
	 * Close the dialog and notify the controller.
	 */
	private void closeDialog() {
		frCtrl.setActionCommand(createFindReplaceAction(FindReplaceActionCommand.CLOSE));
		setVisible(false);
	}
	
	private final static String[] strings;
	
	// Strings are stored XOR-encoded and decoded once at class load.
	static
	{
		final String[] encoded = {
			"", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", ""
		};
		final String[] ret = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++)
		{
			ret[index] = decode(encoded[index]);
		}
		strings = ret;
		resources = new Resources(new String[] { strings[20] });
	}
	
	/**
	 * Reverses the XOR encoding of a stored string.
	 *
	 * @param value	Encoded string.
	 * @return Decoded, interned string.
	 */
	private static String decode(String value) {
		char[] chars = value.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int mask;
			switch (i % 5)
			{
				case 0:
					mask = 116;
					break;
				case 1:
					mask = 105;
					break;
				case 2:
					mask = 14;
					break;
				case 3:
					mask = 124;
					break;
				default:
					mask = 59;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}
}
