/*
 * Keeps the list of files open on the desktop, with an optional selection, and forwards list
 * events to registered listeners. Script files are identified by a DesktopScriptFile built from a
 * WSScript, whose equality rests on the code path, so contains, find and add all compare by path.
 * save, revert and setOutdated first change the file and then call files.changed, so listeners see
 * the updated state. add rejects a script whose path is already open.
 */
package com.mitebex.apex.toolkit.scriptide.datamodel.desktop;

import com.mitebex.apex.toolkit.scriptide.datamodel.SelectableList;
import com.mitebex.apex.toolkit.scriptide.datamodel.SelectableListListener;
import com.mitebex.apex.toolkit.scriptide.datamodel.workspace.WSScript;
import com.mitebex.apex.toolkit.scriptide.util.StandardExceptions;
import com.mitebex.foundation.utility.Validator;

import java.io.IOException;
import java.util.Enumeration;

public class DesktopModel {

    /**
     * Holds the open files and the current selection.
     */
    private SelectableList<DesktopFile> files;
    
    public static int toggle;
    private static final String duplicateMessage = decode("");
            
    // XOR-decodes a string constant with a five-step repeating key.
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 100;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 84;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public DesktopModel()
    {
        files = new SelectableList<DesktopFile>(false);
    }
    
    public void addSelectableListListener(SelectableListListener<DesktopFile> listener)
    {
        files.addSelectableListListener(listener);
    }

    public void removeSelectableListListener(SelectableListListener<DesktopFile> listener)
    {
        files.removeSelectableListListener(listener);
    }
    
    public int getNumFiles()
    {
        return files.getNumItems();
    }
    
    public DesktopFile getFile(int i)
    {
        return files.getItem(i);
    }
    
    public Enumeration<DesktopFile> getFiles()
    {
        return files.getItems();
    }
    
    public boolean contains(WSScript script)
    {
        // The probe exists only for comparison. Its constructor still validates the script's path
        // and calls FileUtilities.updateLastModified on it.
        return files.contains(new DesktopScriptFile(script));
    }
    
    /**
     * Returns true at the first outdated file; an empty list gives false.
     */
    public boolean containsOutdated()
    {
        Enumeration files = getFiles();
        while (files.hasMoreElements())
        {
            DesktopFile f = (DesktopFile) files.nextElement();
            if (f.isOutdated())
                return true;
        }
        
        return false;
    }
    
    public boolean containsOutdated(Enumeration<WSScript> enumeration)
    {
        int toggle = DesktopModel.toggle;
        Validator.nonnull(enumeration);
        while (enumeration.hasMoreElements())
        {
            WSScript s = enumeration.nextElement();
            // contains guards the find call, so only scripts that are open get dereferenced.
            if (contains(s) && find(s).isOutdated()) return true;
            if (toggle != 0)
                break;
        }
        return false;
    }
    
    /**
     * Returns the list's own instance equal to the probe, so the caller gets the file that holds
     * the loaded document rather than the empty probe.
     */
    public DesktopScriptFile find(WSScript script)
    {
        return (DesktopScriptFile) files.getListItem(new DesktopScriptFile(script));
    }
    
    public boolean hasSelection()
    {
        return files.hasSelection();
    }
    
    public DesktopFile getSelection()
    {
        return files.getSelection();
    }
    
    public void select(DesktopFile file)
    {
        files.select(file);
    }

    public void clearSelection()
    {
        files.clearSelection();
    }
    
    public DesktopScriptFile add(WSScript script)
    {
        DesktopScriptFile file = new DesktopScriptFile(script);

        // Adding the same script path a second time throws IllegalArgumentException, with the
        // script name in the message.
        if (files.contains(file))
            throw StandardExceptions.newInstance(IllegalArgumentException.class, duplicateMessage, script.getName());
        
        files.add(file);
        return file;
    }
    
    public void remove(DesktopFile file)
    {
        Validator.nonnull(file);
        files.remove(file);
    }
    
    public void save(DesktopFile file)
            throws IOException
    {
        Validator.nonnull(file);
        file.save();
        // Listeners are notified only after the file has been written and its flag cleared.
        files.changed(file);
    }
    
    public void revert(DesktopFile file)
            throws IOException
    {
        Validator.nonnull(file);
        file.revert();
        // The notification follows the reload, so listeners see the reverted text and the cleared
        // flag.
        files.changed(file);
    }
    
    public void setOutdated(DesktopFile file, boolean outdated)
    {
        Validator.nonnull(file);
        file.setOutdated(outdated);
        files.changed(file);
    }
}
