/*
 * Tests the tree that lays out a solution. The root holds a "Start" node and one node per named
 * step, each step node holds one child per operation, and every node can give the ball before and
 * after it.
 */
package de.torrino.brainball;

import de.torrino.generics.NamedValue;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SolutionTreeTest {
	@Test
	void treeShowsStartAndOneNodePerStepWithItsBalls() throws FormatException {
		final BrainBall ball = BrainBall.fromCodes(SolverTest.SCRAMBLED);
		final SolutionTree tree = new SolutionTree(ball);
		// Before any solution is set, the root holds only the start node.
		assertEquals(1, tree.getModel().getChildCount(tree.getModel().getRoot()));
		tree.setSolution(ball, List.of(NamedValue.of("First", new Sequence("/-5")), NamedValue.of("Finish", new Sequence("/-3/-4"))));
		final SolutionTree.OpNode root = (SolutionTree.OpNode)tree.getModel().getRoot();
		assertEquals(3, root.getChildCount());
		assertEquals("Start", root.getChildAt(0).toString());
		assertEquals(SolverTest.SCRAMBLED, root.getChildAt(0).preparedBallAfter().codesString());
		final SolutionTree.OpNode first = root.getChildAt(1);
		assertEquals("First", first.toString());
		assertEquals(2, first.getChildCount());
		assertEquals("Twist", first.getChildAt(0).toString());
		assertEquals("Rotate 5 CCW", first.getChildAt(1).toString());
		final SolutionTree.OpNode finish = root.getChildAt(2);
		// "/-3/-4" has four operations, so the node has one child for each.
		assertEquals(4, finish.getChildCount());
		assertEquals(ball.getCopy(new Sequence("/-5")).codesString(), finish.preparedBallBefore().codesString());
		// The fourth child is "-4", so its ball before is the ball after "/-5/-3/".
		assertEquals(ball.getCopy(new Sequence("/-5/-3/")).codesString(), finish.getChildAt(3).preparedBallBefore().codesString());
		assertEquals(BrainBall.STANDARD, finish.getChildAt(3).preparedBallAfter().codesString());
		// Both steps together solve the ball, so the root's ball after is the standard one.
		assertEquals(BrainBall.STANDARD, root.preparedBallAfter().codesString());
		assertEquals(2, root.getIndex(finish));
		final java.util.Enumeration<? extends javax.swing.tree.TreeNode> children = root.children();
		assertEquals("Start", children.nextElement().toString());
		assertEquals("First", children.nextElement().toString());
	}
}
