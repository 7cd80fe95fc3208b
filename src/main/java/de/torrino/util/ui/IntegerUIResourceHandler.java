package de.torrino.util.ui;

import de.torrino.util.debug.Debug;

/**
 * A class for handling {@code Integer} UI resources.
 *
 */
public class IntegerUIResourceHandler extends UIResourceHandler {
  /**
   * Create a new instance of the {@code IntegerUIResourceHandler} class
   *
   * @param id the key for the UI resources to be handled here.
   */
  public IntegerUIResourceHandler(String id) {
    super(id);
  }

  @Override
  protected Object toValue(String text) {
    try {
      // Text is trimmed. Invalid or out-of-range numbers log only a warning and give null.
      return Integer.valueOf(text.trim());
    } catch (NumberFormatException e) {
      Debug.warn(e);
      return null;
    }
  }

  @Override
  public Class<?> getHandledClass() {
    return Integer.class;
  }
}
