package com.mitebex.apex.toolkit.scriptide.gui.desktop;

import com.mitebex.apex.toolkit.scriptide.datamodel.config.ConfigModel;
import com.mitebex.apex.toolkit.scriptide.datamodel.desktop.DesktopScriptFile;
import com.mitebex.apex.toolkit.scriptide.gui.editor.Editor;
import com.mitebex.apex.toolkit.scriptide.gui.editor.ScriptEditor;
import com.mitebex.apex.toolkit.scriptide.gui.editor.SyntaxStyledDocument;

import java.io.IOException;

/**
 * Frame for scripts
 *
 */
public class ScriptIFrame extends DesktopIFrame
{
    //==========================================================
    // Class Constants
    //==========================================================
    /**
     * Automatically generated serial release UID
     */
    private static final long serialVersionUID = 3387482486988565751L;


    //==========================================================
    // ScriptIFrame Methods
    //==========================================================
    /**
     * Public constructor.
     * 
     * @param file
     *            file to display
     * @param cfg
     *            ConfigModel used for editor appearance and display preferences
     * @throws IOException
     *             if read error occurs
     */
    public ScriptIFrame(DesktopScriptFile file, ConfigModel cfg) throws IOException
    {
        super(file, cfg);
    }


    //==========================================================
    // DesktopIFrame Methods
    //==========================================================
    /*
     * (non-Javadoc)
     * @see DesktopIFrame#createEditor(SyntaxStyledDocument, ConfigModel)
     */
    protected Editor createEditor(SyntaxStyledDocument doc, ConfigModel cfg)
    {
        return new ScriptEditor(doc, cfg);
    }

}
