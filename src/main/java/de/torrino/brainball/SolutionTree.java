/*
 * Shows a solution as a Swing tree: a hidden root holds a Start node for the initial ball followed
 * by one node per named step sequence, and each step node lists that sequence's basic operations
 * as leaves. The node classes implement TreeNode directly and are built once per solution;
 * setSolution swaps in a new root. Every node can rebuild the ball state before or after its
 * operation by asking its previous sibling, or its parent for a first child, so the chain ends at
 * the Start node's stored copy of the initial ball. Nothing is cached, so each request replays all
 * earlier operations on a fresh copy.
 */
package de.torrino.brainball;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Indexable;
import de.torrino.generics.NamedValue;
import de.torrino.generics.Types;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public class SolutionTree extends JTree
{
    /**
     * Starts with no steps, so only the Start node exists; hiding the root and showing root
     * handles makes Start and the step nodes appear at top level with expand handles.
     */
    public SolutionTree(@NotNull BrainBall ball)
    {
        super(treeFromSteps(ball, Indexable.emptyIndexable()));
        setRootVisible(false);
        setShowsRootHandles(true);
    }

    /**
     * JTree's TreeNode constructor installs a DefaultTreeModel, which is what this cast expects.
     */
    public void setSolution(@NotNull BrainBall initialBall, @NotNull Iterable<NamedValue<Sequence>> steps)
    {
        ((DefaultTreeModel) getModel()).setRoot(treeFromSteps(initialBall, steps));
    }

    @NotNull
    private static RootNode treeFromSteps(@NotNull BrainBall ball, @NotNull Iterable<NamedValue<Sequence>> steps)
    {
        return new RootNode(ball, steps);
    }

    /**
     * A tree node that also knows its operation and can rebuild the ball state around it;
     * getChildAt and getParent are narrowed to OpNode so the state chain can walk siblings and
     * parents without casts.
     */
    interface OpNode extends TreeNode
    {
        @NotNull
        BrainBall.Operation operation();

        @NotNull
        BrainBall preparedBallBefore();

        @NotNull
        default BrainBall preparedBallAfter()
        {
            // preparedBallBefore must return a ball the caller may change, since the operation is
            // applied to it directly.
            BrainBall ball = preparedBallBefore();
            ball.apply(operation());
            return ball;
        }

        OpNode getChildAt(int childIndex);

        OpNode getParent();
    }

    /**
     * Leaf for the initial ball; its operation is NOP, so its after-state equals its before-state.
     */
    private static final class StartNode implements OpNode
    {
        @NotNull
        private final RootNode parent;
        @NotNull
        private final BrainBall ball;

        public StartNode(@NotNull RootNode parent, @NotNull BrainBall ball)
        {
            this.parent = parent;
            // Stores a copy and hands out copies, so neither the caller's ball nor later applies
            // change the initial state.
            this.ball = ball.getCopy();
        }

        @NotNull
        @Override
        public BrainBall.Operation operation() { return Sequence.NOP; }

        @NotNull
        @Override
        public BrainBall preparedBallBefore()
        {
            return this.ball.getCopy();
        }

        @Override
        public OpNode getChildAt(int childIndex) { return null; }

        @Override
        public int getChildCount() { return 0; }

        @Override
        public OpNode getParent() { return this.parent; }

        @Override
        public int getIndex(TreeNode node) { return 0; }

        @Override
        public boolean getAllowsChildren() { return false; }

        @Override
        public boolean isLeaf() { return true; }

        @Override
        public Enumeration<? extends TreeNode> children() { return null; }

        @Override
        public String toString()
        {
            return "Start";
        }
    }

    /**
     * Child 0 is always the Start node and child i > 0 is step i-1, so indexes are shifted by one
     * against subNodes.
     */
    private static final class RootNode implements OpNode
    {
        private final StartNode startNode;
        private final List<SequenceNode> subNodes = new ArrayList<>();
        private final Sequence combined;

        public RootNode(@NotNull BrainBall ball, @NotNull Iterable<NamedValue<Sequence>> steps)
        {
            this.startNode = new StartNode(this, ball);
            // Chains all step sequences into one operation; append skips NOP by identity.
            Sequence seq = Sequence.NOP;
            for (NamedValue<Sequence> step : steps) {
                SequenceNode seqNode = new SequenceNode(this, step);
                seq = seq.append(seqNode.operation());
                this.subNodes.add(seqNode);
            }
            this.combined = seq;
        }

        @NotNull
        @Override
        public BrainBall.Operation operation() { return this.combined; }

        @NotNull
        @Override
        public BrainBall preparedBallBefore()
        {
            return this.startNode.preparedBallBefore();
        }

        @Override
        public OpNode getChildAt(int childIndex)
        {
            return (childIndex == 0) ? this.startNode : this.subNodes.get(childIndex-1);
        }

        @Override
        public int getChildCount() { return this.subNodes.size() + 1; }

        @Override
        public OpNode getParent() { return null; }

        @Override
        public int getIndex(TreeNode node)
        {
            return (node == this.startNode) ? 0 : this.subNodes.indexOf(node) + 1;
        }

        @Override
        public boolean getAllowsChildren() { return true; }

        @Override
        public boolean isLeaf() { return false; }

        @Override
        public Enumeration<? extends TreeNode> children()
        {
            // Yields the same child order as getChildAt, with Start first.
            return Types.toEnumeration(Indexable.viewList(this.subNodes).withInsertedItemAt(0, this.startNode));
        }

        @Override
        public String toString()
        {
            return "Root";
        }
    }

    /**
     * Leaf for one basic operation inside a step sequence.
     */
    private static final class StepNode implements OpNode
    {
        @NotNull
        private final SequenceNode parent;
        @NotNull
        private final BrainBall.BasicOperation operation;

        public StepNode(@NotNull SequenceNode parent, @NotNull BrainBall.BasicOperation operation)
        {
            this.parent = parent;
            this.operation = operation;
        }

        @NotNull
        @Override
        public BrainBall.Operation operation() { return this.operation; }

        @NotNull
        @Override
        public BrainBall preparedBallBefore()
        {
            // The first operation starts from the sequence's before-state, and each later one from
            // the after-state of the operation before it, which recurses back to the start of the
            // sequence.
            int index = this.parent.getIndex(this);
            if (index > 0) {
                return this.parent.getChildAt(index-1).preparedBallAfter();
            }
            else {
                return this.parent.preparedBallBefore();
            }
        }

        @Override
        public OpNode getChildAt(int childIndex) { return null; }

        @Override
        public int getChildCount() { return 0; }

        @Override
        public OpNode getParent() { return this.parent; }

        @Override
        public int getIndex(TreeNode node) { return -1; }

        @Override
        public boolean getAllowsChildren() { return false; }

        @Override
        public boolean isLeaf() { return true; }

        @Override
        public Enumeration<? extends TreeNode> children() { return null; }

        @Override
        public String toString()
        {
            return this.operation.toString();
        }
    }

    /**
     * Node for one named step; its children are the step's basic operations, so a nested step
     * appears flattened into a single level.
     */
    private static final class SequenceNode implements OpNode
    {
        private final RootNode parent;
        @NotNull
        private final NamedValue<Sequence> step;
        @NotNull
        private final List<StepNode> subNodes = new ArrayList<>();

        public SequenceNode(@NotNull RootNode parent, @NotNull NamedValue<Sequence> step)
        {
            this.parent = parent;
            this.step = step;
            // basicOperations flattens nested sequences, so each child is a single basic
            // operation.
            for (BrainBall.BasicOperation basicOperation : step.getValue().basicOperations()) {
                this.subNodes.add(new StepNode(this, basicOperation));
            }
        }

        @NotNull
        @Override
        public BrainBall.Operation operation() { return this.step.getValue(); }

        @NotNull
        @Override
        public BrainBall preparedBallBefore()
        {
            int index = this.parent.getIndex(this);
            // Index 0 belongs to the Start node, so a sequence node always has a previous sibling,
            // either Start or the preceding step.
            assert index > 0;
            return this.parent.getChildAt(index-1).preparedBallAfter();
        }

        @Override
        public OpNode getChildAt(int childIndex)
        {
            return this.subNodes.get(childIndex);
        }

        @Override
        public int getChildCount() { return this.subNodes.size(); }

        @Override
        public OpNode getParent() { return this.parent; }

        @Override
        public int getIndex(TreeNode node)
        {
            assert node instanceof StepNode;
            return this.subNodes.indexOf(node);
        }

        @Override
        public boolean getAllowsChildren() { return true; }

        @Override
        public boolean isLeaf() { return false; }

        @NotNull
        @Override
        public Enumeration<? extends TreeNode> children()
        {
            return Types.toEnumeration(this.subNodes);
        }

        @Override
        public String toString()
        {
            // The step's name is the label shown in the tree.
            return this.step.getName();
        }
    }
}
