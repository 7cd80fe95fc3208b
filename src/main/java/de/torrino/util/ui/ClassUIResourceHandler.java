package de.torrino.util.ui;

import de.torrino.util.debug.Debug;

/**
 * A {@code UIResourceHandler} for classes, written by their names.
 *
 */
public class ClassUIResourceHandler extends UIResourceHandler {
  /**
   * Create a new instance of the {@code ClassUIResourceHandler} class
   *
   * @param id the key for the UI resources to be handled here.
   */
  public ClassUIResourceHandler(String id) {
    super(id);
  }

  @Override
  protected Object toValue(String text) {
    // An unknown class is logged and gives null.
    try {
      return Class.forName(text.trim());
    } catch (ClassNotFoundException x) {
      Debug.error(x);
    }
    return null;
  }

  @Override
  protected String fromValue(Object value) {
    return value != null ? ((Class<?>) value).getName() : null;
  }

  @Override
  public Class<?> getHandledClass() {
    return Class.class;
  }
}
