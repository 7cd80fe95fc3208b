package de.torrino.util.ui;

import de.torrino.util.debug.Debug;

import java.awt.Insets;
import java.util.regex.Pattern;

import javax.swing.plaf.InsetsUIResource;

/**
 * A class for converting strings to {@code Insets} and back, written as {@code top,left,bottom,right}.
 *
 */
public class InsetsUIResourceHandler extends UIResourceHandler {
  private static final Pattern COMMA_PATTERN = Pattern.compile(",");

  /**
   * Create a new instance of the {@code InsetsUIResourceHandler} class
   *
   * @param id the key for the UI resources to be handled here.
   */
  public InsetsUIResourceHandler(String id) {
    super(id);
  }

  @Override
  protected Object toValue(String text) {
    // Exactly four comma-separated integers are required. Any other count gives null.
    String[] parts = COMMA_PATTERN.split(text);
    if (parts.length == 4) {
      try {
        return new InsetsUIResource(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                                    Integer.parseInt(parts[2].trim()), Integer.parseInt(parts[3].trim()));
      } catch (NumberFormatException e) {
        Debug.error(e);
      }
    }
    return null;
  }

  @Override
  protected String fromValue(Object value) {
    final Insets insets = (Insets) value;
    if (insets != null) {
      return insets.top + "," + insets.left + "," + insets.bottom + "," + insets.right;
    }
    return null;
  }

  @Override
  public Class<?> getHandledClass() {
    return Insets.class;
  }
}
