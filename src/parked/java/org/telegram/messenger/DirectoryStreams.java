package org.telegram.messenger;

import j$.util.stream.Stream;
import j$.util.stream.Stream$VivifiedWrapper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public abstract class DirectoryStreams {
	/**
	 * Throws IOException if the directory cannot be opened, before any stream is returned.
	 */
	public static Stream listDirectory(Path path) throws IOException {
		return Stream$VivifiedWrapper.convert(Files.list(path));
	}
}
