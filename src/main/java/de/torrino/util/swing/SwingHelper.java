package de.torrino.util.swing;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

/**
 * Swing helpers, mainly for screens with high resolution.
 */
public final class SwingHelper {
	/** Resolution at which Swing's default fonts have a good size. */
	private static final double STANDARD_DPI = 96.0;
	/** The default font size if the look and feel has no label font. */
	private static final int DEFAULT_FONT_SIZE = 12;

	/** The font scaling applied to the UI defaults so far. */
	private static double appliedFontScale = 1.0;

	private SwingHelper() {
	}

	/**
	 * Get a font size which is useful for sizing components: the size of the label font.
	 *
	 * @return font size in pixels
	 */
	public static int getUsefulFontSize() {
		final Font font = UIManager.getFont("Label.font");
		return font != null ? font.getSize() : DEFAULT_FONT_SIZE;
	}

	/** Scale the default fonts for the default screen. */
	public static void setupDefaultHiDpi() {
		setupDefaultHiDpi(GraphicsEnvironment.isHeadless()
				                  ? null
				                  : GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration());
	}

	/**
	 * Scale the default fonts of the look and feel for a screen,
	 * as far as Java does not already scale its output for that screen.
	 *
	 * @param config screen configuration, {@code null} for no screen
	 */
	public static void setupDefaultHiDpi(@Nullable GraphicsConfiguration config) {
		final double scale = getFontScale(config);
		if (Math.abs(scale - appliedFontScale) < 0.01) {
			return;
		}
		final double factor = scale / appliedFontScale;
		final UIDefaults defaults = UIManager.getDefaults();
		final List<Object> keys = new ArrayList<>(defaults.keySet());
		for (Object key : keys) {
			final Object value = defaults.get(key);
			if (value instanceof FontUIResource) {
				final Font font = (Font)value;
				defaults.put(key, new FontUIResource(font.deriveFont((float)(font.getSize2D() * factor))));
			}
		}
		appliedFontScale = scale;
	}

	private static double getFontScale(@Nullable GraphicsConfiguration config) {
		if (config == null) {
			return 1.0;
		}
		final double javaScale = config.getDefaultTransform().getScaleX();
		final double dpi = Toolkit.getDefaultToolkit().getScreenResolution();
		return Math.max(1.0, dpi / STANDARD_DPI / javaScale);
	}

	/**
	 * Keep a window's fonts suitable when it moves to another screen.
	 *
	 * @param window window
	 */
	public static void enableHiDpiSupport(@NotNull Window window) {
		window.addPropertyChangeListener("graphicsConfiguration", ev -> {
			setupDefaultHiDpi((GraphicsConfiguration)ev.getNewValue());
			updateUI(window);
		});
	}

	/**
	 * Let a component tree take the current look and feel and its defaults.
	 *
	 * @param component root of the tree
	 */
	public static void updateUI(@NotNull Component component) {
		SwingUtilities.updateComponentTreeUI(component);
	}

	/**
	 * Run something on the event dispatch thread after the events already queued
	 * and those which these cause.
	 *
	 * @param runnable what to run
	 */
	public static void invokeMuchLater(@NotNull Runnable runnable) {
		SwingUtilities.invokeLater(() -> SwingUtilities.invokeLater(runnable));
	}

	/**
	 * Get the usable part of a screen, i.e. without task bars and the like.
	 *
	 * @param config screen configuration
	 * @return usable screen rectangle
	 */
	@NotNull
	public static Rectangle getScreenViewport(@NotNull GraphicsConfiguration config) {
		final Rectangle bounds = config.getBounds();
		final Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(config);
		return new Rectangle(bounds.x + insets.left, bounds.y + insets.top,
		                     bounds.width - insets.left - insets.right,
		                     bounds.height - insets.top - insets.bottom);
	}
}
