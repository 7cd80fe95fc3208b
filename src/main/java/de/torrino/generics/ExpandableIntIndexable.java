package de.torrino.generics;

import de.torrino.annotation.NotNull;

import java.util.Arrays;

/**
 * An IntIndexable to which values can be added.
 */
public interface ExpandableIntIndexable extends IntIndexable {
	/**
	 * Add a value at the end.
	 *
	 * @param value added value
	 * @return the expanded indexable
	 */
	@NotNull
	ExpandableIntIndexable add(int value);

	/**
	 * Get a new empty expandable indexable.
	 *
	 * @return empty expandable indexable
	 */
	@NotNull
	static ExpandableIntIndexable empty() {
		return new Impl();
	}

	/** Array based implementation. */
	final class Impl extends IntIndexable.Base implements ExpandableIntIndexable {
		private int[] values = new int[8];
		private int size;

		@Override
		@NotNull
		public ExpandableIntIndexable add(int value) {
			if (size == values.length) {
				values = Arrays.copyOf(values, 2 * size);
			}
			values[size++] = value;
			return this;
		}

		@Override
		public int size() {
			return size;
		}

		@Override
		public int get(int index) {
			if (index < 0 || index >= size) {
				throw new IndexOutOfBoundsException("index " + index + " for size " + size);
			}
			return values[index];
		}
	}
}
