package de.torrino.generics;

import de.torrino.annotation.NotNull;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Indexed access to primitive char values.
 */
public interface CharIndexable extends Iterable<Character> {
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
	char get(int index);

	@Override
	@NotNull
	default Iterator<Character> iterator() {
		return new Iterator<Character>() {
			private int index;

			@Override
			public boolean hasNext() {
				return index < size();
			}

			@Override
			public Character next() {
				if (index >= size()) {
					throw new NoSuchElementException();
				}
				return get(index++);
			}
		};
	}

	/**
	 * Create a string from the chars.
	 *
	 * @return string of all chars
	 */
	@NotNull
	default String makeString() {
		final StringBuilder sb = new StringBuilder(size());
		for (int i = 0; i < size(); ++i) {
			sb.append(get(i));
		}
		return sb.toString();
	}

	/**
	 * View the chars of a string.
	 *
	 * @param text viewed string
	 * @return char view
	 */
	@NotNull
	static CharIndexable viewString(@NotNull String text) {
		return new CharIndexable() {
			@Override
			public int size() {
				return text.length();
			}

			@Override
			public char get(int index) {
				return text.charAt(index);
			}
		};
	}

	/**
	 * View an array.
	 *
	 * @param values viewed array
	 * @return char view
	 */
	@NotNull
	static CharIndexable viewArray(@NotNull char... values) {
		return new CharIndexable() {
			@Override
			public int size() {
				return values.length;
			}

			@Override
			public char get(int index) {
				return values[index];
			}
		};
	}
}
