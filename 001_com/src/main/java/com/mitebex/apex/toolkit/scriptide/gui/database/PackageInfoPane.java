/*
 * Builds a read-only form with three rows, labels in the left column and values in the right, and
 * fills it from a ScriptPackage when setPackage is called. The constructor creates every field, so
 * setPackage works on any constructed instance and can be called again to replace the shown
 * values. Nothing is ever written back to the package.
 */
package com.mitebex.apex.toolkit.scriptide.gui.database;

import com.mitebex.apex.toolkit.scriptide.Settings;
import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.Node;
import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.ScriptPackage;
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
 * Package property editor sub panel
 */
class PackageInfoPane extends JPanel
{
	private static final long serialVersionUID = 432257339307968319L;
	private JTextField nameField;
	private JTextField typeField;
	private JTextArea descriptionField;
	
	/**
	 * Localization keys for the left-column labels. The constructor picks them by index, so the
	 * row each key lands in depends on the index used there, not on its position in this array.
	 */
	private static final String[] labelKeys = new String[]
	{
		/* 0 */ "",
		/* 1 */ "",
		/* 2 */ ""
	};
	
	public PackageInfoPane()
	{
		GridBagLayout gb = new GridBagLayout(); // row, col
		this.setLayout(gb);
		// One constraints object is reused for every cell. GridBagLayout.setConstraints stores a
		// copy, so changing gc for the next cell leaves earlier components where they were.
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
		
		JLabel firstLabel = new JLabel(Localization.getLabel(labelKeys[1]));
		gb.setConstraints(firstLabel, gc);
		this.add(firstLabel);
		
		gc.gridy = 1; // 1, 0
		JLabel secondLabel = new JLabel(Localization.getLabel(labelKeys[0]));
		gb.setConstraints(secondLabel, gc);
		this.add(secondLabel);
		
		gc.gridy = 2; // 2, 0
		JLabel thirdLabel = new JLabel(Localization.getLabel(labelKeys[2]));
		gb.setConstraints(thirdLabel, gc);
		this.add(thirdLabel);

		// The value column takes all spare width with weightx 1, while the labels keep weightx 0,
		// so resizing widens only the fields.
		gc.gridx = 1;
		gc.gridy = 0; // 0, 1
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.weightx = 1.0;

		this.nameField = new JTextField(Settings.getTextFieldSize());
		this.nameField.setEditable(false);
		gb.setConstraints(this.nameField, gc);
		this.add(this.nameField);
		
		gc.gridy = 1; // 1, 1
		this.typeField = new JTextField(Settings.getTextFieldSize());
		this.typeField.setEditable(false);
		gb.setConstraints(this.typeField, gc);
		this.add(this.typeField);
		
		gc.gridy = 2; // 2, 1
		// Only the description row gets weighty 1 and fill BOTH, so extra height goes to the
		// scrolled text area.
		gc.fill = GridBagConstraints.BOTH;
		gc.weighty = 1.0;

		this.descriptionField = new JTextArea(Settings.getTextAreaSize().height, Settings.getTextAreaSize().width);
		this.descriptionField.setEditable(false);
		JScrollPane sp = new JScrollPane(this.descriptionField, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		gb.setConstraints(sp, gc);
		this.add(sp);
		
		if (Node.z) DatabaseController.z++;
	}
	
	/**
	 * @param sp
	 * 	The package to show properties for
	 */
	public void setPackage(ScriptPackage sp)
	{
		Validator.nonnull(sp);
		this.nameField.setText(sp.getName());
		// getType must return a non-null value, or toString throws NullPointerException before the
		// description is set.
		this.typeField.setText(sp.getType().toString());
		this.descriptionField.setText(sp.getDescription());
	}
}
