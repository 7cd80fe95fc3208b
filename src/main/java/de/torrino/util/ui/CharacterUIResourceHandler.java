package de.torrino.util.ui;

/**
 * A {@code UIResourceHandler} for characters.
 *
 */
public class CharacterUIResourceHandler extends UIResourceHandler {
  /**
   * Create a new instance of the {@code CharacterUIResourceHandler} class
   *
   * @param id the key for the UI resources to be handled here.
   */
  public CharacterUIResourceHandler(String id) {
    super(id);
  }

  @Override
  protected Object toValue(String text) {
    // Only the first character is kept and the rest is ignored. Null or empty text gives null.
    return text != null && !text.isEmpty() ? text.charAt(0) : null;
  }

  @Override
  public Class<?> getHandledClass() {
    return Character.class;
  }
}
