package de.torrino.generics;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.function.Predicate;

/**
 * A ring of items, each knowing its next and previous item.
 * <p>
 * Iteration starts with the first item and follows {@link Item#getNext()}.
 *
 * @param <T> value type
 */
public class Loop<T> implements Iterable<Loop.Item<T>> {
	/**
	 * An item of the loop.
	 *
	 * @param <T> value type
	 */
	public static final class Item<T> {
		private T value;
		private Item<T> next;
		private Item<T> previous;

		private Item(T value) {
			this.value = value;
			next = previous = this;
		}

		public T getValue() {
			return value;
		}

		public void setValue(T value) {
			this.value = value;
		}

		@NotNull
		public Item<T> getNext() {
			return next;
		}

		@NotNull
		public Item<T> getPrevious() {
			return previous;
		}

		/**
		 * Get the item a number of steps away.
		 *
		 * @param steps steps along {@link #getNext()}, negative steps go along {@link #getPrevious()}
		 * @return the item reached
		 */
		@NotNull
		public Item<T> advanced(int steps) {
			Item<T> item = this;
			for (; steps > 0; --steps) {
				item = item.next;
			}
			for (; steps < 0; ++steps) {
				item = item.previous;
			}
			return item;
		}

		/**
		 * Get the number of forward steps from this item to another.
		 *
		 * @param other other item of the same loop
		 * @return steps along {@link #getNext()}, between 0 and the loop's size - 1
		 */
		public int stepsTo(@NotNull Item<T> other) {
			int steps = 0;
			for (Item<T> item = this; item != other; item = item.next) {
				++steps;
				if (item.next == this) {
					throw new IllegalArgumentException("Item is not part of this loop!");
				}
			}
			return steps;
		}

		@Override
		public String toString() {
			return String.valueOf(value);
		}
	}

	@Nullable
	private Item<T> first;
	private int size;

	/**
	 * Add a value at the end, i.e. before the first item.
	 *
	 * @param value added value
	 * @return the new item
	 */
	@NotNull
	public Item<T> add(T value) {
		final Item<T> item = new Item<>(value);
		if (first == null) {
			first = item;
		}
		else {
			item.next = first;
			item.previous = first.previous;
			first.previous.next = item;
			first.previous = item;
		}
		++size;
		return item;
	}

	/** Remove all items. */
	public void clear() {
		first = null;
		size = 0;
	}

	/**
	 * Rotate the loop by moving its start.
	 *
	 * @param steps steps which the start moves along {@link Item#getNext()}, negative along {@link Item#getPrevious()}
	 */
	public void rotate(int steps) {
		if (first != null) {
			first = first.advanced(steps % size);
		}
	}

	/**
	 * Get the first item.
	 *
	 * @return first item
	 * @throws NoSuchElementException if the loop is empty
	 */
	@NotNull
	public Item<T> first() {
		if (first == null) {
			throw new NoSuchElementException("Empty loop!");
		}
		return first;
	}

	/**
	 * Get the value of the first item.
	 *
	 * @return first value
	 * @throws NoSuchElementException if the loop is empty
	 */
	public T firstValue() {
		return first().getValue();
	}

	/**
	 * Find the first item whose value matches.
	 *
	 * @param matcher value matcher
	 * @return first matching item, {@code null} if none matches
	 */
	@Nullable
	public Item<T> findFirstValue(@NotNull Predicate<? super T> matcher) {
		for (Item<T> item : this) {
			if (matcher.test(item.getValue())) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Get the values in order.
	 *
	 * @return iterable of the values
	 */
	@NotNull
	public Iterable<T> values() {
		return () -> Types.view(iterator(), Item::getValue);
	}

	/**
	 * Get a snapshot of the items in order.
	 *
	 * @return the items, starting with the first
	 */
	@NotNull
	public Indexable<Item<T>> frozen() {
		final List<Item<T>> items = new ArrayList<>(size);
		forEach(items::add);
		return Indexable.viewList(items);
	}

	@Override
	@NotNull
	public Iterator<Item<T>> iterator() {
		return new Iterator<Item<T>>() {
			private Item<T> next = first;

			@Override
			public boolean hasNext() {
				return next != null;
			}

			@Override
			public Item<T> next() {
				if (next == null) {
					throw new NoSuchElementException();
				}
				final Item<T> result = next;
				next = result.next == first ? null : result.next;
				return result;
			}
		};
	}

	@Override
	public String toString() {
		return Types.join(" ", values());
	}
}
