/*
 * Defines the three move kinds, each backed by a SimpleBitFlag at index 0, 1 or 2, so that sets of
 * moves can be held as EnumBitMask values. Precomputed masks cover none, all, all but one and
 * exactly one kind, and the BitFlag methods just delegate to the stored flag.
 */
package de.torrino.brainball;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Indexable;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;

public enum Op implements BitFlag {
  Twist(0), Rotate(1), TurnOver(2);

  /**
   * Declaration order, used to build ALL.
   */
  public static final Indexable<Op> VALUES = Indexable.viewArray(Op.values());

  /**
   * Static fields initialise in textual order after the constants, so NONE and ALL must stay above
   * the masks derived from them.
   */
  @NotNull public static final EnumBitMask<Op> NONE = EnumBitMask.NONE32.cast(Op.class);
  @NotNull public static final EnumBitMask<Op> ALL = EnumBitMask.combine(VALUES);

  public static final EnumBitMask<Op> WITHOUT_TWIST = ALL.clear(Twist);
  public static final EnumBitMask<Op> WITHOUT_ROTATE = ALL.clear(Rotate);
  public static final EnumBitMask<Op> WITHOUT_TURN_OVER = ALL.clear(TurnOver);

  public static final EnumBitMask<Op> ONLY_TWIST = NONE.set(Op.Twist);
  public static final EnumBitMask<Op> ONLY_ROTATE = NONE.set(Op.Rotate);
  public static final EnumBitMask<Op> ONLY_TURN_OVER = NONE.set(Op.TurnOver);

  @NotNull private final BitFlag flag;

  /**
   * The index selects the bit; each constant needs a distinct one.
   */
  Op(int flagIndex) {
    this.flag = SimpleBitFlag.get(flagIndex);
  }

  @Override
  public boolean isSetIn(@NotNull BitMask mask) {
    return flag.isSetIn(mask);
  }

  @NotNull
  @Override
  public BitMask setIn(@NotNull BitMask mask) {
    return flag.setIn(mask);
  }

  @NotNull
  @Override
  public BitMask clearIn(@NotNull BitMask mask) {
    return flag.clearIn(mask);
  }

  /**
   * Reads a raw int with the same 32-bit mask type that NONE is cast from.
   */
  @NotNull
  public static EnumBitMask<Op> fromInternal(int internalValue) {
    return EnumBitMask.get32(internalValue, Op.class);
  }
}
