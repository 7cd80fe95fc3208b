package de.torrino.util.ui;

import de.torrino.util.debug.Debug;

/**
 * A {@code Float} handler class.
 *
 */
public class FloatUIResourceHandler extends UIResourceHandler {
  /**
   * Create a new instance of the {@code FloatUIResourceHandler} class
   *
   * @param id the key for the UI resources to be handled here.
   */
  public FloatUIResourceHandler(String id) {
    super(id);
  }

  @Override
  protected Object toValue(String text) {
    try {
      // Invalid or out-of-range text is logged and gives null.
      return Float.valueOf(text);
    } catch (NumberFormatException e) {
      Debug.error(e);
    }
    return null;
  }

  @Override
  public Class<?> getHandledClass() {
    return Float.class;
  }
}
