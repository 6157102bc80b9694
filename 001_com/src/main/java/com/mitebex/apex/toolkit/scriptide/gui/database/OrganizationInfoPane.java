/*
 * Read-only form that shows an organization's name, with a localized caption in column 0 and a
 * non-editable text field in column 1 of a GridBagLayout. The pane is built once, and
 * setOrganization refills the field each time a different organization is selected.
 */
package com.mitebex.apex.toolkit.scriptide.gui.database;

import com.mitebex.apex.toolkit.scriptide.Settings;
import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.Organization;
import com.mitebex.apex.toolkit.scriptide.util.Localization;
import com.mitebex.foundation.utility.Validator;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class OrganizationInfoPane extends JPanel 
{
    private static final long serialVersionUID = 6960183052567564326L;

    public OrganizationInfoPane()
    {
        GridBagLayout gbLayout = new GridBagLayout();
        setLayout(gbLayout);

        // One constraints object serves both cells. GridBagLayout.setConstraints stores a copy, so
        // changing it for the text field does not affect the label. Settings that are not changed
        // later, such as anchor, size and weighty, carry over to the field.
        GridBagConstraints gbConstraints = new GridBagConstraints();
        gbConstraints.gridx = 0;
        gbConstraints.gridy = 0;
        gbConstraints.gridwidth = 1;
        gbConstraints.gridheight = 1;
        gbConstraints.fill = GridBagConstraints.NONE;
        gbConstraints.ipadx = 0;
        gbConstraints.ipady = 0;
        gbConstraints.anchor = GridBagConstraints.NORTHWEST;
        gbConstraints.weightx = 0.;
        gbConstraints.weighty = 0.;
        // weighty ends at 1, so this row takes the spare height, and the NORTHWEST anchor keeps
        // the caption at the top-left instead of centring it.
        gbConstraints.weighty = 1.;

        JLabel label = new JLabel(Localization.getLabel(labelKey));
        gbLayout.setConstraints(label, gbConstraints);
        add(label);

        gbConstraints.gridx = 1;
        gbConstraints.gridy = 0;
        // The field stretches across the width and takes all spare width through weightx 1, while
        // the caption keeps its preferred width.
        gbConstraints.fill = GridBagConstraints.HORIZONTAL;
        gbConstraints.weightx = 1.;

        // The field's column count comes from Settings, and it is not editable because the pane
        // only displays data.
        this.nameField = new JTextField(Settings.getTextFieldSize());
        this.nameField.setEditable(false);
        gbLayout.setConstraints(this.nameField, gbConstraints);
        add(this.nameField);
        
    }

    public void setOrganization(Organization org)
    {
        // A null organization is rejected before its name is read.
        Validator.nonnull(org);
        this.nameField.setText(org.getName());
    }

    // Removes the XOR mask from an encoded string literal.
    private static String decode(String s)
    {
        // Each character is XORed with a mask chosen by its index modulo 5, cycling through 50,
        // 102, 120, 89 and 17. For example, index 5 wraps to 0 and uses 50 again.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int mask;
            switch (i % 5)
            {
                case 0:
                    mask = 50;
                    break;
                case 1:
                    mask = 102;
                    break;
                case 2:
                    mask = 120;
                    break;
                case 3:
                    mask = 89;
                    break;
                default:
                    mask = 17;
                    break;
            }
            chars[i] = (char)(chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    private JTextField nameField;
    /**
     * Localization key for the caption shown before the name field.
     */
    private static final String labelKey = decode(""); 
}
