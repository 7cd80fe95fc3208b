package de.torrino.generics.tuple;

import de.torrino.annotation.NotNull;

/**
 * Creation of tuples.
 */
public final class Tuple {
	private Tuple() {
	}

	/**
	 * Create a tuple of three values.
	 *
	 * @param v1 first value
	 * @param v2 second value
	 * @param v3 third value
	 * @param <T1> type of first value
	 * @param <T2> type of second value
	 * @param <T3> type of third value
	 * @return tuple
	 */
	@NotNull
	public static <T1, T2, T3> ITuple3<T1, T2, T3> of(T1 v1, T2 v2, T3 v3) {
		return new ITuple3<T1, T2, T3>() {
			@Override
			public T1 _1() {
				return v1;
			}

			@Override
			public T2 _2() {
				return v2;
			}

			@Override
			public T3 _3() {
				return v3;
			}

			@Override
			public String toString() {
				return "(" + v1 + ", " + v2 + ", " + v3 + ")";
			}
		};
	}
}
