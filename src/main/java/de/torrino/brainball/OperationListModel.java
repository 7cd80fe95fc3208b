/*
 * Swing list model for a flat list of moves: index 0 always holds the Start marker, followed by
 * one numbered SimpleItem per basic operation, with a named MarkerItem after each step when built
 * by setSolution. setSolution and setSequence rebuild the whole list, addOperation cuts it at a
 * position and appends, and optimize rebuilds it from the optimized sequence. getPreparedBall
 * replays the items on a copy of initialBall, and toBasicSequence concatenates them.
 */
package de.torrino.brainball;

import de.torrino.annotation.NotNull;
import de.torrino.generics.NamedValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractListModel;

public class OperationListModel extends AbstractListModel<OperationListModel.OperationItem> {
  private static final MarkerItem START_MARKER = new MarkerItem("Start");

  @NotNull
  private BrainBallRO initialBall;

  private final List<OperationItem> items = new ArrayList<>();

  public OperationListModel(@NotNull BrainBallRO initialBall, @NotNull Iterable<NamedValue<Sequence>> steps) {
    setSolution(initialBall, steps);
  }

  public void setSolution(@NotNull BrainBallRO initialBall, @NotNull Iterable<NamedValue<Sequence>> steps) {
    this.initialBall = initialBall;
    int oldSize = items.size();
    items.clear();
    items.add(START_MARKER);
    int index = 0;
    for(NamedValue<Sequence> step: steps) {
      for(BrainBall.BasicOperation operation: step.getValue().basicOperations()) {
        // Numbers run on across steps and markers take none, e.g. steps A with two moves and B
        // with one give Start, 1, 2, A, 3, B.
        items.add(new SimpleItem(++index, operation));
      }
      items.add(new MarkerItem(step.getName()));
    }
    // Reports rows from 1 up to the larger of the new and old sizes, so rows that disappeared are
    // refreshed too; row 0 stays the Start marker.
    fireContentsChanged(this, 1, Math.max(items.size(), oldSize));
  }

  public int setSequence(@NotNull Sequence seq) {
    return setSequence(initialBall, seq);
  }

  /**
   * Drops every item from pos on, then appends the operation's basic moves numbered from
   * indexOf(pos), e.g. Start, 1:a, 2:b, 3:c with pos 2 becomes Start, 1:a, then the new move
   * numbered 2; returns the new size.
   */
  int addOperation(int pos, final @NotNull BrainBall.Operation operation) {
    int truncSize = Math.min(pos, items.size());
    if (items.size()>truncSize) {
      int oldSize = items.size();
      items.subList(truncSize, oldSize).clear();
      fireIntervalRemoved(this, truncSize, oldSize - 1);
    }
    // Holds only when pos is at most the old size.
    assert pos == items.size();
    int idx = indexOf(pos);
    for(BrainBall.BasicOperation basicOperation: operation.basicOperations()) {
      items.add(new SimpleItem(idx++, basicOperation));
    }
    if (items.size()>truncSize) {
      fireIntervalAdded(this, truncSize, items.size() - 1);
    }
    return items.size();
  }

  @NotNull
  public Sequence toBasicSequence() {
    return toBasicSequence(items);
  }

  @NotNull
  public Sequence toBasicSequence(int from, int to) {
    // Equal bounds return NOP before any range check.
    if (from == to) return Sequence.NOP;
    if (from > to) {
      throw new IllegalArgumentException(
          String.format("`from` has to be less than 'to': %d <= %d", from, to)
      );
    }
    if (from < 0 || to > items.size()) {
      throw new IllegalArgumentException(
          String.format("`from` and/or `to` are out of range: 0 <= %d <= %d <= %d", from, to, items.size())
          );
    }
    // from is inclusive and to exclusive, as in subList.
    return toBasicSequence(items.subList(from, to));
  }

  @NotNull
  public static Sequence toBasicSequence(@NotNull List<OperationItem> items) {
    Sequence seq = Sequence.NOP;
    for(OperationItem item: items) {
      // Markers add nothing because their basicOperations list is empty.
      for(BrainBall.BasicOperation basicOperation: item.operation().basicOperations()) {
        seq = seq.append(basicOperation);
      }
    }
    return seq;
  }

  boolean hasUserMarkers() {
    // Skips index 0, which is always the Start marker.
    return items.subList(1, items.size()).stream().anyMatch(OperationItem::isMarker);
  }

  /**
   * Returns -1 when optimizing changes nothing and no markers are present; otherwise it rebuilds
   * through setSequence, which drops all markers, and returns the new size.
   */
  int optimize() {
    Sequence seq = toBasicSequence();
    Sequence optSeq = seq.optimized();
    if (optSeq.equals(seq) && !hasUserMarkers()) {
      return -1;
    } else {
      return setSequence(optSeq);
    }
  }

  /**
   * One plus the count of non-marker items before pos, i.e. the number the next move at pos
   * receives.
   */
  private int indexOf(int pos) {
    int check = Math.min(pos, items.size());
    int idx = 1;
    for(int i=0; i<check; i++) {
      if (!items.get(i).isMarker()) {
        idx++;
      }
    }
    return idx;
  }

  public int setSequence(@NotNull BrainBallRO initialBall, @NotNull Iterable<BrainBall.Operation> operations) {
    // Keeps a copy, whereas setSolution stores the given ball itself.
    this.initialBall = initialBall.getCopy();
    int oldSize = items.size();
    items.clear();
    items.add(START_MARKER);
    int index = 0;
    // Adds no markers between operations, unlike setSolution.
    for(BrainBall.Operation operation: operations) {
      for (BrainBall.BasicOperation bop : operation.basicOperations()) {
        items.add(new SimpleItem(++index, bop));
      }
    }
    fireContentsChanged(this, 1, Math.max(items.size(), oldSize));
    return getSize();
  }

  /**
   * Applies items 0 through index inclusive; markers do nothing, so index 0 gives a copy of the
   * initial ball and each later row gives the ball after that row's move.
   */
  @NotNull
  BrainBall getPreparedBall(int index) {
    BrainBall preparedBall = initialBall.getCopy();

    for(int i=0; i<=index; i++) {
      items.get(i).prepare(preparedBall);
    }

    return preparedBall;
  }

  @Override
  public int getSize() {
    return items.size();
  }

  @Override
  public OperationItem getElementAt(int index) {
    return items.get(index);
  }

  /**
   * A row of the list: either a marker that leaves the ball unchanged or a single basic move.
   */
  interface OperationItem {
    void prepare(@NotNull BrainBall ball);
    @NotNull
    BrainBall.Operation operation();
    boolean isMarker();

    @NotNull
    List<BrainBall.BasicOperation> basicOperations();
  }

  /**
   * Row with only a title: applies nothing and contributes an empty operation list.
   */
  private static class MarkerItem implements OperationItem {
    @NotNull private final String title;

    public MarkerItem(@NotNull String title) {
      this.title = title;
    }

    @Override
    public void prepare(@NotNull BrainBall ball) {}

    @Override
    @NotNull
    public BrainBall.Operation operation() {
      return Sequence.NOP;
    }

    @NotNull
    @Override
    public List<BrainBall.BasicOperation> basicOperations() {
      return Collections.emptyList();
    }

    @Override
    public boolean isMarker() {
      return true;
    }

    @Override
    public String toString() {
      return title;
    }
  }

  /**
   * Row with one basic move; index is used only for display.
   */
  private static class SimpleItem implements OperationItem {
    private final int index;
    @NotNull
    private final BrainBall.BasicOperation operation;

    public SimpleItem(int index, @NotNull BrainBall.BasicOperation operation) {
      this.index = index;
      this.operation = operation;
    }

    @Override
    public void prepare(@NotNull BrainBall ball) {
      ball.apply(operation);
    }

    @NotNull
    @Override
    public BrainBall.Operation operation() {
      return operation;
    }

    @NotNull
    @Override
    public List<BrainBall.BasicOperation> basicOperations() {
      return Collections.singletonList(operation);
    }

    @Override
    public boolean isMarker() {
      return false;
    }

    @Override
    public String toString() {
      return index + ": " + operation;
    }
  }
}
