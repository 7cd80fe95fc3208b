package de.torrino.util;

import de.torrino.annotation.NotNull;

/**
 * Base64 coding.
 */
public final class Base64 {
	private Base64() {
	}

	/**
	 * Encode bytes in Base64.
	 *
	 * @param data bytes to encode
	 * @return Base64 text, with padding and without line breaks
	 */
	@NotNull
	public static String encodeBytes(@NotNull byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
