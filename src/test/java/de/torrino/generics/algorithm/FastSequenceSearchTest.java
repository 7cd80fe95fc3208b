/*
 * Checks the fast sequence searches for int, byte, char, long, float and double data against a
 * plain element-by-element scan. The plain helper gives the expected match positions as a list
 * string, and text formats a search result in the same shape, so the two compare as strings. One
 * test pins a failed partial match that ends right where a real match starts. One test checks an
 * empty term. A seeded random test maps the same int data into each element type, so every search
 * must report the same positions.
 */
package de.torrino.generics.algorithm;

import de.torrino.generics.ByteIndexable;
import de.torrino.generics.CharIndexable;
import de.torrino.generics.DoubleIndexable;
import de.torrino.generics.FloatIndexable;
import de.torrino.generics.IntIndexable;
import de.torrino.generics.LongIndexable;
import de.torrino.generics.Types;
import org.junit.jupiter.api.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

class FastSequenceSearchTest {
	/** The matches a plain scan finds. */
	private static String plain(int[] data, int[] term, boolean overlaps) {
		// Tries each start from 0 to data.length - term.length; the inner loop stops at the first
		// mismatching element.
		final List<Integer> found = new ArrayList<>();
		for (int pos = 0; pos + term.length <= data.length; pos++) {
			boolean match = true;
			for (int i = 0; i < term.length && match; i++) {
				match = data[pos + i] == term[i];
			}
			if (match) {
				found.add(pos);
				if (!overlaps) {
					// Without overlaps the scan resumes right after the match, because the loop's
					// pos++ adds the last 1: a term of length 3 found at 2 resumes at 5.
					pos += term.length - 1;
				}
			}
		}
		// List.toString gives "[a, b]", the same shape that text builds, so expected and actual
		// compare as plain strings.
		return found.toString();
	}

	private static String text(IntIndexable matches) {
		// Wraps the comma-joined positions in brackets to match the list form that plain returns.
		return "[" + Types.join(", ", matches) + "]";
	}

	@Test
	void skippingPathFindsTheMatchItUsedToMiss() {
		// In 4,2,0,3,3,2,0,1,4 a try at index 3 fails on its second element, and the real match
		// starts at 4, right after it, so the search must not jump past index 4.
		assertEquals(4, new FastIntSequenceSearch(3, 2, 0, 1).findFirst(IntIndexable.viewArray(4, 2, 0, 3, 3, 2, 0, 1, 4)));
		assertEquals(4, new FastByteSequenceSearch(3, 2, 0, 1).findFirst(ByteIndexable.viewArray(new byte[] { 4, 2, 0, 3, 3, 2, 0, 1, 4 })));
		// Starting at 5 leaves out the only match, which begins at 4.
		assertEquals(-1, new FastIntSequenceSearch(3, 2, 0, 1).findNext(IntIndexable.viewArray(4, 2, 0, 3, 3, 2, 0, 1, 4), 5));
		// With the bound 7 the match at 4, which needs index 7, cannot complete, so nothing is
		// found.
		assertEquals(-1, new FastIntSequenceSearch(3, 2, 0, 1).findNext(IntIndexable.viewArray(4, 2, 0, 3, 3, 2, 0, 1, 4), 0, 7));
	}

	@Test
	void emptyTermWithoutOverlapsMatchesEachPositionOnce() {
		// The timeout turns a search that never moves past an empty match into a failure instead
		// of a hang.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
			// An empty term matches at every position of two elements, including the end position
			// 2, and the no-argument double search behaves the same.
			assertEquals("[0, 1, 2]", text(new FastCharSequenceSearch("").findAllMatches(CharIndexable.viewArray('a', 'b'), false)));
			assertEquals("[0, 1, 2]", text(new FastDoubleSequenceSearch().findAllMatches(DoubleIndexable.viewArray(1, 2), false)));
		});
	}

	@Test
	void everySearchFindsWhatAPlainScanFinds() {
		// The fixed seed makes the 400 rounds repeat identically on every run.
		final Random random = new Random(42);
		for (int round = 0; round < 400; round++) {
			// A small alphabet of 2 to 7 symbols makes repeats, partial matches and overlaps
			// frequent.
			final int alphabet = 2 + random.nextInt(6);
			// Data length is 0 to 59, so empty data is covered too.
			final int[] data = new int[random.nextInt(60)];
			for (int i = 0; i < data.length; i++) {
				data[i] = random.nextInt(alphabet);
			}
			final int[] term = new int[1 + random.nextInt(6)];
			for (int i = 0; i < term.length; i++) {
				term[i] = random.nextInt(alphabet);
			}
			// Half the time the term is planted into the data. nextInt's exclusive bound keeps the
			// copy inside the array.
			if (data.length > term.length && random.nextBoolean()) {
				System.arraycopy(term, 0, data, random.nextInt(data.length - term.length), term.length);
			}
			final byte[] bytes = new byte[data.length];
			final char[] chars = new char[data.length];
			final long[] longs = new long[data.length];
			final float[] floats = new float[data.length];
			final double[] doubles = new double[data.length];
			for (int i = 0; i < data.length; i++) {
				// Each mapping keeps distinct symbols distinct. The byte cast wraps but still
				// yields seven different values (200 becomes -56). The long factor leaves the int
				// range, and floats and doubles get fractions.
				bytes[i] = (byte)(data[i] * 100);
				chars[i] = (char)('a' + data[i]);
				longs[i] = data[i] * 1_000_000_000_000L;
				floats[i] = data[i] / 2f;
				doubles[i] = data[i] / 3.0;
			}
			final IntIndexable termInts = IntIndexable.viewArray(term);
			final FastIntSequenceSearch ints = new FastIntSequenceSearch(termInts);
			// The term passes through the same mapping as the data, so matching elements compare
			// equal.
			final FastByteSequenceSearch byteSearch = new FastByteSequenceSearch(termInts.viewOp(v -> v * 100).viewAsByte());
			final FastCharSequenceSearch charSearch = new FastCharSequenceSearch(termInts.viewAsChar(v -> (char)('a' + v)).makeString());
			final long[] longTerm = new long[term.length];
			final float[] floatTerm = new float[term.length];
			final double[] doubleTerm = new double[term.length];
			for (int i = 0; i < term.length; i++) {
				longTerm[i] = term[i] * 1_000_000_000_000L;
				floatTerm[i] = term[i] / 2f;
				doubleTerm[i] = term[i] / 3.0;
			}
			// Each search runs in both modes and is compared with the plain scan using the same
			// flag.
			for (boolean overlaps : new boolean[] { true, false }) {
				final String expected = plain(data, term, overlaps);
				// The failure message shows the expected positions, the term and the data.
				final String where = expected + " of " + termInts + " in " + IntIndexable.viewArray(data);
				assertEquals(expected, text(ints.findAllMatches(IntIndexable.viewArray(data), overlaps)), where);
				assertEquals(expected, text(byteSearch.findAllMatches(ByteIndexable.viewArray(bytes), overlaps)), where);
				assertEquals(expected, text(charSearch.findAllMatches(CharIndexable.viewArray(chars), overlaps)), where);
				assertEquals(expected, text(new FastLongSequenceSearch(longTerm).findAllMatches(LongIndexable.viewArray(longs), overlaps)), where);
				assertEquals(expected, text(new FastFloatSequenceSearch(floatTerm).findAllMatches(FloatIndexable.viewArray(floats), overlaps)), where);
				assertEquals(expected, text(new FastDoubleSequenceSearch(doubleTerm).findAllMatches(DoubleIndexable.viewArray(doubles), overlaps)), where);
			}
		}
	}
}
