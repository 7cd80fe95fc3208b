package de.torrino.generics;

import de.torrino.annotation.NotNull;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.IntConsumer;
import java.util.function.IntFunction;
import java.util.function.IntUnaryOperator;
import java.util.function.ToIntFunction;

/**
 * Indexed access to primitive int values.
 * <p>
 * Methods starting with {@code view} return lazy views,
 * while {@link #frozen()} returns an unchangeable snapshot.
 */
public interface IntIndexable extends Iterable<Integer> {
	/** Handler for entries, i.e. index and value. */
	@FunctionalInterface
	interface IntEntryConsumer {
		void accept(int index, int value);
	}

	/** Mapping from int to char. */
	@FunctionalInterface
	interface IntToCharFunction {
		char applyAsChar(int value);
	}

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
	int get(int index);

	@Override
	@NotNull
	default Iterator<Integer> iterator() {
		return new Iterator<Integer>() {
			private int index;

			@Override
			public boolean hasNext() {
				return index < size();
			}

			@Override
			public Integer next() {
				if (index >= size()) {
					throw new NoSuchElementException();
				}
				return get(index++);
			}
		};
	}

	/**
	 * Get an unchangeable copy.
	 *
	 * @return frozen copy
	 */
	@NotNull
	default IntIndexable frozen() {
		return initByIndex(size(), this::get);
	}

	/**
	 * Get a view in reverse order.
	 *
	 * @return reverse view
	 */
	@NotNull
	default IntIndexable reverse() {
		return viewByIndex(size(), idx -> get(size() - 1 - idx));
	}

	/**
	 * Get a rotated view: its element {@code i} is this element {@code (i + steps) mod size}.
	 *
	 * @param steps rotation steps, may be negative
	 * @return rotated view
	 */
	@NotNull
	default IntIndexable rotated(int steps) {
		return viewByIndex(size(), idx -> get(Math.floorMod(idx + steps, size())));
	}

	/**
	 * Get a view of the values before the given index.
	 *
	 * @param toIndex first index excluded
	 * @return head view
	 */
	@NotNull
	default IntIndexable headSet(int toIndex) {
		if (toIndex < 0 || toIndex > size()) {
			throw new IndexOutOfBoundsException("toIndex " + toIndex + " for size " + size());
		}
		return viewByIndex(toIndex, this::get);
	}

	/**
	 * Get a view of the values from the given index to the end.
	 *
	 * @param fromIndex first index included
	 * @return tail view
	 */
	@NotNull
	default IntIndexable tailSet(int fromIndex) {
		if (fromIndex < 0 || fromIndex > size()) {
			throw new IndexOutOfBoundsException("fromIndex " + fromIndex + " for size " + size());
		}
		return viewByIndex(size() - fromIndex, idx -> get(idx + fromIndex));
	}

	/**
	 * Get a view with values mapped to objects.
	 *
	 * @param mapper value mapper
	 * @param <T> element type of the view
	 * @return indexable view
	 */
	@NotNull
	default <T> Indexable<T> view(@NotNull IntFunction<? extends T> mapper) {
		return Indexable.viewByIndex(size(), idx -> mapper.apply(get(idx)));
	}

	/**
	 * Get a view with mapped values.
	 *
	 * @param op value mapper
	 * @return mapped view
	 */
	@NotNull
	default IntIndexable viewOp(@NotNull IntUnaryOperator op) {
		return viewByIndex(size(), idx -> op.applyAsInt(get(idx)));
	}

	/**
	 * View the values cast to bytes.
	 *
	 * @return byte view
	 */
	@NotNull
	default ByteIndexable viewAsByte() {
		final IntIndexable base = this;
		return new ByteIndexable() {
			@Override
			public int size() {
				return base.size();
			}

			@Override
			public byte get(int index) {
				return (byte)base.get(index);
			}
		};
	}

	/**
	 * View the values mapped to chars.
	 *
	 * @param mapper value mapper
	 * @return char view
	 */
	@NotNull
	default CharIndexable viewAsChar(@NotNull IntToCharFunction mapper) {
		final IntIndexable base = this;
		return new CharIndexable() {
			@Override
			public int size() {
				return base.size();
			}

			@Override
			public char get(int index) {
				return mapper.applyAsChar(base.get(index));
			}
		};
	}

	/**
	 * Call an action for each value.
	 *
	 * @param action value consumer
	 */
	default void forEachInt(@NotNull IntConsumer action) {
		final int size = size();
		for (int i = 0; i < size; ++i) {
			action.accept(get(i));
		}
	}

	/**
	 * Call an action for each entry.
	 *
	 * @param action consumer of index (starting with 0) and value
	 */
	default void forEachIntEntry(@NotNull IntEntryConsumer action) {
		final int size = size();
		for (int i = 0; i < size; ++i) {
			action.accept(i, get(i));
		}
	}

	/**
	 * Get the range of values between two values.
	 *
	 * @param from first value
	 * @param to last value, included
	 * @return range view, empty if {@code to < from}
	 */
	@NotNull
	static IntIndexable range(int from, int to) {
		return viewByIndex(Math.max(0, to - from + 1), idx -> from + idx);
	}

	/**
	 * View an array.
	 *
	 * @param values viewed array
	 * @return int view
	 */
	@NotNull
	static IntIndexable viewArray(@NotNull int... values) {
		return viewByIndex(values.length, idx -> values[idx]);
	}

	/**
	 * View an array of objects mapped to ints.
	 *
	 * @param array array to view
	 * @param mapper element mapper
	 * @param <T> array element type
	 * @return int view
	 */
	@NotNull
	static <T> IntIndexable viewArray(@NotNull T[] array, @NotNull ToIntFunction<? super T> mapper) {
		return viewByIndex(array.length, idx -> mapper.applyAsInt(array[idx]));
	}

	/**
	 * Create an IntIndexable with values computed from their index.
	 * The values are computed once and stored.
	 *
	 * @param size number of values
	 * @param valueByIndex mapping from index to value
	 * @return int indexable with the computed values
	 */
	@NotNull
	static IntIndexable initByIndex(int size, @NotNull IntUnaryOperator valueByIndex) {
		final int[] values = new int[size];
		for (int i = 0; i < size; ++i) {
			values[i] = valueByIndex.applyAsInt(i);
		}
		return viewArray(values);
	}

	/**
	 * View a mapping from index to value.
	 *
	 * @param size number of values
	 * @param valueByIndex mapping from index to value
	 * @return lazy view
	 */
	@NotNull
	static IntIndexable viewByIndex(int size, @NotNull IntUnaryOperator valueByIndex) {
		return new Base() {
			@Override
			public int get(int index) {
				if (index < 0 || index >= size) {
					throw new IndexOutOfBoundsException("index " + index + " for size " + size);
				}
				return valueByIndex.applyAsInt(index);
			}

			@Override
			public int size() {
				return size;
			}
		};
	}

	/** Base class for implementations, which only have to define {@link #get(int)} and {@link #size()}. */
	abstract class Base implements IntIndexable {
		@Override
		public String toString() {
			return "[" + Types.join(", ", this) + "]";
		}
	}
}
