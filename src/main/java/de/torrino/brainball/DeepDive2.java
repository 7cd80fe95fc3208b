/*
 * Searches move sequences from a fresh BrainBall, without turn-overs as ordinary moves, and
 * records for each value of ToolBox.ballMask the first ball reached with even number parity and
 * the first with odd parity, together with its sequence. The SolvedTest never reports a solution,
 * so Solver.solve keeps exploring until the depth limit, unless every slot is filled and
 * FinishedAbort ends the search early. In both cases the collected pairs are then written by save,
 * one file per filled slot.
 */
package de.torrino.brainball;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Indexable;
import de.torrino.generics.Pair;
import de.torrino.util.EnumBitMask;

import java.io.File;
import java.io.IOException;

/**
 * Tool zum Finden von 14-Farb-Reihenfolgen.
 * <p>
 *     Der Ansatz ist einfach:
 *     Für jede der 8192 Farb-Masken sind zwei Sequenzen gesucht,
 *     eine mit gerader und eine mit ungerader Zahlen-Parität.
 * </p><p>
 *     Das Programm sucht bis zu einer gegebenen maximalen Zugtiefe nach Reihenfolgen und speichert alle Reihenfolgen,
 *     sobald alle gefunden sind oder die Suche endet.
 * </p>
 */
public class DeepDive2 {
	/**
	 * Size of the pairs table; mask values from ToolBox.ballMask are used directly as indices into
	 * it, so they must stay below this.
	 */
	static final int NUM_MASKS = 8192;

	static void deepDive(@NotNull File saveDir) {
		deepDive(saveDir, Solver.DEFAULT_MAX_DEPTH);
	}

	static void deepDive(@NotNull File saveDir, int depth) {
		assert saveDir.isDirectory();
		// Each mask starts with a pair of nulls: first takes the even-parity find, second the odd
		// one.
		Indexable<Pair<BrainBallData>> pairs = Indexable.init(NUM_MASKS, () -> Pair.createPair(null, null));
		Solver.SolvedTest test = new Solver.SolvedTest() {
			// Number of empty slots, two per mask; the null checks below make each slot count down
			// only once.
			private int count = NUM_MASKS * 2;
			@Override
			public boolean solved(@NotNull BrainBall ball, Solver.@NotNull SolutionStep step) {
				final int mask = ToolBox.ballMask(ball);
				final Pair<BrainBallData> pair = pairs.get(mask);
				if (pair.first == null || pair.second == null) {
					final BrainBall.Parity parity = ball.getNumberParity();
					if (parity == BrainBall.Parity.Even) {
						if (pair.first == null) {
							pair.first = new BrainBallData(ball, step.sequence());
							// Throwing is what stops Solver.solve early; the exception is caught
							// around the solve call below.
							if (--count <= 0) throw new FinishedAbort();
						}
					} else {
						if (pair.second == null) {
							pair.second = new BrainBallData(ball, step.sequence());
							if (--count <= 0) throw new FinishedAbort();
						}
					}
				}
				// Returning false keeps the solver searching, so further masks can still be
				// reached.
				return false;
			}

			@Override
			public EnumBitMask<Op> collectForLastChance() {
				return Op.WITHOUT_TURN_OVER;
			}

			// tries the operations not following directly from the last one, finally a turn over
			@Override
			public @Nullable BrainBall.BasicOperation lastChance(@NotNull Solver s, Solver.@NotNull SolutionStep step) {
				BrainBall.BasicOperation operation = step.operation();
				assert operation != null;
				BrainBall ball = step.ball();
				// After a Rotate only a Twist is tried; after a Twist each rotation k from 1 to
				// NUM_WEDGES-1 is tried; each candidate runs on a copy, so the step's ball is
				// unchanged for the next one.
				switch (operation.op()) {
					case Rotate: {
						if (solved(ball.getCopy(BrainBall.TWIST), s.getSolutionStepFactory().apply(step, BrainBall.TWIST)))  return BrainBall.TWIST;
						break;
					}
					case Twist: {
						for (int k=1; k<BrainBall.NUM_WEDGES; k++) {
							BrainBall.BasicOperation rot = BrainBall.Rotation.of(k);
							if (solved(ball.getCopy(rot), s.getSolutionStepFactory().apply(step, rot))) {
								return rot;
							}
						}
						break;
					}
				}
				// Turns over the step's own ball rather than a copy, and only after all copied
				// candidates have been tried.
				ball.turnOver();
				if (solved(ball, s.getSolutionStepFactory().apply(step, BrainBall.TURN_OVER))) return BrainBall.TURN_OVER;
				return null;
			}
		};
		try {
			Solver.solve(new BrainBall(), Op.WITHOUT_TURN_OVER, test, Solver.REPORT_STDOUT, depth);
			// Reached only when the solver returns normally, i.e. some slots are still empty at
			// the depth limit.
			System.out.println("*** UNFINISHED ***");
		} catch (FinishedAbort x) {
			System.out.println("Finished!");
		}
		// Runs after both outcomes, so partial results are saved as well.
		pairs.forEachEntry((k, v) -> save(saveDir, k, v));
		System.out.printf("Saved %d sequences.\n", pairs.size());
	}

	/**
	 * Names files from the mask as four uppercase hex digits, e.g. mask 255 gives
	 * "00FF_even.bb13", and stores the anti of the recorded sequence; an IOException becomes a
	 * RuntimeException and aborts the remaining saves.
	 */
	private static void save(@NotNull File saveDir, int mask, @NotNull Pair<BrainBallData> bbData) {
		try {
			String hexMask = String.format("%04X_", mask);
			if (bbData.first != null) BrainBallData.save(new File(saveDir, hexMask + "even.bb13"), bbData.first.getBrainBall(), bbData.first.getSequence().anti());
			if (bbData.second != null) BrainBallData.save(new File(saveDir, hexMask + "odd.bb13"), bbData.second.getBrainBall(), bbData.second.getSequence().anti());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Unchecked, so it can pass out of the solver's callback without any declaration.
	 */
	private static class FinishedAbort extends RuntimeException {
	}

	public static void main(@NotNull String[] args) {
		// Both checks exit with status 1, so deepDive only receives an existing directory, as its
		// assert expects.
		if (args.length == 0) {
			System.err.println("Need a directory to which the results are saved!");
			System.exit(1);
		}
		File dir = new File(args[0]);
		if (!dir.isDirectory()) {
			System.err.printf("Not a directory: %s\n", dir);
			System.exit(1);
		}
		deepDive(dir, Solver.DEFAULT_MAX_DEPTH);
	}

}
