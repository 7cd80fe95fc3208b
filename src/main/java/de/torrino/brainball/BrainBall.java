package de.torrino.brainball;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Indexable;
import de.torrino.generics.IntIndexable;
import de.torrino.generics.Loop;
import de.torrino.generics.MutableIntIndexable;
import de.torrino.generics.Types;
import de.torrino.generics.function.Predicate1;
import de.torrino.util.EnumBitMask;

import java.math.BigInteger;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.regex.Pattern;

/**
 * Holding 13 wedges in a ring.
 * <p>
 * Wedges are represented by integer number in the range (±1..±13).
 * Each wedge has a front side (white) where its number is positive, and an opposite back side (orange) with negated number.
 * If a wedge is flipped, its number is negated, too.
 */
@SuppressWarnings("WeakerAccess")
public class BrainBall implements BrainBallRO {
	/**
	 * The number of wedges of a Brainball.
	 */
	public static final int NUM_WEDGES = 13;

	/** The reset position expressed as IntIndexable. */
	@NotNull
	public static final IntIndexable DEFAULT_ORDER = IntIndexable.range(1, NUM_WEDGES);
	/** The reverse reset position expressed as IntIndexable. */
	@NotNull
	public static final IntIndexable REVERSE_ORDER = DEFAULT_ORDER.reverse().rotated(-1).frozen();
	/** The default order as string. */
	@NotNull
	public static final String STANDARD = Types.join(" ", DEFAULT_ORDER.view(Objects::toString));
	/** The reverse order as string. */
	@NotNull
	public static final String REVERSE = Types.join(" ", REVERSE_ORDER.view(Objects::toString));

	static final Predicate1<Wedge> ANY_WEDGE_MATCHER = w -> true;

	@NotNull
	private static final Indexable<Predicate1<Wedge>> NUMBER_WEDGE_MATCHER =
			Indexable.<Predicate1<Wedge>>viewByIndex(NUM_WEDGES, idx -> w -> w.getNumber() == idx + 1).frozen();
	@NotNull
	private static final Indexable<Predicate1<Wedge>> POSITIVE_CODE_MATCHER =
			Indexable.<Predicate1<Wedge>>viewByIndex(NUM_WEDGES, idx -> w -> w.getCode() == +idx + 1).frozen();
	@NotNull
	private static final Indexable<Predicate1<Wedge>> NEGATIVE_CODE_MATCHER =
			Indexable.<Predicate1<Wedge>>viewByIndex(NUM_WEDGES, idx -> w -> w.getCode() == -idx - 1).frozen();

	/**
	 * Get a wedge predicate/matcher.
	 *
	 * @param num the number, has to be in the range 1-NUM_WEDGES
	 * @return the number matcher
	 */
	@NotNull
	public static Predicate1<Wedge> getWedgeNumberMatcher(int num) {
		if (num < 1 || num > NUM_WEDGES) {
			throw new IllegalArgumentException(String.format("num has to be in range [1,%d], but is %d!",
					NUM_WEDGES, num));
		}
		return NUMBER_WEDGE_MATCHER.get(num - 1);
	}

	/**
	 * Get a wedge matcher for a wedge code.
	 *
	 * @param code the code number, has to be a signed non-zero number
	 * @return the code matcher
	 */
	@NotNull
	public static Predicate1<Wedge> getWedgeCodeMatcher(int code) {
		if (code < -NUM_WEDGES || code == 0 || code > NUM_WEDGES) {
			throw new IllegalArgumentException(String.format("code has to be in ranges ±[1,%d], but is %d!", NUM_WEDGES, code));
		}
		return code < 0 ? NEGATIVE_CODE_MATCHER.get(-code - 1) : POSITIVE_CODE_MATCHER.get(code - 1);
	}

	static class Wedge {
		private static final Wedge[] ALL_WEDGES = {
				new Wedge(1), new Wedge(2), new Wedge(3), new Wedge(4), new Wedge(5),
				new Wedge(6), new Wedge(7), new Wedge(8), new Wedge(9), new Wedge(10),
				new Wedge(11), new Wedge(12), new Wedge(13),
				new Wedge(-13), new Wedge(-12), new Wedge(-11), new Wedge(-10), new Wedge(-9),
				new Wedge(-8), new Wedge(-7), new Wedge(-6), new Wedge(-5), new Wedge(-4),
				new Wedge(-3), new Wedge(-2), new Wedge(-1)
		};

		private final int code;

		private Wedge(int code) {
			this.code = code;
		}

		@SuppressWarnings("WeakerAccess")
		public boolean isOrange() {
			return code < 0;
		}

		@SuppressWarnings("unused")
		public boolean isWhite() {
			return code > 0;
		}

		public boolean isReverted() {
			return code < 0;
		}

		public int getNumber() {
			return Math.abs(code);
		}

		public int getCode() {
			return code;
		}

		@NotNull
		public Wedge backside() {
			return of(-code);
		}

		@Override
		public String toString() {
			return Integer.toString(code);
		}

		@NotNull
		static Wedge of(int code) {
			assert code != 0 && Math.abs(code) <= NUM_WEDGES;
			return ALL_WEDGES[code < 0 ? code + 2 * NUM_WEDGES : code - 1];
		}
	}

	/**
	 * Enumeration of the ordered states of a Brainball:
	 * ordered by number in either direction,
	 * with all white or all orange numbers.
	 */
	public enum Order {
		/** White, clockwise */
		WhiteCW(true),
		/** White, counter-clockwise */
		WhiteCCW(false),
		/** Orange, clockwise */
		OrangeCW(false),
		/** Orange, counter-clockwise */
		OrangeCCW(true);

		final boolean normal;

		Order(boolean normal) {
			this.normal = normal;
		}

		public static boolean isNormal(@Nullable Order order) {
			return order != null && order.normal;
		}
	}

	@NotNull
	private final Loop<Wedge> loop = new Loop<>();
	/** The initial position used for reset expressed as internal IntIndexable. */
	@NotNull
	private final IntIndexable init;

	/** Default construction (standard configuration). */
	public BrainBall() {
		this(DEFAULT_ORDER);
	}

	public BrainBall(@NotNull Operation operation) {
		IntIndexable.range(1, NUM_WEDGES).forEachInt(num -> loop.add(Wedge.of(num)));
		operation.applyTo(this);
		init = loop.frozen().viewAsIntIndexable(item -> item.getValue().getCode()).frozen();
	}

	public BrainBall(@NotNull BrainBallRO pos, @NotNull Operation operation) {
		pos.codes().forEachInt(num -> loop.add(Wedge.of(num)));
		operation.applyTo(this);
		init = loop.frozen().viewAsIntIndexable(item -> item.getValue().getCode()).frozen();
	}

	/**
	 * Create a BrainBall with a defined wedge number sequence.
	 *
	 * @param w1  number at first position
	 * @param w2  number next
	 * @param w3  number next
	 * @param w4  number next
	 * @param w5  number next
	 * @param w6  number next
	 * @param w7  number next
	 * @param w8  number next
	 * @param w9  number next
	 * @param w10 number next
	 * @param w11 number next
	 * @param w12 number next
	 * @param w13 number at last position
	 */
	public BrainBall(int w1, int w2, int w3, int w4, int w5, int w6, int w7, int w8, int w9, int w10, int w11, int w12, int w13) {
		this(IntIndexable.viewArray(w1, w2, w3, w4, w5, w6, w7, w8, w9, w10, w11, w12, w13));
	}

	/**
	 * Create a BrainBall with the given wedge number sequence.
	 *
	 * @param codes the codes of all wedges
	 * @see #codes()
	 */
	public BrainBall(@NotNull IntIndexable codes) {
		if (codes.size() != NUM_WEDGES) {
			throw new IllegalArgumentException(String.format("init: Need exactly %d wedge numbers, but got %d!", NUM_WEDGES, codes.size()));
		}
		init = codes.frozen();
		init.forEachInt(num -> loop.add(Wedge.of(num)));
	}

	/**
	 * Get the internal loop.
	 *
	 * @return the internal loop
	 */
	@SuppressWarnings("unused")
	@NotNull
	Loop<Wedge> getLoop() {
		return loop;
	}

	/** Reset to initial position */
	public void reset() {
		loop.clear();
		init.forEach(num -> {
			loop.add(Wedge.of(num));
		});
	}

	/**
	 * Rotate the ring.
	 *
	 * @param steps CW: positive; CCW: negative
	 */
	public void rotate(int steps) {
		loop.rotate(-steps);
	}

	/** Twist at the current position, flipping all moved wedges. */
	public void twist() {
		// backside of wedge[0]:
		loop.first().setValue(loop.first().getValue().backside());
		twistExchange(1, 12);
		twistExchange(5, 8);
		twistExchange(6, 7);
	}

	@SuppressWarnings("unused")
	public void antiTwist() {
		twistExchange(2, 11);
		twistExchange(3, 10);
		twistExchange(4, 9);
	}

	private void twistExchange(int i, int j) {
		Loop.Item<Wedge> first = loop.first().advanced(i);
		Loop.Item<Wedge> second = loop.first().advanced(j);
		Wedge w1 = first.getValue();
		Wedge w2 = second.getValue();
		first.setValue(w2.backside());
		second.setValue(w1.backside());
	}

	/**
	 * Get the wedge at the position.
	 *
	 * @param index the index
	 * @return the wedge
	 */
	@Override
	@NotNull
	public Wedge get(int index) {
		index %= NUM_WEDGES;
		// Walk into the shorter direction
		if (index > 6) {
			index -= NUM_WEDGES;
		}
		else if (index < -6) {
			index += NUM_WEDGES;
		}
		Loop.Item<Wedge> first = loop.first();
		return first.advanced(index).getValue();
	}

	/** Turn over the ring, flipping all wedges while the first wedge keeps its position. */
	public void turnOver() {
		loop.first().setValue(loop.first().getValue().backside());

		for (int i = 6; i > 0; i--) {
			twistExchange(0 - i, 0 + i);
		}
	}

	@Override
	public int positionOf(int num) {
		assert num >= 1 && num <= NUM_WEDGES;
		Loop.Item<Wedge> find = loop.findFirstValue(wedge -> wedge.getNumber() == num);
		assert find != null;
		return loop.first().stepsTo(find);
	}

	@Override
	@NotNull
	public IntIndexable codes() {
		return codesInternally();
	}

	@NotNull
	private MutableIntIndexable codesInternally() {
		int[] result = new int[NUM_WEDGES];
		int[] index = new int[1];
		loop.forEach(t -> {
			result[index[0]++] = t.getValue().code;
		});
		return MutableIntIndexable.viewArray(result);
	}

	@Override
	@NotNull
	public IntIndexable numbers() {
		return numbersInternally();
	}

	@NotNull
	public MutableIntIndexable numbersInternally() {
		int[] result = new int[NUM_WEDGES];
		int[] index = new int[1];
		loop.values().forEach(t -> {
			result[index[0]++] = t.getNumber();
		});
		return MutableIntIndexable.viewArray(result);
	}

	@Override
	@Nullable
	public Order getOrder() {
		boolean reverted = loop.first().getValue().isOrange();

		// All wedges must have the same color, otherwise no order:
		for (Loop.Item<Wedge> wedgeItem : loop) {
			if (wedgeItem.getValue().isOrange() != reverted) {
				return null;
			}
		}

		Loop.Item<Wedge> one = loop.findFirstValue(wedge -> wedge.getNumber() == 1);
		assert one != null;
		final Function<Loop.Item<Wedge>, Loop.Item<Wedge>> next;
		final boolean fwd;
		if (one.getNext().getValue().getNumber() == 2) {
			next = Loop.Item::getNext;
			fwd = true;
		}
		else if (one.getPrevious().getValue().getNumber() == 2) {
			next = Loop.Item::getPrevious;
			fwd = false;
		}
		else {
			// Unordered
			return null;
		}
		int expect = 2;
		for (Loop.Item<Wedge> run = next.apply(next.apply(one)); run != one; run = next.apply(run)) {
			if (run.getValue().getNumber() != ++expect) {
				// Unordered
				return null;
			}
		}
		if (reverted) {
			return fwd ? Order.OrangeCW : Order.OrangeCCW;
		}
		return fwd ? Order.WhiteCW : Order.WhiteCCW;
	}

	@Override
	public boolean hasMixedOrder() {
		Loop.Item<Wedge> one = loop.findFirstValue(wedge -> wedge.getNumber() == 1);
		assert one != null;
		Loop.Item<Wedge> next = one.getNext();
		int delta = next.getValue().getNumber() - one.getValue().getNumber();
		if (delta == NUM_WEDGES - 1) {
			// Descending order: 13 follows 1
			delta = -1;
		}
		// Neighbors have to differ by one
		if (Math.abs(delta) != 1) {
			return false;
		}
		for (Loop.Item<Wedge> item = next.getNext(); item != one; item = item.getNext()) {
			if (item.getValue().getNumber() - item.getPrevious().getValue().getNumber() != delta) {
				// Unordered
				return false;
			}
		}
		return true;
	}

	static final int NUM_IDS = 24;
	static final int ON_AXIS = 0;
	static final Map<Integer, Integer> ID_MAPPING = new HashMap<>();

	static {
		assert BigInteger.valueOf(NUM_IDS).pow(NUM_WEDGES - 1).compareTo(BigInteger.valueOf(2).pow(64)) <= 0;
		int id = 0;
		for (int i = -NUM_WEDGES; i < -1; i++) ID_MAPPING.put(i, id++);
		for (int i = +2; i <= +NUM_WEDGES; i++) ID_MAPPING.put(i, id++);
		assert id == NUM_IDS;
	}

	@Override
	public boolean isColorSeparated() {
		boolean positive = loop.firstValue().code > 0;
		for (Wedge value : loop.values()) {
			if ((value.code > 0) ^ positive) {
				return false;
			}
		}
		return true;
	}

	@NotNull
	public Operation oneToPole() {
		int posOf1 = positionOf(1);
		rotate(-posOf1);
		if (first().isReverted()) {
			turnOver();
			return posOf1 != 0 ? new Sequence(BrainBall.TURN_OVER, Rotation.of(posOf1)) : TURN_OVER;
		}
		return posOf1 != 0 ? Rotation.of(-posOf1) : Sequence.NOP;
	}

	/**
	 * Get the parity of this Brainball.
	 * <p>
	 * For BBs which are color-separated (i.e. all wedges show the same color)
	 * this is the permutation parity of the wedge codes.
	 *
	 * @return the parity, <code>null</code> if not color-separated
	 */
	@Override
	@Nullable
	public Parity getParity() {
		return isColorSeparated() ? getParity(codesInternally()) : null;
	}

	/**
	 * Get the permutation parity of the wedge numbers of this Brainball.
	 *
	 * @return the parity
	 */
	@NotNull
	public Parity getNumberParity() {
		return getParity(numbersInternally());
	}

	@NotNull
	private static Parity getParity(@NotNull MutableIntIndexable test) {
		int totalSwaps = 0;
		int swaps = 0;
		do {
			swaps = 0;
			for (int i = 1; i < NUM_WEDGES; i++) {
				if (test.get(i - 1) > test.get(i)) {
					test.swap(i - 1, i);
					swaps++;
				}
			}
			totalSwaps += swaps;
		}
		while (swaps != 0);
		return (totalSwaps % 2 == 0) ? Parity.Even : Parity.Odd;
	}

	/**
	 * Bring wedge 1 to the first position.
	 *
	 * @param ensureWhite if {@code true} also turn over if wedge 1 shows its orange side
	 * @return the operation describing the change
	 */
	@NotNull
	public Operation normalize(boolean ensureWhite) {
		int offset = positionOf(1);
		if (offset != 0) {
			rotate(-offset);
			if (ensureWhite && first().isReverted()) {
				turnOver();
				return new Sequence(TURN_OVER, Rotation.of(offset));
			}
			return Rotation.of(-offset);
		}
		return ensureWhite && first().isReverted() ? TURN_OVER : Sequence.NOP;
	}

	@Override
	public long reducedId() {
		long id = ON_AXIS;
		Loop.Item<Wedge> item1 = loop.findFirstValue(wedge -> wedge.getNumber() == 1);
		assert item1 != null;
		boolean reverted = item1.getValue().isReverted();
		if (reverted) {
			for (Loop.Item<Wedge> item = item1.getPrevious(); item != item1; item = item.getPrevious()) {
				id = NUM_IDS * id + ID_MAPPING.get(-item.getValue().code);
			}
		}
		else {
			for (Loop.Item<Wedge> item = item1.getNext(); item != item1; item = item.getNext()) {
				id = NUM_IDS * id + ID_MAPPING.get(+item.getValue().code);
			}
		}
		return -id;
	}

	@Override
	public long id() {
		Loop.Item<Wedge> item1 = loop.findFirstValue(wedge -> wedge.getNumber() == 1);
		assert item1 != null;
		boolean reverted = item1.getValue().isReverted();
		long id = ON_AXIS;
		int offset;
		if (reverted) {
			for (Loop.Item<Wedge> item = item1.getPrevious(); item != item1; item = item.getPrevious()) {
				id = NUM_IDS * id + ID_MAPPING.get(-item.getValue().code);
			}
			offset = item1.stepsTo(loop.first());
		}
		else {
			for (Loop.Item<Wedge> item = item1.getNext(); item != item1; item = item.getNext()) {
				id = NUM_IDS * id + ID_MAPPING.get(+item.getValue().code);
			}
			offset = loop.first().stepsTo(item1);
		}
		return NUM_IDS * id + (reverted ? offset + NUM_WEDGES : offset);
	}

	/**
	 * Restore the reduced ID.
	 *
	 * @param id the BrainBallRO ID
	 * @return the reduced part of it
	 */
	@SuppressWarnings("unused")
	public static long idToReduced(long id) {
		return -(id / NUM_IDS);
	}

	@NotNull
	@Override
	public BrainBall getCopy() {
		return new BrainBall(codes());
	}

	@NotNull
	@Override
	public BrainBall getCopy(@NotNull Operation operation) {
		return new BrainBall(this, operation);
	}

	/**
	 * Applies an operation to transform this brain ball.
	 *
	 * @param operation the operation to apply
	 */
	@SuppressWarnings("unused")
	public void apply(@NotNull Operation operation) {
		operation.applyTo(this);
	}

	@SuppressWarnings("unused")
	public void prepare(@NotNull String seq) throws FormatException {
		new Sequence(seq).applyTo(this);
	}

	@Override
	@NotNull
	public IntIndexable positions() {
		int[] result = new int[NUM_WEDGES];
		int pos = 0;
		for (Wedge wedge : loop.values()) {
			result[wedge.getNumber() - 1] = pos++;
		}
		return IntIndexable.viewArray(result);
	}

	@Override
	public boolean startsWith(@NotNull IntIndexable sequence) {
		final int seqSize = sequence.size();
		assert seqSize <= NUM_WEDGES;
		Loop.Item<Wedge> run = loop.first();
		for (int i = 0; i < seqSize; i++) {
			if (run.getValue().getCode() != sequence.get(i)) {
				return false;
			}
			run = run.getNext();
		}
		return true;
	}

	@Override
	public int matchDepth(@NotNull IntIndexable sequence) {
		final int seqSize = sequence.size();
		assert seqSize <= NUM_WEDGES;
		Loop.Item<Wedge> run = loop.first();
		for (int i = 0; i < seqSize; i++) {
			if (run.getValue().getCode() != sequence.get(i)) {
				return i;
			}
			run = run.getNext();
		}
		return seqSize;
	}

	@Override
	public int size() {
		return NUM_WEDGES;
	}

	@NotNull
	@Override
	public Iterator<Wedge> iterator() {
		return Types.view(loop.iterator(), Loop.Item::getValue);
	}

	@SuppressWarnings("unused")
	@NotNull
	public static BrainBall fromCodes(@NotNull String codesText) throws FormatException {
		return fromCodes(codesText, Pattern.compile("\\s+"));
	}

	@NotNull
	public static BrainBall fromCodes(@NotNull String codesText, @NotNull Pattern separator) throws FormatException {
		String[] codeStr = separator.split(codesText.trim());
		if (codeStr.length != NUM_WEDGES) {
			throw new FormatException(String.format("Need %d numbers, but got %d: %s", NUM_WEDGES, codeStr.length, codesText));
		}
		int[] codes = new int[NUM_WEDGES];
		boolean[] seen = new boolean[NUM_WEDGES];
		for (int c = 0; c < NUM_WEDGES; c++) {
			try {
				codes[c] = Integer.parseInt(codeStr[c]);
				int abs = Math.abs(codes[c]);
				if ((abs == 0) || (abs > NUM_WEDGES)) {
					throw new FormatException("Out of range: " + codes[c]);
				}
				if (seen[abs - 1]) {
					throw new FormatException("Duplicate number: " + codes[c]);
				}
				seen[abs - 1] = true;
			} catch (NumberFormatException x) {
				throw new FormatException(String.format("Expected only numbers from ±1 to ±13, but got %s!", codeStr[c]));
			}
		}
		return new BrainBall(IntIndexable.viewArray(codes));
	}

	@Override
	public String toString() {
		String special = "";
		Order order = getOrder();
		if (order != null) {
			special = "ordered (" + (order.normal ? "normal" : "reverse") + ")";
		}
		else if (isColorSeparated()) {
			special = "color separated (" + Objects.toString(getParity()).toLowerCase() + ")";
		}
		else if (hasMixedOrder()) {
			special = "ordered (mixed, " + getNumberParity().toString().toLowerCase() + ")";
		}
		else {
			special = "(" + getNumberParity().toString().toLowerCase() + ")";
		}
		special = "\t// " + special;
		return loop.toString() + special;
	}

	static class Rotation implements BasicOperation {
		private static final Rotation[] ROTATIONS = new Rotation[NUM_WEDGES];

		static {
			for (int i = 1; i < NUM_WEDGES; i++) {
				ROTATIONS[i] = new Rotation(i);
			}
		}

		private final int steps;

		private Rotation(int steps) {
			int reduced = steps % NUM_WEDGES;
			if (reduced == 0) {
				throw new IllegalArgumentException("steps has to be non-zero modulo " + NUM_WEDGES);
			}
			if (reduced < -6) {
				this.steps = reduced + NUM_WEDGES;
			}
			else if (reduced > 6) {
				this.steps = reduced - NUM_WEDGES;
			}
			else {
				this.steps = reduced;
			}
		}

		@NotNull
		public static Rotation of(int steps) {
			int reduced = steps % NUM_WEDGES;
			if (reduced == 0) {
				throw new IllegalArgumentException("steps has to be non-zero modulo " + NUM_WEDGES);
			}
			return ROTATIONS[reduced < 0 ? reduced + NUM_WEDGES : reduced];
		}

		public int getSteps() {
			return steps;
		}

		@Override
		public void applyTo(@NotNull BrainBall ball) {
			ball.rotate(steps);
		}

		@Override
		public void antiApplyTo(@NotNull BrainBall ball) {
			ball.rotate(-steps);
		}

		@Override
		public boolean changesReducedId() {
			return false;
		}

		@Override
		@NotNull
		public Rotation anti() {
			return of(-steps);
		}

		@Override
		@NotNull
		public Op op() {
			return Op.Rotate;
		}

		@Override
		@NotNull
		public String code() {
			return Integer.toString(steps);
		}

		@Override
		@NotNull
		public String antiCode() {
			return Integer.toString(-steps);
		}

		@Override
		public String toString() {
			return "Rotate " + Math.abs(steps) + (steps < 0 ? " CCW" : " CW");
		}

		@Override
		public boolean equals(Object o) {
			return this == o;
		}

		@Override
		public int hashCode() {
			return Objects.hash(steps);
		}
	}

	/** An operation which can be applied to a Brainball. */
	interface Operation {
		void applyTo(@NotNull BrainBall ball);

		void antiApplyTo(@NotNull BrainBall ball);

		@NotNull
		Operation anti();

		@NotNull
		EnumBitMask<Op> opFlags();

		@NotNull
		List<BasicOperation> basicOperations();

		@NotNull
		String code();

		@NotNull
		String antiCode();
	}

	/** A single basic operation. */
	interface BasicOperation extends Operation {
		@NotNull
		Op op();

		boolean changesReducedId();

		@Override
		@NotNull
		BasicOperation anti();

		@Override
		@NotNull
		default EnumBitMask<Op> opFlags() {
			return EnumBitMask.toMask(op());
		}

		@Override
		@NotNull
		default List<BasicOperation> basicOperations() {
			return Collections.singletonList(this);
		}
	}

	@SuppressWarnings("unused")
	enum Parity {
		Even,
		Odd
	}

	static final char TWIST_CHAR = '/';
	/** The twist code */
	public static final String TWIST_CODE = Character.toString(TWIST_CHAR);
	/** ... and the implementation. */
	public static final BasicOperation TWIST = new BasicOperation() {
		@Override
		public void applyTo(@NotNull BrainBall ball) {
			ball.twist();
		}

		@Override
		public void antiApplyTo(@NotNull BrainBall ball) {
			ball.twist();
		}

		@Override
		public boolean changesReducedId() {
			return true;
		}

		@NotNull
		@Override
		public BasicOperation anti() {
			return TWIST;
		}

		@NotNull
		@Override
		public Op op() {
			return Op.Twist;
		}

		@NotNull
		@Override
		public String code() {
			return TWIST_CODE;
		}

		@NotNull
		@Override
		public String antiCode() {
			return TWIST_CODE;
		}

		@Override
		public String toString() {
			return "Twist";
		}
	};

	static final char TURN_OVER_CHAR = '%';
	/** The turn over code */
	public static final String TURN_OVER_CODE = Character.toString(TURN_OVER_CHAR);
	/** ... and the implementation. */
	public static final BasicOperation TURN_OVER = new BasicOperation() {
		@Override
		public void applyTo(@NotNull BrainBall ball) {
			ball.turnOver();
		}

		@Override
		public void antiApplyTo(@NotNull BrainBall ball) {
			ball.turnOver();
		}

		@Override
		public boolean changesReducedId() {
			return false;
		}

		@NotNull
		@Override
		public BasicOperation anti() {
			return TURN_OVER;
		}

		@NotNull
		@Override
		public Op op() {
			return Op.TurnOver;
		}

		@NotNull
		@Override
		public String code() {
			return TURN_OVER_CODE;
		}

		@NotNull
		@Override
		public String antiCode() {
			return TURN_OVER_CODE;
		}

		@Override
		public String toString() {
			return "Turn over";
		}
	};

	public static void main(@NotNull String[] args) {
		{
			System.out.println("TWIST AND ROTATE");
			for (int steps = 1; steps <= NUM_WEDGES / 2; steps++) {
				BrainBall ball = new BrainBall();
				int rounds = 0;
				do {
					rounds++;
					ball.twist();
					ball.rotate(steps);
					System.out.printf("%d/:%2d: %s\n", steps, rounds, ball);
				}
				while (ball.getOrder() == null);
				System.out.println();
			}
			System.out.println("TWIST, ROTATE, TWIST, ROTATE BACK");
			for (int steps = 1; steps <= NUM_WEDGES / 2; steps++) {
				BrainBall ball = new BrainBall();
				int rounds = 0;
				do {
					rounds++;
					ball.twist();
					ball.rotate(steps);
					System.out.printf("+%d/:%2d: %s\n", steps, rounds, ball);
					ball.twist();
					ball.rotate(-steps);
					System.out.printf("-%d/:%2d: %s\n", steps, rounds, ball);
				}
				while (ball.getOrder() == null);
				System.out.println();
			}
		}
	}

}
