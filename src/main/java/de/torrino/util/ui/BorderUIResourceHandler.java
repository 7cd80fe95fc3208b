/*
 * Turns text descriptions of Swing borders into `BorderUIResource` values, and turns borders back
 * into text. `toValue` hands the text to `createBorder`. That method picks the border kind from a
 * case-insensitive prefix, splits the parenthesized list with `getArguments`, and converts each
 * argument with `getInt`, `parseColor`, `resolveI18n` or a recursive `createBorder` call for
 * nested borders. Any format problem is raised as a `ParseException`, which `toValue` logs and
 * reports as null. `fromValue` returns the border's own `toString` output.
 */
package de.torrino.util.ui;

import de.torrino.generics.Empty;
import de.torrino.i18n.I18n;
import de.torrino.util.ColorDecoder;
import de.torrino.util.debug.Debug;

import java.awt.Color;
import java.text.ParseException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.MissingResourceException;

import javax.swing.BorderFactory;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.plaf.BorderUIResource;

/**
 * A handler class for Borders.  For these the following strings are supported:
 *
 * <ul>
 *   <li>{@code bevel(lowered)}
 *   <li>{@code bevel(lowered,highlight,shadow)}
 *   <li>{@code bevel(lowered,highlightOuter,highlightInner,shadowOuter,shadowInner)}
 *   <li>{@code bevel(raised)}
 *   <li>{@code bevel(raised,highlight,shadow)}
 *   <li>{@code bevel(raised,highlightOuter,highlightInner,shadowOuter,shadowInner)}
 *   <li>{@code compound()}
 *   <li>{@code compound(outside,inside)}
 *   <li>{@code empty()}
 *   <li>{@code empty(top,left,bottom,right)}
 *   <li>{@code etched()}
 *   <li>{@code etched(lowered)}
 *   <li>{@code etched(raised)}
 *   <li>{@code etched(highlight,shadow)}
 *   <li>{@code etched(raised,highlight,shadow)}
 *   <li>{@code line(color)}
 *   <li>{@code line(color,thickness)}
 *   <li>{@code loweredBevel()}
 *   <li>{@code matte(top,left,bottom,right,color)}
 *   <li>{@code raisedBevel()}
 *   <li>{@code titled(title)}
 *   <li>{@code titled(border,title)}
 *   <li>{@code titled(border,title,titleMode,titlePosition)}
 * </ul>
 *
 * Color values are decoded with {@link ColorDecoder}. Titles may be i18n tags enclosed in {@code ${...}}.
 * Unknown modes or positions cause a parse error.
 *
 */
public class BorderUIResourceHandler extends UIResourceHandler {
  /** Quote character for arguments. */
  private static final char PARAM_QUOTE = '\'';

  /**
   * Create a new instance of the {@code BorderUIResourceHandler} class
   *
   * @param id the key for the UI resources to be handled here.
   */
  public BorderUIResourceHandler(String id) {
    super(id);
  }

  // overridden methods
  @Override
  protected Object toValue(String text) {
    try {
      final Border border = createBorder(text);
      // Only a non-null border is wrapped, so a null from `createBorder` stays null instead of
      // becoming an empty wrapper.
      return border != null ? new BorderUIResource(border) : null;
    } catch (ParseException x) {
      // Parse errors do not propagate to the caller; they are logged here and the method falls
      // through to return null.
      Debug.error(x);
    }
    return null;
  }

  @Override
  protected String fromValue(Object value) {
    try {
      // A non-`Border` value fails this cast and ends in the catch below. A null value passes the
      // cast and is returned as null on the next check.
      final Border res = (Border) value;
      if (res == null) {
        return null;
      }
      return res.toString();
    } catch (ClassCastException x) {
      Debug.error(x);
    }
    return null;
  }

  /**
   * Get a list of argument strings form the string describing the border.
   *
   * @param text the text containing the arguments.
   *
   * @return the argument list.
   *
   * @throws ParseException on invalid format.
   */
  private static String[] getArguments(String text) throws ParseException {
    text = text.trim();
    // Callers pass the text starting at the opening parenthesis, so the first and last characters
    // must be the enclosing parentheses.
    if (text.charAt(0) != '(') {
      throw new ParseException("Not a valid argument list: " + text, 0);
    }
    if (text.charAt(text.length() - 1) != ')') {
      throw new ParseException("Not a valid argument list: " + text, text.length() - 1);
    }
    // Strips the outer parentheses, so "(raised,red,blue)" becomes "raised,red,blue" and "()"
    // becomes empty.
    text = text.substring(1, text.length() - 1);
    final Collection<String> result = new LinkedList<>();
    if (!text.isEmpty()) {
      // The added trailing comma makes the final argument end on a comma like all the others, so
      // the loop emits it without a separate step. The error messages below cut this comma off
      // again with length - 1.
      text += ",";
      boolean inString = false;
      int openParen = 0;
      char ch;
      int lastStart = 0;
      for (int index = 0; index < text.length(); ++index) {
        ch = text.charAt(index);
        // Inside a quoted argument, commas and parentheses are literal and only the next quote
        // character ends the string.
        if (inString) {
          if (ch == PARAM_QUOTE) {
            inString = false;
          }
          continue;
        }
        switch (ch) {
          case PARAM_QUOTE:
            inString = true;
            break;
          case '(':
            ++openParen;
            break;
          case ')':
            --openParen;
            if (openParen < 0) {
              throw new ParseException("Too many closing parenthesis in " + text.substring(0, text.length() - 1), index);
            }
            break;
          case ',':
            // Only top-level commas split arguments, so a nested description stays whole. For
            // example, "line(red,2),'a, b'," yields "line(red,2)" and "a, b".
            if (openParen == 0) {
              String part = text.substring(lastStart, index).trim();
              // Quotes are removed only when they wrap the whole trimmed argument. The length
              // check keeps a lone quote character from being treated as both the opening and the
              // closing quote.
              if (part.length() >= 2 && part.charAt(0) == PARAM_QUOTE && part.charAt(part.length() - 1) == PARAM_QUOTE) {
                part = part.substring(1, part.length() - 1);
              }
              result.add(part);
              lastStart = index + 1;
            }
            break;
          default:
            break;
        }
      }
      // Both checks run after the scan because balance can only be judged once every character has
      // been seen.
      if (openParen != 0) {
        throw new ParseException("Unbalanced parenthesis in " + text.substring(0, text.length() - 1), text.length() - 1);
      }
      if (inString) {
        throw new ParseException("Unbalanced " + PARAM_QUOTE + " in "
                                 + text.substring(0, text.length() - 1), text.length() - 1);
      }
    }
    // Empty inner text produces a zero-length array, which selects the no-argument variants such
    // as "empty()" or "compound()".
    return result.toArray(Empty.STRING_ARRAY);
  }

  /**
   * Parse an integer
   *
   * @param descr the String describing it
   *
   * @return the int
   *
   * @throws ParseException int parsing failed
   */
  private static int getInt(String descr) throws ParseException {
    try {
      return Integer.parseInt(descr);
    } catch (NumberFormatException e) {
      // The error offset points at the last character of the rejected text.
      throw new ParseException("Not an integer number: " + descr, descr.length() - 1);
    }
  }

  /**
   * Parse a Color
   *
   * @param descr the String describing it
   *
   * @return the color
   *
   * @throws ParseException if color parsing failed
   */
  private static Color parseColor(String descr) throws ParseException {
    final Color ret = ColorDecoder.decode(descr);
    // A null result from `ColorDecoder` is turned into a `ParseException`, so a bad color fails
    // the whole border description.
    if (ret == null) {
      throw new ParseException("Cannot decode color value: " + descr, 0);
    }
    return ret;
  }

  /**
   * If the string is a tag, resolve it.
   *
   * @param tag the String to resolve
   *
   * @return the resolve string, if string is a proper tag. If the tag could not be resolved, just return the string
   *         inside the tag.
   */
  private static String resolveI18n(String tag) {
    if (tag == null) {
      return null;
    }
    // Only text of the form "${key}" is looked up. For "${border.title}" the key is
    // "border.title". If the key is missing, the bare key text is used as the title and the
    // failure is logged.
    if (tag.startsWith("${") && tag.endsWith("}")) {
      try {
        return I18n.getString(tag.substring(2, tag.length() - 1));
      } catch (MissingResourceException e) {
        Debug.error("Cannot resolve tag '" + tag + "'");
        return tag.substring(2, tag.length() - 1);
      }
    }
    return tag;
  }

  /**
   * Create a border described from the description string. For details see the class comment.
   *
   * @param descr the String describing it
   *
   * @return the border
   *
   * @throws ParseException if border parsing failed
   */
  public static Border createBorder(String descr) throws ParseException {
    // The kind is matched on the lowercased copy, but arguments are cut from the original text, so
    // their case is preserved. Each substring offset equals the length of the kind name, so
    // "Bevel(raised)".substring(5) gives "(raised)".
    final String ldescr = descr.toLowerCase();
    if (ldescr.startsWith("bevel(")) {
      final String[] parts = getArguments(descr.substring(5));
      if (parts.length == 0) {
        throw new ParseException("Not a valid number of parameters for bevel border: " + descr, 5);
      }
      final int bevelType;
      // The first argument must name the bevel type before the argument count picks a variant: 1
      // for the plain border, 3 for highlight and shadow, 5 for separate outer and inner colors.
      if ("lowered".equalsIgnoreCase(parts[0])) {
        bevelType = BevelBorder.LOWERED;
      } else if ("raised".equalsIgnoreCase(parts[0])) {
        bevelType = BevelBorder.RAISED;
      } else {
        throw new ParseException("Not a valid bevel type: " + parts[0], 5);
      }
      switch (parts.length) {
        case 1:
          return BorderFactory.createBevelBorder(bevelType);
        case 3:
          return BorderFactory.createBevelBorder(bevelType, parseColor(parts[1]), parseColor(parts[2]));
        case 5:
          return BorderFactory.createBevelBorder(bevelType, parseColor(parts[1]), parseColor(parts[2]),
                                                 parseColor(parts[3]), parseColor(parts[4]));
        default:
          throw new ParseException("Not a valid number of color parameters for bevel border: " + descr, 5);
      }
    }
    if (ldescr.startsWith("compound(")) {
      final String[] parts = getArguments(descr.substring(8));
      switch (parts.length) {
        case 0:
          return BorderFactory.createCompoundBorder();
        case 2:
          // Each argument is itself a full border description, parsed by recursion, so compound
          // borders can be nested to any depth.
          return BorderFactory.createCompoundBorder(createBorder(parts[0]), createBorder(parts[1]));
        default:
          throw new ParseException("Not a valid number of parameters for compound border: " + descr, 8);
      }
    }
    if (ldescr.startsWith("empty(")) {
      final String[] parts = getArguments(descr.substring(5));
      switch (parts.length) {
        case 0:
          return BorderFactory.createEmptyBorder();
        case 4:
          return BorderFactory.createEmptyBorder(getInt(parts[0]), getInt(parts[1]),
                                                 getInt(parts[2]), getInt(parts[3]));
        default:
          throw new ParseException("Not a valid number of parameters for empty border: " + descr, 5);
      }
    }
    if (ldescr.startsWith("etched(")) {
      final String[] parts = getArguments(descr.substring(6));
      if (parts.length == 0) {
        return BorderFactory.createEtchedBorder();
      }
      // Exactly two arguments are always read as highlight and shadow colors. A type word is
      // therefore recognized only with one or three arguments.
      if (parts.length == 2) {
        return BorderFactory.createEtchedBorder(parseColor(parts[0]), parseColor(parts[1]));
      }
      final int etchType;
      if ("lowered".equalsIgnoreCase(parts[0])) {
        etchType = EtchedBorder.LOWERED;
      } else if ("raised".equalsIgnoreCase(parts[0])) {
        etchType = EtchedBorder.RAISED;
      } else {
        throw new ParseException("Not a valid etched type: " + parts[0], 6);
      }
      switch (parts.length) {
        case 1:
          return BorderFactory.createEtchedBorder(etchType);
        case 3:
          return BorderFactory.createEtchedBorder(etchType, parseColor(parts[1]), parseColor(parts[2]));
        default:
          throw new ParseException("Not a valid number of parameters for etched border: " + descr, 6);
      }
    }
    if (ldescr.startsWith("line(")) {
      // One argument gives a line of default thickness. A second argument gives the thickness in
      // pixels, as in "line(red,2)".
      final String[] parts = getArguments(descr.substring(4));
      switch (parts.length) {
        case 1:
          return BorderFactory.createLineBorder(parseColor(parts[0]));
        case 2:
          return BorderFactory.createLineBorder(parseColor(parts[0]), getInt(parts[1]));
        default:
          throw new ParseException("Not a valid number of parameters for empty border: " + descr, 4);
      }
    }
    // This prefix cannot collide with "bevel(" because `startsWith` compares from the first
    // character. "loweredbevel(" only accepts an empty argument list.
    if (ldescr.startsWith("loweredbevel(")) {
      final String[] parts = getArguments(descr.substring(12));
      switch (parts.length) {
        case 0:
          return BorderFactory.createLoweredBevelBorder();
        default:
          throw new ParseException("Not a valid number of parameters for loweredBevel border: " + descr, 12);
      }
    }
    if (ldescr.startsWith("matte(")) {
      final String[] parts = getArguments(descr.substring(5));
      switch (parts.length) {
        case 5:
          // Arguments are the top, left, bottom and right insets, followed by the color, e.g.
          // "matte(1,0,1,0,black)".
          return BorderFactory.createMatteBorder(getInt(parts[0]), getInt(parts[1]),
                                                 getInt(parts[2]), getInt(parts[3]), parseColor(parts[4]));
        default:
          throw new ParseException("Not a valid number of parameters for matte border: " + descr, 5);
      }
    }
    if (ldescr.startsWith("raisedbevel(")) {
      final String[] parts = getArguments(descr.substring(11));
      switch (parts.length) {
        case 0:
          return BorderFactory.createRaisedBevelBorder();
        default:
          throw new ParseException("Not a valid number of parameters for raisedBevel border: " + descr, 11);
      }
    }
    if (ldescr.startsWith("titled(")) {
      final String[] parts = getArguments(descr.substring(6));
      switch (parts.length) {
        case 1:
          return BorderFactory.createTitledBorder(resolveI18n(parts[0]));
        case 2:
          return BorderFactory.createTitledBorder(createBorder(parts[0]), resolveI18n(parts[1]));
        // The four-argument form takes an inner border, a title, a justification word and a
        // position word. For example, "titled(etched(),${t},center,top)" maps to `CENTER` and
        // `TOP`. The words are matched case-insensitively.
        case 4: {
          int justify;
          if ("left".equalsIgnoreCase(parts[2])) {
            justify = TitledBorder.LEFT;
          } else if ("right".equalsIgnoreCase(parts[2])) {
            justify = TitledBorder.RIGHT;
          } else if ("center".equalsIgnoreCase(parts[2])) {
            justify = TitledBorder.CENTER;
          } else if ("leading".equalsIgnoreCase(parts[2])) {
            justify = TitledBorder.LEADING;
          } else if ("trailing".equalsIgnoreCase(parts[2])) {
            justify = TitledBorder.TRAILING;
          } else if ("default".equalsIgnoreCase(parts[2])) {
            justify = TitledBorder.DEFAULT_JUSTIFICATION;
          } else {
            throw new ParseException("Not a valid justification type on titled border: " + parts[2], 0);
          }
          int pos;
          if ("above_top".equalsIgnoreCase(parts[3])) {
            pos = TitledBorder.ABOVE_TOP;
          } else if ("top".equalsIgnoreCase(parts[3])) {
            pos = TitledBorder.TOP;
          } else if ("below_top".equalsIgnoreCase(parts[3])) {
            pos = TitledBorder.BELOW_TOP;
          } else if ("above_bottom".equalsIgnoreCase(parts[3])) {
            pos = TitledBorder.ABOVE_BOTTOM;
          } else if ("bottom".equalsIgnoreCase(parts[3])) {
            pos = TitledBorder.BOTTOM;
          } else if ("below_bottom".equalsIgnoreCase(parts[3])) {
            pos = TitledBorder.BELOW_BOTTOM;
          } else if ("default".equalsIgnoreCase(parts[3])) {
            pos = TitledBorder.DEFAULT_POSITION;
          } else {
            throw new ParseException("Not a valid position type on titled border: " + parts[3], 0);
          }
          // The inner border is parsed only after both words are validated, so an unknown word
          // fails before any recursive parsing.
          return BorderFactory.createTitledBorder(createBorder(parts[0]), resolveI18n(parts[1]), justify, pos);
        }
        default:
          throw new ParseException("Not a valid number of parameters for titled border: " + descr, 6);
      }
    }
    // Reached when the text starts with none of the known prefixes, including when the parenthesis
    // is missing after the kind name.
    throw new ParseException("Unknown border type: " + descr, 0);
  }

  @Override
  public Class<?> getHandledClass() {
    // Handlers report the `Border` interface rather than `BorderUIResource`, although `toValue`
    // returns the wrapper type.
    return Border.class;
  }
}
