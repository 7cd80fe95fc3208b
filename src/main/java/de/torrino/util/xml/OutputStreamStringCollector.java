/*
 * Encodes each added string with the chosen charset, UTF-8 unless one is given, and writes it
 * straight to the stream, remembering its final character for getLastLetter. The first IOException
 * is stored and every later write is skipped; rethrow or close reports it.
 */
package de.torrino.util.xml;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * This {@link StringCollector} writes the collected text into an {@link OutputStream}.
 * The text is emitted using {@link String#getBytes(Charset)}.
 */
@Deprecated
public class OutputStreamStringCollector implements AutoCloseable, StringCollector
{
    public static final Charset DEFAULT_CHARSET = StandardCharsets.UTF_8;

    @NotNull
    private final OutputStream stream;
    @NotNull
    private final Charset charset;

    private IOException error;
    /**
     * Zero until the first non-empty string. It is updated even after a write failure, so
     * auto-wrapping writers still see the text they asked for.
     */
    private char lastLetter = (char) 0;

    public OutputStreamStringCollector(@NotNull OutputStream stream)
    {
        this(stream, DEFAULT_CHARSET);
    }

    public OutputStreamStringCollector(@NotNull OutputStream stream, @NotNull String charsetName)
    {
        this(stream, Charset.forName(charsetName));
    }

    public OutputStreamStringCollector(@NotNull OutputStream stream, @NotNull Charset charset)
    {
        this.stream = stream;
        this.charset = charset;
    }

    @Override
    public void add(@NotNull String str)
    {
        // Empty strings are ignored, which avoids charAt(-1) and keeps the previous last letter.
        if (str.isEmpty()) { return; }
        lastLetter = str.charAt(str.length() - 1);
        if (error == null) {
            try {
                stream.write(str.getBytes(charset));
            } catch (IOException e) {
                error = e;
            }
        }
    }

    @Override
    public void add(char ch)
    {
        add(Character.toString(ch));
    }

    @Override
    public char getLastLetter()
    {
        return lastLetter;
    }

    @Override
    public void close() throws IOException
    {
        try {
            stream.close();
        } finally {
            // Runs even when stream.close throws; if a write error was stored, it replaces the
            // close exception.
            rethrow();
        }
    }

    /**
     * Throws an {@link IOException} if one has occurred while writing the string to the stream.
     *
     * @throws IOException if such happened.
     */
    public void rethrow() throws IOException
    {
        if (error != null) {
            throw error;
        }
    }

    @Nullable
    public IOException getError()
    {
        return error;
    }
}
