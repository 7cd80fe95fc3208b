/*
 * Tests the circular list: adding, rotating the first item, stepping items forward and back,
 * searching, and frozen snapshots.
 */
package de.torrino.generics;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

class LoopTest {
	/**
	 * Builds a loop holding 1 to n in order.
	 */
	private static Loop<Integer> loopOf(int n) {
		final Loop<Integer> loop = new Loop<>();
		for (int i = 1; i <= n; i++) {
			loop.add(i);
		}
		return loop;
	}

	@Test
	void addAppendsBeforeTheFirstAndIterationFollowsNext() {
		final Loop<Integer> loop = loopOf(5);
		assertEquals("1 2 3 4 5", loop.toString());
		// Four steps ahead of the first of five items is the last one, the same item as one step
		// back.
		assertSame(loop.first().getPrevious(), loop.first().advanced(4));
		assertEquals(5, loop.first().getPrevious().getValue());
		loop.clear();
		assertEquals("", loop.toString());
	}

	@Test
	void rotateMovesTheFirstItemBothWays() {
		final Loop<Integer> loop = loopOf(5);
		loop.rotate(2);
		assertEquals("3 4 5 1 2", loop.toString());
		loop.rotate(-3);
		assertEquals("5 1 2 3 4", loop.toString());
		// 11 steps on five items equal 11 mod 5 = 1, moving the first item from 5 to 1.
		loop.rotate(11);
		assertEquals(1, loop.firstValue());
	}

	@Test
	void steppingAndSearch() {
		final Loop<Integer> loop = loopOf(5);
		final Loop.Item<Integer> first = loop.first();
		// -6 mod 5 = -1, and one step back from 1 is 5.
		assertEquals(5, first.advanced(-6).getValue());
		final Loop.Item<Integer> four = loop.findFirstValue(v -> v == 4);
		assertEquals(3, first.stepsTo(four));
		// Steps count forward only: 4 to 5 to 1 is two steps.
		assertEquals(2, four.stepsTo(first));
		assertEquals(0, four.stepsTo(four));
		assertNull(loop.findFirstValue(v -> v > 5));
	}

	@Test
	void frozenKeepsItemsButValuesAreCopiedByFrozenIntView() {
		final Loop<Integer> loop = loopOf(3);
		// The frozen loop keeps the same items, but the frozen int view copies their values.
		// Setting a value therefore shows in the loop and not in the snapshot.
		final IntIndexable snapshot = loop.frozen().viewAsIntIndexable(Loop.Item::getValue).frozen();
		loop.first().setValue(7);
		assertEquals("[1, 2, 3]", snapshot.toString());
		assertEquals(7, loop.frozen().get(0).getValue());
	}
}
