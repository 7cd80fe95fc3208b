package de.torrino.generics.util;

import de.torrino.annotation.NotNull;

/**
 * A counter.
 */
public final class Counter {
	private int value;

	private Counter() {
	}

	/**
	 * Get a simple counter starting at 0.
	 *
	 * @return new counter
	 */
	@NotNull
	public static Counter simple() {
		return new Counter();
	}

	/** Add 1. */
	public void add1() {
		++value;
	}

	/**
	 * Get the value.
	 *
	 * @return counted value
	 */
	public int getValue() {
		return value;
	}
}
