package de.torrino.generics;

import de.torrino.annotation.NotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.function.Supplier;
import java.util.function.ToIntFunction;

/**
 * A countable with indexed access to its elements.
 * <p>
 * Methods starting with {@code view} return lazy views which reflect later changes of their base,
 * while {@link #frozen()} returns an unchangeable snapshot.
 *
 * @param <T> element type
 */
public interface Indexable<T> extends Countable<T> {
	/**
	 * Handler for entries, i.e. index and element.
	 *
	 * @param <T> element type
	 */
	@FunctionalInterface
	interface EntryConsumer<T> {
		void accept(int index, T value);
	}

	/**
	 * Get the element at the given index.
	 *
	 * @param index index, between {@code 0} and {@code size() - 1}
	 * @return element at index
	 */
	T get(int index);

	@Override
	@NotNull
	default Iterator<T> iterator() {
		return new Iterator<T>() {
			private int index;

			@Override
			public boolean hasNext() {
				return index < size();
			}

			@Override
			public T next() {
				if (index >= size()) {
					throw new NoSuchElementException();
				}
				return get(index++);
			}
		};
	}

	@Override
	@NotNull
	default <R> Indexable<R> view(@NotNull Function<? super T, ? extends R> mapper) {
		return viewByIndex(size(), idx -> mapper.apply(get(idx)));
	}

	/**
	 * Get an unchangeable copy of this indexable.
	 *
	 * @return frozen copy
	 */
	@NotNull
	default Indexable<T> frozen() {
		final List<T> copy = new ArrayList<>(size());
		for (T elem : this) {
			copy.add(elem);
		}
		return viewList(Collections.unmodifiableList(copy));
	}

	/**
	 * Get a view of this indexable in reverse order.
	 *
	 * @return reverse view
	 */
	@NotNull
	default Indexable<T> reverse() {
		return viewByIndex(size(), idx -> get(size() - 1 - idx));
	}

	/**
	 * Get a view of the elements from a given index to the end.
	 *
	 * @param fromIndex first index included
	 * @return tail view
	 */
	@NotNull
	default Indexable<T> tailSet(int fromIndex) {
		if (fromIndex < 0 || fromIndex > size()) {
			throw new IndexOutOfBoundsException("fromIndex " + fromIndex + " for size " + size());
		}
		return viewByIndex(size() - fromIndex, idx -> get(idx + fromIndex));
	}

	/**
	 * Get a view of this indexable with an item appended.
	 * The item type has to be a super type of this indexable's element type.
	 *
	 * @param item appended item
	 * @param <S> element type of the result
	 * @return view with appended item
	 */
	@NotNull
	default <S> Indexable<S> withAppendedItem(S item) {
		return withInsertedItemAt(size(), item);
	}

	/**
	 * Get a view of this indexable with an item inserted at the given index.
	 * The item type has to be a super type of this indexable's element type.
	 *
	 * @param index index of the inserted item, between {@code 0} and {@code size()}
	 * @param item inserted item
	 * @param <S> element type of the result
	 * @return view with inserted item
	 */
	@NotNull
	@SuppressWarnings("unchecked")
	default <S> Indexable<S> withInsertedItemAt(int index, S item) {
		if (index < 0 || index > size()) {
			throw new IndexOutOfBoundsException("index " + index + " for size " + size());
		}
		return viewByIndex(size() + 1,
		                   idx -> idx == index ? item : (S)get(idx < index ? idx : idx - 1));
	}

	/**
	 * View this indexable as an IntIndexable.
	 *
	 * @param mapper element to int mapper
	 * @return int view
	 */
	@NotNull
	default IntIndexable viewAsIntIndexable(@NotNull ToIntFunction<? super T> mapper) {
		return IntIndexable.viewByIndex(size(), idx -> mapper.applyAsInt(get(idx)));
	}

	/**
	 * Call an action for each entry.
	 *
	 * @param action action called with index and element, index starting with 0
	 */
	default void forEachEntry(@NotNull EntryConsumer<? super T> action) {
		final int size = size();
		for (int i = 0; i < size; ++i) {
			action.accept(i, get(i));
		}
	}

	/**
	 * View an array as an indexable.
	 *
	 * @param array array
	 * @param <T> element type
	 * @return indexable view
	 */
	@SafeVarargs
	@NotNull
	static <T> Indexable<T> viewArray(@NotNull T... array) {
		return viewByIndex(array.length, idx -> array[idx]);
	}

	/**
	 * View an index mapping as indexable.
	 *
	 * @param size number of elements
	 * @param elementByIndex mapping from index to element
	 * @param <T> element type
	 * @return indexable view
	 */
	@NotNull
	static <T> Indexable<T> viewByIndex(int size, @NotNull IntFunction<? extends T> elementByIndex) {
		return new Indexable<T>() {
			@Override
			public T get(int index) {
				if (index < 0 || index >= size) {
					throw new IndexOutOfBoundsException("index " + index + " for size " + size);
				}
				return elementByIndex.apply(index);
			}

			@Override
			public int size() {
				return size;
			}

			@Override
			public String toString() {
				return "[" + Types.join(", ", this) + "]";
			}
		};
	}

	/**
	 * View a list as indexable.
	 *
	 * @param list list
	 * @param <T> element type
	 * @return indexable view
	 */
	@NotNull
	static <T> Indexable<T> viewList(@NotNull List<? extends T> list) {
		return new Indexable<T>() {
			@Override
			public T get(int index) {
				return list.get(index);
			}

			@Override
			public int size() {
				return list.size();
			}

			@Override
			public String toString() {
				return list.toString();
			}
		};
	}

	/**
	 * View a list as indexable with mapped elements.
	 *
	 * @param list list
	 * @param mapper element mapper
	 * @param <S> list element type
	 * @param <T> indexable element type
	 * @return indexable view
	 */
	@NotNull
	static <S, T> Indexable<T> viewList(@NotNull List<S> list, @NotNull Function<? super S, ? extends T> mapper) {
		return viewList(list).view(mapper);
	}

	/**
	 * Get an indexable with one element.
	 *
	 * @param element the element
	 * @param <T> element type
	 * @return indexable with one element
	 */
	@NotNull
	static <T> Indexable<T> singleton(T element) {
		return viewList(Collections.singletonList(element));
	}

	/**
	 * Get an empty indexable.
	 *
	 * @param <T> element type
	 * @return empty indexable
	 */
	@NotNull
	static <T> Indexable<T> emptyIndexable() {
		return viewList(Collections.emptyList());
	}

	/**
	 * Create an indexable with elements taken from a supplier.
	 * The supplier is called once for each index, the elements are stored.
	 *
	 * @param size number of elements
	 * @param supplier element supplier
	 * @param <T> element type
	 * @return indexable holding the supplied elements
	 */
	@NotNull
	static <T> Indexable<T> init(int size, @NotNull Supplier<? extends T> supplier) {
		final Object[] elements = new Object[size];
		Arrays.setAll(elements, idx -> supplier.get());
		@SuppressWarnings("unchecked") final T[] array = (T[])elements;
		return viewArray(array);
	}
}
