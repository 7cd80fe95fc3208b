package de.torrino.generics;

import de.torrino.annotation.NotNull;

/**
 * An unchangeable pair of two values with possibly different types.
 *
 * @param <A> type of first value
 * @param <B> type of second value
 */
public final class OrderedPair<A, B> {
	/** The first value. */
	public final A first;
	/** The second value. */
	public final B second;

	public OrderedPair(A first, B second) {
		this.first = first;
		this.second = second;
	}

	/**
	 * Create a pair.
	 *
	 * @param first first value
	 * @param second second value
	 * @param <A> type of first value
	 * @param <B> type of second value
	 * @return pair
	 */
	@NotNull
	public static <A, B> OrderedPair<A, B> create(A first, B second) {
		return new OrderedPair<>(first, second);
	}

	@Override
	public String toString() {
		return "(" + first + ", " + second + ")";
	}
}
