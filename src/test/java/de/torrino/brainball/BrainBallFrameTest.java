/*
 * Exercises the main BrainBallFrame end to end: clicks and the mouse wheel on the display, the
 * move list, the Optimize and Copy buttons, the input dialogs, saving and loading through the File
 * menu, and solving toward a chosen target. Each test first calls start, which runs main on its
 * own thread with the given arguments and then keeps the frame, its display, its move list and its
 * info label in fields for the checks. After each test all windows are disposed.
 */
package de.torrino.brainball;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import static de.torrino.brainball.GuiTestSupport.accept;
import static de.torrino.brainball.GuiTestSupport.button;
import static de.torrino.brainball.GuiTestSupport.clickDisplay;
import static de.torrino.brainball.GuiTestSupport.clickLater;
import static de.torrino.brainball.GuiTestSupport.dialog;
import static de.torrino.brainball.GuiTestSupport.find;
import static de.torrino.brainball.GuiTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BrainBallFrameTest {
	/**
	 * Set by start and read by the tests and helpers; these fields stay null until start has run.
	 */
	private BrainBallFrame frame;
	private BrainBallDisplay display;
	private JList<?> list;
	private JLabel info;

	private void start(String... args) throws Exception {
		// main runs on a separate thread and is joined for at most ten seconds, so a main that
		// doesn't return can't block the test; the frame is then searched among the showing
		// frames.
		final Thread main = new Thread(() -> BrainBallFrame.main(args));
		main.start();
		main.join(10000);
		for (Frame f : Frame.getFrames()) {
			if (f instanceof BrainBallFrame && f.isShowing()) {
				frame = (BrainBallFrame)f;
			}
		}
		assertNotNull(frame);
		onEdt(() -> {
			display = find(frame, BrainBallDisplay.class, d -> true);
			list = find(frame, JList.class, l -> true);
			// The info label is recognised by the // in its text, the same marker that ends a
			// ball's text form, such as // ordered (normal) in the BrainBall tests.
			info = find(frame, JLabel.class, l -> l.getText().contains("//"));
		});
	}

	@AfterEach
	void close() throws Exception {
		onEdt(() -> {
			for (java.awt.Window window : java.awt.Window.getWindows()) {
				window.dispose();
			}
		});
	}

	/**
	 * Reads every entry of the move list model as its string, in model order, for comparison with
	 * expected lists.
	 */
	private List<String> entries() {
		final List<String> result = new ArrayList<>();
		for (int i = 0; i < list.getModel().getSize(); i++) {
			result.add(list.getModel().getElementAt(i).toString());
		}
		return result;
	}

	/** Choose a file menu item and pick the file in its file chooser. */
	private void chooseFile(String item, String title, File file) throws Exception {
		// The menu item is taken from the first menu of the menu bar, and the file chooser is
		// found inside the dialog with the given title.
		clickLater(button(frame.getJMenuBar().getMenu(0), JMenuItem.class, item));
		final JFileChooser chooser = find(dialog(title), JFileChooser.class, c -> true);
		onEdt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		onEdt(() -> { });
	}

	@Test
	void clicksOperateTheBallAndAreListed() throws Exception {
		start();
		assertEquals("Brain Ball (0.15.01)", frame.getTitle());
		// After this click the codes start at 3, which the move list names Rotate 2 CCW.
		clickDisplay(display, 2, 0.85, 1);
		assertEquals("3 4 5 6 7 8 9 10 11 12 13 1 2", display.getBall().codesString());
		clickDisplay(display, 0, 0.2, 1);
		clickDisplay(display, -3, 1.1, 1);
		// Each operation on the display adds one numbered entry after Start.
		assertEquals(List.of("Start", "1: Rotate 2 CCW", "2: Twist", "3: Turn over"), entries());
		// The expected ball is rebuilt from -2/%, which matches the three listed moves in order:
		// rotate, twist, turn over.
		final BrainBall expected = new BrainBall(new Sequence("-2/%"));
		assertEquals(expected.codesString(), display.getBall().codesString());
		assertEquals(expected.toString(), info.getText());
		// A wheel event with rotation -2 selects list index 1, and the display then shows the ball
		// right after that first move.
		onEdt(() -> display.dispatchEvent(new java.awt.event.MouseWheelEvent(display, java.awt.event.MouseEvent.MOUSE_WHEEL, 0, 0, 5, 5, 0, false,
		                                                                   java.awt.event.MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -2)));
		assertEquals(1, list.getSelectedIndex());
		assertEquals("3 4 5 6 7 8 9 10 11 12 13 1 2", display.getBall().codesString());
		// A click while an earlier entry is selected replaces the later entries, so the list now
		// ends with the new Rotate 1 CW.
		clickDisplay(display, -1, 0.85, 1);
		assertEquals(List.of("Start", "1: Rotate 2 CCW", "2: Rotate 1 CW"), entries());
		onEdt(() -> button(frame, JButton.class, "Optimize").doClick());
		// Optimize merges the two rotations into one: 2 CCW followed by 1 CW leaves 1 CCW.
		assertEquals(List.of("Start", "1: Rotate 1 CCW"), entries());
		onEdt(() -> button(frame, JButton.class, "Copy").doClick());
		// Copy puts the code of the listed sequence on the system clipboard, while a click on the
		// info label copies the current ball's codes: one rotation CCW from standard gives 2 3 ...
		// 13 1.
		assertEquals("-1", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		onEdt(() -> info.dispatchEvent(new java.awt.event.MouseEvent(info, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
		assertEquals("2 3 4 5 6 7 8 9 10 11 12 13 1", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		// A click with count 2 at this spot resets both the ball to the standard order and the
		// list to Start.
		clickDisplay(display, 0, 0.85, 2);
		assertEquals(BrainBall.STANDARD, display.getBall().codesString());
		assertEquals(List.of("Start"), entries());
		final MemoryUsageLabel memory = find(frame, MemoryUsageLabel.class, l -> true);
		// The memory label fills in later, so the test polls up to 100 times at 50 ms, about five
		// seconds, before matching its used/total form.
		for (int i = 0; i < 100 && memory.getText().isEmpty(); i++) {
			Thread.sleep(50);
		}
		assertTrue(memory.getText().matches("[0-9.]+ (B|kB|MB|GB)/[0-9.]+ (B|kB|MB|GB)"), memory.getText());
	}

	@Test
	void inputBallDialogChecksTheCodes() throws Exception {
		start();
		clickLater(button(frame, JButton.class, "Input Ball"));
		final JDialog dialog = dialog("Input Ball");
		final JFormattedTextField field = find(dialog, JFormattedTextField.class, f -> true);
		final JButton ok = button(dialog, JButton.class, "Ok");
		// Too few codes give the invalid background and disable Ok; Reverse then fills in the
		// reverse ball and the background turns white again.
		onEdt(() -> field.setText("1 2 3"));
		assertEquals(ToolBox.InputDialog.INVALID_EDIT_BG, field.getBackground());
		assertFalse(ok.isEnabled());
		onEdt(() -> button(dialog, JButton.class, "Reverse").doClick());
		assertEquals(BrainBall.REVERSE, field.getText());
		assertEquals(Color.white, field.getBackground());
		onEdt(() -> field.setText("1 3 2 4 5 6 7 8 9 10 11 12 13"));
		assertTrue(ok.isEnabled());
		// Accepting a new ball starts a fresh list holding only Start; this ball, with one swapped
		// pair, is reported as color separated (odd).
		accept(field);
		onEdt(() -> { });
		assertEquals("1 3 2 4 5 6 7 8 9 10 11 12 13", display.getBall().codesString());
		assertEquals(List.of("Start"), entries());
		assertTrue(info.getText().endsWith("// color separated (odd)"), info.getText());

		clickLater(button(frame, JButton.class, "Input Sequence"));
		final JDialog seqDialog = dialog("Input Sequence");
		final JFormattedTextField seqField = find(seqDialog, JFormattedTextField.class, f -> true);
		onEdt(() -> seqField.setText("1/%"));
		accept(seqField);
		onEdt(() -> { });
		// Sequence 1/% gives one entry per operation: a rotation, a twist for the slash and a turn
		// over for the percent sign.
		assertEquals(List.of("Start", "1: Rotate 1 CW", "2: Twist", "3: Turn over"), entries());
	}

	@Test
	void saveAndLoadFiles(@TempDir File dir) throws Exception {
		final File file = new File(dir, "start.bb13");
		// The file given as program argument is loaded at start: its ball becomes the initial ball
		// and its sequence fills the move list.
		Files.writeString(file.toPath(), "version:1\nball:1 3 2 4 5 6 7 8 9 10 11 12 13\nseq:/2\n");
		start(file.getPath());
		assertEquals(List.of("Start", "1: Twist", "2: Rotate 2 CW"), entries());
		assertEquals("1 3 2 4 5 6 7 8 9 10 11 12 13", display.getInitialBall().codesString());

		final File saved = new File(dir, "saved");
		// Choosing the name saved without a suffix writes saved.bb13. Save writes the initial ball
		// with the full sequence, while Save Current Ball writes the current ball with an empty
		// sequence.
		chooseFile("Save...", "Save", saved);
		assertEquals("version:1\nball:1 3 2 4 5 6 7 8 9 10 11 12 13\nseq:/2\n", Files.readString(new File(dir, "saved.bb13").toPath()));
		chooseFile("Save Current Ball...", "Save", new File(dir, "current.bb13"));
		assertEquals("version:1\nball:" + display.getBall().codesString() + "\nseq:\n", Files.readString(new File(dir, "current.bb13").toPath()));

		// The file is overwritten with a ball of only three codes, so loading it shows the
		// FormatException message, prefixed by Loading failed:, in a Load Error dialog.
		Files.writeString(file.toPath(), "version:1\nball:1 2 3\nseq:\n");
		chooseFile("Load...", "Open", file);
		final JDialog error = dialog("Load Error");
		final JOptionPane pane = find(error, JOptionPane.class, p -> true);
		assertEquals("Loading failed: Need 13 numbers, but got 3: 1 2 3", pane.getMessage());
		onEdt(error::dispose);
		// Exit disposes the frame, so afterwards it is no longer displayable.
		onEdt(() -> button(frame.getJMenuBar().getMenu(0), JMenuItem.class, "Exit").doClick());
		assertFalse(frame.isDisplayable());
	}

	@Test
	void solveListsASequenceToTheTarget() throws Exception {
		start();
		// The unsolved ball is built by applying a sequence to the standard ball, and the target
		// negates every odd code, so the solver has to reach a ball other than the standard one.
		final BrainBall unsolved = new BrainBall(new Sequence("1/-3/2/%4/"));
		final BrainBall target = BrainBall.fromCodes("-1 2 -3 4 -5 6 -7 8 -9 10 -11 12 -13");
		final JButton targetButton = find(frame, JButton.class, b -> "Target".equals(b.getText()));
		final javax.swing.Icon standardIcon = targetButton.getIcon();
		clickLater(targetButton);
		final JDialog targetDialog = dialog("Input Desired Solution");
		final JFormattedTextField targetField = find(targetDialog, JFormattedTextField.class, f -> true);
		onEdt(() -> targetField.setText(target.codesString()));
		accept(targetField);
		// Accepting a target changes the Target button's icon, which is compared by identity.
		assertTrue(standardIcon != targetButton.getIcon());
		// The solve runs three times: once with the options as they start, then with Multi
		// unchecked, then with 2 Way unchecked as well, because an unchecked box stays unchecked
		// in later rounds.
		for (String uncheck : new String[] { "", "Multi", "2 Way" }) {
			if (!uncheck.isEmpty()) {
				onEdt(() -> button(frame, javax.swing.JCheckBox.class, uncheck).setSelected(false));
			}
			onEdt(() -> display.setBall(unsolved));
			onEdt(() -> button(frame, JButton.class, "Solve").doClick());
			// Selecting the last list entry shows the ball after the whole found sequence, which
			// has to equal the target, and there has to be at least one move after Start.
			onEdt(() -> list.setSelectedIndex(list.getModel().getSize() - 1));
			assertEquals(target.codesString(), display.getBall().codesString(), uncheck);
			assertTrue(list.getModel().getSize() > 1);
		}
	}
}
