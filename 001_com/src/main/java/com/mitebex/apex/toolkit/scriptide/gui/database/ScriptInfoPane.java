/*
 * Displays a Script's name and notes as a read-only two-row form. setScript copies both values in
 * and can be called repeatedly to switch scripts. Labels sit in column 0 at their natural width,
 * and the values in column 1 stretch across.
 */
package com.mitebex.apex.toolkit.scriptide.gui.database;

import com.mitebex.apex.toolkit.scriptide.Settings;
import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.Script;
import com.mitebex.apex.toolkit.scriptide.util.Localization;
import com.mitebex.foundation.utility.Validator;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

/**
 * Script property editor sub panel
 */
class ScriptInfoPane extends JPanel
{
	private static final long serialVersionUID = 6267429164699968039L;
	private JTextField nameField;
	private JTextArea notesField;
	
	/**
	 * Label keys are used in array order: index 0 labels the name row and index 1 labels the notes
	 * row.
	 */
	private static final String[] labelKeys = new String[]
	{
		/* 0 */ "",
		/* 1 */ ""
	};
	
	public ScriptInfoPane()
	{
		GridBagLayout gb = new GridBagLayout(); // row, col
		this.setLayout(gb);
		// This object is reused for every cell. setConstraints keeps its own copy, so later edits
		// to gc affect only components added afterwards.
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 0; // 0, 0
		gc.gridwidth = 1;
		gc.gridheight = 1;
		gc.fill = GridBagConstraints.NONE;
		gc.ipadx = 0;
		gc.ipady = 0;
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.weightx = 0.0;
		gc.weighty = 0.0;
		
		JLabel firstLabel = new JLabel(Localization.getLabel(labelKeys[0]));
		gb.setConstraints(firstLabel, gc);
		this.add(firstLabel);
		
		gc.gridy = 1; // 1, 0
		JLabel secondLabel = new JLabel(Localization.getLabel(labelKeys[1]));
		gb.setConstraints(secondLabel, gc);
		this.add(secondLabel);

		gc.gridx = 1;
		gc.gridy = 0; // 0, 1
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.weightx = 1.0;

		this.nameField = new JTextField(Settings.getTextFieldSize());
		this.nameField.setEditable(false);
		gb.setConstraints(this.nameField, gc);
		this.add(this.nameField);
		
		gc.gridy = 1; // 1, 1
		// The notes row is the only one with weighty 1, so it absorbs all extra height, while the
		// name row keeps its preferred height.
		gc.fill = GridBagConstraints.BOTH;
		gc.weighty = 1.0;

		// The JTextArea constructor takes rows then columns, so the configured height comes first
		// and the width second.
		this.notesField = new JTextArea(Settings.getTextAreaSize().height, Settings.getTextAreaSize().width);
		this.notesField.setEditable(false);
		JScrollPane sp = new JScrollPane(this.notesField, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		gb.setConstraints(sp, gc);
		this.add(sp);
	}
	
	/**
	 * @param s
	 * 	The script to show properties for
	 */
	public void setScript(Script s)
	{
		// This check runs before either field changes, so if it throws, both fields still show the
		// previous values.
		Validator.nonnull(s);
		this.nameField.setText(s.getName());
		this.notesField.setText(s.getNotes());
	}
}
