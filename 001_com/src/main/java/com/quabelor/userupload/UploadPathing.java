package com.quabelor.userupload;

import java.nio.file.Path;
import java.util.Optional;

import javax.validation.constraints.NotNull;

/**
 * A {@link UploadPathing} object encapsulates algorithms to get, and save at least, one path from a relative path within
 * a file upload request. It is as easy as using Unix command line: <code>getUploadPath="$givenRoot/$relativePath"</code>
 * and <code>getSavedPath="$givenRoot/$relativePath"</code> wrapped by safety concerns.
 * <p/>
 * Note that an implementation always return the same path for any given relative path. This implies a directory is both
 * a file and a path point to it. Thus, to keep two files separated, always use two different relative paths, otherwise
 * an implementation may group or overwrite one with the other.
 */
public interface UploadPathing {
	/**
	 * The returned path must lie under the implementation's root; escaping input is rejected
	 * rather than clamped.
	 */
	@NotNull Path getUploadPath(@NotNull Path relativePath);
	/**
	 * May equal the upload path, as it does in FixedRootUploadPathing.
	 */
	@NotNull Path getSavedPath(@NotNull Path relativePath);
	
	/**
	 * Gets the relative path from the given path. For symmetric implementation, use <code>user-provided-path</code> for
	 * the input (therefore {@link #getUploadPath(Path) that.getRelativePath(that.getUploadPath(user-provided-path))}
	 * and {@link #getSavedPath(Path) that.getRelativePath(that.getSavedPath(user-provided-path))} should return the same
	 * path as the input path as it always implies root being absolute path). Note trying to process the returned result
	 * with {@link #getUploadPath(Path)} and {@link #getSavedPath(Path)} may result in different path if the input path
	 * is not symmetric.
	 */
	@NotNull Optional<Path> getRelativePath(@NotNull Path aPath);
}
