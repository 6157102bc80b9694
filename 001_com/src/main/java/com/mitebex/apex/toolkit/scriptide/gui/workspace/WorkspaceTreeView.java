package com.mitebex.apex.toolkit.scriptide.gui.workspace;

public class WorkspaceTreeView
{
}
