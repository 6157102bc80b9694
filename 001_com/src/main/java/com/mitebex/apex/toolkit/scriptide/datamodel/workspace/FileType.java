package com.mitebex.apex.toolkit.scriptide.datamodel.workspace;

public enum FileType
{
}
