package de.torrino.util;

import de.torrino.annotation.NotNull;

/**
 * A flag for one bit position.
 */
public final class SimpleBitFlag implements BitFlag {
	private static final SimpleBitFlag[] FLAGS = new SimpleBitFlag[Integer.SIZE];

	static {
		for (int i = 0; i < FLAGS.length; ++i) {
			FLAGS[i] = new SimpleBitFlag(i);
		}
	}

	private final int bit;

	private SimpleBitFlag(int index) {
		bit = 1 << index;
	}

	/**
	 * Get the flag for a bit position.
	 *
	 * @param bitIndex bit position, between 0 and 31
	 * @return bit flag
	 */
	@NotNull
	public static BitFlag get(int bitIndex) {
		return FLAGS[bitIndex];
	}

	@Override
	public boolean isSetIn(@NotNull BitMask mask) {
		return (mask.getBits() & bit) != 0;
	}

	@NotNull
	@Override
	public BitMask setIn(@NotNull BitMask mask) {
		return BitMask.of(mask.getBits() | bit);
	}

	@NotNull
	@Override
	public BitMask clearIn(@NotNull BitMask mask) {
		return BitMask.of(mask.getBits() & ~bit);
	}
}
