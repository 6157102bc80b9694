/*
 * Desktop file tied to a workspace script: its path and encoding come from the script, and the
 * name it reports is the script's name rather than the file name.
 */
package com.mitebex.apex.toolkit.scriptide.datamodel.desktop;

import com.mitebex.apex.toolkit.scriptide.datamodel.workspace.WSScript;

public class DesktopScriptFile extends DesktopFile {
    private WSScript script;

    public WSScript getScript() {
        return script;
    }
    
    @Override
    public String getName()
    {
        return script.getName();
    }
    
    DesktopScriptFile(WSScript script) {
        super(script.getCodePath(), script.getEncoding());
        this.script = script;
    }
}
