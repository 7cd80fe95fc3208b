package de.torrino.util.ui;

import de.torrino.util.debug.Debug;

import java.awt.Dimension;
import java.util.regex.Pattern;

import javax.swing.plaf.DimensionUIResource;

/**
 * A class for converting strings to {@code Dimension}s and back.
 *
 */
public class DimensionUIResourceHandler extends UIResourceHandler {
  private static final Pattern COMMA_PATTERN = Pattern.compile(",");

  /**
   * Create a new instance of the {@code DimensionUIResourceHandler} class
   *
   * @param id the key for the UI resources to be handled here.
   */
  public DimensionUIResourceHandler(String id) {
    super(id);
  }

  // overridden methods
  @Override
  protected Object toValue(String text) {
    // Exactly two comma-separated integers are required, e.g. "640, 480". Any other count gives
    // null without logging.
    String[] parts = COMMA_PATTERN.split(text);
    if (parts.length == 2) {
      try {
        int width = Integer.parseInt(parts[0].trim());
        int height = Integer.parseInt(parts[1].trim());
        return new DimensionUIResource(width, height);
      } catch (NumberFormatException e) {
        Debug.error(e);
      }
    }
    return null;
  }

  @Override
  protected String fromValue(Object value) {
    // A non-Dimension value throws ClassCastException.
    final Dimension dim = (Dimension) value;
    if (dim != null) {
      // Written as "640,480", the same form toValue reads back.
      return Integer.toString(dim.width) + ',' + dim.height;
    }
    return null;
  }

  @Override
  public Class<?> getHandledClass() {
    return Dimension.class;
  }
}
