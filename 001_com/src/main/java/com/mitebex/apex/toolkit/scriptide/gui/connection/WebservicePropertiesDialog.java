/*
 * Dialog for editing one webservice connection, laid out as five labelled fields in a two-column
 * grid. setConnection loads a connection and its owning model into the fields. updateFromDialog,
 * which overrides the PropertiesDialog hook, writes the edited values back through the model.
 * setConnection must therefore run first, or updateFromDialog throws IllegalStateException. When
 * the model rejects values with IllegalArgumentException, that becomes an
 * InvalidPropertiesException with the same message.
 */
package com.mitebex.apex.toolkit.scriptide.gui.connection;

import com.mitebex.apex.toolkit.scriptide.datamodel.connection.ConnectionModel;
import com.mitebex.apex.toolkit.scriptide.datamodel.connection.WebserviceConnectionInfo;
import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.Node;
import com.mitebex.apex.toolkit.scriptide.gui.InvalidPropertiesException;
import com.mitebex.apex.toolkit.scriptide.gui.PropertiesDialog;
import com.mitebex.apex.toolkit.scriptide.util.Localization;
import com.mitebex.apex.toolkit.scriptide.util.StandardExceptions;
import com.mitebex.foundation.utility.Validator;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class WebservicePropertiesDialog extends PropertiesDialog 
{
    private static final long serialVersionUID = 6932532902941048785L;
    
    private JTextField nameField;
    private JTextField urlField;
    private JTextField userField;
    /**
     * Declared as JTextField but given a JPasswordField below, so input is masked while getText
     * still reads it.
     */
    private JTextField passwordField;
    private JTextField companyField;
    
    /**
     * Both stay null until setConnection runs; updateFromDialog checks for that.
     */
    private WebserviceConnectionInfo info;
    private ConnectionModel cn;
    
    public WebservicePropertiesDialog(Component c)
    {
        super(c);

        int flag = ConnectionController.counter;
        GridBagLayout g = new GridBagLayout();
        JPanel p = new JPanel(g);
        // One constraints object is changed and reused for every component;
        // GridBagLayout.setConstraints stores a copy, so later changes leave earlier components as
        // they were.
        GridBagConstraints c2 = new GridBagConstraints();

        c2.gridx = 0;
        c2.gridy = 0;
        c2.gridwidth = 1;
        c2.gridheight = 1;
        // Labels in column 0 get no fill and no weight, so they keep their preferred size at the
        // top-left of their cell.
        c2.fill = GridBagConstraints.NONE;
        c2.ipadx = 0;
        c2.ipady = 0;
        c2.anchor = GridBagConstraints.NORTHWEST;
        c2.weightx = 0;
        c2.weighty = 0;
        
        JLabel label = new JLabel(Localization.getLabel(NAME));
        g.setConstraints(label, c2);
        p.add(label);
        
        c2.gridy = 1;
        label = new JLabel(Localization.getLabel(URL));
        g.setConstraints(label, c2);
        p.add(label);
        
        c2.gridy = 2;
        label = new JLabel(Localization.getLabel(USER));
        g.setConstraints(label, c2);
        p.add(label);
        
        c2.gridy = 3;
        label = new JLabel(Localization.getLabel(PASSWORD));
        g.setConstraints(label, c2);
        p.add(label);

        c2.gridy = 4;
        label = new JLabel(Localization.getLabel(COMPANY));
        g.setConstraints(label, c2);
        p.add(label);        
        
        // Fields in column 1 stretch horizontally, and since only this column has weightx 1 it
        // takes all extra width.
        c2.gridx = 1;
        c2.gridy = 0;
        c2.fill = GridBagConstraints.HORIZONTAL;
        c2.weightx = 1;
        nameField = new JTextField();
        g.setConstraints(nameField, c2);
        p.add(nameField);
        
        c2.gridy = 1;
        urlField = new JTextField();
        g.setConstraints(urlField, c2);
        p.add(urlField);
        
        c2.gridy = 2;
        userField = new JTextField();
        g.setConstraints(userField, c2);
        p.add(userField);
        
        c2.gridy = 3;
        passwordField = new JPasswordField();
        g.setConstraints(passwordField, c2);
        p.add(passwordField);

        c2.gridy = 4;
        companyField = new JTextField();
        g.setConstraints(companyField, c2);
        p.add(companyField);

        // Passes the finished panel and the localized title to the base class to build the window.
        buildGUI(Localization.getLabel(TITLE), p);
        if(flag != 0) Node.z = !Node.z;
    }

    public void setConnection(WebserviceConnectionInfo info, ConnectionModel cn)
    {
        int flag = ConnectionController.counter;
        Validator.nonnull(info);
        Validator.nonnull(cn);
        
        this.info = info;
        this.cn = cn;
        // Every field is overwritten, so no values remain from a connection edited earlier in this
        // reused dialog.
        nameField.setText(info.getName());
        urlField.setText(info.getURL());
        userField.setText(info.getUser());
        passwordField.setText(info.getPassword());
        companyField.setText(info.getCompany());
        if(Node.z)
        {
            flag++;
            ConnectionController.counter = flag;
        }
    }
    
    @Override
    protected void updateFromDialog() throws InvalidPropertiesException
    {
        // Reached only if setConnection was never called.
        if(info == null) throw StandardExceptions.newInstance(IllegalStateException.class, INFO_MISSING_ERROR);
        if(cn == null)   throw StandardExceptions.newInstance(IllegalStateException.class, CONNECTION_MISSING_ERROR);

        try
        {
            // Values are passed as typed; checking them is left to the model.
            cn.updateConnection(info, nameField.getText(), urlField.getText(), userField.getText(),
                                passwordField.getText(), companyField.getText());
        }
        catch(IllegalArgumentException e)
        {
            // Keeps the model's message so the user sees why the values were refused.
            throw StandardExceptions.newInstance(InvalidPropertiesException.class, e.getMessage());
        }
    }

    // Label keys and messages are stored XOR-masked with a five-value key
    private static String decode(String s)
    {
        char[] chars = s.toCharArray();
        for(int i = 0; i < chars.length; i++)
        {
            int key;
            // Same five-step cycle as the controller's decode but with different values: index 6
            // uses the second one.
            switch(i % 5)
            {
                case 0:  key = 60; break;
                case 1:  key = 122; break;
                case 2:  key = 23; break;
                case 3:  key = 29; break;
                default: key = 18;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Eight entries; the constants below do not take them in order, for example USER is texts[4]
     * and COMPANY is texts[2].
     */
    private static final String[] texts = new String[]{decode(""),
      decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""),
   };
    private static final String TITLE = texts[0];
    private static final String NAME = texts[1];
    private static final String USER = texts[4];
    private static final String PASSWORD = texts[3];
    private static final String COMPANY = texts[2];
    private static final String URL = texts[5];
    private static final String CONNECTION_MISSING_ERROR = texts[6];
    private static final String INFO_MISSING_ERROR = texts[7];
}
