/*
 * Tests the search solver: its command line with full, color separated and wrong input, then
 * operation filters, search depth, the last boolean argument and collecting many solutions.
 */
package de.torrino.brainball;

import de.torrino.generics.Indexable;
import de.torrino.testing.MainRun;
import org.junit.jupiter.api.Test;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SolverTest {
	/** A ball made with {@code 1/-3/2/}. */
	static final String SCRAMBLED = "12 13 -3 -2 -8 10 11 6 7 -9 5 -1 4";

	/**
	 * Finds the first line that starts with the label, takes the rest after any spaces and parses
	 * it as a sequence. The label is a regex, so callers escape parentheses. The test fails with
	 * the whole output if no line matches.
	 */
	static Sequence printed(String output, String label) throws FormatException {
		final Matcher matcher = Pattern.compile("(?m)^" + label + " *(.*)$").matcher(output);
		assertTrue(matcher.find(), output);
		return new Sequence(matcher.group(1));
	}

	@Test
	void mainSolvesGivenBall() throws Exception {
		final MainRun run = MainRun.run(Solver.class, SCRAMBLED.split(" "));
		assertEquals(0, run.exitCode, run.err);
		assertTrue(run.out.startsWith("Solve completely: " + SCRAMBLED), run.out);
		final BrainBall ball = BrainBall.fromCodes(SCRAMBLED);
		assertEquals(BrainBall.STANDARD, ball.getCopy(printed(run.out, "Solution:")).codesString());
		// The printed "Recreate:" sequence must build the scrambled ball from the standard one.
		assertEquals(SCRAMBLED, new BrainBall(printed(run.out, "Recreate:")).codesString());
	}

	@Test
	void mainWithoutArgumentsSolvesItsExample() throws Exception {
		final MainRun run = MainRun.run(Solver.class);
		assertEquals(0, run.exitCode);
		assertEquals("3/-1/", printed(run.out, "Solution:").code());
	}

	@Test
	void mainSolvesToColorSeparatedEven() throws Exception {
		// "-e" asks for the color separated, even result; the input ends in 13 -12.
		final MainRun run = MainRun.run(Solver.class, "-e", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "13", "-12");
		assertEquals(0, run.exitCode, run.err);
		assertTrue(run.out.startsWith("Solve color separated w/ even permutation"), run.out);
		final BrainBall solved = BrainBall.fromCodes("1 2 3 4 5 6 7 8 9 10 11 13 -12").getCopy(printed(run.out, "Solution:"));
		assertEquals(BrainBall.Parity.Even, solved.getParity());
		// Only even parity and code 1 at position 0 are checked, not the full standard ball.
		assertEquals(0, solved.positionOf(1));
	}

	@Test
	void mainRefusesWrongBalls() throws Exception {
		MainRun run = MainRun.run(Solver.class, "1", "2", "3");
		assertEquals(1, run.exitCode);
		assertEquals("Expecting 13 numbers!\n", run.err);
		run = MainRun.run(Solver.class, "1 2 3 4 5 6 7 8 9 10 11 12 14".split(" "));
		assertEquals(1, run.exitCode);
		assertTrue(run.err.contains("but got 14!"), run.err);
		run = MainRun.run(Solver.class, "1 2 3 4 5 6 7 8 9 10 11 12 -12".split(" "));
		assertEquals(1, run.exitCode);
		assertEquals("Duplicate number (possibly negated): -12!\n", run.err);
	}

	@Test
	void filtersRestrictTheOperations() throws FormatException {
		final BrainBall turned = new BrainBall(new Sequence("%2"));
		final Solver.SolvedTest standard = (b, s) -> b.codesString().equals(BrainBall.STANDARD);
		// The two-argument call counts this turned ball as already solved and returns the NOP
		// instance.
		assertSame(Sequence.NOP, Solver.solve(turned, Op.ALL));
		// The first filter governs the first operation and the second filter the next one. ALL
		// then ONLY_ROTATE gives "%2", and the swapped filters give "-2%".
		assertEquals("%2", Solver.solve(turned, Op.ALL, Op.ONLY_ROTATE, standard, 3).code());
		assertEquals("-2%", Solver.solve(turned, Op.ONLY_ROTATE, Op.ALL, standard, 3).code());
		// Without turn overs there is no solution within depth 3, so the result is null.
		assertNull(Solver.solve(turned, Op.WITHOUT_TURN_OVER, standard, 3));
	}

	@Test
	void depthLimitsTheSearchAndFatStepsFindTheSame() throws FormatException {
		final BrainBall ball = BrainBall.fromCodes(SCRAMBLED);
		// Depth 3 is too shallow. Depth 4 finds a sequence, and passing true as the last argument
		// finds the same one.
		assertNull(Solver.solve(ball, Op.WITHOUT_TURN_OVER, Solver.CORRECTLY_ORDERED, 3, false));
		final Sequence lazy = Solver.solve(ball, Op.WITHOUT_TURN_OVER, Solver.CORRECTLY_ORDERED, 4, false);
		assertEquals(lazy, Solver.solve(ball, Op.WITHOUT_TURN_OVER, Solver.CORRECTLY_ORDERED, 4, true));
		assertTrue(BrainBall.Order.isNormal(ball.getCopy(lazy).getOrder()));
	}

	@Test
	void solveManyCollectsSolutions() throws FormatException {
		final BrainBall ball = new BrainBall(new Sequence("/3/"));
		// Accepts any ball with code 1 at position 0.
		final Solver.SolvedTest onePole = (b, s) -> b.get(0).getCode() == 1;
		final Indexable<Sequence> all = Solver.solveMany(ball, Op.WITHOUT_TURN_OVER, onePole, 3, false);
		assertTrue(all.size() > 1, all.toString());
		all.forEach(seq -> assertEquals(1, ball.getCopy(seq).get(0).getCode(), seq.code()));
		// For the standard ball the first collected solution is NOP.
		assertEquals(Sequence.NOP, Solver.solveMany(new BrainBall(), Op.ALL, onePole, 3, false).first());
	}
}
