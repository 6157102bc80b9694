/*
 * Presents a PackageVersion as a read-only form with four rows: label, revision, status and notes,
 * where the notes area takes the spare space. setVersion pulls each value from the version and
 * converts the revision and status to text, leaving the version itself unchanged. The pane is
 * built once in the constructor and can be refilled by calling setVersion again.
 */
package com.mitebex.apex.toolkit.scriptide.gui.database;

import com.mitebex.apex.toolkit.scriptide.Settings;
import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.Node;
import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.PackageVersion;
import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.VersionStatusEnum;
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
 * Version property editor sub panel
 */
class VersionInfoPane extends JPanel
{
	private JTextField labelField;
	private JTextField revisionField;
	private JTextField statusField;
	private JTextArea notesField;
	
	/**
	 * Keys are applied out of array order: rows 0 to 3 use indices 2, 3, 1 and 0, so reordering
	 * this array moves labels between rows.
	 */
	private static final String[] labelKeys = new String[]
	{
		/* 0 */ "",
		/* 1 */ "",
		/* 2 */ "",
		/* 3 */ ""
	};
	
	public VersionInfoPane()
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
		
		JLabel firstLabel = new JLabel(Localization.getLabel(labelKeys[2]));
		gb.setConstraints(firstLabel, gc);
		this.add(firstLabel);
		
		gc.gridy = 1;
		JLabel secondLabel = new JLabel(Localization.getLabel(labelKeys[3]));
		gb.setConstraints(secondLabel, gc);
		this.add(secondLabel);
		
		gc.gridy = 2;
		JLabel thirdLabel = new JLabel(Localization.getLabel(labelKeys[1]));
		gb.setConstraints(thirdLabel, gc);
		this.add(thirdLabel);
		
		gc.gridy = 3; // 3, 0
		JLabel fourthLabel = new JLabel(Localization.getLabel(labelKeys[0]));
		gb.setConstraints(fourthLabel, gc);
		this.add(fourthLabel);
		
		// This switches to the value column. HORIZONTAL fill with weightx 1 makes the three text
		// fields stretch with the pane.
		gc.gridx = 1;
		gc.gridy = 0; // 0, 1
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.weightx = 1.0;

		this.labelField = new JTextField(Settings.getTextFieldSize());
		this.labelField.setEditable(false);
		gb.setConstraints(this.labelField, gc);
		this.add(this.labelField);
		
		gc.gridy = 1; // 1, 1
		this.revisionField = new JTextField(Settings.getTextFieldSize());
		this.revisionField.setEditable(false);
		gb.setConstraints(this.revisionField, gc);
		this.add(this.revisionField);

		gc.gridy = 2; // 2, 1
		this.statusField = new JTextField(Settings.getTextFieldSize());
		this.statusField.setEditable(false);
		gb.setConstraints(this.statusField, gc);
		this.add(this.statusField);
		
		// The last row gets fill BOTH and weighty 1, so only the notes area grows vertically. Its
		// horizontal scrollbar stays visible even when the lines fit.
		gc.gridy = 3; // 3, 1
		gc.fill = GridBagConstraints.BOTH;
		gc.weighty = 1.0;

		this.notesField = new JTextArea(Settings.getTextAreaSize().height, Settings.getTextAreaSize().width);
		this.notesField.setEditable(false);
		JScrollPane sp = new JScrollPane(this.notesField, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		gb.setConstraints(sp, gc);
		this.add(sp);
		
		if (DatabaseController.z != 0) Node.z = !Node.z;
	}
	
	/**
	 * @param version
	 * 	The version to show properties for
	 */
	public void setVersion(PackageVersion version)
	{
		Validator.nonnull(version);
		// The revision is checked separately because its toString is called directly below, and a
		// null revision would raise NullPointerException there.
		Validator.nonnull(version.getRevision());
		this.revisionField.setText(version.getRevision().toString());
		// An unlabelled version shows an empty label field rather than the result of getVersion.
		// The field is explicitly cleared so that a previous version's label does not linger.
		if (version.isUnlabelled()) this.labelField.setText("");
		else
		{
			this.labelField.setText(version.getVersion());
			if (DatabaseController.z != 0) this.labelField.setText("");
		}
		// The status goes through VersionStatusEnum.getString rather than toString, so its text
		// comes from that helper's mapping.
		this.statusField.setText(VersionStatusEnum.getString(version.getStatus()));
		this.notesField.setText(version.getNotes());
	}
}
