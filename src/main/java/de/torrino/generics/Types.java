package de.torrino.generics;

import de.torrino.annotation.NotNull;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * General static helpers.
 */
public final class Types {
	private Types() {
	}

	/**
	 * Join the string representations of items.
	 *
	 * @param separator separator between items
	 * @param items items
	 * @return joined string
	 */
	@NotNull
	public static String join(@NotNull String separator, @NotNull Iterable<?> items) {
		final StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (Object item : items) {
			if (!first) {
				sb.append(separator);
			}
			sb.append(item);
			first = false;
		}
		return sb.toString();
	}

	/**
	 * Join the string representations of items.
	 *
	 * @param separator separator between items
	 * @param items items
	 * @return joined string
	 */
	@NotNull
	public static String join(@NotNull String separator, @NotNull Object[] items) {
		return join(separator, Arrays.asList(items));
	}

	/**
	 * Join the string representations of items.
	 *
	 * @param separator separator between items
	 * @param items items
	 * @return joined string
	 */
	@NotNull
	public static String join(char separator, @NotNull Object[] items) {
		return join(Character.toString(separator), items);
	}

	/**
	 * Get a value or a default.
	 *
	 * @param value value
	 * @param defaultValue default returned if {@code value} is {@code null}
	 * @param <T> value type
	 * @return value if not {@code null}, otherwise the default
	 */
	public static <T> T notNull(T value, T defaultValue) {
		return value != null ? value : defaultValue;
	}

	/**
	 * Get a string which is never {@code null}.
	 *
	 * @param value string
	 * @return string, or the empty string if {@code value} is {@code null}
	 */
	@NotNull
	public static String notNull(String value) {
		return notNull(value, "");
	}

	/**
	 * Get a string of spaces.
	 *
	 * @param count number of spaces
	 * @return string of {@code count} spaces, empty for 0 or less
	 */
	@NotNull
	public static String spaces(int count) {
		return count <= 0 ? "" : " ".repeat(count);
	}

	/**
	 * View an iterator with mapped elements.
	 *
	 * @param iterator base iterator
	 * @param mapper element mapper
	 * @param <S> base element type
	 * @param <T> mapped element type
	 * @return mapped iterator
	 */
	@NotNull
	public static <S, T> Iterator<T> view(@NotNull Iterator<S> iterator, @NotNull Function<? super S, ? extends T> mapper) {
		return new Iterator<T>() {
			@Override
			public boolean hasNext() {
				return iterator.hasNext();
			}

			@Override
			public T next() {
				return mapper.apply(iterator.next());
			}

			@Override
			public void remove() {
				iterator.remove();
			}
		};
	}

	/**
	 * Get an enumeration of an iterable.
	 *
	 * @param iterable iterable
	 * @param <T> element type
	 * @return enumeration of the iterable's elements
	 */
	@NotNull
	public static <T> Enumeration<T> toEnumeration(@NotNull Iterable<? extends T> iterable) {
		final Iterator<? extends T> iterator = iterable.iterator();
		return new Enumeration<T>() {
			@Override
			public boolean hasMoreElements() {
				return iterator.hasNext();
			}

			@Override
			public T nextElement() {
				return iterator.next();
			}
		};
	}

	/**
	 * Fold an iterable from the left.
	 *
	 * @param iterable elements
	 * @param initial start value
	 * @param folder function combining the value so far with the next element
	 * @param <V> value type
	 * @param <E> element type
	 * @return folded value
	 */
	public static <V, E> V foldLeft(@NotNull Iterable<E> iterable, V initial,
	                                @NotNull BiFunction<? super V, ? super E, ? extends V> folder) {
		V result = initial;
		for (E elem : iterable) {
			result = folder.apply(result, elem);
		}
		return result;
	}
}
