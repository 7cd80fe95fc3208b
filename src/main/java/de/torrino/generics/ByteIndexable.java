package de.torrino.generics;

import de.torrino.annotation.NotNull;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Indexed access to primitive byte values.
 */
public interface ByteIndexable extends Iterable<Byte> {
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
	byte get(int index);

	/**
	 * Is this indexable empty?
	 *
	 * @return {@code true} if there are no values
	 */
	default boolean isEmpty() {
		return size() == 0;
	}

	@Override
	@NotNull
	default Iterator<Byte> iterator() {
		return new Iterator<Byte>() {
			private int index;

			@Override
			public boolean hasNext() {
				return index < size();
			}

			@Override
			public Byte next() {
				if (index >= size()) {
					throw new NoSuchElementException();
				}
				return get(index++);
			}
		};
	}

	/**
	 * Get a view of the values from the given index to the end.
	 *
	 * @param fromIndex first index included
	 * @return tail view
	 */
	@NotNull
	default ByteIndexable tailSet(int fromIndex) {
		return frozen().tailSet(fromIndex);
	}

	/**
	 * Get an unchangeable copy.
	 *
	 * @return frozen copy
	 */
	@NotNull
	default ByteIndexable frozen() {
		final byte[] copy = new byte[size()];
		for (int i = 0; i < copy.length; ++i) {
			copy[i] = get(i);
		}
		return viewArray(copy);
	}

	/**
	 * View an array.
	 *
	 * @param values viewed array
	 * @return byte view
	 */
	@NotNull
	static ByteIndexable viewArray(@NotNull byte... values) {
		return new ArrayView(values, 0, values.length);
	}

	/** View of a part of an array. Tail sets of it are flat views of the same array. */
	final class ArrayView implements ByteIndexable {
		@NotNull
		private final byte[] values;
		private final int offset;
		private final int size;

		private ArrayView(@NotNull byte[] values, int offset, int size) {
			this.values = values;
			this.offset = offset;
			this.size = size;
		}

		@Override
		public int size() {
			return size;
		}

		@Override
		public byte get(int index) {
			if (index < 0 || index >= size) {
				throw new IndexOutOfBoundsException("index " + index + " for size " + size);
			}
			return values[offset + index];
		}

		@Override
		@NotNull
		public ByteIndexable tailSet(int fromIndex) {
			if (fromIndex < 0 || fromIndex > size) {
				throw new IndexOutOfBoundsException("fromIndex " + fromIndex + " for size " + size);
			}
			return new ArrayView(values, offset + fromIndex, size - fromIndex);
		}
	}
}
