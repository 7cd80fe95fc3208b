/*
 * Checks the BrainBall model: the cycle report printed by its main, named sequences, rotation,
 * twist and turn over, order and parity detection, ids with and without rotation, normalization,
 * and the checks on code strings. A ball is written as 13 signed codes, and the expected strings
 * show negated codes wherever a twist or turn over has moved wedges. The helper ball parses such a
 * string and passes on any FormatException to the test.
 */
package de.torrino.brainball;

import de.torrino.testing.MainRun;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BrainBallTest {
	static BrainBall ball(String codes) throws FormatException {
		return BrainBall.fromCodes(codes);
	}

	@Test
	void mainPrintsTwistAndRotateCycles() throws Exception {
		// The run must end with exit code 0 and no error output, and its standard output must
		// begin with the twist-and-rotate table.
		final MainRun run = MainRun.run(BrainBall.class);
		assertEquals(0, run.exitCode);
		assertTrue(run.out.startsWith("TWIST AND ROTATE\n1/: 1: -2 -1 -13 3 4 5 -9 -8 -7 -6 10 11 12\t// (odd)\n"), run.out);
		// The 1/ entry numbered 8 has to show the standard ordered ball.
		assertTrue(run.out.contains("1/: 8: 1 2 3 4 5 6 7 8 9 10 11 12 13\t// ordered (normal)\n"), run.out);
		assertTrue(run.out.contains("TWIST, ROTATE, TWIST, ROTATE BACK\n"), run.out);
		assertEquals("", run.err);
	}

	@Test
	void namedSequencesActAsNamed() {
		final BrainBall abdc = new BrainBall(Sequence.ABDCEFGHIJKML);
		assertEquals("1 2 4 3 5 6 7 8 9 10 11 13 12", abdc.codesString());
		assertEquals("1 2 3 4 5 6 7 8 9 11 10 13 12", new BrainBall(Sequence.KJML).codesString());
		assertEquals("1 2 3 4 5 6 7 8 9 10 12 13 11", new BrainBall(Sequence.MKL).codesString());
		assertEquals("1 13 12 11 10 9 8 7 6 5 4 3 2", BrainBall.REVERSE);
		// Applying the anti sequence of a named sequence undoes it and gives the standard ball
		// back.
		assertEquals(BrainBall.STANDARD, abdc.getCopy(Sequence.ABDCEFGHIJKML.anti()).codesString());
	}

	@Test
	void rotationBringsWedgeToThePole() throws FormatException {
		final BrainBall ball = new BrainBall();
		// rotate(-3) brings 4 to the first place, leaving 1 at position 10, counting from 0.
		ball.rotate(-3);
		assertEquals("4 5 6 7 8 9 10 11 12 13 1 2 3", ball.codesString());
		assertEquals(10, ball.positionOf(1));
		// The net rotation is -3 + 5 = 2, which is why the result matches Sequence 2 applied to a
		// standard ball.
		ball.rotate(5);
		assertEquals("12 13 1 2 3 4 5 6 7 8 9 10 11", ball.codesString());
		assertEquals("12 13 1 2 3 4 5 6 7 8 9 10 11", new BrainBall(new Sequence("2")).codesString());
		// get wraps around: index 9 gives 8, and index -1 gives the last code, 11.
		assertEquals("8", ball.get(9).toString());
		assertEquals("11", ball.get(-1).toString());
	}

	@Test
	void twistAndTurnOverFlipTheMovedWedges() {
		final BrainBall ball = new BrainBall();
		// A twist reverses and negates two blocks: the run 13 1 2 that wraps around the start and
		// the run 6 to 9; twisting twice restores the standard ball.
		ball.twist();
		assertEquals("-1 -13 3 4 5 -9 -8 -7 -6 10 11 12 -2", ball.codesString());
		ball.twist();
		assertEquals(BrainBall.STANDARD, ball.codesString());
		// Turn over negates every code and reverses all but the first, and the result is detected
		// as order OrangeCCW.
		ball.turnOver();
		assertEquals("-1 -13 -12 -11 -10 -9 -8 -7 -6 -5 -4 -3 -2", ball.codesString());
		assertEquals(BrainBall.Order.OrangeCCW, ball.getOrder());
		ball.turnOver();
		assertEquals(BrainBall.STANDARD, ball.codesString());
		ball.twist();
		// reset returns the ball to the standard order after a twist.
		ball.reset();
		assertEquals(BrainBall.STANDARD, ball.codesString());
	}

	@Test
	void orderAndParityDetection() throws FormatException {
		assertEquals(BrainBall.Order.WhiteCW, new BrainBall().getOrder());
		assertEquals(BrainBall.Order.WhiteCCW, ball(BrainBall.REVERSE).getOrder());
		assertEquals(BrainBall.Order.OrangeCW, ball("-1 -2 -3 -4 -5 -6 -7 -8 -9 -10 -11 -12 -13").getOrder());
		assertTrue(new BrainBall().toString().endsWith("// ordered (normal)"));
		assertTrue(ball(BrainBall.REVERSE).toString().endsWith("// ordered (reverse)"));
		final BrainBall odd = ball("1 2 3 4 5 6 7 8 9 10 11 13 12");
		assertEquals(BrainBall.Parity.Odd, odd.getParity());
		assertTrue(odd.toString().endsWith("// color separated (odd)"));
		assertEquals(BrainBall.Parity.Even, ball("1 2 4 3 5 6 7 8 9 10 11 13 12").getParity());
		// A single negated code leaves the parity undefined (null) and counts as mixed order.
		final BrainBall mixed = ball("1 -2 3 4 5 6 7 8 9 10 11 12 13");
		assertNull(mixed.getParity());
		assertTrue(mixed.hasMixedOrder());
		assertTrue(mixed.toString().endsWith("// ordered (mixed, even)"));
		assertTrue(ball("1 -13 12 11 10 9 8 7 6 5 4 3 2").hasMixedOrder());
		assertTrue(ball("2 -1 3 4 5 6 7 8 9 10 11 12 13").toString().endsWith("// (odd)"));
	}

	@Test
	void idsSeparatePositionsButReducedIdsIgnoreRotation() throws FormatException {
		// The id changes with rotation, while the reduced id stays the same under rotation and
		// turn over but not under a twist; idToReduced gets the same value from the id alone.
		final BrainBall ball = ball("11 -6 -5 -13 -7 12 8 9 -3 -1 10 4 2");
		final BrainBall rotated = ball.getCopy(BrainBall.Rotation.of(4));
		assertNotEquals(ball.id(), rotated.id());
		assertEquals(ball.reducedId(), rotated.reducedId());
		assertEquals(ball.reducedId(), BrainBall.idToReduced(ball.id()));
		assertEquals(ball.reducedId(), ball.getCopy(BrainBall.TURN_OVER).reducedId());
		assertNotEquals(ball.reducedId(), ball.getCopy(BrainBall.TWIST).reducedId());
		// Twisting the copy must leave the original's id unchanged.
		final BrainBall copy = ball.getCopy();
		copy.twist();
		assertNotEquals(ball.id(), copy.id(), "copies are independent");
	}

	@Test
	void normalizeBringsOneToThePoleWhite() throws FormatException {
		// normalize(true) brings 1 to the first place with a plus sign, and applying the returned
		// operation to the starting ball gives the same result; on a standard ball it returns NOP.
		final BrainBall ball = ball("3 4 5 6 7 8 9 10 11 12 13 -1 2");
		final BrainBall start = ball.getCopy();
		final BrainBall.Operation op = ball.normalize(true);
		assertEquals("1 -13 -12 -11 -10 -9 -8 -7 -6 -5 -4 -3 -2", ball.codesString());
		assertEquals(ball.codesString(), start.getCopy(op).codesString());
		final BrainBall orange = start.getCopy();
		// With false the first place gets -1 instead, giving the other result.
		orange.normalize(false);
		assertEquals("-1 2 3 4 5 6 7 8 9 10 11 12 13", orange.codesString());
		assertEquals(Sequence.NOP, new BrainBall().normalize(true));
	}

	@Test
	void codesAreChecked() {
		// A duplicate is found by absolute value and reported as written: -2 clashes with the 2
		// before it.
		assertEquals("Need 13 numbers, but got 3: 1 2 3", assertThrows(FormatException.class, () -> ball("1 2 3")).getMessage());
		assertEquals("Out of range: 14", assertThrows(FormatException.class, () -> ball("1 2 3 4 5 6 7 8 9 10 11 12 14")).getMessage());
		assertEquals("Duplicate number: -2", assertThrows(FormatException.class, () -> ball("1 2 -2 4 5 6 7 8 9 10 11 12 13")).getMessage());
		assertThrows(FormatException.class, () -> ball("1 2 x 4 5 6 7 8 9 10 11 12 13"));
	}
}
