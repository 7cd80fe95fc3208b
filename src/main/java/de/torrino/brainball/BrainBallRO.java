/*
 * Read-only view of a Brain Ball state: wedge access by index, lookups between codes and
 * positions, order and parity queries, and matching against code patterns. getCopy(operation)
 * yields a mutable BrainBall with an operation applied, for callers that must change a state
 * without touching the original.
 */
package de.torrino.brainball;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Copyable;
import de.torrino.generics.Countable;
import de.torrino.generics.IntIndexable;
import de.torrino.generics.Types;

import java.util.Iterator;

public interface BrainBallRO extends Countable<BrainBall.Wedge>, Copyable<BrainBall> {

  @NotNull
  BrainBall.Wedge get(int index);

  int positionOf(int code);

  @Nullable
  BrainBall.Order getOrder();

  boolean hasMixedOrder();

  boolean isColorSeparated();

  @Nullable
  BrainBall.Parity getParity();

  boolean startsWith(@NotNull IntIndexable order);

  int matchDepth(@NotNull IntIndexable pattern);

  @Override
  int size();

  @NotNull
  @Override
  Iterator<BrainBall.Wedge> iterator();

  long id();

  long reducedId();

  @NotNull
  BrainBall getCopy(@NotNull BrainBall.Operation operation);

  @NotNull
  IntIndexable positions();

  @NotNull
  IntIndexable codes();

  @NotNull
  IntIndexable numbers();

  @NotNull
  default String codesString() {
    return codesString(" ");
  }

  /**
   * Joins the wedge codes in order with the given separator. The no-argument form uses a single
   * space, so codes 1, 2, 3 become "1 2 3".
   */
  default String codesString(@NotNull String separator) {
    return Types.join(separator, codes().view(Integer::toString));
  }
}
