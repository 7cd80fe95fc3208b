/*
 * Tests the solver that answers from precalculated tables: its command line, reaching the standard
 * ball and a second target from random scrambles, the nibble byte coding of sequences and balls,
 * the per-ball sign mask and the checks made while loading. In the text form loaded here, each
 * table line is ball codes and a sequence split by "|", and the masks stream must hold an exact
 * number of sequences.
 */
package de.torrino.brainball;

import de.torrino.generics.ByteIndexable;
import de.torrino.generics.OrderedPair;
import de.torrino.generics.tuple.ITuple3;
import de.torrino.testing.MainRun;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PreCalcSolverTest {
	/**
	 * Odd positions are negated and even ones positive; this serves as a second target besides the
	 * standard ball.
	 */
	private static final String TARGET = "-1 2 -3 4 -5 6 -7 8 -9 10 -11 12 -13";

	@Test
	void mainSolvesGivenCodes() throws Exception {
		// The second ball swaps 12 and 13, which the loader below rejects as not even, so main
		// must also cope with such a ball.
		for (String codes : new String[] { "11 -6 -5 -13 -7 12 8 9 -3 -1 10 4 2", "1 2 3 4 5 6 7 8 9 10 11 13 12" }) {
			final MainRun run = MainRun.run(PreCalcSolver.class, codes.split(" "));
			assertEquals(0, run.exitCode, run.err);
			final Sequence solution = SolverTest.printed(run.out, "Solution \\(\\d+ steps\\):");
			assertTrue(run.out.startsWith("Solution (" + solution.size() + " steps): "), run.out);
			assertEquals(BrainBall.STANDARD, BrainBall.fromCodes(codes).getCopy(solution).codesString());
		}
		// Without arguments, main prints its example ball and that ball's solution.
		final MainRun example = MainRun.run(PreCalcSolver.class);
		assertEquals("13 -12 11 -10 9 -8 7 -6 5 -4 3 -2 1\n%-1\n", example.out);
		// Two numbers are not a ball, so main exits with 1.
		assertEquals(1, MainRun.run(PreCalcSolver.class, "1", "2").exitCode);
	}

	@Test
	void solveFastAndWideReachStandardAndTarget() throws FormatException {
		final BrainBall target = BrainBall.fromCodes(TARGET);
		// The fixed seed makes the 20 scrambles the same on every run.
		final Random random = new Random(13);
		for (int i = 0; i < 20; i++) {
			final BrainBall ball = new BrainBall();
			for (int k = 0; k < 30; k++) {
				ball.twist();
				ball.rotate(1 + random.nextInt(12));
				if (random.nextInt(5) == 0) {
					ball.turnOver();
				}
			}
			assertEquals(BrainBall.STANDARD, ball.getCopy(PreCalcSolver.INSTANCE.solveFast(ball)).codesString());
			assertEquals(BrainBall.STANDARD, ball.getCopy(PreCalcSolver.INSTANCE.solveWide(ball)).codesString());
			assertEquals(TARGET, ball.getCopy(PreCalcSolver.INSTANCE.solveFast(ball, target)).codesString());
			assertEquals(TARGET, ball.getCopy(PreCalcSolver.INSTANCE.solveWide(ball, target)).codesString());
		}
	}

	/**
	 * Encodes a sequence, appends the byte 42 and decodes. The decoder must stop at the end of the
	 * sequence and hand back exactly that one byte as the rest.
	 */
	private static Sequence roundTrip(String code) throws FormatException {
		final byte[] bytes = ToolBox.sequenceToNibbleCode(new Sequence(code));
		final byte[] followed = java.util.Arrays.copyOf(bytes, bytes.length + 1);
		followed[bytes.length] = 42;
		final OrderedPair<Sequence, ByteIndexable> decoded = ToolBox.nibbleCodeToSequence(ByteIndexable.viewArray(followed));
		assertEquals(1, decoded.second.size(), code);
		assertEquals(42, decoded.second.get(0));
		return decoded.first;
	}

	@Test
	void sequenceNibbleCodingRoundTrips() throws FormatException {
		for (String code : new String[] { "", "%", "/", "1", "1/-6/12", "/3/-4/", "%/5/2", "%6/1/" }) {
			// Decoding gives back the optimized form, so inputs such as "%/5/2" are compared with
			// their optimized code.
			assertEquals(new Sequence(code).optimized().code(), roundTrip(code).code());
		}
		// This is a twist, then 300 rotations cycling through 1 to 12, each followed by a twist.
		// It is compared with its plain code, so it is expected to be already optimal.
		final StringBuilder large = new StringBuilder("/");
		for (int i = 0; i < 300; i++) {
			large.append(1 + i % 12).append('/');
		}
		final byte[] bytes = ToolBox.sequenceToNibbleCode(new Sequence(large.toString()));
		// The expected length is two leading bytes plus 150, half of the 300 rotations.
		assertEquals(2 + 150, bytes.length);
		assertEquals((byte)0xD1, bytes[0]);
		assertEquals(0x2C, bytes[1]);
		assertEquals(new Sequence(large.toString()).code(), roundTrip(large.toString()).code());
	}

	@Test
	void ballNibbleCodingAndMasks() throws FormatException {
		final BrainBall ball = BrainBall.fromCodes("1 13 2 12 3 11 4 10 5 9 6 8 7");
		final byte[] bytes = ToolBox.preparedBallToNibbleCode(ball);
		assertEquals(6, bytes.length);
		assertEquals((byte)0xD2, bytes[0]);
		// Pads the 6 ball bytes with two sequence bytes, which must decode to "/3" and leave
		// nothing over.
		final byte[] record = java.util.Arrays.copyOf(bytes, 8);
		record[6] = 0x11;
		record[7] = 0x20;
		final ITuple3<BrainBall, Sequence, ByteIndexable> decoded = ToolBox.nibbleCodeToBallAndSequence(ByteIndexable.viewArray(record));
		assertEquals(ball.codesString(), decoded._1().codesString());
		assertEquals("/3", decoded._2().code());
		assertTrue(decoded._3().isEmpty());
		// Each set bit marks a negated code at that index. -1, -3 and -13 sit at indexes 0, 2 and
		// 12, giving bits 0, 2 and 12. With all 13 negated the mask is 8191, that is 2^13 - 1.
		assertEquals(0, ToolBox.ballMask(ball));
		assertEquals(0b1_0000_0000_0101, ToolBox.ballMask(BrainBall.fromCodes("-1 2 -3 4 5 6 7 8 9 10 11 12 -13")));
		assertEquals(8191, ToolBox.ballMask(BrainBall.fromCodes("-1 -2 -3 -4 -5 -6 -7 -8 -9 -10 -11 -12 -13")));
	}

	private static InputStream text(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Builds a solver from a text table and raw mask bytes, expects loading to fail with an
	 * IOException and returns its message.
	 */
	private static String loadError(String table, byte[] masks) {
		return assertThrows(IOException.class, () -> new PreCalcSolver(text(table), new ByteArrayInputStream(masks), false)).getMessage();
	}

	@Test
	void tableLoadingChecksItsData() {
		final byte[] noMasks = new byte[0];
		assertEquals("Invalid line, wrong number of parts: 1 2 3", loadError("1 2 3\n", noMasks));
		assertEquals("Incorrect brain ball codes: 1 2 3", loadError("1 2 3|/\n", noMasks));
		assertEquals("Incorrect sequence: x", loadError(BrainBall.STANDARD + "|x\n", noMasks));
		assertEquals("Brain ball is not even: 1 2 3 4 5 6 7 8 9 10 11 13 12", loadError("1 2 3 4 5 6 7 8 9 10 11 13 12|\n", noMasks));
		// This line is well formed, and its ball, all 13 numbers rotated by one, is an even
		// permutation, yet loading still fails with broken data.
		assertTrue(loadError("2 3 4 5 6 7 8 9 10 11 12 13 1|1\n", noMasks).startsWith("Broken brain ball data"));
		// The table is valid but only 3 mask bytes follow; 16384 is 8192 masks times two parities.
		assertEquals("Broken masks file, expected 16384 sequences, but got 3!",
		             loadError(BrainBall.STANDARD + "|\n", new byte[] { 0, 0, 0 }));
	}
}
