package de.torrino.brainball;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Copyable;
import de.torrino.generics.Indexable;
import de.torrino.generics.IntIndexable;
import de.torrino.generics.NamedValue;
import de.torrino.generics.Types;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Solve Brainball using a step-by-step algorithm.
 */
public class StepByStepSolver {

    /**
     * The ordered sequence of white ball codes, starting at 1 and counting clock-wise.
     */
    public static final IntIndexable ORDERED_WHITE_CW = IntIndexable.range(1, BrainBall.NUM_WEDGES).frozen();
    /**
     * The ordered sequence of white ball codes, starting at 1 and counting counter-clock-wise.
     */
    public static final IntIndexable ORDERED_WHITE_CCW = ORDERED_WHITE_CW.reverse().frozen();
    /**
     * A strategy used by default. It first searches with a depth of two less than the default maximum
     * depth, then solves the puzzle in steps of 2 codes using the default maximum depth.
     */
    public static final Strategy DEFAULT_STRATEGY = new EarlyLuckStrategy(
            new BrainBall(),
            Solver.DEFAULT_MAX_DEPTH - 2, 2, Solver.DEFAULT_MAX_DEPTH
    );
    public static final Indexable<Sequence> BASIC_SHORTCUTS = Indexable.viewArray(new Sequence[]{
            Sequence.MKL,
            Sequence.LMK,
            Sequence.MJKL,
            Sequence.LJKM,
            Sequence.LMJK,
            Sequence.LMJK_ALT,
            Sequence.MLKJ,
            Sequence.LKMJ,
            Sequence.KLJM,
            Sequence.KMLJ,
            Sequence.MKJL,
            Sequence.KJML,
    });
    /**
     * A {@link Predicate} that matches any {@link BrainBall} where the first ball is not reverted
     * and the parity is even.
     */
    public static final Predicate<BrainBall> WHITE_AND_EVEN = bb -> !bb.get(0).isReverted()
            && bb.getParity() == BrainBall.Parity.Even;
    @NotNull
    private final Strategy strategy;
    @NotNull
    private final BrainBallRO sourceBall;
    @Nullable
    private final BrainBallRO targetBall;
    @NotNull
    private final BrainBall ball;
    @NotNull
    private final List<NamedValue<Sequence>> solution = new LinkedList<>();
    @NotNull
    private final IntIndexable targetCodesStart;
    @Nullable
    private final Predicate<BrainBall> preTest;
    @Nullable
    private final Predicate<BrainBall> postTest;
    @NotNull
    private IntIndexable targetSequence;
    private int bestDepth;
    private Solver.SolutionStep bestSolution;
    @NotNull
    private final Map<Long, List<Sequence>> shortcuts = new HashMap<>();

    /**
     * Creates a new {@code StepByStepSolver}.
     *
     * @param ball the initial state of the ball, must not be <code>null</code>.
     */
    public StepByStepSolver(@NotNull BrainBallRO ball) {
        this(ball, ORDERED_WHITE_CW);
    }

    /**
     * Creates a new {@code StepByStepSolver}.
     *
     * @param ball           the initial state of the ball, must not be <code>null</code>.
     * @param targetSequence the target sequence, must not be <code>null</code>.
     */
    public StepByStepSolver(@NotNull BrainBallRO ball, @NotNull IntIndexable targetSequence) {
        this(DEFAULT_STRATEGY, ball, targetSequence);
    }

    /**
     * Creates a new {@code StepByStepSolver}.
     *
     * @param strategy       the strategy, must not be <code>null</code>.
     * @param ball           the initial state of the ball, must not be <code>null</code>.
     * @param targetSequence the target sequence, must not be <code>null</code>.
     */
    public StepByStepSolver(
            @NotNull Strategy strategy,
            @NotNull BrainBallRO ball,
            @NotNull IntIndexable targetSequence
    ) {
        this(strategy, ball, targetSequence, null, null);

    }

    /**
     * Creates a new {@code StepByStepSolver}.
     *
     * @param ball           the initial state of the ball, must not be <code>null</code>.
     * @param targetSequence the target sequence, must not be <code>null</code>.
     * @param preTest        Additional tests to be conducted immediately after the initial
     *                       setup and any further moves. May be <code>null</code>.
     * @param postTest       Additional tests to be conducted before ending the search
     *                       (i.e. the move is actually applied). May be <code>null</code>.
     */
    public StepByStepSolver(
            @NotNull BrainBallRO ball,
            @NotNull IntIndexable targetSequence,
            @Nullable Predicate<BrainBall> preTest,
            @Nullable Predicate<BrainBall> postTest
    ) {
        this(DEFAULT_STRATEGY, ball, targetSequence, preTest, postTest);

    }

    /**
     * Creates a new {@code StepByStepSolver}.
     *
     * @param strategy         the strategy, must not be <code>null</code>.
     * @param ball             the initial state of the ball, must not be <code>null</code>.
     * @param targetCodesStart the order of the balls to be achieved, must not be <code>null</code>.
     * @param preTest          Additional tests to be conducted immediately after the initial
     *                         setup and any further moves. May be <code>null</code>.
     * @param postTest         Additional tests to be conducted before ending the search
     *                         (i.e. the move is actually applied). May be <code>null</code>.
     */
    public StepByStepSolver(
            @NotNull Strategy strategy,
            @NotNull BrainBallRO ball,
            @NotNull IntIndexable targetCodesStart,
            @Nullable Predicate<BrainBall> preTest,
            @Nullable Predicate<BrainBall> postTest
    ) {
        this.strategy = strategy;
        this.sourceBall = ball.getCopy();
        this.ball = ball.getCopy();
        this.targetCodesStart = targetCodesStart;
        this.preTest = preTest;
        this.postTest = postTest;
        this.targetBall = strategy.targetBall();

        prepareShortcuts(this.targetBall);
    }

    private void prepareShortcuts(@Nullable BrainBallRO targetBall) {
        if (targetBall == null) {
            return; // Nothing to do
        }

        if (!targetBall.startsWith(targetCodesStart)) {
            throw new IllegalArgumentException(String.format(
                    "targetBall [%s] does not start with target codes: %s", targetBall, targetCodesStart));
        }

        for (Sequence basicShortcut : BASIC_SHORTCUTS) {
            for (BrainBall.Operation operation : Solver.OPERATIONS
                    .view(op -> op)
                    .withInsertedItemAt(0, Sequence.NOP)
            ) {
                final Sequence seq = basicShortcut.prepend(operation);
                // Proceed with target ball + anti sequence
                final BrainBall ball = targetBall.getCopy(seq.anti());
                final Long id = ball.id();
                final Collection<Sequence> sequences = shortcuts.computeIfAbsent(id, i -> new LinkedList<>());
                sequences.add(seq);
            }
        }
    }

    @NotNull
    public Indexable<NamedValue<Sequence>> getSolution() {
        return Indexable.viewList(solution);
    }

    @NotNull
    public BrainBallRO getInitialBall() {
        return sourceBall;
    }

    @NotNull
    public BrainBallRO getBall() {
        return ball;
    }

    private boolean testFinished(@NotNull BrainBall ball, @NotNull Solver.SolutionStep step) {
        // Store the best (longest) match achieved so far
        int depth = ball.matchDepth(this.targetSequence);
        if (depth <= bestDepth) {
            return false;
        }

        // We got a new best one! Maybe the rest too?
        bestDepth = depth;
        bestSolution = step;

        return depth >= this.targetSequence.size();
    }

    private boolean testFinishedWithBefore(@NotNull BrainBall ball, @NotNull Solver.SolutionStep step) {
        assert preTest != null;
        if (!preTest.test(ball)) {
            return false;
        }

        // Store the best (longest) match achieved so far
        int depth = ball.matchDepth(this.targetSequence);
        if (depth <= bestDepth) {
            return false;
        }

        // We got a new best one! Maybe the rest too?
        bestDepth = depth;
        bestSolution = step;

        return depth >= this.targetSequence.size();

    }

    private boolean testFinishedWithAfter(@NotNull BrainBall ball, @NotNull Solver.SolutionStep step) {
        assert postTest != null;
        int depth = ball.matchDepth(this.targetSequence);
        if (depth <= bestDepth || !postTest.test(ball)) {
            return false;
        }

        // We got a new best one! Maybe the rest too?
        bestDepth = depth;
        bestSolution = step;

        return depth >= this.targetSequence.size();

    }

    private boolean testFinishedWithBeforeAndAfter(@NotNull BrainBall ball, @NotNull Solver.SolutionStep step) {
        assert preTest != null && postTest != null;
        if (!preTest.test(ball)) {
            return false;
        }

        int depth = ball.matchDepth(this.targetSequence);
        if (depth <= bestDepth || !postTest.test(ball)) {
            return false;
        }

        // We got a new best one! Maybe the rest too?
        bestDepth = depth;
        bestSolution = step;

        return depth >= this.targetSequence.size();

    }

    private void addStep(
            @NotNull String stepName,
            @NotNull Sequence sequence,
            @NotNull StepListener listener
    ) {
        sequence.applyTo(this.ball);
        solution.add(NamedValue.of(stepName, sequence));
        listener.improvedSolution(this, stepName);
    }

    @NotNull
    public static String duration(long startTime) {
        long durationMS = System.currentTimeMillis() - startTime;

        int ms = (int) (durationMS % 1000L);
        int durationSeconds = (int) durationMS / 1000;

        int s = durationSeconds % 60;
        int m = (durationSeconds / 60) % 60;
        int h = durationSeconds / 3600;
        return String.format("%dh %02dm %02d.%03ds", h, m, s, ms);
    }

    public boolean solve(@NotNull StepListener listener) {
        long startTime = System.currentTimeMillis();
        Predicate<BrainBall> combinedExtraTests;
        Solver.SolvedTest finishedTest;

        // Decide which test method to use and prepare the ball accordingly
        if (preTest != null) {
            if (postTest != null) {
                combinedExtraTests = preTest.and(postTest);
                finishedTest = this::testFinishedWithBeforeAndAfter;
            } else {
                combinedExtraTests = preTest;
                finishedTest = this::testFinishedWithBefore;
            }
        } else {
            if (postTest != null) {
                combinedExtraTests = postTest;
                finishedTest = this::testFinishedWithAfter;
            } else {
                combinedExtraTests = null;
                finishedTest = this::testFinished;
            }
        }

        // Pre-setup if necessary
        if (combinedExtraTests != null && !combinedExtraTests.test(this.ball)) {
            Sequence solved = Solver.solve(this.ball, Op.ALL,
                    (bb, stp) -> combinedExtraTests.test(bb),
                    listener,
                    strategy.prepareStepDepth()
            );
            if (solved == null) {
                listener.failure(this, "Failed initial setup for additional tests!");
                return false;
            }

            addStep(String.format("Prepared (%s)", duration(startTime)), solved, listener);
        }

        // Check the need for a first shortcut
        List<Sequence> shortcut = shortcuts.get(ball.id());
        if (shortcut != null) {
            addStep(String.format("Finished w/ Shortcut (%s)", duration(startTime)), shortcut.get(0), listener);
            listener.success(this);
            return true;
        }

        // Initial setup
        Setup setup = strategy.nextSetup(this.ball, targetCodesStart);

        int lastSolutionDepth = 0;
        /*
       Start with step-wise approach; likely starting with the 1 -> 2 -> 3 ...
       We immediately set the current step target and try to achieve that with the
       currently valid search depth; at the same time, we make sure that no solution
       below the previous best solution depth is listed here
     */
        Sequence currentSolution;
        for (; ; ) {
            this.targetSequence = setup.stepTarget;
            listener.trying(this, Types.join("-", this.targetSequence.view(Integer::toString)));

            // search for a solution of the current step target; the finishedTest detects and
            // remembers any configuration that matches the highest count of the target positions
            Sequence stepSolution = Solver.solve(this.ball, Op.WITHOUT_TURN_OVER, finishedTest, listener, setup.searchDepth);

            /* We may have found a solution that solves the current target; in this case, we add
               it to the list of solution steps. If it also solves the overall target, we
               are finished already!
             */
            if (stepSolution != null) {
                final BrainBall current = this.ball.getCopy(stepSolution);
                if (current.startsWith(targetCodesStart)) {
                    addStep(String.format("Finished (%s)", duration(startTime)), stepSolution, listener);
                    listener.success(this);
                    return true;
                }
                // Got a partial solution; we continue with the following code
                currentSolution = stepSolution;
            } else if (bestDepth <= lastSolutionDepth) {
                // No improvement over the last step, so there is no way to continue
                listener.failure(this, "Found no more improvements. Giving up!");
                return false;
            } else {
                // Continue with the best partial match found during the search
                currentSolution = bestSolution.sequence();
            }

            final BrainBall currentBall = this.ball.getCopy(currentSolution);
            lastSolutionDepth = currentBall.matchDepth(targetCodesStart);
            setup = strategy.nextSetup(currentBall, this.targetCodesStart);

            addStep(String.format("%s (%s)",
                    Types.join("-", targetCodesStart.headSet(lastSolutionDepth).view(Integer::toString)),
                    duration(startTime)
            ), currentSolution, listener);

            // Check the need for a shortcut / a last solution move
            if (!shortcuts.isEmpty()) {
                //noinspection ConstantConditions
                assert targetBall != null;
                List<Sequence> sequences = shortcuts.get(currentBall.id());
                if (sequences != null) {
                    Sequence best;
                    if (sequences.size() == 1) {
                        best = sequences.get(0);
                    } else {
                        // Find the shortest one by combining each with the
                        // current solution and optimizing
                        Sequence currentOpt = currentSolution.optimized();
                        Sequence better = sequences.get(0);
                        int betterLen = currentOpt.append(better).optimized().size();
                        for (Sequence seq : sequences.subList(1, sequences.size())) {
                            int len = currentOpt.append(seq).optimized().size();
                            if (len < betterLen) {
                                betterLen = len;
                                better = seq;
                            }
                        }

                        best = better;
                    }

                    addStep(String.format("Finished w/ Shortcut (%s)", duration(startTime)), best, listener);
                    listener.success(this);
                    return true;
                }
            }
        }

    }

    @NotNull
    public Sequence getOptimizedSequence() {
        return combinedAndOptimized(solution);
    }

    @NotNull
    private static Sequence combinedAndOptimized(@NotNull Iterable<? extends NamedValue<? extends BrainBall.Operation>> solution) {
        Sequence seq = Sequence.NOP;
        for (NamedValue<? extends BrainBall.Operation> nv : solution) {
            seq = seq.append(nv.getValue());
        }

        return seq.optimized();
    }

    public static void main(@NotNull String[] args) {
        if (args.length != BrainBall.NUM_WEDGES) {
            System.err.println("Need arguments: permuted number from 1 to 13!");
            System.exit(1);
        }

        List<NamedValue<BrainBall.Operation>> solution = new LinkedList<>();
        BrainBall ball = new BrainBall(IntIndexable.viewArray(args, Integer::valueOf));
        StepByStepSolver solver = new StepByStepSolver(ball, ORDERED_WHITE_CW, null, null);

        boolean solved = solver.solve(new StepListener() {
            final long start = System.currentTimeMillis();

            @Override
            public void start(@NotNull BrainBall ball) {
                Solver.REPORT_STDOUT.start(ball);
            }

            @Override
            public void nextDepth(int depth, int numConfigs, int boundarySize) {
                Solver.REPORT_STDOUT.nextDepth(depth, numConfigs, boundarySize);
            }

            @Override
            public void lastChance(int numConfigs, int lastChanceSize) {
                Solver.REPORT_STDOUT.lastChance(numConfigs, lastChanceSize);
            }

            @Override
            public void finished(int depth, int numConfigs) {
                Solver.REPORT_STDOUT.finished(depth, numConfigs);
            }

            @Override
            public void trying(@NotNull StepByStepSolver solver, @NotNull String stepName) {
                System.out.printf("\n\nBall so far: %s\n", solver.getBall());
                System.out.printf("Solution so far: %s\n", solver.getOptimizedSequence());
                System.out.printf("\nTrying %s ...\n\n", stepName);
            }

            @Override
            public void improvedSolution(@NotNull StepByStepSolver solver, @NotNull String stepName) {
                System.out.printf("\n\n... finished step %s.\n", stepName);
            }

            @Override
            public void failure(@NotNull StepByStepSolver solver, @NotNull String message) {
                System.err.println(message);
                System.exit(2);
            }

            @Override
            public void success(@NotNull StepByStepSolver solver) {
                System.out.printf("\nTotal Duration: %.3f s\n", 0.001 * (System.currentTimeMillis() - start));
                System.out.println("====================================================================================");
                // Collect the steps found by the solver
                for (NamedValue<Sequence> found : solver.getSolution()) {
                    solution.add(NamedValue.of(found.getName(), found.getValue()));
                }
                if (solution.isEmpty()) {
                    System.out.println("Nothing to do, already finished.");
                } else {
                    // Replace the last step so we get the same appearance
                    final int last = solution.size() - 1;
                    solution.set(last, NamedValue.of("Finish", solution.get(last).getValue()));
                    BrainBall bb = ball.getCopy();

                    final String stepFormat = "\tStep %2d: %-30s | %s\n";
                    int step = 0;
                    System.out.println("Start");
                    System.out.printf(stepFormat, step++, "", bb);
                    for (NamedValue<BrainBall.Operation> nv : solution) {
                        System.out.println();
                        System.out.printf("%s: %s\n", nv.getName(), nv.getValue().code());
                        for (BrainBall.BasicOperation op : nv.getValue().basicOperations()) {
                            op.applyTo(bb);
                            System.out.printf(stepFormat, step++, op, bb);
                        }
                    }
                    System.out.println("====================================================================================");

                    // Combine all steps into one optimized sequence
                    Sequence optimized = combinedAndOptimized(solution);
                    System.out.printf("Optimized sequence created from combining the above (%d steps): %s\n",
                            optimized.size(), optimized);

                    // Conduct and print the optimized movement
                    BrainBall bbo = ball.getCopy();

                    step = 0;
                    System.out.printf(stepFormat, 0, "Start", bbo);
                    for (BrainBall.BasicOperation op : optimized.basicOperations()) {
                        op.applyTo(bbo);
                        System.out.printf(stepFormat, ++step, op, bbo);
                    }
                    System.out.println("====================================================================================");
                }
            }
        });
        System.exit(solved ? 0 : 2);
    }

    /**
     * The setup for a step search
     */
    public static class Setup {
        @NotNull
        final IntIndexable stepTarget;
        final int searchDepth;

        public Setup(@NotNull IntIndexable stepTarget, int searchDepth) {
            this.stepTarget = stepTarget.frozen();
            this.searchDepth = searchDepth;
        }

        @NotNull
        public IntIndexable getStepTarget() {
            return stepTarget;
        }

        public int getSearchDepth() {
            return searchDepth;
        }
    }

    /**
     * A decision strategy for a {@link StepByStepSolver}.
     */
    interface Strategy {
        int prepareStepDepth();

        @NotNull
        Setup nextSetup(@NotNull BrainBallRO current, @NotNull IntIndexable endTarget);

        @Nullable
        BrainBallRO targetBall();
    }

    public interface StepListener extends Solver.ProgressReporter {
        void trying(@NotNull StepByStepSolver solver, @NotNull String stepName);

        void improvedSolution(@NotNull StepByStepSolver solver, @NotNull String stepName);

        void failure(@NotNull StepByStepSolver solver, @NotNull String message);

        void success(@NotNull StepByStepSolver solver);
    }

    /**
     * A strategy that chooses a fixed step size to achieve the codes.
     */
    public static class FixStepStrategy implements Strategy {
        @Nullable
        private final BrainBallRO targetBall;
        private final int stepSize;
        private final int searchDepth;

        public FixStepStrategy(int stepSize, int searchDepth) {
            this(null, stepSize, searchDepth);
        }

        public FixStepStrategy(@Nullable BrainBallRO targetBall, int stepSize, int searchDepth) {
            this.targetBall = Copyable.copy(targetBall);
            this.stepSize = stepSize;
            this.searchDepth = searchDepth;
        }

        @Override
        public int prepareStepDepth() {
            return searchDepth;
        }

        @Override
        @NotNull
        public Setup nextSetup(@NotNull BrainBallRO current, @NotNull IntIndexable endTarget) {
            int solvedDepth = current.matchDepth(endTarget);
            int nextStepDepth = Math.min(endTarget.size(), Math.max(1, solvedDepth) + stepSize);
            return new Setup(endTarget.headSet(nextStepDepth), searchDepth);
        }

        @Nullable
        @Override
        public BrainBallRO targetBall() {
            return this.targetBall;
        }
    }

    /**
     * A strategy that first tries to reach the complete target with its own search depth,
     * then continues with a fixed step size.
     */
    public static class EarlyLuckStrategy extends FixStepStrategy {
        private final int firstSearchDepth;
        private boolean firstRequest = true;

        public EarlyLuckStrategy(int firstSearchDepth, int stepSize, int searchDepth) {
            this(null, firstSearchDepth, stepSize, searchDepth);
        }

        public EarlyLuckStrategy(@Nullable BrainBallRO targetBall, int firstSearchDepth, int stepSize, int searchDepth) {
            super(targetBall, stepSize, searchDepth);
            this.firstSearchDepth = firstSearchDepth;
        }

        @Override
        @NotNull
        public Setup nextSetup(@NotNull BrainBallRO current, @NotNull IntIndexable endTarget) {
            if (firstRequest) {
                firstRequest = false;
                return new Setup(endTarget, firstSearchDepth);
            } else {
                return super.nextSetup(current, endTarget);
            }
        }
    }
}
