package de.torrino.generics;

import de.torrino.annotation.NotNull;

/**
 * A value with a name.
 *
 * @param <T> value type
 */
public final class NamedValue<T> {
	@NotNull
	private final String name;
	private final T value;

	private NamedValue(@NotNull String name, T value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * Create a named value.
	 *
	 * @param name name
	 * @param value value
	 * @param <T> value type
	 * @return named value
	 */
	@NotNull
	public static <T> NamedValue<T> of(@NotNull String name, T value) {
		return new NamedValue<>(name, value);
	}

	@NotNull
	public String getName() {
		return name;
	}

	public T getValue() {
		return value;
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
