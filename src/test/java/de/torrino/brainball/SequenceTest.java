/*
 * Tests sequence parsing and its compact code, inversion, optimizing, append and prepend, and the
 * class's main self-test.
 */
package de.torrino.brainball;

import de.torrino.testing.MainRun;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

class SequenceTest {
	@Test
	void mainSelfTestPassesAllCases() throws Exception {
		final MainRun run = MainRun.run(Sequence.class);
		assertEquals(0, run.exitCode);
		assertEquals("", run.err);
		assertEquals(10, run.out.split("\n").length, run.out);
		// The first 17 characters hold three lines of 5, 5 and 7 characters: "//" and "%%" reduce
		// to nothing, and "/%/" reduces to "%".
		assertEquals("//: \n%%: \n/%/: %\n", run.out.substring(0, 17));
	}

	@Test
	void parseAndCodeRoundTrip() throws FormatException {
		final Sequence seq = new Sequence("1/-3/% 2 -6");
		// There are seven operations: 1, /, -3, /, %, 2, -6. The code drops the space after "%"
		// but keeps the one between 2 and -6.
		assertEquals(7, seq.size());
		assertEquals("1/-3/%2 -6", seq.code());
		assertEquals(seq, new Sequence(seq.code()));
		assertEquals(Op.ALL, seq.opFlags());
		assertEquals(Op.ONLY_TWIST, Sequence.TWIST.opFlags());
		assertEquals(Op.NONE, Sequence.NOP.opFlags());
		// Position 2 is the index of the "x".
		assertEquals("Parsing of sequence failed at position 2: 1/x", assertThrows(FormatException.class, () -> new Sequence("1/x")).getMessage());
		assertThrows(FormatException.class, () -> new Sequence("-"));
		// "13" gets past the parser but is refused with IllegalArgumentException rather than
		// FormatException.
		assertThrows(IllegalArgumentException.class, () -> new Sequence("13"));
	}

	@Test
	void antiUndoesTheSequence() throws FormatException {
		final Sequence seq = new Sequence("1/-3/%2/");
		final BrainBall ball = new BrainBall(seq);
		assertEquals(BrainBall.STANDARD, ball.getCopy(seq.anti()).codesString());
		seq.antiApplyTo(ball);
		assertEquals(BrainBall.STANDARD, ball.codesString());
		// The order is reversed and each rotation negated, while twists and turn overs stay as
		// they are.
		assertEquals("/-2%/3/-1", seq.anti().code());
		assertSame(Sequence.NOP, Sequence.NOP.anti());
	}

	@Test
	void optimizedMergesAndCancels() throws FormatException {
		// 6 + 6 = 12 steps, which on 13 positions is one step back.
		assertEquals("-1", new Sequence("6 6").optimized().code());
		// A rotation moved past a turn over changes its sign.
		assertEquals("%-3/", new Sequence("3%/").optimized().code());
		// 2 + 5 + 6 = 13 steps make a full turn and cancel.
		assertEquals("/", new Sequence("2 5 6 /").optimized().code());
		assertEquals("1/", new Sequence("1//%/%").optimized().code());
		final Sequence nested = new Sequence(Sequence.MKL, Sequence.TWIST, Sequence.TWIST);
		assertEquals(Sequence.MKL, nested.optimized());
		final Sequence basic = new Sequence("1/2");
		// An already optimal sequence comes back as the same instance.
		assertSame(basic, basic.optimized());
	}

	@Test
	void appendAndPrependKeepNopOut() throws FormatException {
		final Sequence seq = new Sequence("1/");
		// Adding NOP on either side returns the same instance.
		assertSame(seq, seq.append(Sequence.NOP));
		assertSame(seq, seq.prepend(Sequence.NOP));
		assertEquals("1/%", seq.append(BrainBall.TURN_OVER).code());
		assertEquals("%1/", seq.prepend(Sequence.TURN_OVER).code());
	}
}
