package de.torrino.util;

import de.torrino.annotation.Nullable;

import java.awt.Color;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Decoding of colors from text.
 */
public final class ColorDecoder {
	private ColorDecoder() {
	}

	/**
	 * Decode a color.
	 * Supported are numbers as read by {@link Color#decode(String)} (e.g. {@code #ff8000}, {@code 0xff8000}),
	 * {@code #rgb} and the names of the color constants of {@link Color} (e.g. {@code orange}).
	 *
	 * @param text color text
	 * @return decoded color, {@code null} if the text is no color
	 */
	@Nullable
	public static Color decode(@Nullable String text) {
		if (text == null || text.isEmpty()) {
			return null;
		}
		if (text.length() == 4 && text.charAt(0) == '#') {
			final StringBuilder sb = new StringBuilder("#");
			for (int i = 1; i < 4; ++i) {
				sb.append(text.charAt(i)).append(text.charAt(i));
			}
			text = sb.toString();
		}
		try {
			return Color.decode(text);
		} catch (NumberFormatException x) {
			try {
				final Field field = Color.class.getField(text);
				if (Modifier.isStatic(field.getModifiers()) && field.getType() == Color.class) {
					return (Color)field.get(null);
				}
			} catch (NoSuchFieldException | IllegalAccessException ignored) {
			}
		}
		return null;
	}
}
