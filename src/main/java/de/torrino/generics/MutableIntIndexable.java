package de.torrino.generics;

import de.torrino.annotation.NotNull;

/**
 * An IntIndexable whose values can be changed.
 */
public interface MutableIntIndexable extends IntIndexable {
	/**
	 * Set the value at the given index.
	 *
	 * @param index index
	 * @param value new value
	 */
	void set(int index, int value);

	/**
	 * Swap two values.
	 *
	 * @param index1 first index
	 * @param index2 second index
	 */
	default void swap(int index1, int index2) {
		final int tmp = get(index1);
		set(index1, get(index2));
		set(index2, tmp);
	}

	/**
	 * View an array. Changes are written into the array.
	 *
	 * @param values viewed array
	 * @return mutable view
	 */
	@NotNull
	static MutableIntIndexable viewArray(@NotNull int[] values) {
		return new MutableIntIndexable() {
			@Override
			public void set(int index, int value) {
				values[index] = value;
			}

			@Override
			public int size() {
				return values.length;
			}

			@Override
			public int get(int index) {
				return values[index];
			}
		};
	}
}
