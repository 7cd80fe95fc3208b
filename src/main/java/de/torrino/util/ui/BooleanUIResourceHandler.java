package de.torrino.util.ui;

/**
 * A {@code UIResourceHandler} for booleans, written as {@code true} or {@code false}.
 *
 */
public class BooleanUIResourceHandler extends UIResourceHandler {
  /**
   * Create a new instance of the {@code BooleanUIResourceHandler} class
   *
   * @param id the key for the UI resources to be handled here.
   */
  public BooleanUIResourceHandler(String id) {
    super(id);
  }

  @Override
  protected Object toValue(String text) {
    // Case is ignored; any other text gives null.
    if (text != null) {
      final String trimmed = text.trim();
      if ("true".equalsIgnoreCase(trimmed)) {
        return Boolean.TRUE;
      }
      if ("false".equalsIgnoreCase(trimmed)) {
        return Boolean.FALSE;
      }
    }
    return null;
  }

  @Override
  public Class<?> getHandledClass() {
    return Boolean.class;
  }
}
