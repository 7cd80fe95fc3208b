package de.torrino.util.ui;

import de.torrino.util.debug.Debug;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A {@code UIResourceHandler} for methods, written as
 * {@code declaringClass#name(parameterClass,parameterClass)}, e.g.
 * {@code java.lang.String#valueOf(int)}.
 *
 */
public class MethodUIResourceHandler extends UIResourceHandler {
  private static final Pattern METHOD_PATTERN = Pattern.compile("\\s*([^#\\s]+)#([^(\\s]+)\\(([^)]*)\\)\\s*");
  private static final Class<?>[] PRIMITIVES = {
      boolean.class, byte.class, char.class, short.class, int.class, long.class, float.class, double.class
  };

  /**
   * Create a new instance of the {@code MethodUIResourceHandler} class
   *
   * @param id the key for the UI resources to be handled here.
   */
  public MethodUIResourceHandler(String id) {
    super(id);
  }

  @Override
  protected Object toValue(String text) {
    // Text of another form is logged and gives null, so are unknown classes and methods.
    final Matcher matcher = METHOD_PATTERN.matcher(text);
    if (!matcher.matches()) {
      Debug.error("Not a method: %0", text);
      return null;
    }
    try {
      final String params = matcher.group(3).trim();
      final String[] paramNames = params.isEmpty() ? new String[0] : params.split(",");
      final Class<?>[] paramTypes = new Class<?>[paramNames.length];
      for (int i = 0; i < paramNames.length; ++i) {
        paramTypes[i] = toClass(paramNames[i].trim());
      }
      return toClass(matcher.group(1)).getDeclaredMethod(matcher.group(2), paramTypes);
    } catch (ClassNotFoundException | NoSuchMethodException x) {
      Debug.error(x);
    }
    return null;
  }

  private static Class<?> toClass(String name) throws ClassNotFoundException {
    for (Class<?> primitive : PRIMITIVES) {
      if (primitive.getName().equals(name)) {
        return primitive;
      }
    }
    return Class.forName(name);
  }

  @Override
  protected String fromValue(Object value) {
    if (value == null) {
      return null;
    }
    final Method method = (Method) value;
    final StringBuilder builder = new StringBuilder(method.getDeclaringClass().getName())
        .append('#').append(method.getName()).append('(');
    final Class<?>[] paramTypes = method.getParameterTypes();
    for (int i = 0; i < paramTypes.length; ++i) {
      if (i > 0) {
        builder.append(',');
      }
      builder.append(paramTypes[i].getName());
    }
    return builder.append(')').toString();
  }

  @Override
  public Class<?> getHandledClass() {
    return Method.class;
  }
}
