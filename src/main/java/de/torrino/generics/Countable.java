package de.torrino.generics;

import de.torrino.annotation.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * An iterable which knows the number of its elements.
 *
 * @param <T> element type
 */
public interface Countable<T> extends Iterable<T> {
	/**
	 * Get the number of elements.
	 *
	 * @return number of elements
	 */
	int size();

	/**
	 * Is this countable empty?
	 *
	 * @return {@code true} if there are no elements
	 */
	default boolean isEmpty() {
		return size() == 0;
	}

	/**
	 * Get the first element.
	 *
	 * @return the first element
	 * @throws java.util.NoSuchElementException if this countable is empty
	 */
	default T first() {
		return iterator().next();
	}

	/**
	 * Get a view of this countable with mapped elements.
	 *
	 * @param mapper element mapper
	 * @param <R> element type of the view
	 * @return mapped view
	 */
	@NotNull
	default <R> Countable<R> view(@NotNull Function<? super T, ? extends R> mapper) {
		final Countable<T> base = this;
		return new Countable<R>() {
			@Override
			public int size() {
				return base.size();
			}

			@Override
			public Iterator<R> iterator() {
				return Types.view(base.iterator(), mapper);
			}
		};
	}

	/**
	 * Get a countable of the elements which fulfill a filter.
	 * The filter is applied once, so the result is a snapshot.
	 *
	 * @param filter element filter
	 * @return countable with the accepted elements
	 */
	@NotNull
	default Countable<T> filterToCountable(@NotNull Predicate<? super T> filter) {
		final List<T> result = new ArrayList<>();
		for (T elem : this) {
			if (filter.test(elem)) {
				result.add(elem);
			}
		}
		return viewCollection(result);
	}

	/**
	 * View an array as a countable.
	 *
	 * @param array array to view
	 * @param <T> element type
	 * @return countable view
	 */
	@NotNull
	static <T> Countable<T> viewArray(@NotNull T[] array) {
		return Indexable.viewArray(array);
	}

	/**
	 * View a collection as a countable.
	 *
	 * @param collection collection to view
	 * @param <T> element type
	 * @return countable view
	 */
	@NotNull
	static <T> Countable<T> viewCollection(@NotNull Collection<? extends T> collection) {
		return new Countable<T>() {
			@Override
			public int size() {
				return collection.size();
			}

			@Override
			public Iterator<T> iterator() {
				return Types.view(collection.iterator(), Function.identity());
			}
		};
	}

	/**
	 * Get a countable with exactly one element.
	 *
	 * @param element the element
	 * @param <T> element type
	 * @return countable with one element
	 */
	@NotNull
	static <T> Countable<T> singleton(T element) {
		return viewCollection(Collections.singletonList(element));
	}
}
