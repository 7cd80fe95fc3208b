/*
 * Turns a brain ball and its not-yet-evaluated run sequence into a line-based key:value text and
 * parses that text back. Saving builds the text with toOutputText, optionally after comment lines,
 * encodes it with a charset (UTF-8 by default) and stores it through FileTool. Loading decodes the
 * file bytes with a charset and hands the text to fromOutputText. The text holds a version line, a
 * ball line from codesString and a seq line from the sequence code. Parsing skips blank and '#'
 * lines and requires exactly one ball entry and one seq entry.
 */
package de.torrino.brainball;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Types;
import de.torrino.util.FileTool;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

/**
 * Represents the content of a Brain Ball storage file. The content includes
 * the Brain Ball itself and the current run sequence that is not yet
 * evaluated by the brain ball.
 *
 */
public class BrainBallData
{
    public static final String STANDARD_EXTENSION = ".bb13";

    private static final int FORMAT_VERSION = 1;

    private static final String COMMENT = "#";
    private static final String NL      = "\n";
    private static final String SEP     = ":";

    private static final String KEY_VERSION = "version";
    private static final String KEY_BALL    = "ball";
    private static final String KEY_SEQUENCE = "seq";

    @NotNull private final BrainBallRO brainBall;
    @NotNull private final Sequence    sequence;

    public BrainBallData(@NotNull final BrainBallRO brainBall)
    {
        // Without a given sequence, Sequence.NOP is stored, so the written text still carries a
        // seq line and can be parsed back.
        this(brainBall, Sequence.NOP);
    }

    public BrainBallData(@NotNull final BrainBallRO brainBall, @NotNull final Sequence sequence)
    {
        this.brainBall = brainBall;
        this.sequence = sequence;
    }

    @NotNull
    public BrainBallRO getBrainBall()
    {
        return this.brainBall;
    }

    @NotNull
    public Sequence getSequence()
    {
        return this.sequence;
    }

    @NotNull
    public String toOutputText()
    {
        // Produces "version:1\nball:<codes>\nseq:<code>\n"; the parser does not depend on this
        // line order.
        return KEY_VERSION + SEP + FORMAT_VERSION + NL +
               KEY_BALL + SEP + this.brainBall.codesString() + NL +
               KEY_SEQUENCE + SEP + this.sequence.code() + NL;
    }

    @NotNull
    public String toOutputText(@NotNull final String comment)
    {
        // Each line of the comment gets its own "# " prefix, so "a\nb" becomes "# a\n# b\n" ahead
        // of the data lines, and fromOutputText skips these lines when reading.
        return COMMENT + " " + Types.join(NL + COMMENT + " ", comment.split(Pattern.quote(NL))) + NL + toOutputText();
    }

    public void saveTo(@NotNull final File file, @NotNull final String comment) throws IOException
    {
        saveTo(file, comment, StandardCharsets.UTF_8);
    }

    public void saveTo(@NotNull final File file, @NotNull final String comment, @NotNull final Charset charset)
            throws IOException
    {
        // The bytes depend on the charset, so reading them back needs loadFrom with the same
        // charset.
        FileTool.store(file, toOutputText(comment).getBytes(charset));
    }

    public void saveTo(@NotNull final File file) throws IOException
    {
        saveTo(file, StandardCharsets.UTF_8);
    }

    public void saveTo(@NotNull final File file, @NotNull final Charset charset)
            throws IOException
    {
        FileTool.store(file, toOutputText().getBytes(charset));
    }

    @NotNull
    public static BrainBallData fromOutputText(@NotNull final String text)
            throws FormatException
    {
        BrainBall ball = null;
        Sequence seq = null;

        // Only "\n" separates lines; a "\r" left by CRLF line endings is removed by the trim
        // below.
        for (String line : text.split(NL))
        {
            line = line.trim();
            if (line.isEmpty() || line.startsWith(COMMENT))
            {
                continue;
            }

            // The limit of -1 keeps trailing empty parts, so "seq:" gives two parts with an empty
            // value. "a:b:c" gives three parts and is rejected, so a value that contains ':'
            // cannot be read back.
            String[] keyValue = line.split(SEP, -1);
            if (keyValue.length != 2)
            {
                throw new FormatException(String.format("Lines have to have exactly one separator '%s': %s", SEP, line));
            }

            String key = keyValue[0].trim();
            String value = keyValue[1].trim();

            switch (key)
            {
                case KEY_VERSION: // version <version>
                    try
                    {
                        // A version line is not required and is not checked for duplicates; each
                        // one present must parse to FORMAT_VERSION or parsing stops.
                        int fileVers = Integer.parseInt(value);
                        if (fileVers != FORMAT_VERSION)
                        {
                            throw new FormatException("Unsupported format version " + value);
                        }
                    }
                    catch (NumberFormatException x)
                    {
                        throw new FormatException("Expected a format number, but got " + value, x);
                    }
                    break;

                case KEY_BALL: // ball <bb-codes>
                    // A second ball line is an error rather than overwriting the first.
                    if (ball != null)
                    {
                        throw new FormatException("Duplicate brain ball definition!");
                    }
                    ball = BrainBall.fromCodes(value);
                    break;

                case KEY_SEQUENCE: // seq <sequence>
                    if (seq != null)
                    {
                        throw new FormatException("Duplicate sequence definition!");
                    }
                    seq = new Sequence(value);
                    break;

                default:
                    // Liberal: unknown keys are ignored
                    break;
            }
        }

        // The checks run only after every line is read, so ball and seq may come in either order
        // and anywhere in the text.
        if (ball == null)
        {
            throw new FormatException("Ball is missing!");
        }

        if (seq == null)
        {
            throw new FormatException("Sequence is missing!");
        }

        return new BrainBallData(ball, seq);
    }

    @NotNull
    static BrainBallData loadFrom(@NotNull final File file)
            throws IOException, FormatException
    {
        return loadFrom(file, StandardCharsets.UTF_8);
    }

    @NotNull
    static BrainBallData loadFrom(@NotNull final File file, @NotNull final Charset charset)
            throws IOException, FormatException
    {
        // The whole file is decoded in one step, so a multi-byte character is never cut at a
        // buffer boundary.
        final String content = new String(FileTool.load(file), charset);
        return fromOutputText(content);
    }

    static void save(@NotNull final File file, @NotNull final BrainBallRO ball, @NotNull final Sequence sequence)
            throws IOException
    {
        save(file, ball, sequence, StandardCharsets.UTF_8);
    }

    static void save(@NotNull final File file, @NotNull final BrainBallRO ball, @NotNull final Sequence sequence,
                     @NotNull final Charset charset)
            throws IOException
    {
        // Writes only the data lines, with no comment header.
        new BrainBallData(ball, sequence).saveTo(file, charset);
    }
}
