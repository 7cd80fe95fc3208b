package de.torrino.generics;

/**
 * Shared empty constants.
 */
public final class Empty {
	/** An empty string array. */
	public static final String[] STRING_ARRAY = new String[0];

	private Empty() {
	}
}
