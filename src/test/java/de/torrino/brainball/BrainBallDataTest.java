/*
 * Tests saving and loading a brain ball with its sequence through BrainBallData: a round trip
 * through a temporary file, the exact text written for an empty sequence, and the message each
 * kind of broken text raises as a FormatException.
 */
package de.torrino.brainball;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class BrainBallDataTest {
	@Test
	void savedFileLoadsBack(@TempDir File dir) throws IOException, FormatException {
		final File file = new File(dir, "ball.bb13");
		final BrainBall ball = BrainBall.fromCodes(SolverTest.SCRAMBLED);
		// Saves with a two-line comment, and the checks that follow show that ball and sequence
		// still load back unchanged.
		new BrainBallData(ball, new Sequence("1/-3/%")).saveTo(file, "made by\na test");
		final BrainBallData loaded = BrainBallData.loadFrom(file);
		assertEquals(SolverTest.SCRAMBLED, loaded.getBrainBall().codesString());
		assertEquals("1/-3/%", loaded.getSequence().code());
		// Overwrites the same file through the static save with the empty sequence; the exact
		// bytes checked next show three lines, the last one being seq with no value.
		BrainBallData.save(file, ball, Sequence.NOP);
		assertEquals("version:1\nball:" + SolverTest.SCRAMBLED + "\nseq:\n", new String(java.nio.file.Files.readAllBytes(file.toPath())));
		assertEquals(0, BrainBallData.loadFrom(file).getSequence().size());
	}

	/**
	 * Returns the message of the FormatException that parsing the text must throw; the assertion
	 * fails if parsing succeeds instead.
	 */
	private static String error(String text) {
		return assertThrows(FormatException.class, () -> BrainBallData.fromOutputText(text)).getMessage();
	}

	@Test
	void brokenFilesFailWithTheirOwnMessage() {
		final String ball = "ball:" + BrainBall.STANDARD + "\n";
		// Each line pairs one kind of broken text with its message: a missing line, a repeated
		// line, a wrong or unreadable version, a line without the colon separator, and too few
		// codes.
		assertEquals("Ball is missing!", error("version:1\nseq:/\n"));
		assertEquals("Sequence is missing!", error("# comment\n" + ball));
		assertEquals("Duplicate brain ball definition!", error(ball + ball + "seq:\n"));
		assertEquals("Duplicate sequence definition!", error(ball + "seq:\nseq:/\n"));
		assertEquals("Unsupported format version 2", error("version:2\n" + ball + "seq:\n"));
		assertEquals("Expected a format number, but got x", error("version:x\n" + ball + "seq:\n"));
		assertEquals("Lines have to have exactly one separator ':': no separator", error("no separator\n" + ball + "seq:\n"));
		assertEquals("Need 13 numbers, but got 2: 1 2", error("ball:1 2\nseq:\n"));
	}
}
