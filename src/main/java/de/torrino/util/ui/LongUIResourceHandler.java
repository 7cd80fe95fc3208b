package de.torrino.util.ui;

import de.torrino.util.debug.Debug;

/**
 * A class for handling {@code Long} UI resources.
 *
 */
public class LongUIResourceHandler extends UIResourceHandler {
  /**
   * Create a new instance of the {@code LongUIResourceHandler} class.
   *
   * @param id the key for the UI resources to be handled here.
   */
  public LongUIResourceHandler(String id) {
    super(id);
  }

  @Override
  protected Object toValue(String text) {
    try {
      // Text is trimmed. Unparseable or out-of-range numbers log a warning and give null.
      return Long.valueOf(text.trim());
    } catch (NumberFormatException e) {
      Debug.warn(e);
      return null;
    }
  }

  @Override
  public Class<?> getHandledClass() {
    return Long.class;
  }
}
