package de.torrino.generics;

import de.torrino.annotation.NotNull;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Indexed access to primitive long values.
 */
public interface LongIndexable extends Iterable<Long> {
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
	long get(int index);

	@Override
	@NotNull
	default Iterator<Long> iterator() {
		return new Iterator<Long>() {
			private int index;

			@Override
			public boolean hasNext() {
				return index < size();
			}

			@Override
			public Long next() {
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
	 * @return long view
	 */
	@NotNull
	static LongIndexable viewArray(@NotNull long... values) {
		return new LongIndexable() {
			@Override
			public int size() {
				return values.length;
			}

			@Override
			public long get(int index) {
				return values[index];
			}
		};
	}
}
