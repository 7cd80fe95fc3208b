package de.torrino.util.xml;

import de.torrino.annotation.NotNull;

/**
 * This {@link StringCollector} collects string in a {@link StringBuilder}.
 */
@Deprecated
public class TextStringCollector implements StringCollector
{
    public static final int DEFAULT_INITIAL_SIZE = 1 << 16; // 64 Ki characters

    @NotNull
    private final StringBuilder sb;

    public TextStringCollector()
    {
        this(DEFAULT_INITIAL_SIZE);
    }

    public TextStringCollector(int initialSize)
    {
        this(new StringBuilder(initialSize));
    }

    public TextStringCollector(@NotNull StringBuilder sb)
    {
        this.sb = sb;
    }

    @Override
    public void add(@NotNull String str)
    {
        sb.append(str);
    }

    @Override
    public void add(char ch)
    {
        sb.append(ch);
    }

    @Override
    public char getLastLetter()
    {
        int len = sb.length();
        return len > 0 ? sb.charAt(len - 1) : '\u0000';
    }

    public String getText()
    {
        return sb.toString();
    }
}
