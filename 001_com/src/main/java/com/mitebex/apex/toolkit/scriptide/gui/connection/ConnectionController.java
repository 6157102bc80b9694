/*
 * Connects the connection list model to the Swing frame. Edit, delete and create act on the
 * model's current selection. A nested listener writes the whole model to the connections file
 * after every add, remove, change, selection or clearing event. Editing and creating share one
 * properties dialog, which is built on first use, filled with a connection, shown, and then asked
 * for its response. Failures in edit, delete and save are reported to the user as nonfatal and are
 * not thrown on.
 */
package com.mitebex.apex.toolkit.scriptide.gui.connection;

import com.mitebex.apex.toolkit.scriptide.Settings;
import com.mitebex.apex.toolkit.scriptide.datamodel.SelectableListEvent;
import com.mitebex.apex.toolkit.scriptide.datamodel.SelectableListListener;
import com.mitebex.apex.toolkit.scriptide.datamodel.connection.ConnectionInfo;
import com.mitebex.apex.toolkit.scriptide.datamodel.connection.ConnectionModel;
import com.mitebex.apex.toolkit.scriptide.datamodel.connection.WebserviceConnectionInfo;
import com.mitebex.apex.toolkit.scriptide.gui.ErrorHandler;
import com.mitebex.apex.toolkit.scriptide.gui.PropertiesDialog;
import com.mitebex.apex.toolkit.scriptide.util.DialogUtilities;
import com.mitebex.apex.toolkit.scriptide.util.Localization;
import com.mitebex.foundation.utility.Validator;

import java.io.IOException;

import javax.swing.JFrame;

public class ConnectionController 
{
    /**
     * The model whose selection edit and delete act on; the listener registered in the constructor
     * saves it on each of its events.
     */
    private ConnectionModel cn;
    private JFrame parent;
    /**
     * Built on first use by showProperties and reused afterwards, so each edit refills the same
     * fields rather than building a new dialog.
     */
    private WebservicePropertiesDialog propertiesDialog;
    
    public ConnectionController(ConnectionModel cn, JFrame parent)
    {
        Validator.nonnull(cn);
        Validator.nonnull(parent);
        
        this.cn = cn;
        this.parent = parent;
        // Because of this registration, even a plain selection change writes the connections file.
        cn.addSelectableListListener(new ConnectionListener());
    }
    
    public void edit()
    {
        try
        {
            // The cast requires the selection to be a webservice connection; a ClassCastException,
            // or any failure while showing the dialog, goes to the catch and is shown to the user.
            showProperties((WebserviceConnectionInfo)cn.getSelection());
        }
        catch(Exception e)
        {
            ErrorHandler.nonfatalInform(parent, e);
        }
    }
    
    public void delete()
    {
        try
        {
            // The model's remove event then saves the list through ConnectionListener.
            cn.remove(cn.getSelection());
        }
        catch(Exception e)
        {
            ErrorHandler.nonfatalInform(parent, e);
        }
    }
    
    public void select(ConnectionInfo ci)
    {
        cn.select(ci);
    }
    
    private PropertiesDialog.Response showProperties(WebserviceConnectionInfo info)
    {
        if(propertiesDialog == null) propertiesDialog = new WebservicePropertiesDialog(parent);
        propertiesDialog.setConnection(info, cn);
        // Returns the response the dialog holds once setVisible returns.
        return showProperties(propertiesDialog);
    }
    
    private PropertiesDialog.Response showProperties(PropertiesDialog dialog)
    {
        // The size is refreshed on every showing because the same dialog instance is reused for
        // different connections.
        DialogUtilities.updateSize(dialog);
        dialog.setVisible(true);
        return dialog.getResponse(); 
    }

    public WebserviceConnectionInfo newConnection()
    {
        // The new connection is built from localized placeholder labels, and it is removed again
        // if the user cancels, so only a confirmed connection stays in the model.
        WebserviceConnectionInfo info = cn.createConnection(Localization.getLabel(NEW_NAME), Localization.getLabel(NEW_URL), Localization.getLabel(NEW_USER),
                                                            Localization.getLabel(NEW_PASSWORD), Localization.getLabel(NEW_COMPANY));
        if(showProperties(info) == PropertiesDialog.Response.cancel)
        {
            cn.remove(info);
            return null;
        }
        // Selecting the new connection fires a selection event, which saves the list once more.
        select(info);
        return info;
    }

    /**
     * Handles every list event the same way, by saving, so the file tracks the model after each
     * change.
     */
    private class ConnectionListener implements SelectableListListener<ConnectionInfo>
    {
        @Override
        public void itemAdded(SelectableListEvent<ConnectionInfo> event) 
        {
            save();
        }

        @Override
        public void itemRemoved(SelectableListEvent<ConnectionInfo> event) 
        {
            save();
        }

        @Override
        public void itemChanged(SelectableListEvent<ConnectionInfo> event) 
        {
            save();
        }

        @Override
        public void itemSelected(SelectableListEvent<ConnectionInfo> event) 
        {
            save();
        }

        @Override
        public void selectionCleared(SelectableListEvent<ConnectionInfo> event) 
        {
            save();
        }
        
        private void save()
        {
                try
                {
                    // Writes the full model each time, not just the change, using the file and
                    // encoding from Settings; on IOException the user is told and the in-memory
                    // model is left as it is.
                    cn.save(Settings.getConnectionsFile(), Settings.getConnectionsEncoding());
                }
                catch(IOException e)
                {
                    ErrorHandler.nonfatalInform(parent, e);
                }
        }
    }    
    
    public static int counter;

    // Label keys are stored XOR-masked with a five-value key
    private static String decode(String s)
    {
        char[] chars = s.toCharArray();
        for(int i = 0; i < chars.length; i++)
        {
            int key;
            // The key repeats with period five: indexes 0 and 5 use the first value, and index 7
            // uses the third.
            switch(i % 5)
            {
                case 0:  key = 22; break;
                case 1:  key = 39; break;
                case 2:  key = 8; break;
                case 3:  key = 50; break;
                default: key = 37;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        // Interning makes equal decoded strings share a single instance.
        return new String(chars).intern();
    }

    /**
     * Decoded once at class load; each constant below takes one slot by its position.
     */
    private static final String[] labels = new String[]{decode(""), decode(""), decode(""),
         decode(""), decode("")};
    private static final String NEW_COMPANY = labels[0];
    private static final String NEW_PASSWORD = labels[1];
    private static final String NEW_NAME = labels[2];
    private static final String NEW_USER = labels[3];
    private static final String NEW_URL = labels[4];
}
