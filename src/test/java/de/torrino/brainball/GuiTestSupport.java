package de.torrino.brainball;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.SwingUtilities;

/**
 * Finds components of the program's windows and clicks on them as a user does.
 */
final class GuiTestSupport {
	private GuiTestSupport() {
	}

	static <T extends Component> T find(Component root, Class<T> type, Predicate<? super T> test) {
		if (type.isInstance(root) && test.test(type.cast(root))) {
			return type.cast(root);
		}
		if (root instanceof Container) {
			for (Component child : ((Container)root).getComponents()) {
				final T found = find(child, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		if (root instanceof javax.swing.JMenu) {
			for (Component child : ((javax.swing.JMenu)root).getMenuComponents()) {
				final T found = find(child, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static <T extends AbstractButton> T button(Component root, Class<T> type, String text) {
		final T button = find(root, type, b -> text.equals(b.getText()));
		if (button == null) {
			throw new AssertionError("No button " + text);
		}
		return button;
	}

	static void onEdt(Runnable runnable) throws Exception {
		SwingUtilities.invokeAndWait(runnable);
	}

	/** Click later, for buttons which open a modal dialog. */
	static void clickLater(AbstractButton button) {
		SwingUtilities.invokeLater(button::doClick);
	}

	/** Press Enter in a dialog's field: commit and Ok, as Enter does in the focused field (focus itself is not dependable under Xvfb). */
	static void accept(JFormattedTextField field) throws Exception {
		onEdt(() -> {
			try {
				field.commitEdit();
			}
			catch (java.text.ParseException e) {
				throw new AssertionError(e);
			}
			field.postActionEvent();
		});
		onEdt(() -> { });
	}

	/** Wait for a visible dialog with the given title. */
	static JDialog dialog(String title) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog)window).getTitle())) {
					return (JDialog)window;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("No dialog " + title);
	}

	/** Click on a display at the given angle, in wedges from the pole (positive below), and distance from the center, relative to the outer radius. */
	static void clickDisplay(BrainBallDisplay display, double wedges, double radius, int count) throws Exception {
		onEdt(() -> {
			final double outer = Math.min(0.41 * display.getWidth(), 0.44 * display.getHeight());
			final double angle = wedges * 2 * Math.PI / 13;
			final int x = (int)Math.round(0.5 * display.getWidth() + radius * outer * Math.cos(angle));
			final int y = (int)Math.round(0.5 * display.getHeight() + radius * outer * Math.sin(angle));
			for (int c = 1; c <= count; c++) {
				display.dispatchEvent(new MouseEvent(display, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, x, y, c, false, MouseEvent.BUTTON1));
			}
		});
	}
}
