/*
 * Tests the list model that shows a sequence as a "Start" row, one numbered row per operation and
 * unnumbered marker rows for named steps. It checks that inserting truncates everything after the
 * insert row, and it checks range extraction, the prepared ball at a row and optimizing.
 */
package de.torrino.brainball;

import de.torrino.generics.NamedValue;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class OperationListModelTest {
	/**
	 * Renders every row with toString, so whole listings can be compared as lists of strings.
	 */
	private static List<String> entries(OperationListModel model) {
		final List<String> result = new ArrayList<>();
		for (int i = 0; i < model.getSize(); i++) {
			result.add(model.getElementAt(i).toString());
		}
		return result;
	}

	@Test
	void addingTruncatesAfterThePositionAndNumbersOn() throws FormatException {
		final OperationListModel model = new OperationListModel(new BrainBall(), List.of());
		assertEquals(4, model.setSequence(new Sequence("1/%")));
		// Adding at row 2 drops every row after it (here "/" and "%") before appending, so the
		// size stays 4: Start, 1, 2, %.
		assertEquals(4, model.addOperation(2, new Sequence("2%")));
		assertEquals(List.of("Start", "1: Rotate 1 CW", "2: Rotate 2 CW"), entries(model).subList(0, 3));
		assertEquals("1 2%", model.toBasicSequence().code());
		// Rows 0 to 2 are kept and three operations follow, giving six rows with "Turn over" at
		// row 4.
		assertEquals(6, model.addOperation(3, new Sequence("/%-1")));
		assertEquals("4: Turn over", entries(model).get(4));
		// The range runs from row 2 up to row 5, end excluded: Rotate 2, Twist, Turn over.
		assertEquals("2/%", model.toBasicSequence(2, 5).code());
		assertEquals(new BrainBall(new Sequence("1 2")).codesString(), model.getPreparedBall(2).codesString());
		// A start after the end is refused, and so is an end beyond the six rows.
		assertThrows(IllegalArgumentException.class, () -> model.toBasicSequence(3, 2));
		assertThrows(IllegalArgumentException.class, () -> model.toBasicSequence(0, 7));
	}

	@Test
	void optimizeDropsMarkersAndMergesOperations() throws FormatException {
		final OperationListModel model = new OperationListModel(new BrainBall(),
				List.of(NamedValue.of("Step A", new Sequence("1 2/")), NamedValue.of("Step B", new Sequence("/%"))));
		assertEquals(List.of("Start", "1: Rotate 1 CW", "2: Rotate 2 CW", "3: Twist", "Step A", "4: Twist", "5: Turn over", "Step B"), entries(model));
		// The markers go and the two adjacent twists cancel, and 1 2 % becomes % -3. The return
		// value equals the three rows left, and a second call with nothing to change gives -1.
		assertEquals(3, model.optimize());
		assertEquals(List.of("Start", "1: Turn over", "2: Rotate 3 CCW"), entries(model));
		assertEquals(-1, model.optimize());
	}
}
