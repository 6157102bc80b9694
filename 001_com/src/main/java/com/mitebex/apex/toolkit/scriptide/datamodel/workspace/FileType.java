package com.mitebex.apex.toolkit.scriptide.datamodel.workspace;

/**
 * The kinds of workspace file: the saved workspace, whose scripts stand in their own files, and an
 * export, which holds the scripts' code itself.
 */
public enum FileType {
  save,
  export
}
