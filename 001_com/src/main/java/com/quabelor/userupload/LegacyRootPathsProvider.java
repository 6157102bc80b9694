/*
 * Supplies a list of root paths, declared non-null, through one method.
 */
package com.quabelor.userupload;

import java.nio.file.Path;
import java.util.List;

import javax.validation.constraints.NotNull;

public interface LegacyRootPathsProvider {
	@NotNull List<Path> getRoots();
}
