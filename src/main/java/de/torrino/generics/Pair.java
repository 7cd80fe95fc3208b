package de.torrino.generics;

import de.torrino.annotation.NotNull;

/**
 * A changeable pair of two values of the same type.
 *
 * @param <T> value type
 */
public final class Pair<T> {
	/** The first value. */
	public T first;
	/** The second value. */
	public T second;

	private Pair(T first, T second) {
		this.first = first;
		this.second = second;
	}

	/**
	 * Create a pair.
	 *
	 * @param first first value
	 * @param second second value
	 * @param <T> value type
	 * @return pair
	 */
	@NotNull
	public static <T> Pair<T> createPair(T first, T second) {
		return new Pair<>(first, second);
	}

	@Override
	public String toString() {
		return "(" + first + ", " + second + ")";
	}
}
