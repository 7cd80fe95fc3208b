package de.torrino.generics;

/**
 * Helpers for primitive values.
 */
public final class Primitives {
	private Primitives() {
	}

	/**
	 * Are two doubles equal? {@code NaN} equals {@code NaN}, and {@code 0.0} differs from {@code -0.0},
	 * as {@link Double#compare(double, double)} sees them.
	 *
	 * @param v1 first value
	 * @param v2 second value
	 * @return {@code true} if both are equal
	 */
	public static boolean areEqual(double v1, double v2) {
		return Double.compare(v1, v2) == 0;
	}
}
