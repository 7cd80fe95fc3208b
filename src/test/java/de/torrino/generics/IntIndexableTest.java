/*
 * Tests index views over ints and objects: inclusive ranges, rotation, head and tail sets,
 * reversing, frozen copies and inserted or appended items.
 */
package de.torrino.generics;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class IntIndexableTest {
	/**
	 * Joins the values with single spaces so results compare as short strings.
	 */
	private static String text(IntIndexable values) {
		return Types.join(" ", values);
	}

	@Test
	void rangeIncludesBothEnds() {
		assertEquals("1 2 3 4 5 6 7 8 9 10 11 12 13", text(IntIndexable.range(1, 13)));
		// A start above the end gives an empty range.
		assertEquals("", text(IntIndexable.range(3, 2)));
	}

	@Test
	void rotatedTakesElementAtIndexPlusSteps() {
		final IntIndexable values = IntIndexable.viewArray(1, 2, 3, 4, 5);
		// Index i reads index (i + steps) mod size. With 2, index 0 reads 3; with -1, index 0
		// reads the last value, 5.
		assertEquals("3 4 5 1 2", text(values.rotated(2)));
		assertEquals("5 1 2 3 4", text(values.rotated(-1)));
		// Reversing gives 5 4 3 2 1; rotating by -1 makes index 0 read its index 4, which is 1.
		assertEquals("1 5 4 3 2", text(values.reverse().rotated(-1)));
	}

	@Test
	void headAndTailSets() {
		final IntIndexable values = IntIndexable.viewArray(1, 2, 3, 4, 5);
		assertEquals("1 2", text(values.headSet(2)));
		assertEquals("4 5", text(values.tailSet(3)));
		assertEquals("", text(values.tailSet(5)));
		// tailSet(5) on five values is empty, but 6 is out of range; a head set checks indexes
		// against its own size.
		assertThrows(IndexOutOfBoundsException.class, () -> values.tailSet(6));
		assertThrows(IndexOutOfBoundsException.class, () -> values.headSet(2).get(2));
	}

	@Test
	void frozenIsASnapshotWhileViewsFollow() {
		final int[] array = { 1, 2, 3 };
		final IntIndexable view = IntIndexable.viewArray(array).reverse();
		// frozen copies the values as they are now, while the reversed view keeps reading the
		// array.
		final IntIndexable frozen = view.frozen();
		array[0] = 9;
		assertEquals("3 2 9", text(view));
		assertEquals("3 2 1", text(frozen));
	}

	@Test
	void indexableInsertsAndAppendsSupertypeItems() {
		// The casts let Object, String and Character items share one Indexable.
		final Indexable<Object> items = Indexable.viewArray("b", "c").withAppendedItem((Object)4).withInsertedItemAt(0, 'a');
		assertEquals("a b c 4", Types.join(" ", items));
		assertEquals("4 c b a", Types.join(" ", items.reverse().frozen()));
		assertEquals("c 4", Types.join(" ", items.tailSet(2)));
	}
}
