package de.torrino.generics;

import de.torrino.annotation.NotNull;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Indexed access to primitive double values.
 */
public interface DoubleIndexable extends Iterable<Double> {
	/**
	 * Get the number of values.
	 *
	 * @return number of values
	 */
	int size();

	/**
	 * Get the value at the given index.
	 *
	 * @param index index, between {@code 0} and {@code size() - 1}
	 * @return value at index
	 */
	double get(int index);

	@Override
	@NotNull
	default Iterator<Double> iterator() {
		return new Iterator<Double>() {
			private int index;

			@Override
			public boolean hasNext() {
				return index < size();
			}

			@Override
			public Double next() {
				if (index >= size()) {
					throw new NoSuchElementException();
				}
				return get(index++);
			}
		};
	}

	/**
	 * View an array.
	 *
	 * @param values viewed array
	 * @return double view
	 */
	@NotNull
	static DoubleIndexable viewArray(@NotNull double... values) {
		return new DoubleIndexable() {
			@Override
			public int size() {
				return values.length;
			}

			@Override
			public double get(int index) {
				return values[index];
			}
		};
	}
}
