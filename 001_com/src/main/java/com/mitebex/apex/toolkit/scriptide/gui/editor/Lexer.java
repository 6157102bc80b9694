package com.mitebex.apex.toolkit.scriptide.gui.editor;

public class Lexer
{
}
