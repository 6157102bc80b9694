/*
 * Three status values a script package version reports through getStatus.
 */
package com.mitebex.apex.model.scripts;

public enum ScriptPackageVersionStatus
{
    PRODUCTION, DEVELOPMENT, ARCHIVE
};
