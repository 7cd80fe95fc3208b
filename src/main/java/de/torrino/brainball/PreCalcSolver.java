package de.torrino.brainball;

import de.torrino.annotation.NotNull;
import de.torrino.generics.ByteIndexable;
import de.torrino.generics.Indexable;
import de.torrino.generics.IntIndexable;
import de.torrino.generics.OrderedPair;
import de.torrino.generics.Pair;
import de.torrino.generics.Types;
import de.torrino.generics.tuple.ITuple3;
import de.torrino.util.Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.regex.Pattern;

/**
 * Brainball solver that uses pre-calculated tables of optimal solutions for small brainBall positions to (quickly)
 * solve larger ones.
 */
public final class PreCalcSolver {

  /** Shared solver instance, loaded from the bundled pre-calculated data. */
  public static final PreCalcSolver INSTANCE;

  static {
    // the resources are required, a missing or broken one fails class initialization
    try (InputStream dd = Objects.requireNonNull(PreCalcSolver.class.getResourceAsStream("dd.bin"));
         InputStream masks = Objects.requireNonNull(PreCalcSolver.class.getResourceAsStream("masks.bin"))) {
      INSTANCE = new PreCalcSolver(dd, masks, true);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /** The default length for the pre-calculated phase. */
  public static final int DEFAULT_PRECALC_DEPTH = Utility.getIntParameter("brainball.solver.precalc.depth", 9);

  private static final Solver.SolvedTest EVEN = (bb, step) -> bb.getParity() == BrainBall.Parity.Even;

  /** Node in the solution tree. */
  private interface Node {

    /**
     * Gets the best (shortest) solution for this position.
     *
     * @param seq the positions to get the result for
     * @return the shortest (best) solution
     */
    @NotNull
    Sequence getBestSequence(@NotNull IntIndexable seq);


    /**
     * Gets all possible solutions for this position.
     *
     * @param seq the positions to get the result for
     * @param collector a consumer which receives one possible solution after another
     */
    void collectPossibleSequences(@NotNull IntIndexable seq, @NotNull Consumer<Sequence> collector);


    /**
     * Gets all possible solutions below this node.
     *
     * @param collector a consumer which receives one possible solution after another
     */
    void collectAllSequences(@NotNull Consumer<Sequence> collector);

    /**
     * Gets the best (shortest) solution below this node.
     *
     * @return the shortest (best) solution
     */
    @NotNull
    Sequence compile();

    /**
     * Adds a new resulting sequence for a position.
     *
     * @param seq the positions to set the result for
     * @param result the achievable result
     */
    void add(@NotNull IntIndexable seq, @NotNull Sequence result);

    /**
     * Gets all possible solutions for this position.
     *
     * @param seq the positions to get the result for
     * @return the collection of all possible solutions
     */
    @NotNull
    default Collection<Sequence> getPossibleSequences(@NotNull IntIndexable seq) {
      Collection<Sequence> result = new LinkedList<>();
      collectPossibleSequences(seq, result::add);
      return result;
    }

  }

  /** Intermediate tree node. */
  private static class TreeNode implements Node {
    final int depth;
    Sequence sequence;

    @NotNull
    final Node[] subNodesByPosition = new Node[BrainBall.NUM_WEDGES];

    TreeNode(int depth) {
      assert depth < BrainBall.NUM_WEDGES;
      this.depth = depth;
      sequence = null;
    }

    @Override
    public void add(@NotNull IntIndexable seq, @NotNull Sequence result) {
      int pos = seq.get(depth);

      Node n = subNodesByPosition[pos];
      if (n != null) {
        n.add(seq, result);
      }
      else {
        Node subNode;
        int nextDepth = depth + 1;
        if (nextDepth >= BrainBall.NUM_WEDGES) {
          subNode = new LeafNode(result);
        }
        else {
          subNode = new TreeNode(nextDepth);
          subNode.add(seq, result);
        }
        subNodesByPosition[pos] = subNode;
      }
    }

    @Override
    @NotNull
    public Sequence getBestSequence(@NotNull IntIndexable seq) {
      assert sequence != null;
      Node subNode = subNodesByPosition[seq.get(depth)];
      return subNode != null ? subNode.getBestSequence(seq) : sequence;
    }

    @Override
    @NotNull
    public Sequence compile() {
      if (sequence == null) {
        for (Node n : subNodesByPosition) {
          if (n != null) {
            Sequence subSeq = n.compile();
            if (sequence == null || sequence.size() > subSeq.size()) {
              sequence = subSeq;
            }
          }
        }
        assert sequence != null;
      }
      return sequence;
    }

    @Override
    public void collectPossibleSequences(@NotNull IntIndexable seq, @NotNull Consumer<Sequence> collector) {
      Node subNode = subNodesByPosition[seq.get(depth)];
      if (subNode != null) {
        subNode.collectPossibleSequences(seq, collector);
      }
      else {
        collectAllSequences(collector);
      }
    }

    @Override
    public void collectAllSequences(@NotNull Consumer<Sequence> collector) {
      for (Node subNode : subNodesByPosition) {
        if (subNode != null) {
          subNode.collectAllSequences(collector);
        }
      }
    }
  }

  private static class LeafNode implements Node {
    @NotNull
    private final Sequence sequence;

    LeafNode(@NotNull Sequence sequence) {
      this.sequence = sequence;
    }

    @Override
    @NotNull
    public Sequence getBestSequence(@NotNull IntIndexable seq) {
      return sequence;
    }

    @Override
    @NotNull
    public Sequence compile() {
      return sequence;
    }

    @Override
    public void add(@NotNull IntIndexable seq, @NotNull Sequence result) {
      throw new InternalError("Should not come here!");
    }

    @Override
    public void collectPossibleSequences(@NotNull IntIndexable seq, @NotNull Consumer<Sequence> collector) {
      collector.accept(sequence);
    }

    @Override
    public void collectAllSequences(@NotNull Consumer<Sequence> collector) {
      collector.accept(sequence);
    }
  }

  @NotNull
  private final Node root;

  @NotNull
  private final Indexable<Pair<Sequence>> startByMask;


  /**
   * Creates a pre-calculated solver.
   * @param isSeq input stream for the ball/sequence data, binary or line by line
   * @param isMasks input stream for the binary mask start sequences
   * @param binary whether the ball/sequence data is binary, otherwise it is read line by line
   * @throws IOException if reading fails or the data is broken
   */
  PreCalcSolver(@NotNull InputStream isSeq, @NotNull InputStream isMasks, boolean binary) throws IOException {
    this.root = new TreeNode(1);
    if (binary) {
      byte[] contentSeq = isSeq.readAllBytes();
      ByteIndexable rest = ByteIndexable.viewArray(contentSeq);
      while (!rest.isEmpty()) {
        ITuple3<BrainBall, Sequence, ByteIndexable> triple = ToolBox.nibbleCodeToBallAndSequence(rest);
        BrainBall brainBall = triple._1();
        Sequence sequence = triple._2();
        rest = triple._3();
        if (brainBall.getParity() != BrainBall.Parity.Even) {
          throw new IOException("Brain ball is not even: " + brainBall.codesString());
        }
        IntIndexable positions = brainBall.positions();
        if (positions.get(0) != 0) {
          throw new IOException("Broken brain ball data, does not define a ball with a 1 at the pole: " + brainBall.codesString());
        }
        root.add(positions, sequence);
      }
    } else {
      BufferedReader reader = new BufferedReader(new InputStreamReader(isSeq, StandardCharsets.UTF_8));
      String line;
      while ((line = reader.readLine()) != null) {
        String[] parts = line.split(Pattern.quote("|"), -1);
        if (parts.length != 2) {
          throw new IOException("Invalid line, wrong number of parts: " + line);
        }
        BrainBall brainBall;
        try {
          brainBall = BrainBall.fromCodes(parts[0]);
        } catch (FormatException e) {
          throw new IOException("Incorrect brain ball codes: " + parts[0]);
        }
        Sequence sequence;
        try {
          sequence = new Sequence(parts[1]);
        } catch (FormatException e) {
          throw new IOException("Incorrect sequence: " + parts[1]);
        }
        if (brainBall.getParity() != BrainBall.Parity.Even) {
          throw new IOException("Brain ball is not even: " + parts[0]);
        }
        IntIndexable positions = brainBall.positions();
        if (positions.get(0) != 0) {
          throw new IOException("Broken brain ball data, does not define a ball with a 1 at the pole: " + parts[0]);
        }
        root.add(positions, sequence);
      }
    }
    Sequence seq = this.root.compile();
    assert seq.isEmpty();

    // Read masks
    this.startByMask = Indexable.init(DeepDive2.NUM_MASKS, () -> Pair.createPair(null, null));
    byte[] contentMasks = isMasks.readAllBytes();
    ByteIndexable rest = ByteIndexable.viewArray(contentMasks);
    int mask = 0;
    boolean even = true;
    while (!rest.isEmpty()) {
      OrderedPair<Sequence, ByteIndexable> pair = ToolBox.nibbleCodeToSequence(rest);
      Sequence sequence = pair.first;
      if (even) {
        startByMask.get(mask).first = sequence;
      } else {
        startByMask.get(mask).second = sequence;
      }
      rest = pair.second;
      if (even) {
        even = false;
      } else {
        even = true;
        mask++;
      }
    }
    if (mask != DeepDive2.NUM_MASKS || !even) {
      throw new IOException(String.format("Broken masks file, expected %d sequences, but got %d!", 2 * DeepDive2.NUM_MASKS, 2 * mask + (even ? 0 : 1)));
    }
  }

  /**
   * Prepares a brain ball to reach the first pre-calculated level.
   *
   * @param ball the brain ball to prepare
   * @param preCalcDepth the wanted maximum for the left-over sequence length for the final brute force pass
   * @return the preparation sequence
   */
  @NotNull
  private Sequence prepare(@NotNull BrainBall ball, int preCalcDepth) {
    Sequence seq;
    if (ball.getParity() != BrainBall.Parity.Even) {
      BrainBall.Parity numParity = ball.getNumberParity();
      Pair<Sequence> seqPair = startByMask.get(ToolBox.ballMask(ball));
      seq = (numParity == BrainBall.Parity.Even) ? seqPair.first : seqPair.second;
      if (seq.size() >= preCalcDepth) {
        BrainBall seqCopy = ball.getCopy(seq);
        if (seqCopy.getParity() != BrainBall.Parity.Even) {
          seq = (numParity == BrainBall.Parity.Even) ? seqPair.second : seqPair.first;
          assert ball.getCopy(seq).getParity() == BrainBall.Parity.Even;
        }
      }
      else {
        seq = Solver.solve(ball, EVEN);
      }
      assert seq != null;
      ball.apply(seq);
    } else {
      seq = Sequence.NOP;
    }

    if (ball.get(0).getCode() != 1) {
      seq = seq.append(ball.oneToPole()).optimized();
    }
    return seq;
  }

  /**
   * Calculates a solution for the given brain ball without any balancing.
   *
   * @param brainBall The brain ball to solve
   * @return the solution sequence
   */
  @NotNull
  public Sequence solveFast(@NotNull BrainBallRO brainBall) {
    return solveFast(brainBall, DEFAULT_PRECALC_DEPTH);
  }

  /**
   * Calculates a solution for the given brain ball without any balancing.
   *
   * @param brainBall The brain ball to solve
   * @param preCalcDepth the wanted maximum for the left-over sequence depth for the final brute force pass
   * @return the solution sequence
   */
  @NotNull
  public Sequence solveFast(@NotNull BrainBallRO brainBall, int preCalcDepth) {
    BrainBall blob = brainBall.getCopy();
    Sequence result = prepare(blob, preCalcDepth);
    while (blob.matchDepth(BrainBall.DEFAULT_ORDER) < BrainBall.NUM_WEDGES) {
      Sequence seq = root.getBestSequence(blob.positions());
      blob.apply(seq);
      result = result.append(seq);
    }
    return result.optimized();
  }

  /**
   * Calculates a solution for the given brain ball while trying to maximize the
   * limit between the pre-calculated phase and the brute force pass.
   *
   * @param brainBall The brain ball to solve
   * @return the solution sequence
   */
  @NotNull
  public Sequence solveWide(@NotNull BrainBallRO brainBall) {
    return solveWide(brainBall, DEFAULT_PRECALC_DEPTH);
  }

  /**
   * Calculates a solution for the given brain ball while trying to maximize the
   * limit between the pre-calculated phase and the brute force pass.
   *
   * @param brainBall The brain ball to solve
   * @param preCalcDepth the wanted maximum for the left-over sequence depth for the final brute force pass
   * @return the solution sequence
   */
  @NotNull
  public Sequence solveWide(@NotNull BrainBallRO brainBall, int preCalcDepth) {
    BrainBall blob = brainBall.getCopy();
    Sequence result = prepare(blob, preCalcDepth);
    if (result.size() < preCalcDepth) {
      BrainBall blob1 = brainBall.getCopy();
      Sequence result1 = prepare(blob1, 0);
      result = result.append(findBestSolution(blob)).optimized();
      result1 = result1.append(findBestSolution(blob1)).optimized();
      if (result1.size() < result.size()) {
        result = result1;
      }
    }
    else {
      result = result.append(findBestSolution(blob));
    }
    return result.optimized();
  }

  @NotNull
  private Sequence findBestSolution(@NotNull BrainBallRO ball) {
    assert ball.getParity() == BrainBall.Parity.Even && ball.get(0).getCode() == 1;
    Sequence result = null;
    IntIndexable seq = ball.positions();
    for (Sequence seq2: root.getPossibleSequences(seq)) {
      BrainBall blob = ball.getCopy(seq2);
      if (blob.matchDepth(BrainBall.DEFAULT_ORDER) < BrainBall.NUM_WEDGES) {
        seq2 = seq2.append(findBestSolution(blob));
      }
      if (result == null || seq2.size() < result.size()) {
        result = seq2;
      }
    }
    assert result != null;
    return result;
  }

  /**
   * Make an auxiliary brain ball by mapping the codes in the <code>solvedBall</code>
   * to the ones in <code>startBall</code>.
   * @param startBall the original ball
   * @param solvedBall the wanted target ball
   * @return a brain ball whose solution in default order solves <code>startBall</code> into <code>solvedBall</code>
   */
  @NotNull
  private static BrainBall makeSurrogateBall(@NotNull BrainBallRO startBall, @NotNull BrainBallRO solvedBall) {
    IntIndexable solvedCodes = solvedBall.codes();
    int[] numberMap = new int[BrainBall.NUM_WEDGES];
    for (int i = 1; i <= BrainBall.NUM_WEDGES; i++) {
      int code = solvedCodes.get(i - 1);
      numberMap[Math.abs(code) - 1] = (code < 0 ? -i : i);
    }
    IntIndexable startCodes = startBall.codes();
    return new BrainBall(startCodes.viewOp(code -> (code < 0 ? -numberMap[Math.abs(code) - 1] : numberMap[Math.abs(code) - 1])));
  }

  /**
   * Calculates a solution which transforms the given brain ball into the given target ball,
   * without any balancing.
   * @param brainBall The existing random brain ball to be solved
   * @param solvedBall The target brain ball
   * @return the final solution
   */
  @NotNull
  public Sequence solveFast(@NotNull BrainBallRO brainBall, @NotNull BrainBallRO solvedBall) {
    return solveFast(brainBall, solvedBall, DEFAULT_PRECALC_DEPTH);
  }

  /**
   * Calculates a solution which transforms the given brain ball into the given target ball,
   * without any balancing.
   * @param brainBall The existing random brain ball to be solved
   * @param solvedBall The target brain ball
   * @param preCalcDepth the wanted maximum for the left-over sequence depth for the final brute force pass
   * @return the final solution
   */
  @NotNull
  public Sequence solveFast(@NotNull BrainBallRO brainBall, @NotNull BrainBallRO solvedBall, int preCalcDepth) {
    return solveFast(makeSurrogateBall(brainBall, solvedBall), preCalcDepth);
  }

  /**
   * Calculates a solution which transforms the given brain ball into the given target ball,
   * while trying to maximize the limit between the pre-calculated phase and the brute force pass.
   * @param brainBall The existing random brain ball to be solved
   * @param solvedBall The target brain ball
   * @return the final solution
   */
  @NotNull
  public Sequence solveWide(@NotNull BrainBallRO brainBall, @NotNull BrainBallRO solvedBall) {
    return solveWide(brainBall, solvedBall, DEFAULT_PRECALC_DEPTH);
  }

  /**
   * Calculates a solution which transforms the given brain ball into the given target ball,
   * while trying to maximize the limit between the pre-calculated phase and the brute force pass.
   * @param brainBall The existing random brain ball to be solved
   * @param solvedBall The target brain ball
   * @param preCalcDepth the wanted maximum for the left-over sequence depth for the final brute force pass
   * @return the final solution
   */
  @NotNull
  public Sequence solveWide(@NotNull BrainBallRO brainBall, @NotNull BrainBallRO solvedBall, int preCalcDepth) {
    return solveWide(makeSurrogateBall(brainBall, solvedBall), preCalcDepth);
  }


  /**
   * Command line application that receives 13 code numbers (without 0) separated by spaces as positional parameters
   *
   * @param args the array of 13 code numbers separated by space
   */
  public static void main(@NotNull String[] args) throws FormatException, IOException {
    if (args.length == 0) {
      BrainBall src = new BrainBall(13, -12, 11, -10, 9, -8, 7, -6, 5, -4, 3, -2, 1);
      System.out.println(src.codesString());
      System.out.println(INSTANCE.solveFast(src, new BrainBall(-1, 2, -3, 4, -5, 6, -7, 8, -9, 10, -11, 12, -13)));
      System.exit(0);
    }

    if (args.length != BrainBall.NUM_WEDGES) {
      System.err.printf("Expect %1$d code numbers from -%1$d (included) to %1$d (included), without 0!\n", BrainBall.NUM_WEDGES);
      System.exit(1);
    }

    BrainBall ball = BrainBall.fromCodes(Types.join(' ', args));
    long preSetup = System.currentTimeMillis();
    PreCalcSolver solver = INSTANCE;

    long start = System.currentTimeMillis();
    Sequence seq = solver.solveFast(ball);
    long end = System.currentTimeMillis();

    System.out.printf("Solution (%d steps): %s\n\n", seq.size(), seq);
    System.out.printf("Setup took %dms, Solving %dms\n", start - preSetup, end - start);
  }

}
