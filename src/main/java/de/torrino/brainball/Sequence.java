/*
 * Holds an immutable, ordered list of brain-ball operations and is itself an operation, so
 * sequences can nest inside other sequences. Applying runs the items in order, and anti-applying
 * runs them backwards, undoing each through its own antiApplyTo. Text moves both ways: parse turns
 * a short code of '/', '%' and signed step counts into operations, and code() writes it back.
 * optimized() flattens the sequence into basic operations and repeatedly merges or cancels
 * neighbours until a pass changes nothing. The named constants are built from short codes when the
 * class loads.
 */
package de.torrino.brainball;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Countable;
import de.torrino.generics.Indexable;
import de.torrino.generics.Pair;
import de.torrino.util.EnumBitMask;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

/**
 * A sequence of operations on a brain ball. This class is immutable!
 */
public class Sequence implements Indexable<BrainBall.Operation>, BrainBall.Operation
{
    /**
     * Static fields initialize in textual order, so a constant derived from another, such as LMK
     * from MKL, must be declared after it. NOP is the shared empty instance that append, prepend
     * and anti compare with or return by identity.
     */
    public static final Sequence NOP         = new Sequence();
    public static final Sequence TURN_OVER   = new Sequence(BrainBall.TURN_OVER);
    public static final Sequence TWIST       = new Sequence(BrainBall.TWIST);

    /**
     * Each code string is parsed when the class loads; parseInternally turns a malformed code into
     * a RuntimeException, so the class would then fail to initialize.
     */
    public static final Sequence BCA           = parseInternally("1/6/6/6/-6/1/-1");
    public static final Sequence CAB           = parseInternally("1/-1/6/-6/-6/-6/-2");
    /**
     * Stored in optimized form, so its adjacent basic operations are already merged or cancelled.
     */
    public static final Sequence _A            = parseInternally("/5/5/-5/-5/5/%-5").optimized();
    public static final Sequence MKL           = parseInternally("/1/-6/6/6/6/");
    public static final Sequence LMK           = MKL.anti();
    public static final Sequence MJKL          = parseInternally("4/5/-6/-6/6/1/-4");
    public static final Sequence LJKM          = parseInternally("1/1/-6/6/6/6/-1");
    public static final Sequence LMJK          = parseInternally("/1/-6/6/6/6/1/1/-6/6/6/6/-1");
    public static final Sequence LMJK_ALT      = parseInternally("1/1/6/-6/-6/5/-1/1/-6/6/6/6/");
    public static final Sequence MLKJ          = parseInternally("1/-5/6/6/-6/-1/-1/-6/-6/-6/6/-1/");
    public static final Sequence LKMJ          = parseInternally("1/-5/6/6/-6/-1/-1");
    public static final Sequence KLJM          = parseInternally("1/-6/-6/-6/6/-1/-1");
    public static final Sequence KMLJ          = parseInternally("4/-1/-6/6/6/-5/-4");
    public static final Sequence MKJL          = parseInternally("1/1/6/-6/-6/5/-1");
    public static final Sequence KJML          = parseInternally("/1/1/-6/6/-1/6/6/");
    public static final Sequence ABDCEFGHIJKML = parseInternally("-1/6/-6/1/-6/6/");
    public static final Sequence ABDJEFGHICKLM = parseInternally("-4/4/-3/4/1");
    public static final Sequence ABDHEFGCIJKLM = parseInternally("/-4/-6/6/6/-2/");

    public static final Sequence PARTIAL_ABCDEFGHXIXXX = parseInternally("1/2/-6/6/6/5/-1");
    public static final Sequence PARTIAL_ABCDEFGXHIXXX = parseInternally("/-1/-6/-6/6/-6/");
    public static final Sequence PARTIAL_ABCDEFGHXXIXX = parseInternally("2/1/6/-6/-6/5/-2");
    public static final Sequence PARTIAL_ABCDEFGXHXIXX = parseInternally("6/5/-6/-6/6/1/-6");
    public static final Sequence PARTIAL_ABCDEFGXXHIXX = parseInternally("/-1/-1/2/-2/1/1/-2/2");
    public static final Sequence PARTIAL_ABCDEFGHXXXIX = parseInternally("2/-5/6/6/-6/-1/-2");
    public static final Sequence PARTIAL_ABCDEFGXHXXIX = parseInternally("2/2/-6/6/6/5/-2");
    public static final Sequence PARTIAL_ABCDEFGHXXXXI = parseInternally("1/-5/-6/-6/6/-2/-1");
    public static final Sequence PARTIAL_ABCDEFGXHXXXI = parseInternally("1/2/-4/-4/-4/-6/-1");

    public static final Sequence EVEN_ODD = parseInternally("%5/5/5/");

    /**
     * Filled only by the constructors and never changed afterwards; no method hands out the list
     * itself.
     */
    @NotNull
    private final ArrayList<BrainBall.Operation> operations;

    /**
     * Used for NOP and as the first step of the Iterable constructor.
     */
    private Sequence()
    {
        this.operations = new ArrayList<>();
    }

    public Sequence(@NotNull Iterable<? extends BrainBall.Operation> operations)
    {
        this();
        // Copies the items, so later changes to the source do not reach this sequence; trimToSize
        // drops spare capacity because the list never grows again.
        operations.forEach(this.operations::add);
        this.operations.trimToSize();
    }

    public Sequence(@NotNull BrainBall.Operation... operations)
    {
        // Delegates to the Iterable constructor, which copies the items the same way.
        this(Countable.viewArray(operations));
    }

    public Sequence(@NotNull String code) throws FormatException
    {
        // Throws the FormatException from parse for malformed text; see parse for the accepted
        // grammar.
        this(parse(code));
    }

    @Override
    public void applyTo(@NotNull BrainBall ball)
    {
        for (BrainBall.Operation op : operations) {
            op.applyTo(ball);
        }
    }

    @Override
    public void antiApplyTo(@NotNull BrainBall ball)
    {
        if (this.operations.isEmpty()) {
            return;     // nothing to do
        }
        // Starting the iterator at size() and walking backwards undoes the last operation first,
        // which is the order needed to reverse the sequence.
        ListIterator<BrainBall.Operation> it = this.operations.listIterator(this.operations.size());
        while (it.hasPrevious()) {
            BrainBall.Operation op = it.previous();
            op.antiApplyTo(ball);
        }
    }

    @Override
    @NotNull
    public EnumBitMask<Op> opFlags()
    {
        // An empty sequence reports Op.NONE; otherwise the result is the OR of all child flags, so
        // a nested sequence counts as rotating if any of its items rotates.
        EnumBitMask<Op> opsMask = Op.NONE;
        for (BrainBall.Operation op : this.operations) {
            opsMask = opsMask.or(op.opFlags());
        }
        return opsMask;
    }

    @Override
    @NotNull
    public List<BrainBall.BasicOperation> basicOperations()
    {
        // Recursively flattened through each child's basicOperations; a LinkedList because
        // optimizationRound removes items through its iterator.
        List<BrainBall.BasicOperation> result = new LinkedList<>();
        for (BrainBall.Operation op : this.operations) {
            result.addAll(op.basicOperations());
        }
        return result;
    }

    @Override
    @NotNull
    public String code()
    {
        // A space separates two adjacent rotations because their digits would otherwise run
        // together, e.g. steps 1 and 6 would read back as 16.
        StringBuilder sb = new StringBuilder();
        boolean lastWasRot = false;
        for (BrainBall.Operation operation : this.operations) {
            // Uses the flags, so a nested sequence containing any rotation also counts as a
            // rotation here.
            boolean thisIsRot = operation.opFlags().isSet(Op.Rotate);
            if (lastWasRot && thisIsRot) {
                // insert a space between two rotations
                sb.append(' ');
            }
            sb.append(operation.code());
            lastWasRot = thisIsRot;
        }
        return sb.toString();
    }

    @Override
    @NotNull
    public String antiCode()
    {
        StringBuilder sb = new StringBuilder();
        // Items are written last to first, mirroring the order used by antiApplyTo.
        ListIterator<BrainBall.Operation> it = this.operations.listIterator(this.operations.size());
        while (it.hasPrevious()) {
            BrainBall.Operation op = it.previous();
            sb.append(op.antiCode());
        }
        if (sb.length() > 0) {
            sb.append(' ');
        }
        return sb.toString();
    }

    @Override
    @NotNull
    public Sequence anti()
    {
        // The empty case returns the shared NOP rather than a new empty sequence.
        if (isEmpty()) {
            return NOP;
        }

        // Each item is replaced by its anti and the order is reversed, so for items a, b the
        // result is anti(b), anti(a).
        return new Sequence(Indexable.viewList(this.operations, BrainBall.Operation::anti).reverse());
    }

    @Override
    public int size()
    {
        return this.operations.size();
    }

    @Override
    public BrainBall.Operation get(int index)
    {
        return this.operations.get(index);
    }

    @NotNull
    public Sequence append(@NotNull BrainBall.Operation operation)
    {
        // Only the NOP instance itself is skipped, by identity; any other empty sequence is
        // appended as an element. A new sequence is built because this one never changes.
        return (operation == NOP) ? this : new Sequence(withAppendedItem(operation));
    }

    public Sequence prepend(@NotNull BrainBall.Operation operation)
    {
        return (operation == NOP) ? this : new Sequence(withInsertedItemAt(0, operation));
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof Sequence)) return false;
        Sequence sequence = (Sequence) o;
        // Compares item by item, so sequences that act alike but are written differently, such as
        // '//' and an empty one, are not equal.
        return this.operations.equals(sequence.operations);
    }

    @Override
    public int hashCode()
    {
        // Hashes the same list that equals compares, keeping the two consistent.
        return Objects.hash(this.operations);
    }

    @NotNull
    @Override
    public String toString()
    {
        // Printing shows the same short notation used by the constants above.
        return code();
    }

    /**
     * Grammar: a space is skipped, '/' is a twist, '%' is a turn-over, and anything else must be
     * an optional '-' followed by digits, read as rotation steps. Example: "1/-6" gives a rotation
     * of 1, a twist and a rotation of -6.
     */
    @NotNull
    static Countable<BrainBall.Operation> parse(@NotNull String seq) throws FormatException
    {
        List<BrainBall.Operation> ops = new LinkedList<>();
        int pos = 0;

        while (pos < seq.length()) {
            int start;
            char ch = seq.charAt(pos);
            switch (ch) {
                case ' ':
                    pos++;
                    continue;  // ignore it
                case '/':
                    ops.add(BrainBall.TWIST);
                    pos++;
                    continue;
                case '%':
                    ops.add(BrainBall.TURN_OVER);
                    pos++;
                    continue;
                default:
                    start = pos;
                    if (ch == '-') {
                        pos++;
                    }
                    // Digits are consumed greedily, so "16" is one rotation of 16 steps, not two.
                    while (pos < seq.length() && seq.charAt(pos) >= '0' && seq.charAt(pos) <= '9') {
                        pos++;
                    }
                    try {
                        // An unknown character or a lone '-' leaves an empty or digitless
                        // substring, so parseInt fails and the error reports its start position;
                        // this also keeps the loop from stalling on such a character.
                        int steps = Integer.parseInt(seq.substring(start, pos));
                        ops.add(BrainBall.Rotation.of(steps));
                    }
                    catch (NumberFormatException x) {
                        throw new FormatException("Parsing of sequence failed at position " + start + ": " + seq, x);
                    }
                    break;
            }
        }

        return Countable.viewCollection(ops);
    }

    /**
     * Returns an optimized version of this Sequence.
     * @return optimized sequence or <code>this</code> if its basic operations are unchanged
     */
    @NotNull
    public Sequence optimized()
    {
        // Works on the flattened basic operations, so nested sequences are expanded even when
        // nothing merges.
        List<BrainBall.BasicOperation> basicOperations = basicOperations();
        if (optimize(basicOperations)) {
            return new Sequence(basicOperations);
        }
        // List.equals compares element by element across list types, so a flat sequence that
        // needed no rewrite is returned as is; otherwise the flattened form is returned.
        if (basicOperations.equals(this.operations)) {
            return this;
        }
        else {
            return new Sequence(basicOperations);
        }
    }

    /**
     * Repeats whole passes in place until one makes no change, because a turn-over moved forward
     * may now follow a rotation or twist that the pass has already gone past.
     */
    static boolean optimize(@NotNull List<BrainBall.BasicOperation> operations)
    {
        boolean changed = false;
        while (optimizationRound(operations)) {
            changed = true;
        }
        return changed;
    }

    /**
     * Walks the list once with a ListIterator, keeping last as the item before the cursor, and
     * rewrites adjacent pairs in place: two rotations merge, two twists or two turn-overs cancel,
     * and a turn-over after a rotation or twist moves in front of it. Returns whether any rewrite
     * happened.
     */
    private static boolean optimizationRound(@NotNull List<BrainBall.BasicOperation> operations)
    {
        if (operations.isEmpty()) {
            return false;
        }

        boolean changed = false;
        BrainBall.BasicOperation last = null;
        BrainBall.BasicOperation op;
        ListIterator<BrainBall.BasicOperation> it = operations.listIterator();
        while (it.hasNext()) {
            op = it.next();
            if (last != null) {
                switch (op.op()) {
                    case Rotate:
                        if (last.op() == Op.Rotate) {
                            changed = true;
                            BrainBall.Rotation rot1 = (BrainBall.Rotation) last;
                            BrainBall.Rotation rot2 = (BrainBall.Rotation) op;
                            // Example: rotations 1 and 2 become one rotation of 3; the second is
                            // removed and the first is replaced.
                            int steps = rot1.getSteps() + rot2.getSteps();
                            // After removing the second rotation, previous() returns the first one
                            // so it can be removed or replaced.
                            it.remove();
                            it.previous();
                            // A total such as -3 + 3 = 0, a whole number of turns, cancels both;
                            // op then becomes the item before them (or null), and next() puts the
                            // cursor back after it so it pairs with whatever follows.
                            if (steps % BrainBall.NUM_WEDGES == 0) {
                                it.remove();
                                op = it.hasPrevious() ? it.previous() : null;
                                if (op != null) {
                                    it.next();
                                }
                            }
                            else {
                                op = BrainBall.Rotation.of(steps);
                                it.set(op);
                                // Moves the cursor past the merged rotation, which becomes last so
                                // that a further rotation can merge with it too.
                                it.next();
                            }
                        }
                        break;
                    case Twist:
                        if (last.op() == Op.Twist) {
                            changed = true;
                            // Both twists are dropped, as in the self-test where '//' becomes NOP;
                            // the item before them then becomes last.
                            it.remove();
                            it.previous();
                            it.remove();
                            op = it.hasPrevious() ? it.previous() : null;
                            if (op != null) {
                                it.next();
                            }
                        }
                        break;
                    case TurnOver:
                        switch (last.op()) {
                            case TurnOver:
                                changed = true;
                                // Both turn-overs are dropped the same way, and the item before
                                // them becomes last.
                                it.remove();
                                it.previous();
                                it.remove();
                                op = it.hasPrevious() ? it.previous() : null;
                                if (op != null) {
                                    it.next();
                                }
                                break;
                            case Rotate:
                            case Twist:
                                // swap: the turn-over moves to the front, the preceding operation is inverted
                                changed = true;
                                // Trace for [rotation 3, turn-over]: previous() returns the
                                // turn-over, which is overwritten by rotation -3; previous() then
                                // returns rotation 3, which is overwritten by the turn-over; two
                                // next() calls leave the cursor after rotation -3, giving
                                // [turn-over, rotation -3] as the self-test expects for '3%'.
                                it.previous();
                                it.set(last.anti());
                                it.previous();
                                it.set(op);
                                it.next();
                                it.next();
                                // The inverted operation now sits just before the cursor, so it
                                // becomes last.
                                op = last.anti();
                                break;
                        }
                        break;
                }
            }
            last = op;
        }
        return changed;
    }

    @NotNull
    private static Sequence parseInternally(@NotNull String shortCode)
    {
        try {
            return new Sequence(shortCode);
        }
        catch (FormatException e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("HardcodedFileSeparator")
    public static void main(String[] args)
    {
        // Self-test: each pair holds an input and its expected optimized form; matches are printed
        // to standard output, mismatches to standard error.
        Indexable<Pair<Sequence>> tests = Indexable.viewArray(
                Pair.createPair(parseInternally("//"), NOP),
                Pair.createPair(parseInternally("%%"), NOP),
                Pair.createPair(parseInternally("/%/"), parseInternally("%")),
                Pair.createPair(parseInternally("%/%"), parseInternally("/")),
                Pair.createPair(parseInternally("/%/%"), NOP),
                Pair.createPair(parseInternally("%/%/"), NOP),
                Pair.createPair(parseInternally("-3%%2//1"), NOP),
                Pair.createPair(parseInternally("%-3%-3"), NOP),
                Pair.createPair(parseInternally("%-3/3%3/%3%"), NOP),
                Pair.createPair(parseInternally("3%"), parseInternally("%-3"))
        );
        Sequence optimized;

        for (Pair<Sequence> test : tests) {
            optimized = test.first.optimized();
            if (optimized.equals(test.second)) {
                System.out.printf("%s: %s\n", test.first, optimized);
            }
            else {
                System.err.printf("%s: expected '%s' but got '%s'!\n", test.first, test.second, optimized);
            }

        }
    }
}
