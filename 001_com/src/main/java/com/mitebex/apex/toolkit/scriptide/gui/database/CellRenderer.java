/*
 * Renders each node of the script database tree as a one-line label chosen by the node's runtime
 * type. The inherited renderer first sets up the icon, colours and focus state. The text is then
 * replaced with one of the following: the name of a root, organization, script type or script; a
 * package's name and type; or a version's revision, version label and status. The fixed label
 * fragments come from the static text array, which is built once when the class loads.
 */
package com.mitebex.apex.toolkit.scriptide.gui.database;

import com.mitebex.apex.toolkit.scriptide.Settings;
import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.Organization;
import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.PackageVersion;
import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.Root;
import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.Script;
import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.ScriptPackage;
import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.ScriptTypeNode;
import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.VersionStatusEnum;
import com.mitebex.foundation.utility.Validator;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

class CellRenderer extends DefaultTreeCellRenderer
{
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf,
                                                  int row, boolean hasFocus)
    {
        // Runs first so the inherited icon, selection colours and fallback text are in place; a
        // value of any type not tested below keeps that fallback text.
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        
        if (value instanceof Root)
        {
            setText(((Root)value).getName());
            return this;
        }
        
        if (value instanceof Organization)
        {
            setText(((Organization)value).getName());
            return this;
        }

        if (value instanceof ScriptPackage)
        {
            // The package type is joined to its name with text[0], the same fragment that
            // separates a version from its status.
            setText(((ScriptPackage)value).getName() + text[0] + ((ScriptPackage)value).getType().toString() + "");
            return this;
        }

        if (value instanceof PackageVersion)
        {
            PackageVersion revNode = (PackageVersion)value;
            // The revision is printed in the label, so it is checked for null before the text is
            // built.
            Validator.nonnull(revNode.getRevision());
            
            String version = null;
            // An unlabelled version shows the fixed text[1] in place of its own version string.
            if (!revNode.isUnlabelled())
            {
                version = revNode.getVersion();
            }else
            {
                version = text[1];
            }
            
            // Label order is the Settings revision prefix, the revision, a space, the version
            // text, text[0], then the status text from VersionStatusEnum.
            setText(Settings.getRevisionPrefix() + revNode.getRevision().toString() + " " + version + text[0] + VersionStatusEnum.getString(revNode.getStatus()) + "");
            return this;
        }

        if (value instanceof ScriptTypeNode)
        {
            ScriptTypeNode typeNode = (ScriptTypeNode)value;
            setText(typeNode.getName());
            return this;
        }
 
        if (value instanceof Script)
        {
            Script script = (Script)value;
            // The script branch falls through to the shared return below instead of returning
            // here.
            setText(script.getName());
        }

        return this;
    }

    // Removes the XOR mask from an encoded string literal.
    private static String decode(String s)
    {
        char[] chars = s.toCharArray();
        // Each character is XORed with a mask picked by its index modulo 5, so the masks repeat
        // every five characters. Index 7 gives 7 % 5 = 2 and mask 122, while index 4 takes the
        // default 93, the same mask as index 0.
        for (int i = 0; i < chars.length; i++)
        {
            int mask;
            switch (i % 5)
            {
                case 0:
                    mask = 93;
                    break;
                case 1:
                    mask = 96;
                    break;
                case 2:
                    mask = 122;
                    break;
                case 3:
                    mask = 69;
                    break;
                default:
                    mask = 93;
                    break;
            }
            chars[i] = (char)(chars[i] ^ mask);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }
    
    /**
     * text[0] is placed between a name and its type or status, and text[1] stands for a missing
     * version label.
     */
    private static final String[] text = { decode(""), decode("") };
}
