/*
 * Tests EnumBitMask with a two-constant enum whose flags sit at bits 0 and 31, the lowest and
 * highest bits of a 32-bit mask.
 */
package de.torrino.util;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class EnumBitMaskTest {
	/**
	 * Each constant delegates every operation to the SimpleBitFlag for its bit.
	 */
	enum Flag implements BitFlag {
		Low(0), High(31);

		private final BitFlag flag;

		Flag(int bit) {
			flag = SimpleBitFlag.get(bit);
		}

		@Override
		public boolean isSetIn(BitMask mask) {
			return flag.isSetIn(mask);
		}

		@Override
		public BitMask setIn(BitMask mask) {
			return flag.setIn(mask);
		}

		@Override
		public BitMask clearIn(BitMask mask) {
			return flag.clearIn(mask);
		}
	}

	@Test
	void setClearOrAndCardinality() {
		final EnumBitMask<Flag> none = EnumBitMask.NONE32.cast(Flag.class);
		assertTrue(none.isEmpty());
		final EnumBitMask<Flag> high = none.set(Flag.High);
		assertTrue(high.isSet(Flag.High));
		assertFalse(high.isSet(Flag.Low));
		// set returns a new mask and leaves none unchanged.
		assertTrue(none.isEmpty(), "masks are unchangeable");
		final EnumBitMask<Flag> both = high.or(EnumBitMask.toMask(Flag.Low));
		assertEquals(2, both.getCardinality());
		assertEquals(both, EnumBitMask.combine(List.of(Flag.values())));
		assertEquals(high, both.clear(Flag.Low));
		// 0x80000001 has bits 31 and 0 set, that is High and Low, so it equals both.
		assertEquals(both, EnumBitMask.get32(0x80000001, Flag.class));
		assertTrue(both.clear(Flag.Low).clear(Flag.High).isEmpty());
	}
}
