package com.mitebex.apex.toolkit.scriptide.datamodel.workspace;

import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.PackageVersion;

/**
 * Interface defining the behaviour of objects implemented by the
 * WSPackageVersionNode class.
 * 
 *
 */
public interface WSPackageVersion
extends PackageVersion, 
        WSItem {
}
