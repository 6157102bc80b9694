/*
 * Five script kinds, used by ScriptPackageVersion to find scripts by type.
 */
package com.mitebex.apex.model.scripts;

public enum ScriptType
{
	PROCESS, HANDLER, PRESENTATION, CONTACT, INTERACTION
}
