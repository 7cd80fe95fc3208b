/*
 * Tests the table tools end to end in temporary folders. DeepDive writes one file per ball it
 * reaches, ToolBox condenses those files into a text or binary table and condenses mask files into
 * masks.bin, and PreCalcSolver loads the binary results. DeepDive2 writes mask files even when its
 * search ends unfinished.
 */
package de.torrino.brainball;

import de.torrino.testing.MainRun;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TableToolsTest {
	@Test
	void deepDiveWritesSolvablePositionsThatToolBoxCondenses(@TempDir File dir) throws Exception {
		final File dd = new File(dir, "dd");
		assertTrue(dd.mkdir());
		// Depth 7 keeps the search short while still giving more than ten files.
		final MainRun run = MainRun.run(List.of("brainball.solver.maxdepth=7"), DeepDive.class, dd.getPath());
		assertEquals(0, run.exitCode, run.err);
		final File[] files = dd.listFiles();
		assertTrue(files.length > 10, run.out);
		for (File file : files) {
			final BrainBallData data = BrainBallData.loadFrom(file);
			final BrainBallRO ball = data.getBrainBall();
			assertEquals(BrainBall.Parity.Even, ball.getParity(), file.getName());
			assertEquals(1, ball.get(0).getCode());
			// File names come from the codes, each mapped to code + '@', plus ".bb13". The
			// standard ball gives "ABCDEFGHIJKLM.bb13".
			assertEquals(file.getName(), ball.codes().viewAsChar(i -> (char)(i + '@')).makeString() + ".bb13");
			assertEquals(BrainBall.STANDARD, ball.getCopy(data.getSequence()).codesString(), file.getName());
		}

		final File table = new File(dir, "dd.txt");
		// With two arguments, ToolBox writes a text table with one line per file. The standard
		// ball's line has an empty sequence after "|".
		final MainRun condense = MainRun.run(ToolBox.class, dd.getPath(), table.getPath());
		assertEquals("Condensing late sequences...\nOk.\n", condense.out);
		final List<String> lines = Files.readAllLines(table.toPath());
		assertEquals(files.length, lines.size());
		assertTrue(lines.contains(BrainBall.STANDARD + "|"), lines.toString());

		final File bin = new File(dir, "dd.bin");
		// The binary table plus the bundled masks.bin must solve every ball the search wrote.
		ToolBox.condense(dd, bin);
		final PreCalcSolver solver = new PreCalcSolver(Files.newInputStream(bin.toPath()),
		                                               PreCalcSolver.class.getResourceAsStream("masks.bin"), true);
		for (File file : files) {
			final BrainBallRO ball = BrainBallData.loadFrom(file).getBrainBall();
			assertEquals(BrainBall.STANDARD, ball.getCopy(solver.solveFast(ball)).codesString(), file.getName());
		}
	}

	@Test
	void toolBoxCondensesMasksAndPrintsTheSizeDistribution(@TempDir File dir) throws Exception {
		final File dd = new File(dir, "dd");
		final File masks = new File(dir, "masks");
		assertTrue(dd.mkdir() && masks.mkdir());
		BrainBallData.save(new File(dd, "ABCDEFGHIJKLM.bb13"), new BrainBall(), Sequence.NOP);
		// There are 8192 masks, each with an even and an odd file. Masks divisible by 4 get an
		// empty sequence and the rest get "/1/". That makes 2048 × 2 = 4096 empty sequences and
		// 6144 × 2 = 12288 of size 3.
		for (int mask = 0; mask < 8192; mask++) {
			for (String parity : new String[] { "even", "odd" }) {
				BrainBallData.save(new File(masks, String.format("%04X_%s.bb13", mask, parity)), new BrainBall(),
				                   new Sequence(mask % 4 == 0 ? "" : "/1/"));
			}
		}
		final File bin = new File(dir, "masks.bin");
		// The four arguments are the table folder and its binary output, then the masks folder and
		// its binary output.
		final MainRun run = MainRun.run(ToolBox.class, dd.getPath(), new File(dir, "dd.bin").getPath(), masks.getPath(), bin.getPath());
		assertEquals(0, run.exitCode, run.err);
		assertTrue(run.out.endsWith("Distribution (seq size -> #)\n 0 -> 4096\n 1 -> 0\n 2 -> 0\n 3 -> 12288\n"), run.out);
		// The asserted length is 4096 + 2 × 12288: one byte per empty sequence and two per
		// sequence of three.
		assertEquals(4096 + 2 * 12288, bin.length());
		final PreCalcSolver solver = new PreCalcSolver(Files.newInputStream(new File(dir, "dd.bin").toPath()), Files.newInputStream(bin.toPath()), true);
		// The standard ball needs no steps.
		assertEquals(Sequence.NOP, solver.solveFast(new BrainBall()));
	}

	@Test
	void deepDive2SavesWhatAnUnfinishedSearchFound(@TempDir File dir) throws Exception {
		// Depth 4 stops the search before all masks are reached, and main reports it as
		// unfinished.
		final MainRun run = MainRun.run(List.of("brainball.solver.maxdepth=4"), DeepDive2.class, dir.getPath());
		assertEquals(0, run.exitCode, run.err);
		assertTrue(run.out.contains("*** UNFINISHED ***\n"), run.out);
		final File[] files = dir.listFiles();
		// The count must stay below 16384, the number of masks times both parities.
		assertTrue(files.length > 10 && files.length < 16384, Integer.toString(files.length));
		for (File file : files) {
			final BrainBallData data = BrainBallData.loadFrom(file);
			final BrainBallRO ball = data.getBrainBall();
			// Each name is the ball's mask in four hex digits plus the parity of its numbers. The
			// saved sequence must lead to an even ball.
			assertEquals(String.format("%04X_%s.bb13", ToolBox.ballMask(ball), ball.getCopy().getNumberParity() == BrainBall.Parity.Even ? "even" : "odd"), file.getName());
			assertEquals(BrainBall.Parity.Even, ball.getCopy(data.getSequence()).getParity(), file.getName());
		}
		// This folder holds fewer than the full set of mask files, so condensing it fails.
		assertEquals("Unexpected number of masks!",
		             assertThrows(IOException.class, () -> ToolBox.binCondenseMasks(dir, new File(dir, "masks.bin"))).getMessage());
	}
}
