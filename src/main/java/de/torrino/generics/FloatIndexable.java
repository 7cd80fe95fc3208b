package de.torrino.generics;

import de.torrino.annotation.NotNull;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Indexed access to primitive float values.
 */
public interface FloatIndexable extends Iterable<Float> {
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
	float get(int index);

	@Override
	@NotNull
	default Iterator<Float> iterator() {
		return new Iterator<Float>() {
			private int index;

			@Override
			public boolean hasNext() {
				return index < size();
			}

			@Override
			public Float next() {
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
	 * @return float view
	 */
	@NotNull
	static FloatIndexable viewArray(@NotNull float... values) {
		return new FloatIndexable() {
			@Override
			public int size() {
				return values.length;
			}

			@Override
			public float get(int index) {
				return values[index];
			}
		};
	}
}
