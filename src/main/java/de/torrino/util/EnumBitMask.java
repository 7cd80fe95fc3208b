package de.torrino.util;

import de.torrino.annotation.NotNull;

/**
 * An unchangeable set of enum flags, stored in 32 bits.
 *
 * @param <E> enum type, its constants define their bit positions
 */
public final class EnumBitMask<E extends Enum<E> & BitFlag> {
	/** The empty mask, to be cast to the needed enum type. */
	@NotNull
	public static final EnumBitMask<?> NONE32 = new EnumBitMask<>(BitMask.NONE);

	@NotNull
	private final BitMask mask;

	private EnumBitMask(@NotNull BitMask mask) {
		this.mask = mask;
	}

	/**
	 * Cast this mask to another enum type.
	 *
	 * @param enumClass enum class
	 * @param <F> enum type
	 * @return mask with the same bits for the given enum type
	 */
	@NotNull
	public <F extends Enum<F> & BitFlag> EnumBitMask<F> cast(@NotNull Class<F> enumClass) {
		return new EnumBitMask<>(mask);
	}

	/**
	 * Get a mask with all given flags set.
	 *
	 * @param flags flags
	 * @param <E> enum type
	 * @return combined mask
	 */
	@NotNull
	public static <E extends Enum<E> & BitFlag> EnumBitMask<E> combine(@NotNull Iterable<? extends E> flags) {
		BitMask mask = BitMask.NONE;
		for (E flag : flags) {
			mask = flag.setIn(mask);
		}
		return new EnumBitMask<>(mask);
	}

	/**
	 * Get a mask from its 32 bits.
	 *
	 * @param internalValue bits
	 * @param enumClass enum class
	 * @param <E> enum type
	 * @return mask
	 */
	@NotNull
	public static <E extends Enum<E> & BitFlag> EnumBitMask<E> get32(int internalValue, @NotNull Class<E> enumClass) {
		return new EnumBitMask<>(BitMask.of(internalValue));
	}

	/**
	 * Get a mask with just one flag set.
	 *
	 * @param flag flag
	 * @param <E> enum type
	 * @return mask
	 */
	@NotNull
	public static <E extends Enum<E> & BitFlag> EnumBitMask<E> toMask(@NotNull E flag) {
		return new EnumBitMask<>(flag.setIn(BitMask.NONE));
	}

	@NotNull
	public EnumBitMask<E> set(@NotNull E flag) {
		return new EnumBitMask<>(flag.setIn(mask));
	}

	@NotNull
	public EnumBitMask<E> clear(@NotNull E flag) {
		return new EnumBitMask<>(flag.clearIn(mask));
	}

	@NotNull
	public EnumBitMask<E> or(@NotNull EnumBitMask<E> other) {
		return new EnumBitMask<>(BitMask.of(mask.getBits() | other.mask.getBits()));
	}

	public boolean isSet(@NotNull E flag) {
		return flag.isSetIn(mask);
	}

	public boolean isEmpty() {
		return mask.getBits() == 0;
	}

	/**
	 * Get the number of set flags.
	 *
	 * @return number of set bits
	 */
	public int getCardinality() {
		return Integer.bitCount(mask.getBits());
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof EnumBitMask && ((EnumBitMask<?>)o).mask.equals(mask);
	}

	@Override
	public int hashCode() {
		return mask.hashCode();
	}

	@Override
	public String toString() {
		return mask.toString();
	}
}
