package de.torrino.util.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * This is an {@code UIResourceHandler} for the gradients of the Metal look and feel: lists of
 * two {@code Float}s (relative sizes) and three {@code Color}s. They are written like arrays,
 * see {@link ArrayUIResourceHandler}, each element by the handler for its position.
 */
public class GradientUIResourceHandler extends UIResourceHandler {
  /** The element handlers, one per position in the gradient list. */
  static final UIResourceHandler[] HELPER = {
      new FloatUIResourceHandler("[]"),
      new FloatUIResourceHandler("[]"),
      new ColorUIResourceHandler("[]"),
      new ColorUIResourceHandler("[]"),
      new ColorUIResourceHandler("[]")
  };

  /**
   * Create a new instance of the {@code GradientUIResourceHandler} class
   *
   * @param id the key for the UI resources to be handled here.
   */
  public GradientUIResourceHandler(String id) {
    super(id);
  }

  @Override
  protected Object toValue(String text) {
    // The number of elements has to fit, and each element has to convert, otherwise null.
    final List<String> parts = ArrayUIResourceHandler.split(text);
    if (parts == null || parts.size() != HELPER.length) {
      return null;
    }
    final List<Object> result = new ArrayList<>(HELPER.length);
    for (int i = 0; i < HELPER.length; ++i) {
      final Object value = HELPER[i].toValue(parts.get(i));
      if (value == null) {
        return null;
      }
      result.add(value);
    }
    return result;
  }

  @Override
  protected String fromValue(Object value) {
    if (value == null) {
      return null;
    }
    final List<?> list = (List<?>) value;
    final StringBuilder builder = new StringBuilder(ArrayUIResourceHandler.ARRAY_START);
    for (int i = 0; i < list.size(); ++i) {
      if (i > 0) {
        builder.append(ArrayUIResourceHandler.ELEMENT_SEPARATOR);
      }
      builder.append(HELPER[i].fromValue(list.get(i)));
    }
    return builder.append(ArrayUIResourceHandler.ARRAY_END).toString();
  }

  @Override
  public Class<?> getHandledClass() {
    return List.class;
  }
}
