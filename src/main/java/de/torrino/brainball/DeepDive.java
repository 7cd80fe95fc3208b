/*
 * Runs an exhaustive Solver search from a fresh ball, using operations without turn-over, and
 * saves every reached state that is interesting rather than stopping at a solution. The SolvedTest
 * records each even-parity ball whose match depth against the default order reaches a threshold,
 * and never reports success. Its last-chance hook also probes the states one operation further
 * before the search gives up on a step. Each saved state gets a file named after its codes in the
 * given directory, holding the reverse of the sequence that reached it.
 */
package de.torrino.brainball;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.EnumBitMask;

import java.io.File;
import java.io.IOException;

public class DeepDive {

  static void deepDive(@NotNull File saveDir, final int minSourceSolved) {
    deepDive(saveDir, minSourceSolved, Solver.DEFAULT_MAX_DEPTH);
  }

  static void deepDive(@NotNull File saveDir, final int minSourceSolved, int depth) {
    // minSourceSolved must lie in 1 to NUM_WEDGES - 1, so every saved ball matches at least one
    // but not every wedge of the default order.
    assert minSourceSolved >= 1 && minSourceSolved < BrainBall.NUM_WEDGES;
    assert saveDir.isDirectory();
    Solver.SolvedTest test = new Solver.SolvedTest() {
      @Override
      public boolean solved(@NotNull BrainBall brainBall, @NotNull Solver.SolutionStep solutionStep) {
        if (brainBall.getParity() == BrainBall.Parity.Even) {
          int depth = brainBall.matchDepth(BrainBall.DEFAULT_ORDER);
          if (depth >= minSourceSolved) {
            save(saveDir, brainBall, solutionStep);
          }
        }
        // Returning false keeps the solver searching, so the run covers the whole depth and
        // collects all matching balls.
        return false;
      }

      @Override
      public EnumBitMask<Op> collectForLastChance() {
        return Op.WITHOUT_TURN_OVER;
      }

      @Override
      public @Nullable BrainBall.BasicOperation lastChance(@NotNull Solver solver, @NotNull Solver.SolutionStep solutionStep) {
        BrainBall.BasicOperation operation = solutionStep.operation();
        assert operation != null;
        BrainBall brainBall = solutionStep.ball();
        // After a rotation, a twist is probed. After a twist, every rotation from 1 to NUM_WEDGES
        // - 1 is probed. Each probe uses a copy of the ball.
        switch (operation.op()) {
          case Rotate:
            if (solved(brainBall.getCopy(BrainBall.TWIST), solver.getSolutionStepFactory().apply(solutionStep, BrainBall.TWIST)))
              return BrainBall.TWIST;
            break;
          case Twist:
            // try all rotations
            for (int i = 1; i < BrainBall.NUM_WEDGES; i++) {
              BrainBall.BasicOperation rot = BrainBall.Rotation.of(i);
              if (solved(brainBall.getCopy(rot), solver.getSolutionStepFactory().apply(solutionStep, rot)))
                return rot;
            }
            break;
        }
        brainBall.turnOver();
        if (solved(brainBall, solver.getSolutionStepFactory().apply(solutionStep, BrainBall.TURN_OVER)))
          return BrainBall.TURN_OVER;
        return null;
      }
    };
    Solver.solve(new BrainBall(), Op.WITHOUT_TURN_OVER, test, Solver.REPORT_STDOUT, depth);
  }

  private static void save(@NotNull File saveDir, @NotNull BrainBall ball, @NotNull Solver.SolutionStep step) {
    // Each code becomes one letter offset from '@', so code 1 becomes 'A'. Identical balls share a
    // name, and the first sequence saved for a ball is kept.
    String fileName = ball.codes().viewAsChar(i -> (char)(i+'@')).makeString() + BrainBallFrame.EXT_BB13;
    File file = new File(saveDir, fileName);
    if (file.exists()) return;
    try {
      BrainBallData.save(file, ball, step.sequence().anti());
    } catch (IOException e) {
      // An I/O failure is rethrown unchecked and stops the whole search.
      throw new RuntimeException(e);
    }
  }

  public static void main(@NotNull String[] args) {
    // A missing or non-directory argument ends the process with status 1. Otherwise the search
    // saves balls matching at least one wedge.
    if (args.length == 0) {
      System.err.println("Need a directory to which the results are saved!");
      System.exit(1);
    }
    File dir = new File(args[0]);
    if (!dir.isDirectory()) {
      System.err.printf("Not a directory: %s\n", dir);
      System.exit(1);
    }
    deepDive(dir, 1);
  }

}
