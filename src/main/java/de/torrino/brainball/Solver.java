package de.torrino.brainball;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.brainball.BrainBall.BasicOperation;
import de.torrino.brainball.BrainBall.Operation;
import de.torrino.brainball.BrainBall.Order;
import de.torrino.brainball.BrainBall.Parity;
import de.torrino.brainball.BrainBall.Rotation;
import de.torrino.generics.Countable;
import de.torrino.generics.Indexable;
import de.torrino.generics.IntIndexable;
import de.torrino.generics.util.MutableRef;
import de.torrino.util.EnumBitMask;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Predicate;

import static de.torrino.brainball.BrainBall.TURN_OVER;
import static de.torrino.brainball.BrainBall.TWIST;
import static de.torrino.brainball.Sequence.NOP;
import static de.torrino.generics.Types.notNull;
import static de.torrino.util.Utility.getBooleanParameter;
import static de.torrino.util.Utility.getIntParameter;

/**
 * The brainball solver.
 *
 */
@SuppressWarnings({ "WeakerAccess", "unused" })
public class Solver {

  /**
   * We equip the solver with a {@link ProgressReporter}.
   */
  public interface ProgressReporter {
    void start(@NotNull BrainBall initialBrainBall);

    /**
     * When a new depth is started.
     *
     * @param depth the depth that just started
     * @param numConfigs the number of brain ball configurations examined so far
     * @param boundarySize the size of the boundary at the start of this depth
     */
    void nextDepth(int depth, int numConfigs, int boundarySize);

    /**
     * At the start of the last chance feature.
     *
     * @param numConfigs the number of brain ball configurations examined so far
     * @param lastChanceSize the number of elements in the last-chance set
     */
    void lastChance(int numConfigs, int lastChanceSize);

    /**
     * At the end of processing.
     *
     * @param depth the highest depth reached
     * @param numConfigs the number of brain ball configurations examined so far
     */
    void finished(int depth, int numConfigs);
  }

  /**
   * Ignore progress reports.
   */
  public static final ProgressReporter REPORT_NOTHING = new ProgressReporter() {
    @Override
    public void start(@NotNull BrainBall initialBrainBall) {
    }

    @Override
    public void nextDepth(int depth,
                          int numConfigs,
                          int boundarySize) {
    }

    @Override
    public void lastChance(int numConfigs,
                           int lastChanceSize) {
    }

    @Override
    public void finished(int depth,
                         int numConfigs) {
    }
  };

  /**
   * Output progress to standard output.
   */
  public static final ProgressReporter REPORT_STDOUT = new ProgressReporter() {
    long start;

    @Override
    public void start(@NotNull BrainBall initialBrainBall) {
      start = System.currentTimeMillis();
    }

    @Override
    public void nextDepth(int depth,
                          int numConfigs,
                          int boundarySize) {
      System.out.printf("%s: depth=%d, configs=%,d, boundary=%,d, mem=%,d\n",
                        LocalDateTime.now(),
                        depth,
                        numConfigs,
                        boundarySize,
                        Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
    }

    @Override
    public void lastChance(int numConfigs,
                           int lastChanceSize) {
      System.out.printf("%s: LAST CHANCE: configs=%,d, size=%,d, mem=%,d\n",
                        LocalDateTime.now(),
                        numConfigs,
                        lastChanceSize,
                        Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
    }

    @Override
    public void finished(int depth,
                         int numConfigs) {
      System.out.printf("Duration: %.3f s, maximum depth: %d\n", 0.001 * (System.currentTimeMillis() - start), depth);
    }
  };

  /**
   * This system property defines whether to pursue the last chance optimization.
   */
  public static final boolean LAST_CHANCE = getBooleanParameter("brainball.solver.lastchance", true);

  public static final int HARD_LIMIT_FOR_INT32_SIZE = 16;

  // Maximum memory thresholds used to derive the default maximum search depth
  private static final long[] MEMORY_LADDER = {
          (long) 120E6,
          (long) 500e6,
          (long) 2e9,
          (long) 8e9,
          (long) 30e9,
          (long) 120e9,
          (long) 500e9,
          (long) 2e12,
          (long) 6e12,
          (long) 20e12,
          (long) 60e12
  };

  static final Indexable<BasicOperation> OPERATIONS =
          IntIndexable.range(1, 12).view(Rotation::of)
                  .withAppendedItem(TURN_OVER)
                  .withInsertedItemAt(0, TWIST)
                  .frozen();
  public static final SolvedTest CORRECTLY_ORDERED = (brainBall, step) -> Order.isNormal(brainBall.getOrder());
  /**
   * If this system property is set to true, the solver creates solution steps which
   * keep their own copy of the {@link BrainBall} instead of recalculating it on demand.
   */
  public static final boolean FAT = getBooleanParameter("brainball.solver.fat", false);
  @NotNull
  private final Boundary boundary;
  @NotNull
  private final Set<Long> visitedIds;
  @NotNull
  private final SolvedTest solvedTest;
  @NotNull
  private final ProgressReporter progressReport;
  private final int maxDepth;
  @NotNull
  private final BiFunction<SolutionStep, BasicOperation, SolutionStep> solutionStepFactory;
  @NotNull
  private final Map<Op, Countable<BasicOperation>> operationsByPrevious = new EnumMap<>(Op.class);
  @NotNull
  private final Countable<BasicOperation> initialOperations;

  /**
   * Create a solver which searches breadth first
   * until a given maximum depth is reached.
   *
   * @param brainball the brain ball to solve
   * @param filterFirst the operations to include for the first move
   * @param filterRest the operations to include for all further moves
   */
  private Solver(@NotNull BrainBall brainball,
                 @NotNull EnumBitMask<Op> filterFirst,
                 @NotNull EnumBitMask<Op> filterRest,
                 @NotNull SolvedTest finishedTest,
                 @Nullable ProgressReporter progressReport,
                 int maxDepth,
                 boolean fat) {
    this.boundary = new BreadthFirstBoundary(brainball);
    this.visitedIds = new HashSet<>(Collections.singleton(brainball.id()));
    this.solvedTest = finishedTest;
    this.initialOperations = OPERATIONS.filterToCountable(operation -> filterFirst.isSet(operation.op()));
    for (Op op : Op.VALUES) {
      this.operationsByPrevious.put(op, OPERATIONS.filterToCountable(operation -> operation.op() != op && filterRest.isSet(operation.op())));
    }
    this.maxDepth = maxDepth;
    this.solutionStepFactory = fat ? FatSolutionStep::new : LazySolutionStep::new;
    this.progressReport = notNull(progressReport, REPORT_NOTHING);
  }

  static final int DEFAULT_MAX_DEPTH = getIntParameter("brainball.solver.maxdepth", maxDepthByMem());

  static int maxDepthByMem() {
    long maxMemory = Runtime.getRuntime().maxMemory();
    int pos = Arrays.binarySearch(MEMORY_LADDER, maxMemory);
    if (pos < 0) {
      pos = -pos - 1;
    }
    return pos + 9;
  }

  /**
   * Get the maximum depth to search in.
   */
  public int getMaxDepth() {
    return maxDepth;
  }

  /**
   * Get the current solution step factory. The first argument is the
   * current solution step, the second argument the operation to be executed.
   */
  @NotNull
  public BiFunction<SolutionStep, BasicOperation, SolutionStep> getSolutionStepFactory() {
    return solutionStepFactory;
  }

  /**
   * Try to solve the BrainBall represented by {@code this}.
   *
   * @param collector called with each found solution; returning {@code true} stops the search
   */
  private void solve(@NotNull Predicate<SolutionStep> collector) {
    EnumBitMask<Op> lastChanceMask = solvedTest.collectForLastChance();
    boolean collectForLastChance = maxDepth > 0 && lastChanceMask.getCardinality() != 0;
    LinkedList<SolutionStep> lastChanceSet = collectForLastChance ? new LinkedList<>() : null;
    int highestDepth = 0;
    try {
      while (boundary.hasMoreSteps()) {
        SolutionStep solutionStep = boundary.nextStep();
        int depth = solutionStep.depth();
        if (depth > highestDepth) {
          highestDepth = depth;
          progressReport.nextDepth(depth, visitedIds.size(), boundary.size() + 1);
        }
        BasicOperation opStep = solutionStep.operation();
        Countable<BasicOperation> possibleSteps;
        if (opStep == null) {
          possibleSteps = initialOperations;
        }
        else {
          possibleSteps = operationsByPrevious.get(opStep.op());
        }
        for (BasicOperation op : possibleSteps) {
          SolutionStep newStep = solutionStepFactory.apply(solutionStep, op);
          BrainBall newBall = newStep.ball();
          long id = newBall.id();
          if (visitedIds.add(id) && (!op.changesReducedId() || visitedIds.add(BrainBall.idToReduced(id)))) {
            if (solvedTest.solved(newBall, newStep)) {
              if (collector.test(newStep)) {
                return;
              }
            }
            else if (depth < maxDepth) {
              boundary.add(newStep);
            }
            else if (collectForLastChance) {
              BasicOperation operation = newStep.operation();
              assert operation != null;
              if (lastChanceMask.isSet(operation.op())) {
                lastChanceSet.add(newStep);
              }
            }
          }
        }
      }
      if (collectForLastChance) {
        progressReport.lastChance(visitedIds.size(), lastChanceSet.size());
        while (!lastChanceSet.isEmpty()) {
          SolutionStep step = lastChanceSet.removeFirst();
          BasicOperation operation = solvedTest.lastChance(this, step);
          if (operation != null) {
            SolutionStep newStep = solutionStepFactory.apply(step, operation);
            if (newStep != null && collector.test(newStep)) {
              return;
            }
          }
        }
      }
    }
    finally {
      progressReport.finished(highestDepth, visitedIds.size());
    }
  }

  interface SolutionStep {
    int depth();

    @Nullable
    BasicOperation operation();

    @Nullable
    SolutionStep previous();

    @NotNull
    BrainBall ball();

    @NotNull
    Sequence sequence();
  }

  @FunctionalInterface
  public interface SolvedTest {
    /**
     * Check if a given configuration of a brain ball is solved.
     *
     * @param brainBall the brain ball in this current configuration
     *
     * @return {@code true} if the brain ball is solved
     */
    boolean solved(@NotNull BrainBall brainBall,
                   @NotNull SolutionStep step);

    default EnumBitMask<Op> collectForLastChance() {
      return Op.NONE;
    }

    @Nullable
    default BasicOperation lastChance(@NotNull Solver solver, @NotNull SolutionStep solutionStep) {
      return null;
    }
  }

  /**
   * Quick test program: solves a built-in example or a configuration given as arguments.
   *
   * @param args optionally {@code -e}, followed by thirteen integers
   */
  public static void main(String[] args) {
    Indexable<String> arguments = Indexable.viewArray(args);
    BrainBall ball;
    SolvedTest finishedTest;
    String target;
    if (arguments.isEmpty()) {
      ball = new BrainBall();
      ball.twist();
      ball.rotate(1);
      ball.twist();
      ball.rotate(-3);
      finishedTest = CORRECTLY_ORDERED;
      target = "completely";
    }
    else {
      if (arguments.get(0).equals("-e")) {
        finishedTest = (bb, stp) -> bb.getParity() == Parity.Even;
        arguments = arguments.tailSet(1);
        target = "color separated w/ even permutation";
      }
      else {
        finishedTest = CORRECTLY_ORDERED;
        target = "completely";
      }
      if (arguments.size() != BrainBall.NUM_WEDGES) {
        System.err.println("Expecting 13 numbers!");
        System.exit(1);
        return;
      }
      final int[] numbers = new int[BrainBall.NUM_WEDGES];
      boolean[] appeared = new boolean[BrainBall.NUM_WEDGES];
      for (int i = 0; i < BrainBall.NUM_WEDGES; i++) {
        final int num = Integer.parseInt(arguments.get(i));
        int abs = Math.abs(num);
        if (abs < 1 || abs > BrainBall.NUM_WEDGES) {
          System.err.printf("Expecting only numbers in the intervals [-%1$d,-1] and [1, %1$d], but got %2$d!\n", BrainBall.NUM_WEDGES, num);
          System.exit(1);
        }
        else if (appeared[abs - 1]) {
          System.err.printf("Duplicate number (possibly negated): %d!\n", num);
          System.exit(1);
        }
        appeared[abs - 1] = true;
        numbers[i] = num;
      }
      ball = new BrainBall(IntIndexable.viewArray(numbers));
    }

    System.out.printf("Solve %s: %s\n", target, ball);

    Sequence solution = solve(ball,
                              getBooleanParameter("bb.solve.all", false) ? Op.ALL : Op.WITHOUT_TURN_OVER,
                              finishedTest,
                              REPORT_STDOUT);
    if (solution == null) {
      System.out.println("No solution!");
    }
    else if (solution.isEmpty()) {
      System.out.println("Already solved!");
    }
    else {
      BrainBall solved = ball.getCopy();
      solution.forEach(step -> step.applyTo(solved));
      int rot = solved.positionOf(1);
      if (rot != 0) {
        solution = solution.append(Rotation.of(-rot)).optimized();
      }
      solution.forEachEntry((idx, step) -> System.out.printf("%2d: %s\n", idx + 1, step));
      System.out.println();
      System.out.print("Solution: ");
      solution.forEach(step -> System.out.print(step.code()));
      System.out.println();
      System.out.print("Recreate: ");
      solution.reverse().forEach(step -> System.out.print(step.antiCode()));
      System.out.println();
    }
  }

  /**
   * Solve a given state of a brainball.
   * Turnovers are only allowed for the first step.
   *
   * @param ball the brainball
   *
   * @return a sequence of moves to solve the given state of the brain ball
   */
  @Nullable
  public static Sequence solve(@NotNull BrainBall ball) {
    return solve(ball, Op.ALL, Op.WITHOUT_TURN_OVER);
  }

  public static Sequence solve(@NotNull BrainBall ball,
                               @NotNull SolvedTest finishedTest) {
    return solve(ball, Op.ALL, Op.WITHOUT_TURN_OVER, finishedTest);
  }

  /**
   * Solve a given state of a brainball.
   * Turnovers are only allowed for the first step.
   *
   * @param ball           the brainball
   * @param progressReport a listener for progress reports
   *
   * @return a sequence of moves to solve the given state of the brain ball
   */
  @Nullable
  public static Sequence solve(@NotNull BrainBall ball,
                               @Nullable ProgressReporter progressReport) {
    return solve(ball, Op.ALL, Op.WITHOUT_TURN_OVER, progressReport);
  }

  /**
   * Solve a given state of a brainball by only using the operations that appear in the given filter.
   *
   * @param filter the operations to use for the solution
   *
   * @return a sequence of moves to solve the given state of the brain ball
   *         only using moves in {@code filter}
   */
  @Nullable
  public static Sequence solve(@NotNull BrainBall ball,
                               @NotNull EnumBitMask<Op> filter) {
    return solve(ball, filter, CORRECTLY_ORDERED);
  }

  /**
   * Solve a given state of a brainball by only using the operations that appear in the given filter.
   *
   * @param filterFirst the operations to use for the first move of the solution
   * @param filterRest the operations to use for all further moves of the solution
   *
   * @return a sequence of moves to solve the given state of the brain ball
   *         using moves in {@code filter}
   */
  @Nullable
  public static Sequence solve(@NotNull BrainBall ball,
                               @NotNull EnumBitMask<Op> filterFirst,
                               @NotNull EnumBitMask<Op> filterRest) {
    return solve(ball, filterFirst, filterRest, CORRECTLY_ORDERED);
  }

  /**
   * Solve a given state of a brainball by only using the operations that appear in the given filter.
   *
   * @param filter the operations to use for the solution
   * @param progressReport a listener for progress reports
   *
   * @return a sequence of moves to solve the given state of the brain ball
   *         only using moves in {@code filter}
   */
  @Nullable
  public static Sequence solve(@NotNull BrainBall ball,
                               @NotNull EnumBitMask<Op> filter,
                               @Nullable ProgressReporter progressReport) {
    return solve(ball, filter, CORRECTLY_ORDERED, progressReport);
  }

  public static Sequence solve(@NotNull BrainBall ball,
                               @NotNull EnumBitMask<Op> filterFirst,
                               @NotNull EnumBitMask<Op> filterRest,
                               @Nullable ProgressReporter progressReport) {
    return solve(ball, filterFirst, filterRest, CORRECTLY_ORDERED, progressReport);
  }

  /**
   * Solve a given state of a brainball by only using the operations that appear in the given filter.
   * Stop at the first solution. Set the maximum depth to its default.
   *
   * @param filter the operations to use for the solution
   * @param finishedTest the test if a brain ball is solved
   * @return a sequence of moves to solve the given state of the brain ball
   *         only using moves in {@code filter}
   */
  @Nullable
  public static Sequence solve(@NotNull BrainBall ball,
                               @NotNull EnumBitMask<Op> filter,
                               @NotNull SolvedTest finishedTest) {
    return solve(ball, filter, filter, finishedTest);
  }

  /**
   * Solve a given state of a brainball by only using the operations that appear in the given filter.
   * Stop at the first solution. Set the maximum depth to its default.
   *
   * @param filterFirst the operations to use for the first move of the solution
   * @param filterRest the operations to use for all further moves of the solution
   * @param finishedTest the test if a brain ball is solved
   * @return a sequence of moves to solve the given state of the brain ball
   *         only using moves in {@code filter}
   */
  @Nullable
  public static Sequence solve(@NotNull BrainBall ball,
                               @NotNull EnumBitMask<Op> filterFirst,
                               @NotNull EnumBitMask<Op> filterRest,
                               @NotNull SolvedTest finishedTest) {
    return solve(ball, filterFirst, filterRest, finishedTest, DEFAULT_MAX_DEPTH);
  }

  /**
   * Solve a given state of a brainball by only using the operations that appear in the given filter.
   * Stop at the first solution. Set the maximum depth to its default.
   *
   * @param filter the operations to use for the solution
   * @param finishedTest the test if a brain ball is solved
   * @param progressReport a listener that is called with progress reports
   * @return a sequence of moves to solve the given state of the brain ball
   *         only using moves in {@code filter}
   */
  @Nullable
  public static Sequence solve(@NotNull BrainBall ball,
                               @NotNull EnumBitMask<Op> filter,
                               @NotNull SolvedTest finishedTest,
                               @Nullable ProgressReporter progressReport) {
    return solve(ball, filter, filter, finishedTest, progressReport);
  }

  @Nullable
  public static Sequence solve(@NotNull BrainBall ball,
                               @NotNull EnumBitMask<Op> filterFirst,
                               @NotNull EnumBitMask<Op> filterRest,
                               @NotNull SolvedTest finishedTest,
                               @Nullable ProgressReporter progressReport) {
    return solve(ball, filterFirst, filterRest, finishedTest, progressReport, DEFAULT_MAX_DEPTH);
  }

  /**
   * Solve a given state of a brainball by only using the operations that appear in the given filter.
   * Stop at the first solution.
   *
   * @param filter the operations to use for the solution
   * @param finishedTest the test if a brain ball is solved
   * @param maxDepth the maximum reachable depth
   * @return a sequence of moves to solve the given state of the brain ball
   *         only using moves in {@code filter}
   */
  @Nullable
  public static Sequence solve(@NotNull BrainBall ball,
                               @NotNull EnumBitMask<Op> filter,
                               @NotNull SolvedTest finishedTest,
                               int maxDepth) {
    return solve(ball, filter, filter, finishedTest, maxDepth);
  }

  /**
   * Solve a given state of a brainball by only using the operations that appear in the given filter.
   * Stop at the first solution.
   *
   * @param filterFirst the operations to use for the first move of the solution
   * @param filterRest the operations to use for all further moves of the solution
   * @param finishedTest the test if a brain ball is solved
   * @param maxDepth the maximum reachable depth
   * @return a sequence of moves to solve the given state of the brain ball
   *         only using moves in {@code filter}
   */
  @Nullable
  public static Sequence solve(@NotNull BrainBall ball,
                               @NotNull EnumBitMask<Op> filterFirst,
                               @NotNull EnumBitMask<Op> filterRest,
                               @NotNull SolvedTest finishedTest,
                               int maxDepth) {
    return solve(ball, filterFirst, filterRest, finishedTest, maxDepth, FAT);
  }

  /**
   * Solve a given state of a brainball by only using the operations that appear in the given filter.
   * Stop at the first solution.
   *
   * @param filter the operations to use for the solution
   * @param finishedTest the test if a brain ball is solved
   * @param maxDepth the maximum reachable depth
   * @param progressReport a listener that is called with progress reports
   * @return a sequence of moves to solve the given state of the brain ball
   *         only using moves in {@code filter}
   */
  @Nullable
  public static Sequence solve(@NotNull BrainBall ball,
                               @NotNull EnumBitMask<Op> filter,
                               @NotNull SolvedTest finishedTest,
                               @Nullable ProgressReporter progressReport,
                               int maxDepth) {
    return solve(ball, filter, filter, finishedTest, progressReport, maxDepth);
  }

  @Nullable
  public static Sequence solve(@NotNull BrainBall ball,
                               @NotNull EnumBitMask<Op> filterFirst,
                               @NotNull EnumBitMask<Op> filterRest,
                               @NotNull SolvedTest finishedTest,
                               @Nullable ProgressReporter progressReport,
                               int maxDepth) {
    return solve(ball, filterFirst, filterRest, finishedTest, progressReport, maxDepth, FAT);
  }

  /**
   * Solve a given state of a brainball by only using the operations that appear in the given filter.
   * Stop at the first solution.
   *
   * @param filter the operations to use for the solution
   * @param finishedTest the test if a brain ball is solved
   * @param maxDepth the maximum reachable depth
   * @param fat the {@link SolutionStep} type to create: {@code false} creates "thin" ones which
   *            recalculate their brain ball from their predecessor; {@code true} creates ones
   *            which keep their own brain ball
   * @return a sequence of moves to solve the given state of the brain ball
   *         only using moves in {@code filter}
   */
  @Nullable
  public static Sequence solve(@NotNull BrainBall ball,
                               @NotNull EnumBitMask<Op> filter,
                               @NotNull SolvedTest finishedTest,
                               int maxDepth,
                               boolean fat) {
    return solve(ball, filter, filter, finishedTest, maxDepth, fat);
  }

  @Nullable
  public static Sequence solve(@NotNull BrainBall ball,
                               @NotNull EnumBitMask<Op> filterFirst,
                               @NotNull EnumBitMask<Op> filterRest,
                               @NotNull SolvedTest finishedTest,
                               int maxDepth,
                               boolean fat) {
    return solve(ball, filterFirst, filterRest, finishedTest, null, maxDepth, fat);
  }

  /**
   * Solve a given state of a brainball by only using the operations that appear in the given filter.
   * Stop at the first solution.
   *
   * @param filter the operations to use for the solution
   * @param finishedTest the test if a brain ball is solved
   * @param maxDepth the maximum reachable depth
   * @param progressReport a listener that is called with progress reports
   * @param fat the {@link SolutionStep} type to create: {@code false} creates "thin" ones which
   *            recalculate their brain ball from their predecessor; {@code true} creates ones
   *            which keep their own brain ball
   * @return a sequence of moves to solve the given state of the brain ball
   *         only using moves in {@code filter}
   */
  @Nullable
  public static Sequence solve(@NotNull BrainBall ball,
                               @NotNull EnumBitMask<Op> filter,
                               @NotNull SolvedTest finishedTest,
                               @Nullable ProgressReporter progressReport,
                               int maxDepth,
                               boolean fat) {
    return solve(ball, filter, filter, finishedTest, progressReport, maxDepth, fat);
  }

  @Nullable
  public static Sequence solve(@NotNull BrainBall ball,
                               @NotNull EnumBitMask<Op> filterFirst,
                               @NotNull EnumBitMask<Op> filterRest,
                               @NotNull SolvedTest finishedTest,
                               @Nullable ProgressReporter progressReport,
                               int maxDepth,
                               boolean fat) {
    Solver solver = new Solver(ball, filterFirst, filterRest, finishedTest, progressReport, maxDepth, fat);
    solver.progressReport.start(ball.getCopy());
    if (finishedTest.solved(ball, new FirstSolutionStep(ball))) {
      solver.progressReport.finished(0, 0);
      return NOP;
    }

    MutableRef<SolutionStep> solution = new MutableRef<>();
    solver.solve(step -> {
      solution.set(step);
      return true;
    });
    return fromSolutionStep(solution.get());
  }

  @NotNull
  public static Indexable<Sequence> solveMany(@NotNull BrainBall ball,
                                              @NotNull EnumBitMask<Op> filter,
                                              @NotNull SolvedTest finishedTest,
                                              int maxDepth,
                                              boolean fat) {
    return solveMany(ball, filter, finishedTest, null, maxDepth, fat);
  }

  @NotNull
  public static Indexable<Sequence> solveMany(@NotNull BrainBall ball,
                                              @NotNull EnumBitMask<Op> filter,
                                              @NotNull SolvedTest finishedTest,
                                              @Nullable ProgressReporter progressReport,
                                              int maxDepth,
                                              boolean fat) {
    return solveMany(ball, filter, filter, finishedTest, progressReport, maxDepth, fat);
  }

  @NotNull
  public static Indexable<Sequence> solveMany(@NotNull BrainBall ball,
                                              @NotNull EnumBitMask<Op> filterFirst,
                                              @NotNull EnumBitMask<Op> filterRest,
                                              @NotNull SolvedTest finishedTest,
                                              @Nullable ProgressReporter progressReport,
                                              int maxDepth,
                                              boolean fat) {
    Solver solver = new Solver(ball, filterFirst, filterRest, finishedTest, progressReport, maxDepth, fat);
    solver.progressReport.start(ball.getCopy());
    if (finishedTest.solved(ball, new FirstSolutionStep(ball))) {
      solver.progressReport.finished(0, 0);
      return Indexable.singleton(NOP);
    }

    List<SolutionStep> solutions = new ArrayList<>();
    solver.solve(step -> {
      solutions.add(step);
      return false;
    });
    if (solutions.isEmpty()) {
      return Indexable.emptyIndexable();
    }
    return Indexable.viewList(solutions, step -> Objects.requireNonNull(fromSolutionStep(step)).optimized()).frozen();
  }

  @Nullable
  static Sequence fromSolutionStep(@Nullable SolutionStep solutionStep) {
    if (solutionStep == null) {
      return null;
    }

    List<Operation> solveSteps = new ArrayList<>();
    for (; solutionStep != null && solutionStep.operation() != null; solutionStep = solutionStep.previous()) {
      solveSteps.add(solutionStep.operation());
    }
    return new Sequence(Indexable.viewList(solveSteps).reverse());
  }

  static class FirstSolutionStep implements SolutionStep {
    @NotNull private final BrainBall ball;

    public FirstSolutionStep(@NotNull BrainBall ball) {
      this.ball = ball;
    }

    @Override
    public int depth() {
      return 0;
    }

    @Override
    @Nullable
    public BasicOperation operation() {
      return null;
    }

    @Nullable
    @Override
    public SolutionStep previous() {
      return null;
    }

    @NotNull
    @Override
    public BrainBall ball() {
      return ball;
    }

    @NotNull
    @Override
    public Sequence sequence() {
      return NOP;
    }
  }

  static class LazySolutionStep implements SolutionStep {
    @NotNull
    private final SolutionStep previousStep;
    @NotNull
    private final BasicOperation operation;

    public LazySolutionStep(@NotNull SolutionStep previous, @NotNull BasicOperation operation) {
      this.previousStep = previous;
      this.operation = operation;
    }

    @Override
    public int depth() {
      return previousStep.depth() + 1;
    }

    @NotNull
    @Override
    public BasicOperation operation() {
      return operation;
    }

    @NotNull
    @Override
    public SolutionStep previous() {
      return previousStep;
    }

    @NotNull
    @Override
    public BrainBall ball() {
      BrainBall ball = previousStep.ball().getCopy();
      operation.applyTo(ball);
      return ball;
    }

    @NotNull
    @Override
    public Sequence sequence() {
      return previousStep.sequence().append(operation);
    }
  }

  static class FatSolutionStep implements SolutionStep {
    @NotNull
    final BrainBall ball;
    @NotNull
    final BasicOperation operation;
    @NotNull
    final SolutionStep previousStep;
    final int depth;

    public FatSolutionStep(@NotNull SolutionStep previous, @NotNull BasicOperation operation) {
      this.ball = previous.ball().getCopy();
      operation.applyTo(ball);
      this.operation = operation;
      this.previousStep = previous;
      this.depth = previousStep.depth() + 1;
    }

    @Override
    public int depth() {
      return depth;
    }

    @NotNull
    @Override
    public BasicOperation operation() {
      return operation;
    }

    @NotNull
    @Override
    public SolutionStep previous() {
      return previousStep;
    }

    @NotNull
    @Override
    public BrainBall ball() {
      return ball;
    }

    @NotNull
    @Override
    public Sequence sequence() {
      return previousStep.sequence().append(operation);
    }
  }

  interface Boundary {
    void add(@NotNull SolutionStep item);

    boolean hasMoreSteps();

    @NotNull
    SolutionStep nextStep();

    int size();
  }

  abstract static class BasicBoundary implements Boundary {
    protected final LinkedList<SolutionStep> elements = new LinkedList<>();

    public BasicBoundary(@NotNull BrainBall ball) {
      elements.add(new FirstSolutionStep(ball));
    }

    @Override
    public boolean hasMoreSteps() {
      return !elements.isEmpty();
    }

    @Override
    @NotNull
    public SolutionStep nextStep() {
      return elements.removeFirst();
    }

    @Override
    public int size() {
      return elements.size();
    }
  }

  static class DepthFirstBoundary extends BasicBoundary {
    DepthFirstBoundary(@NotNull BrainBall ball) {
      super(ball);
    }

    @Override
    public void add(@NotNull SolutionStep item) {
      elements.addFirst(item);
    }
  }

  static class BreadthFirstBoundary extends BasicBoundary {
    BreadthFirstBoundary(@NotNull BrainBall ball) {
      super(ball);
    }

    @Override
    public void add(@NotNull SolutionStep item) {
      elements.addLast(item);
    }
  }
}
