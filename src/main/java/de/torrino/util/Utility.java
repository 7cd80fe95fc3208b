package de.torrino.util;

import de.torrino.annotation.NotNull;

/**
 * General helpers.
 */
public final class Utility {
	private Utility() {
	}

	/**
	 * Get a boolean parameter from the system properties.
	 *
	 * @param key property key
	 * @param defaultValue value used if the property is not set
	 * @return {@code true} if the property is {@code true} (ignoring case), the default if it is not set
	 */
	public static boolean getBooleanParameter(@NotNull String key, boolean defaultValue) {
		final String value = System.getProperty(key);
		return value != null ? Boolean.parseBoolean(value.trim()) : defaultValue;
	}

	/**
	 * Get an integer parameter from the system properties.
	 *
	 * @param key property key
	 * @param defaultValue value used if the property is not set or is no integer
	 * @return the property's value, or the default
	 */
	public static int getIntParameter(@NotNull String key, int defaultValue) {
		final String value = System.getProperty(key);
		if (value != null) {
			try {
				return Integer.parseInt(value.trim());
			} catch (NumberFormatException x) {
				System.err.printf("Property %s is no integer: %s%n", key, value);
			}
		}
		return defaultValue;
	}
}
