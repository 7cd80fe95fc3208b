package de.torrino.util;

import de.torrino.annotation.NotNull;

import java.util.Locale;

/**
 * Formats for memory sizes.
 */
public enum MemFormat {
	/** Decimal units: 1 kB is 1000 bytes. */
	Base10(1000, "kB", "MB", "GB", "TB", "PB", "EB");

	private final int base;
	@NotNull
	private final String[] units;

	MemFormat(int base, @NotNull String... units) {
		this.base = base;
		this.units = units;
	}

	/**
	 * Get a short text for a size.
	 *
	 * @param bytes size in bytes
	 * @return text like {@code "512 B"} or {@code "12.3 MB"}
	 */
	@NotNull
	public String toString(long bytes) {
		if (Math.abs(bytes) < base) {
			return bytes + " B";
		}
		double value = bytes;
		int unit = -1;
		while (Math.abs(value) >= base && unit < units.length - 1) {
			value /= base;
			++unit;
		}
		return String.format(Locale.US, "%.1f %s", value, units[unit]);
	}
}
