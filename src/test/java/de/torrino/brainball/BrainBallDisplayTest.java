/*
 * Drives the BrainBallDisplay test window and its two text formatters. The first test starts the
 * window through main and finds it by title. It then sets a ball in the Input Ball dialog, clicks
 * wedges on the display and applies a sequence, comparing the ball codes after each step. The
 * second test feeds bad and good text straight to the static wedge and sequence formatters. After
 * each test every open window is disposed, so frames from one test are not found by the next.
 */
package de.torrino.brainball;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.awt.Frame;
import java.text.ParseException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;

import static de.torrino.brainball.GuiTestSupport.accept;
import static de.torrino.brainball.GuiTestSupport.button;
import static de.torrino.brainball.GuiTestSupport.clickDisplay;
import static de.torrino.brainball.GuiTestSupport.clickLater;
import static de.torrino.brainball.GuiTestSupport.dialog;
import static de.torrino.brainball.GuiTestSupport.find;
import static de.torrino.brainball.GuiTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class BrainBallDisplayTest {
	@AfterEach
	void close() throws Exception {
		onEdt(() -> {
			for (java.awt.Window window : java.awt.Window.getWindows()) {
				window.dispose();
			}
		});
	}

	@Test
	void testWindowSetsUpAndOperatesTheBall() throws Exception {
		BrainBallDisplay.main(new String[0]);
		JFrame frame = null;
		// Only a showing frame with this exact title is taken, so frames left hidden from earlier
		// runs are passed over.
		for (Frame f : Frame.getFrames()) {
			if (f.isShowing() && "BrainBall Display Test".equals(f.getTitle())) {
				frame = (JFrame)f;
			}
		}
		assertNotNull(frame);
		final BrainBallDisplay display = find(frame, BrainBallDisplay.class, d -> true);
		// The dialog opened by this click is then looked up by its title, and its formatted field
		// is where the ball codes are typed.
		clickLater(button(frame, JButton.class, "Setup Ball"));
		final JDialog dialog = dialog("Input Ball");
		final JFormattedTextField field = find(dialog, JFormattedTextField.class, f -> true);
		onEdt(() -> field.setText("1 3 2 4 5 6 7 8 9 10 11 12 13"));
		accept(field);
		assertEquals("1 3 2 4 5 6 7 8 9 10 11 12 13", display.getBall().codesString());
		// The expected result of these two clicks is built by applying -1/ to the set ball with
		// getCopy, rather than written out as codes.
		clickDisplay(display, 1, 0.85, 1);
		clickDisplay(display, 0, 0.3, 1);
		assertEquals(new BrainBall(1, 3, 2, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13).getCopy(new Sequence("-1/")).codesString(),
		             display.getBall().codesString());
		// A click with count 2 at this spot brings the display back to the ball set through the
		// dialog.
		clickDisplay(display, 0, 0.85, 2);
		assertEquals("1 3 2 4 5 6 7 8 9 10 11 12 13", display.getBall().codesString());
		clickLater(button(frame, JButton.class, "Input Sequence"));
		final JFormattedTextField sequence = find(dialog("Input Sequence"), JFormattedTextField.class, f -> true);
		onEdt(() -> sequence.setText("%"));
		accept(sequence);
		// Sequence % turns the ball over: the first code stays first and the rest come in reverse
		// order, all negated, so the 3 in second place ends up last as -3.
		assertEquals("-1 -13 -12 -11 -10 -9 -8 -7 -6 -5 -4 -2 -3", display.getBall().codesString());
	}

	@Test
	void formattersRefuseBadText() throws ParseException {
		final JFormattedTextField.AbstractFormatter wedges = BrainBallDisplay.WEDGES_FORMATTER;
		assertThrows(ParseException.class, () -> wedges.stringToValue("1 2 3"));
		// The error offset is where the bad number starts: 14 begins at index 8, checked as 8 - 1
		// = 7, and the duplicate -3 begins at index 6.
		assertEquals(7, assertThrows(ParseException.class, () -> wedges.stringToValue("1 2 3 4 14 6 7 8 9 10 11 12 13")).getErrorOffset() - 1);
		assertEquals(6, assertThrows(ParseException.class, () -> wedges.stringToValue("1 2 3 -3 5 6 7 8 9 10 11 12 13")).getErrorOffset());
		assertThrows(ParseException.class, () -> wedges.stringToValue("1 2 3 x 5 6 7 8 9 10 11 12 13"));
		// Empty text gives null from the wedge formatter instead of an exception, whereas the
		// sequence formatter turns empty text into NOP.
		assertNull(wedges.stringToValue(""));
		assertEquals(BrainBall.REVERSE, ((BrainBall)wedges.stringToValue(BrainBall.REVERSE)).codesString());
		final JFormattedTextField.AbstractFormatter sequence = BrainBallDisplay.SEQUENCE_FORMATTER;
		assertEquals(Sequence.NOP, sequence.stringToValue(""));
		// Spaces around the separators are not kept when the parsed sequence is written back as
		// text.
		assertEquals("1/%", sequence.valueToString(sequence.stringToValue("1 / %")));
		assertThrows(ParseException.class, () -> sequence.stringToValue("1/a"));
	}
}
