package com.mitebex.apex.model.scripts.actions;

public enum ActionShape
{
	RECTANGLE,
	CIRCLE,
	DIAMOND,
	ROUNDED,
	CYLINDER,
	TRIANGLE
}
