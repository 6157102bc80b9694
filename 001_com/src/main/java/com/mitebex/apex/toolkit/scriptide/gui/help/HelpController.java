package com.mitebex.apex.toolkit.scriptide.gui.help;

public class HelpController
{
}
