/*
 * Wraps Files.list so callers get a raw Stream over a directory's entries.
 */
package org.telegram.messenger;


import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

public abstract class DirectoryStreams {
	public static Stream listDirectory(Path path) throws IOException {
		return Files.list(path);
	}
}
