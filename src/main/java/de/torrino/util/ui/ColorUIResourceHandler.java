package de.torrino.util.ui;

import de.torrino.util.ColorDecoder;
import de.torrino.util.debug.Debug;

import java.awt.Color;

import javax.swing.plaf.ColorUIResource;

/**
 * A handler class for colors.  Internally uses {@link de.torrino.util.ColorDecoder} to decode
 * string representations.
 *
 */
public class ColorUIResourceHandler extends UIResourceHandler {
  /**
   * Only red, green and blue are written, so alpha is dropped: 255, 128, 0 gives "#ff8000".
   */
  private static final String COLOR_FORMAT = "#%02x%02x%02x";

  /**
   * Create a new instance of the {@code ColorUIResourceHandler} class
   *
   * @param id the key for the UI resources to be handled here.
   */
  public ColorUIResourceHandler(String id) {
    super(id);
  }

  @Override
  protected String fromValue(Object value) {
    try {
      final Color res = (Color) value;
      if (res == null) {
        return null;
      }
      return String.format(COLOR_FORMAT, res.getRed(), res.getGreen(), res.getBlue());
    } catch (ClassCastException x) {
      Debug.error(x);
    }
    return null;
  }

  @Override
  protected Object toValue(String text) {
    // Text must not be null. It is trimmed before decoding, and undecodable text gives null.
    Color color = ColorDecoder.decode(text.trim());
    return color != null ? new ColorUIResource(color) : null;
  }

  @Override
  public Class<?> getHandledClass() {
    return Color.class;
  }
}
