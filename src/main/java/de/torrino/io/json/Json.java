package de.torrino.io.json;

/**
 * JSON definitions.
 */
public final class Json {
	/** The environments in JSON text which hold values. */
	public enum Env {
		/** Inside an object: keys with values. */
		Object,
		/** Inside an array: values. */
		Array
	}

	private Json() {
	}
}
