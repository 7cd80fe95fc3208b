package de.torrino.util.ui;

import de.torrino.util.debug.Debug;

import java.util.LinkedList;
import java.util.List;

/**
 * This is an {@code UIResourceHandler} for arrays. For converting the array to a string value, the
 * value of each element is included into the resulting string. Per default,
 * elements are split as delimited fields using the '{@code @|@}' sequence. This will cause problems, if elements
 * are arrays that contain the separator string themselves. To prevent this, arrays are separated from
 * lists using the '{@code @[@}' and '{@code @]@}' sequences.
 *
 * <p>This class does not take care about {@code UIManager} semantics, it just converts strings to objects and back.</p>
 */
public class ArrayUIResourceHandler extends UIResourceHandler {
  /**
   * Prefix for special strings.
   */
  protected static final char MARKER = '@';
  protected static final String MARKER_STRING = Character.toString(MARKER);
  /**
   * Start marker for arrays.
   */
  protected static final String ARRAY_START = MARKER_STRING + "[" + MARKER;
  /**
   * End marker for arrays.
   */
  protected static final String ARRAY_END = MARKER_STRING + "]" + MARKER;
  /**
   * Separator between elements.
   */
  protected static final String ELEMENT_SEPARATOR = MARKER_STRING + "|" + MARKER;

  /**
   * the {@code UIResourceHandler} to convert the array elements.
   */
  protected final UIResourceHandler elementHandler;

  /**
   * Create a new instance of the {@code ArrayUIResourceHandler} class
   *
   * @param id the key for the UI resources to be handled here.
   * @param elementHandler the {@code UIResourceHandler} to convert the array elements.
   */
  public ArrayUIResourceHandler(String id, UIResourceHandler elementHandler) {
    super(id);
    this.elementHandler = elementHandler;
  }

  // overridden methods
  @Override
  protected Object toValue(String text) {
    final List<String> parts = split(text);
    if (parts != null) {
      Object[] array = new Object[parts.size()];
      int index = 0;
      for (String part : parts) {
        array[index] = elementHandler.toValue(part);
        // One element that fails to convert makes the whole result null, never a partial array.
        if (array[index] == null) return null;
        index++;
      }
      return array;
    }
    return null;
  }

  /**
   * Split the string representation to an array of element representations.
   *
   * @param value the string containing the value.
   *
   * @return the {@code List} of element representation strings. If these could not be split, {@code null}.
   */
  protected static List<String> split(String value) {
    final List<String> result = new LinkedList<>();
    value = value.trim();
    // Input is trimmed first. Text without both outer markers is logged and gives null rather than
    // an empty list.
    if (!value.startsWith(ARRAY_START)) {
      Debug.error("Array not starting with %0", ARRAY_START);
      return null;
    }
    if (!value.endsWith(ARRAY_END)) {
      Debug.error("Array not ending with %0", ARRAY_END);
      return null;
    }
    // Only the outer markers are stripped, e.g. "@[@a@|@b@]@" becomes "a@|@b", which splits into
    // "a" and "b".
    value = value.substring(ARRAY_START.length(), value.length() - ARRAY_END.length());
    final StringBuilder builder = new StringBuilder();
    int pos = 0;
    // open nested arrays
    int openCount = 0;
    final int length = value.length();
    while (pos < length) {
      char ch = value.charAt(pos);
      if (ch == MARKER) {
        String sub = value.substring(pos);
        // Separators split only at nesting depth zero, so a nested array stays one element,
        // markers included, and its element handler splits it again.
        if (openCount == 0 && sub.startsWith(ELEMENT_SEPARATOR)) {
          // element separator
          result.add(builder.toString());
          builder.setLength(0);
          pos += ELEMENT_SEPARATOR.length();
        } else {
          // open nested arrays
          if (sub.startsWith(ARRAY_START)) {
            openCount++;
            builder.append(ARRAY_START);
            pos += ARRAY_START.length();
          } else {
            // close nested arrays
            if (sub.startsWith(ARRAY_END)) {
              // A closing marker with no matching opening one makes the whole text invalid.
              openCount--;
              if (openCount < 0) {
                Debug.error("Too many closing %0 for array!", ARRAY_END);
                return null;
              }
              builder.append(ARRAY_END);
              pos += ARRAY_END.length();
            } else {
              // A marker character that starts no known sequence is kept as plain text.
              builder.append(ch);
              ++pos;
            }
          }
        }
      } else {
        builder.append(ch);
        ++pos;
      }
    }
    // Empty content gives an empty list, i.e. a zero-length array. Once any separator was seen,
    // the last part is added even if empty, so "a@|@" gives "a" and "".
    if (!result.isEmpty() || builder.length() > 0) {
      result.add(builder.toString());
    }
    return result;
  }

  @Override
  protected String fromValue(Object value) {
    if (value != null) {
      // The value must be an Object[]; any other type throws ClassCastException.
      final Object[] array = (Object[]) value;
      final StringBuilder builder = new StringBuilder(ARRAY_START);
      //noinspection ForLoopReplaceableByForEach
      for (int i = 0, length = array.length; i < length; ++i) {
        // The separator goes only between elements, so an empty array is written as "@[@@]@",
        // which split reads back as an empty list.
        if (i > 0) {
          builder.append(ELEMENT_SEPARATOR);
        }
        builder.append(elementHandler.fromValue(array[i]));
      }
      builder.append(ARRAY_END);
      return builder.toString();
    }
    return null;
  }

  @Override
  public Class<?> getHandledClass() {
    return Object[].class;
  }
}
