package de.torrino.util;

import de.torrino.annotation.NotNull;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * File helpers.
 */
public final class FileTool {
	private FileTool() {
	}

	/**
	 * Load the content of a file.
	 *
	 * @param file file to read
	 * @return file content
	 * @throws IOException on read errors
	 */
	@NotNull
	public static byte[] load(@NotNull File file) throws IOException {
		return Files.readAllBytes(file.toPath());
	}

	/**
	 * Store content into a file, replacing what it held before.
	 *
	 * @param file file to write
	 * @param content new content
	 * @throws IOException on write errors
	 */
	public static void store(@NotNull File file, @NotNull byte[] content) throws IOException {
		Files.write(file.toPath(), content);
	}
}
