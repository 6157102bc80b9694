/*
 * Shows a Root's name in a single read-only row, with a label on the left and a text field on the
 * right, and refreshes it each time setRoot is called.
 */
package com.mitebex.apex.toolkit.scriptide.gui.database;

import com.mitebex.apex.toolkit.scriptide.Settings;
import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.Root;
import com.mitebex.apex.toolkit.scriptide.util.Localization;
import com.mitebex.foundation.utility.Validator;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Root property editor sub panel
 */
class RootInfoPane extends JPanel
{
	private static final long serialVersionUID = -21519190466026373L;
	private JTextField nameField;
	
	private static final String labelKey = "";
	
	public RootInfoPane()
	{
		GridBagLayout gb = new GridBagLayout(); // row, col
		this.setLayout(gb);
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
		// This overrides the 0.0 above. The only row gets weighty 1 and takes all spare height,
		// and the NORTHWEST anchor keeps the label and the horizontally filled field pinned to the
		// top left rather than centred.
		gc.weighty = 1.0;
		
		JLabel rootLabel = new JLabel(Localization.getLabel(labelKey));
		gb.setConstraints(rootLabel, gc);
		this.add(rootLabel);
		
		gc.gridx = 1;
		gc.gridy = 0; // 0, 1
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.weightx = 1.0;

		// The field is not editable, so the pane only displays the name and never writes it back.
		this.nameField = new JTextField(Settings.getTextFieldSize());
		this.nameField.setEditable(false);
		gb.setConstraints(this.nameField, gc);
		this.add(this.nameField);
	}
	
	/**
	 * @param root
	 * 	The root to show properties for
	 */
	public void setRoot(Root root)
	{
		Validator.nonnull(root);
		this.nameField.setText(root.getName());
	}
}
