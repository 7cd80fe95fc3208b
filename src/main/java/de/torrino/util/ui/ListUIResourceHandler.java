package de.torrino.util.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This is an {@code UIResourceHandler} for lists. They are written like arrays, see {@link ArrayUIResourceHandler}.
 */
public class ListUIResourceHandler extends ArrayUIResourceHandler {
  /**
   * Create a new instance of the {@code ListUIResourceHandler} class
   *
   * @param id the key for the UI resources to be handled here.
   * @param elementHandler the {@code UIResourceHandler} to convert the list elements.
   */
  public ListUIResourceHandler(String id, UIResourceHandler elementHandler) {
    super(id, elementHandler);
  }

  @Override
  protected Object toValue(String text) {
    final Object array = super.toValue(text);
    return array != null ? new ArrayList<>(Arrays.asList((Object[]) array)) : null;
  }

  @Override
  protected String fromValue(Object value) {
    return value != null ? super.fromValue(((List<?>) value).toArray()) : null;
  }

  @Override
  public Class<?> getHandledClass() {
    return List.class;
  }
}
