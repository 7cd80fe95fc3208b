/*
 * Emits XML text into a StringCollector and keeps a stack of open tag names, so close writes the
 * end tag of the innermost element and finish closes every one still open. Tags, attributes and
 * text pass through quote, which escapes angle brackets, ampersands and double quotes; comment and
 * cdata write their text as is. When indentation is zero or more, insertAutoWrap starts a new line
 * after any '>' the collector last received and indents by nesting depth. Constructors without a
 * preamble argument write the default UTF-8 declaration, while a null preamble writes none.
 */
package de.torrino.util.xml;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.util.Base64;

import java.util.Locale;
import java.util.Stack;

/**
 * A simple XML writer, using a {@link StringCollector} for output.
 */
@Deprecated
public class SimpleXmlWriter
{
    public static final String DEFAULT_ENCODING   = "utf-8";

    /**
     * Indexed by the unsigned byte value, so b & 0xFF maps byte -1 to entry 255, "FF".
     */
    private static final String[] HEX = new String[256];
    static {
        for (int b = 0xFF; b >= 0; b--) {
            HEX[b] = String.format("%02X", b);
        }
    }

    @NotNull
    private final Stack<String> openElements = new Stack<>();
    @NotNull
    protected final StringCollector collector;
    /**
     * True for indentation 0 and up. Zero gives line breaks without indent, a positive count also
     * indents each level, and a negative count gives neither.
     */
    protected final boolean autoWrap;
    @Nullable
    protected final String indentation;
    @NotNull
    protected final Locale locale;


    public SimpleXmlWriter(@NotNull StringCollector collector)
    {
        this(collector, -1);
    }

    public SimpleXmlWriter(@NotNull Locale locale, @NotNull StringCollector collector)
    {
        this(locale, collector, -1);
    }

    public SimpleXmlWriter(@NotNull StringCollector collector, @Nullable String preamble)
    {
        this(collector, preamble, -1);
    }

    public SimpleXmlWriter(@NotNull Locale locale, @NotNull StringCollector collector, @Nullable String preamble)
    {
        this(locale, collector, preamble, -1);
    }

    public SimpleXmlWriter(@NotNull StringCollector collector, int indentation)
    {
        this(collector, getDefaultPreamble(), indentation);
    }

    public SimpleXmlWriter(@NotNull Locale locale, @NotNull StringCollector collector, int indentation)
    {
        this(locale, collector, getDefaultPreamble(), indentation);
    }

    public SimpleXmlWriter(@NotNull StringCollector collector, @Nullable String preamble, int indentation)
    {
        this(Locale.getDefault(), collector, preamble, indentation);
    }

    public SimpleXmlWriter(@NotNull Locale locale, @NotNull StringCollector collector, @Nullable String preamble,
                           int indentation)
    {
        this.collector = collector;
        this.locale = locale;
        this.autoWrap = (indentation >= 0);
        this.indentation = indentation > 0 ? Types.spaces(indentation) : null;

        if (preamble != null) {
            add(preamble);
        }
    }


    public boolean isAutoWrap()
    {
        return autoWrap;
    }

    @NotNull
    public String getIndentation()
    {
        return Types.notNull(indentation);
    }


    @NotNull
    public Locale getLocale()
    {
        return locale;
    }


    @NotNull
    public static String getDefaultPreamble()
    {
        return getPreamble(DEFAULT_ENCODING);
    }

    @NotNull
    public static String getPreamble(@NotNull String encoding)
    {
        return String.format("<?xml version=\"1.0\" encoding=\"%s\"?>", encoding);
    }

    /**
     * level is the nesting depth of the tag about to be written. After a '>' it adds a newline and
     * falls through to indenting; after a newline it only indents; after text it adds nothing, so
     * text and its closing tag stay on one line. Example: opening b inside an open a gives level
     * 1, so a newline plus one indentation string.
     */
    private void insertAutoWrap(int level)
    {
        if (!autoWrap) { return; }
        switch (collector.getLastLetter()) {
            case '>':
                nl();
            case '\n': // fallthrough
                if (level > 0 && indentation != null) {
                    for (int i = 0; i < level; i++) {
                        add(indentation);
                    }
                }
                break;
            default: // add nothing
        }
    }


    /**
     * Pushed before writing, so writeElement takes the level from the new stack size minus one.
     */
    @NotNull
    public SimpleXmlWriter open(@NotNull String tag, Object... attributes)
    {
        openElements.push(tag);
        return writeElement(true, tag, attributes);
    }

    @NotNull
    public SimpleXmlWriter close()
    {
        // The level is size minus one, matching the depth of the opening tag. On an empty stack,
        // pop throws EmptyStackException.
        insertAutoWrap(openElements.size() - 1);
        add("</").quote(openElements.pop()).add(">");
        return this;
    }

    @NotNull
    public SimpleXmlWriter comment(@NotNull String comment)
    {
        // Uses the full stack size, so the comment is indented one level deeper than the current
        // element, as a child.
        insertAutoWrap(openElements.size());
        add("<!-- ").add(comment).add("-->");
        return this;
    }

    @NotNull
    public SimpleXmlWriter expand(@NotNull byte[] data)
    {
        for (byte b : data) { add(HEX[b & 0xFF]); }
        return this;
    }

    /**
     * Inserts a newline before every columns-th byte except the first; columns of zero or less
     * gives a single line. Example: bytes 0x0A, 0x0B, 0x0C with columns 2 give "0A0B\n0C".
     */
    @NotNull
    public static String expand(@NotNull byte[] data, int columns)
    {
        StringBuilder sb;
        if (columns > 0) {
            // Capacity is two hex digits per byte plus about one newline per row.
            sb = new StringBuilder(2 * data.length + data.length / columns);
            for (int c = 0; c < data.length; c++) {
                if ((c % columns) == 0 && c > 0) {
                    sb.append("\n");
                }
                sb.append(HEX[data[c] & 0xFF]);
            }
        } else {
            sb = new StringBuilder(2 * data.length);
            for (byte b : data) { sb.append(HEX[b & 0xFF]); }
        }
        return sb.toString();
    }

    @NotNull
    public SimpleXmlWriter expandBase64(@NotNull byte[] data)
    {
        add(Base64.encodeBytes(data));
        return this;
    }

    @NotNull
    public SimpleXmlWriter element(@NotNull String tag, Object... attributes)
    {
        // A self-closing element is never pushed, so it needs no close.
        writeElement(false, tag, attributes);
        return this;
    }

    @NotNull
    public SimpleXmlWriter text(@NotNull Object text)
    {
        return quote(text);
    }

    @NotNull
    public SimpleXmlWriter textf(@NotNull String format, @NotNull Object... args)
    {
        // Formats with the writer's locale rather than the JVM default, so decimal separators
        // follow it; the result is then escaped like any text.
        return text(String.format(locale, format, args));
    }

    @NotNull
    public SimpleXmlWriter nl()
    {
        return add("\n");
    }

    @NotNull
    public SimpleXmlWriter cdata(@NotNull String text)
    {
        return add("<![CDATA[").add(text).add("]]>");
    }

    public void finish()
    {
        while (!openElements.isEmpty()) {
            close();
        }
    }

    @NotNull
    private SimpleXmlWriter writeElement(boolean open, @NotNull String tag, @NotNull Object[] attributes)
    {
        // Attributes alternate name and value; an odd count throws before anything is written.
        if ((attributes.length % 2) == 1) {
            throw new IllegalArgumentException("Need an even number of attributes");
        }
        // Gives open the same level as its own tag, because open has already pushed it.
        insertAutoWrap(open ? openElements.size() - 1 : openElements.size());
        add("<").quote(tag);
        for (int i = 0; i < attributes.length; i += 2) {
            add(" ").quote(attributes[i]).add("=\"").quote(attributes[i + 1]).add("\"");
        }
        return add(open ? ">" : "/>");
    }

    @NotNull
    private SimpleXmlWriter add(@NotNull String str)
    {
        collector.add(str);
        return this;
    }

    @NotNull
    private SimpleXmlWriter quote(@Nullable Object object)
    {
        // Null is written as the text "null", so a null attribute value becomes ="null".
        String str = (object == null) ? "null" : object.toString();
        int    len = str.length();
        for (int c = 0; c < len; c++) {
            char ch = str.charAt(c);
            // Apostrophes are left as they are, because attribute values here are always wrapped
            // in double quotes.
            switch (ch) {
                case '<':
                    collector.add("&lt;");
                    break;
                case '>':
                    collector.add("&gt;");
                    break;
                case '&':
                    collector.add("&amp;");
                    break;
                case '"':
                    collector.add("&quot;");
                    break;
                default:
                    // Passes the surrogate pair as one string, so collectors that encode each call
                    // on its own, such as OutputStreamStringCollector, get the whole character. A
                    // high surrogate at the very end is added alone.
                    if (Character.isHighSurrogate(ch) && c + 1 < len) {
                        // keep a character outside the basic plane in one piece
                        collector.add(str.substring(c, c + 2));
                        c++;
                    } else {
                        collector.add(ch);
                    }
                    break;
            }
        }
        return this;
    }
}
