package com.mitebex.apex.toolkit.scriptide.gui.workspace;

public class WorkspaceController
{
}
