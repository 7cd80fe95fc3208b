package de.torrino.util;

import de.torrino.annotation.NotNull;

/**
 * A flag which can be set in a bit mask.
 */
public interface BitFlag {
	/**
	 * Is this flag set in the mask?
	 *
	 * @param mask bit mask
	 * @return {@code true} if set
	 */
	boolean isSetIn(@NotNull BitMask mask);

	/**
	 * Set this flag in a mask.
	 *
	 * @param mask bit mask
	 * @return mask with this flag set
	 */
	@NotNull
	BitMask setIn(@NotNull BitMask mask);

	/**
	 * Clear this flag in a mask.
	 *
	 * @param mask bit mask
	 * @return mask with this flag cleared
	 */
	@NotNull
	BitMask clearIn(@NotNull BitMask mask);
}
