package de.torrino.util;

import de.torrino.annotation.NotNull;

/**
 * An unchangeable set of up to 32 bit positions.
 */
public final class BitMask {
	/** The mask without any set bit. */
	@NotNull
	public static final BitMask NONE = new BitMask(0);

	private final int bits;

	private BitMask(int bits) {
		this.bits = bits;
	}

	/**
	 * Get the mask for the given bits.
	 *
	 * @param bits bit values
	 * @return bit mask
	 */
	@NotNull
	public static BitMask of(int bits) {
		return bits == 0 ? NONE : new BitMask(bits);
	}

	/**
	 * Get the bits as int.
	 *
	 * @return bit values
	 */
	public int getBits() {
		return bits;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof BitMask && ((BitMask)o).bits == bits;
	}

	@Override
	public int hashCode() {
		return bits;
	}

	@Override
	public String toString() {
		return "0x" + Integer.toHexString(bits);
	}
}
