/*
 * Tests the solver that works in named steps and reports each attempt, improvement, failure and
 * success to a listener. It covers main, a fix step strategy with a pre-test, giving up when
 * nothing improves, and finishing by shortcut.
 */
package de.torrino.brainball;

import de.torrino.generics.NamedValue;
import de.torrino.testing.MainRun;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StepByStepSolverTest {
	/** Records what a solver reports. */
	static class Recorder implements StepByStepSolver.StepListener {
		/**
		 * Keeps only trying, improvement, failure and success events, in the order they arrive;
		 * the progress callbacks add nothing.
		 */
		final List<String> events = new ArrayList<>();

		@Override
		public void start(BrainBall initialBrainBall) {
		}

		@Override
		public void nextDepth(int depth, int numConfigs, int boundarySize) {
		}

		@Override
		public void lastChance(int numConfigs, int lastChanceSize) {
		}

		@Override
		public void finished(int depth, int numConfigs) {
		}

		@Override
		public void trying(StepByStepSolver solver, String stepName) {
			events.add("trying " + stepName);
		}

		@Override
		public void improvedSolution(StepByStepSolver solver, String stepName) {
			events.add("step " + stepName);
		}

		@Override
		public void failure(StepByStepSolver solver, String message) {
			events.add("failure " + message);
		}

		@Override
		public void success(StepByStepSolver solver) {
			events.add("success");
		}
	}

	@Test
	void mainPrintsStepsAndAnOptimizedSolution() throws Exception {
		// Passes brainball.solver.maxdepth=8 to the run along with the scrambled codes.
		final MainRun run = MainRun.run(List.of("brainball.solver.maxdepth=8"), StepByStepSolver.class, SolverTest.SCRAMBLED.split(" "));
		assertEquals(0, run.exitCode, run.err);
		// Main announces the standard order as a target, with its codes joined by dashes.
		assertTrue(run.out.contains("Trying 1-2-3-4-5-6-7-8-9-10-11-12-13 ..."), run.out);
		final Sequence optimized = SolverTest.printed(run.out, "Optimized sequence created from combining the above \\(\\d+ steps\\):");
		assertEquals(BrainBall.STANDARD, BrainBall.fromCodes(SolverTest.SCRAMBLED).getCopy(optimized).codesString());
		// Two numbers are no ball, so main exits with 1.
		assertEquals(1, MainRun.run(StepByStepSolver.class, "1", "2").exitCode);
	}

	@Test
	void fixStepsAfterPreparingForThePreTest() throws FormatException {
		final BrainBall ball = BrainBall.fromCodes(SolverTest.SCRAMBLED);
		// The fourth argument is a pre-test: the first solution step, named "Prepared...", must
		// leave a ball that passes WHITE_AND_EVEN. The last argument is null.
		final StepByStepSolver solver = new StepByStepSolver(new StepByStepSolver.FixStepStrategy(2, 6), ball,
		                                                     StepByStepSolver.ORDERED_WHITE_CW, StepByStepSolver.WHITE_AND_EVEN, null);
		final Recorder recorder = new Recorder();
		// The recorded events serve as the failure message.
		assertTrue(solver.solve(recorder), recorder.events.toString());
		final List<NamedValue<Sequence>> steps = new ArrayList<>();
		solver.getSolution().forEach(steps::add);
		assertTrue(steps.get(0).getName().startsWith("Prepared"), steps.get(0).getName());
		assertTrue(StepByStepSolver.WHITE_AND_EVEN.test(ball.getCopy(steps.get(0).getValue())));
		assertTrue(steps.get(steps.size() - 1).getName().startsWith("Finished"), recorder.events.toString());
		assertEquals(BrainBall.STANDARD, ball.getCopy(solver.getOptimizedSequence()).codesString());
		assertEquals("success", recorder.events.get(recorder.events.size() - 1));
	}

	@Test
	void giveUpWithoutImprovement() throws FormatException {
		// With fix strategy (1, 1) the solver finds no improvement on this ball, so solve returns
		// false and the last event is the give-up failure.
		final StepByStepSolver solver = new StepByStepSolver(new StepByStepSolver.FixStepStrategy(1, 1),
		                                                     BrainBall.fromCodes(SolverTest.SCRAMBLED), StepByStepSolver.ORDERED_WHITE_CW);
		final Recorder recorder = new Recorder();
		assertFalse(solver.solve(recorder));
		assertEquals("failure Found no more improvements. Giving up!", recorder.events.get(recorder.events.size() - 1));
	}

	@Test
	void shortcutsFinishNearTheTarget() {
		// The ball is made by undoing KJML, so one known sequence away from standard, and the very
		// first step must already finish it by shortcut.
		final BrainBall ball = new BrainBall(Sequence.KJML.anti());
		final StepByStepSolver solver = new StepByStepSolver(ball);
		final Recorder recorder = new Recorder();
		assertTrue(solver.solve(recorder));
		assertTrue(solver.getSolution().first().getName().startsWith("Finished w/ Shortcut"), recorder.events.toString());
		assertEquals(BrainBall.STANDARD, ball.getCopy(solver.getOptimizedSequence()).codesString());
	}
}
