package de.torrino.util.ui;

import java.awt.Font;

/**
 * A font handler class.
 *
 */
public class FontUIResourceHandler extends UIResourceHandler {
  /**
   * Create a new instance of the {@code FontUIResourceHandler} class
   *
   * @param id the key for the UI resources to be handled here.
   */
  public FontUIResourceHandler(String id) {
    super(id);
  }

  @Override
  protected Object toValue(String text) {
    // Font.decode reads the family-style-size form that fromValue writes.
    return Font.decode(text);
  }

  private static String getStyleName(Font font) {
    switch (font.getStyle()) {
      case Font.BOLD: return "BOLD";
      case Font.ITALIC: return "ITALIC";
      // Each style combination maps to a word Font.decode accepts, e.g. "Dialog-BOLDITALIC-12".
      case Font.BOLD|Font.ITALIC: return "BOLDITALIC";
      default: return "PLAIN";
    }
  }

  @Override
  protected String fromValue(Object value) {
    final Font font = (Font) value;
    return font.getFamily() + "-" + getStyleName(font) + "-" + font.getSize();
  }

  @Override
  public Class<?> getHandledClass() {
    return Font.class;
  }
}
