package de.torrino.util.ui;

/**
 * A class for handling strings as UI resources.
 * The conversion passes the string through.
 *
 */
public class StringUIResourceHandler extends UIResourceHandler {
  /**
   * Create a new instance of the {@code StringUIResourceHandler} class.
   *
   * @param id the key for the UI resources to be handled here.
   */
  public StringUIResourceHandler(String id) {
    super(id);
  }

  @Override
  protected Object toValue(String text) {
    // Text is passed unchanged, without trimming, so surrounding whitespace is kept.
    return text;
  }

  @Override
  public Class<?> getHandledClass() {
    return String.class;
  }
}
