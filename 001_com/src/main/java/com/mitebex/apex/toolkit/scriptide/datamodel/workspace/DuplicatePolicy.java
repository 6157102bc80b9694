package com.mitebex.apex.toolkit.scriptide.datamodel.workspace;

/**
 * What the workspace does when a new item has the name of one of its siblings: fail, or give the new
 * item a unique name.
 */
public enum DuplicatePolicy {
  error,
  rename
}
