package de.torrino.generics;

import de.torrino.annotation.Nullable;

/**
 * An object which can create a copy of itself.
 *
 * @param <T> type of the copy
 */
public interface Copyable<T> {
	/**
	 * Get an independent copy.
	 *
	 * @return copy
	 */
	T getCopy();

	/**
	 * Copy a copyable which may be {@code null}.
	 *
	 * @param copyable copyable, may be {@code null}
	 * @param <T> type of the copy
	 * @return copy, or {@code null} if {@code copyable} is {@code null}
	 */
	@Nullable
	static <T> T copy(@Nullable Copyable<? extends T> copyable) {
		return copyable == null ? null : copyable.getCopy();
	}
}
