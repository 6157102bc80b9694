package com.quabelor.userupload;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;

import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.ThreadSafe;
import javax.validation.constraints.NotNull;

/**
 * A simple {@link UploadPathing} class that resolves the given relative path against the given fixed root as the upload
 * path. The saved path of a file is the same as the uploaded path.
 */
@Immutable
@ThreadSafe
final class FixedRootUploadPathing implements UploadPathing {
	
	private final Path root;
	
	FixedRootUploadPathing(@NotNull Path root) {
		// Normalised once so the startsWith checks below compare like with like.
		this.root = root.normalize();
	}

	@Override
	@NotNull public Path getUploadPath(Path relativePath) {
		// Any root component is stripped first, so an absolute input is treated as relative;
		// "/a/b" becomes "a/b".
		Path uploadPath = root.resolve(forceBecomeRelative(relativePath)).normalize();
		// After normalising, ".." segments could climb above root; e.g. "../x" resolves outside
		// and is rejected.
		if (!uploadPath.startsWith(root)) {
			throw new IllegalArgumentException(relativePath + " attempts to jump out of root path");
		}
		return uploadPath;
	}

	@Override
	@NotNull public Path getSavedPath(Path relativePath) {
		return getUploadPath(relativePath);
	}

	@Override
	@NotNull public Optional<Path> getRelativePath(Path aPath) {
		Path normalizedPath = aPath.normalize();
		if (!normalizedPath.startsWith(root)) {
			return Optional.empty();
		}
		// Strips root's name elements; e.g. root /r/c and /r/c/a/b give a/b.
		return Optional.of(normalizedPath.subpath(root.getNameCount(), normalizedPath.getNameCount()));
	}
	
	private Path forceBecomeRelative(Path aPath) {
		// An empty path or a bare root like "/" has no names, so it maps to root itself.
		if (aPath.getNameCount() <= 0) {
			return Paths.get(".");
		}
		return aPath.subpath(0, aPath.getNameCount());
	}

}
