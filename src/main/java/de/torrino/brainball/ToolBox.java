/*
 * Packs brain-ball data from a directory of .bb13 files into one condensed file, either as text
 * lines or as a nibble-packed binary stream, and decodes that binary format again. In binary form
 * each record is a 6-byte ball code followed by a variable-length sequence code. The decoders
 * return the unread remainder of the input, so records can be read one after another. Two static
 * lookup tables, filled once in the static initializer, translate between rotations and 4-bit
 * nibble values. A modal Swing dialog for typing in a ball and a helper that builds a bit mask of
 * orange wedges complete the class.
 */
package de.torrino.brainball;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.ByteIndexable;
import de.torrino.generics.IntIndexable;
import de.torrino.generics.OrderedPair;
import de.torrino.generics.Types;
import de.torrino.generics.tuple.ITuple3;
import de.torrino.generics.tuple.Tuple;
import de.torrino.generics.util.Counter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A collection of useful tools.
 *
 * @noinspection unused
 */
@SuppressWarnings({ "WeakerAccess", "ConstantConditions",
        "deprecation" })
public class ToolBox {
    // LOWER_NIBBLE masks both the rotation-count bits of the header byte and nibble values after a
    // byte has been sign-extended to int; FLAG_LARGE needs a cast because 0x80 does not fit a
    // signed byte.
    private static final byte LOWER_NIBBLE = 0x0f;
    private static final byte BYTE_MASK = (byte) 0xff;
    private static final byte FLAG_STARTS_WITH_TWIST = 0x10;
    private static final byte FLAG_STARTS_WITH_TURNOVER = 0x20;
    private static final byte FLAG_ENDS_WITH_TWIST = 0x40;
    private static final byte FLAG_LARGE = (byte) 0b1000_0000;

    // Decoding table: the array index is the stored nibble value and the element is the rotation
    // it stands for.
    @SuppressWarnings("unchecked")
    private static final BrainBall.Rotation[] ROTATIONS_BY_NIBBLE
            = new BrainBall.Rotation[12];
    // Encoding table, the reverse of ROTATIONS_BY_NIBBLE: it maps a rotation operation to its
    // nibble value.
    private static final Map<BrainBall.BasicOperation, Integer> NIBBLE_BY_ROTATIONS
            = new HashMap<>();

    // =============================================================================================

    static {
        // A rotation of s steps gets nibble s-1, so step counts from 1 upward use nibble values
        // from 0 upward; both tables must agree for a decoded sequence to match the encoded one.
        for (int s = 1; s < BrainBall.NUM_WEDGES; s++) {
            BrainBall.Rotation rot = BrainBall.Rotation.of(s);

            ROTATIONS_BY_NIBBLE[s - 1] = rot;
            NIBBLE_BY_ROTATIONS.put(rot, s - 1);
        }
    }

    // =============================================================================================

    /**
     * Condenses a directory of *.bb13 files into a single file.
     * For each entry, put the ball codes string,
     * pipe char, then the sequence code, followed by a newline.
     * <p>
     * If the output filename has a ".bin" extension,
     * the output will be condensed nibble codes:
     * 12 nibbles of ball (the first wedge is implied) followed
     * by the sequence with one nibble per rotation.
     * Bits set in the first flag byte of the sequence:
     * <ul>
     * <li>0x01..0x0f: number of rotations (upper part if 0x80 is set)</li>
     * <li>0x10: first op is Twist (or Twist follows a leading TurnOver)</li>
     * <li>0x20: first op is TurnOver</li>
     * <li>0x40: last op is Twist</li>
     * <li>0x80: number of rotations is greater or equal 16</li>
     * </ul>
     * If 0x80 is set, then a second flag byte
     * is stored (before rotations) that contains the
     * lower byte of the number of rotations.
     *
     * @param directory input directory
     * @param out       resulting output file
     * @throws IOException     on I/O error
     * @throws FormatException on format error
     */
    static void condense(@NotNull File directory, @NotNull File out) throws IOException, FormatException {
        // A plain file or a missing path is rejected before any output file is created.
        if (!directory.isDirectory()) {
            throw new IllegalArgumentException("Not a directory: " + directory);
        }

        File[] files = directory.listFiles((dir, name) -> name.endsWith(".bb13"));
        // The extension check ignores case, so "DATA.BIN" also selects the binary format.
        boolean binary = out.getName().toLowerCase().endsWith(".bin");

        assert files != null;

        // One record is written per input file, in the order listFiles returns them; nothing
        // separates binary records, so a reader must decode each record to find where the next one
        // starts.
        try (OutputStream os = new BufferedOutputStream(Files.newOutputStream(out.toPath()))) {
            for (File file : files) {
                BrainBallData bbd = BrainBallData.loadFrom(file);

                if (binary) {
                    os.write(preparedBallToNibbleCode(bbd.getBrainBall()));
                    os.write(sequenceToNibbleCode(bbd.getSequence()));
                } else {
                    // A text record looks like "<ball codes>|<sequence code>" followed by a
                    // newline.
                    os.write(bbd.getBrainBall().codesString().getBytes(StandardCharsets.UTF_8));
                    os.write('|');
                    os.write(bbd.getSequence().code().getBytes(StandardCharsets.UTF_8));
                    os.write('\n');
                }
            }
        }
    }

    /**
     * Condenses masks and returns a distribution of sequence sizes.
     *
     * @param directory  input directory
     * @param out        resulting output file
     * @throws IOException     on I/O error
     * @throws FormatException on parsing error
     */
    static IntIndexable binCondenseMasks(@NotNull File directory, @NotNull File out)
            throws IOException, FormatException {
        if (!directory.isDirectory()) {
            throw new IllegalArgumentException("Not a directory: " + directory);
        }

        File[] files = directory.listFiles((dir, name) -> name.endsWith(".bb13"));

        assert files != null;
        // The directory must hold exactly two files per mask; any other count fails before the
        // output file is opened.
        if (files.length != 2 * DeepDive2.NUM_MASKS) {
            throw new IOException("Unexpected number of masks!");
        }
        // Sorting by path makes the record order depend only on the file names, so the i-th record
        // belongs to the i-th file in name order.
        Arrays.sort(files);

        // A TreeMap keeps the sequence sizes sorted, so lastKey() below yields the largest size.
        TreeMap<Integer, Counter> distribution = new TreeMap<>();

        try (OutputStream os = new BufferedOutputStream(Files.newOutputStream(out.toPath()))) {
            for (File file : files) {
                BrainBallData bbd = BrainBallData.loadFrom(file);
                Sequence sequence = bbd.getSequence();
                distribution.computeIfAbsent(sequence.size(), k -> Counter.simple()).add1();

                // Only sequence codes are written here, without the 6-byte ball prefix that
                // condense writes in binary mode.
                os.write(sequenceToNibbleCode(sequence));
            }
        }

        // The result is indexed by sequence size, with zero for sizes that never occur; for
        // example, sizes 3, 3 and 5 give [0, 0, 0, 2, 0, 1].
        int maxLen = distribution.lastKey();
        return IntIndexable.initByIndex(maxLen + 1,
                idx -> distribution.getOrDefault(idx, Counter.simple()).getValue())
                .frozen();
    }

    // Encodes the optimized sequence as a header holding flags and a rotation count, followed by
    // one nibble per Rotate operation. Twists between rotations are not stored, because the
    // decoder inserts one after every rotation but the last. For example, TurnOver, Twist,
    // rotation of 1, Twist, rotation of 4, Twist gives two rotations and flags 0x70, so the result
    // is {0x72, 0x03}.
    @NotNull
    static byte[] sequenceToNibbleCode(@NotNull Sequence sequence) {
        List<BrainBall.BasicOperation> basicOperations = sequence
                .optimized()
                .basicOperations();
        // An empty sequence becomes a single zero byte: no flags and a count of 0, which decodes
        // back to an empty sequence.
        if (basicOperations.isEmpty()) {
            return new byte[] { 0 };
        }

        // Every operation that is not a Twist is counted in nonTwists; after a leading TurnOver is
        // removed from the count below, it is the number of rotation nibbles.
        int numTwists = Types.foldLeft(basicOperations, 0,
                (sum,op) -> (op.op() == Op.Twist) ? sum + 1 : sum);
        int nonTwists = basicOperations.size() - numTwists;

        int flags = 0;
        int checked;
        // checked marks how many leading operations the start flags already describe, so the
        // end-of-sequence test below does not look at them again.
        switch (basicOperations.get(0).op()) {
            case Twist:
                flags |= FLAG_STARTS_WITH_TWIST;
                checked = 1;
                break;
            case TurnOver:
                // A leading TurnOver is recorded only as a flag and gets no nibble, so it is not
                // counted as a rotation.
                nonTwists--;
                flags |= FLAG_STARTS_WITH_TURNOVER;
                if (basicOperations.size() > 1 && basicOperations.get(1).op() == Op.Twist) {
                    flags |= FLAG_STARTS_WITH_TWIST;
                    checked = 2;
                } else {
                    checked = 1;
                }
                break;
            default:
                checked = 1;
                break;
        }
        // For a single Twist, checked is 1 and the size is 1, so the end flag stays unset and the
        // Twist is decoded once, not twice.
        if (basicOperations.size() > checked
                && basicOperations.get(basicOperations.size() - 1).op() == Op.Twist) {
            flags |= FLAG_ENDS_WITH_TWIST;
        }
        int headerSize;
        // Counts from 16 to 4095 need 12 bits: the high 4 bits go into the first byte and the low
        // 8 bits into a second header byte.
        if (nonTwists >= 16) {
            if (nonTwists >= 4096) {
                throw new IllegalArgumentException("Sequence too large to be compacted!");
            }
            flags |= FLAG_LARGE;
            headerSize = 2;
        } else {
            headerSize = 1;
        }

        // Two rotations share a byte, so an odd count leaves the last low nibble as zero padding;
        // 3 rotations with a 1-byte header give 1 + 2 = 3 bytes.
        byte[] result = new byte[headerSize + (nonTwists + 1) / 2];
        if (headerSize == 2) {
            // For example, a count of 300 (0x12C) puts 1 into the low nibble of byte 0 and 0x2C
            // into byte 1.
            flags |= nonTwists >>> 8 & LOWER_NIBBLE;
            result[0] = (byte) (flags | nonTwists >>> 8 & LOWER_NIBBLE);
            result[1] = (byte) (nonTwists & BYTE_MASK);
        } else {
            result[0] = (byte) (flags | nonTwists);
        }
        // The nibble position counts from the start of the array, so the first rotation lands
        // right after the header bytes.
        int nibbleOffset = headerSize * 2;

        for (BrainBall.BasicOperation op : basicOperations) {
            // Twists and TurnOvers are skipped here; only rotations take a nibble, upper half of a
            // byte first.
            if (op.op() == Op.Rotate) {
                int byteIndex = nibbleOffset / 2;

                int nibble = NIBBLE_BY_ROTATIONS.get(op);
                if (nibbleOffset % 2 == 0) {
                    result[byteIndex] |= nibble << 4;
                } else {
                    result[byteIndex] |= nibble;
                }
                nibbleOffset++;
            }
        }

        return result;
    }

    // Reverses sequenceToNibbleCode: it reads the header, adds the flagged leading TurnOver and
    // Twist, then reads one nibble per rotation and adds a Twist after each rotation except the
    // last. The last rotation gets a Twist only if the end flag is set. It returns the decoded
    // sequence and the bytes that follow it.
    @NotNull
    static OrderedPair<Sequence,ByteIndexable> nibbleCodeToSequence(@NotNull ByteIndexable nibbles) {
        int numRotations;

        byte first = nibbles.get(0);

        boolean large = (first & FLAG_LARGE) != 0;
        if (large) {
            // The second byte is masked with 0xff because Java bytes are signed and would
            // otherwise sign-extend into the high bits.
            numRotations = ((first & LOWER_NIBBLE) << 8) | (nibbles.get(1) & 0xff);
            nibbles = nibbles.tailSet(2);
        } else {
            numRotations = first & LOWER_NIBBLE;
            nibbles = nibbles.tailSet(1);
        }
        Sequence seq = Sequence.NOP;
        // The TurnOver check must come before the Twist check, since the encoder sets both flags
        // for a sequence that starts with a TurnOver followed by a Twist.
        if ((first & FLAG_STARTS_WITH_TURNOVER) != 0) {
            seq = seq.append(BrainBall.TURN_OVER);
        }
        if ((first & FLAG_STARTS_WITH_TWIST) != 0) {
            seq = seq.append(BrainBall.TWIST);
        }

        // Nibbles are read upper half first; the input is advanced by one byte only after the
        // lower half has been read.
        boolean upper = true;
        while (numRotations-- > 0) {
            byte b = nibbles.get(0);
            BrainBall.Rotation rot;
            if (upper) {
                // A byte with its top bit set sign-extends when shifted, so the mask keeps only
                // the 4 nibble bits.
                rot = ROTATIONS_BY_NIBBLE[b >>> 4 & LOWER_NIBBLE];
                upper = false;
            } else {
                rot = ROTATIONS_BY_NIBBLE[b & LOWER_NIBBLE];
                upper = true;
                nibbles = nibbles.tailSet(1);
            }
            assert rot != null;
            seq = seq.append(rot);
            if (numRotations > 0 || (first & FLAG_ENDS_WITH_TWIST) != 0) {
                seq = seq.append(BrainBall.TWIST);
            }
        }
        // After an odd number of rotations the last byte is only half used, and its padding nibble
        // is skipped here so the remainder starts at the next record.
        if (!upper) {
            nibbles = nibbles.tailSet(1);
        }
        // The remainder lets a caller decode the next record from the same buffer.
        return OrderedPair.create(seq, nibbles);
    }

    /**
     * Generates a compact binary code from a prepared {@code BrainBall}.
     *
     * @param ball a color-separated brain ball
     * @return 6 bytes containing the codes of all wedges but the first,
     *         one code per nibble, upper nibble first
     * @see #nibbleCodeToBall(ByteIndexable)
     */
    @NotNull
    static byte[] preparedBallToNibbleCode(@NotNull BrainBallRO ball) {
        // Because the first wedge of a prepared ball always has code 1, it is left out, and each
        // remaining code must fit in 4 bits.
        assert ball.isColorSeparated()
                && ball.get(0).getCode() == 1;

        byte[] result = new byte[6];

        IntIndexable codes = ball.codes()
                .tailSet(1);
        // Codes are packed two per byte, the even-indexed code in the upper nibble; for example,
        // remaining codes 2 and 3 give a first byte of 0x23.
        codes.forEachIntEntry((index, value) -> {
            int byteIndex = index / 2;
            if (index % 2 == 0) {
                result[byteIndex] |= value << 4;
            } else {
                result[byteIndex] |= value;
            }
        });

        return result;
    }

    /**
     * Converts from nibble-encoded codes values
     * into a BrainBall instance. Inverse to {@link #preparedBallToNibbleCode(BrainBallRO)}.
     *
     * @param nibbles a brain ball encoded as nibbles
     * @return a colored-separated brain ball
     * @see #preparedBallToNibbleCode(BrainBallRO)
     */
    @NotNull
    static OrderedPair<BrainBall, ByteIndexable> nibbleCodeToBall(@NotNull ByteIndexable nibbles) {
        // A read-only view puts the implied code 1 back at wedge 0 and reads every later wedge
        // from its nibble, upper nibble first.
        IntIndexable nibbleView = new IntIndexable.Base() {
            @Override
            public int get(int index) {
                if (index == 0) {
                    return 1;
                }
                // After the implied first wedge is skipped, view index 1 maps to nibble 0, the
                // upper half of byte 0.
                index--; // skip one position
                return (index % 2 == 0)
                        ? (nibbles.get(index/2) >> 4) & LOWER_NIBBLE
                        : nibbles.get(index/2) & LOWER_NIBBLE;
            }

            @Override
            public int size() {
                return BrainBall.NUM_WEDGES;
            }
        };
        BrainBall ball = new BrainBall(nibbleView);

        // The ball code always takes exactly 6 bytes, so the remainder starts at byte 6.
        return OrderedPair.create(ball, nibbles.tailSet(6));
    }

    // Reads one complete binary record as written by condense: the ball code first, then the
    // sequence code. It returns the ball, the sequence, and the bytes after the record.
    @NotNull
    static ITuple3<BrainBall,Sequence,ByteIndexable> nibbleCodeToBallAndSequence(@NotNull ByteIndexable nibbles) {
        OrderedPair<BrainBall, ByteIndexable> ballPair = nibbleCodeToBall(nibbles);
        OrderedPair<Sequence, ByteIndexable> seqPair = nibbleCodeToSequence(ballPair.second);
        return Tuple.of(ballPair.first, seqPair.first, seqPair.second);
    }

    /**
     * Show a dialog to enter a brain ball.
     *
     * @param owner owner window for the modal dialog
     */
    static void showBallInputDialog(@NotNull Window owner, @NotNull String title, @NotNull Consumer<BrainBall> bbCollect) {
        // The formatter parses the typed text into the field's value, and that value is what the
        // dialog returns on Ok.
        JFormattedTextField textField = new JFormattedTextField(BrainBallDisplay.WEDGES_FORMATTER);
        textField.setColumns(64);
        textField.setToolTipText("Input 13 numbers from ±1 to ±13 separated by space. Negative numbers indicate orange background.");

        InputDialog dialog = new InputDialog(owner, title, textField);

        // addButton inserts at the front, so Standard, added second, ends up left of Reverse.
        JButton reverse = dialog.addButton("Reverse");
        reverse.setToolTipText("Insert a reverse counterclockwise configuration.");
        JButton standard = dialog.addButton("Standard");
        standard.setToolTipText("Insert a standard clockwise configuration.");

        standard.addActionListener(e -> {
            // commitEdit parses the inserted text into the field's value, so Ok returns the preset
            // and not an older value.
            textField.setText(BrainBall.STANDARD);
            try {
                textField.commitEdit();
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        });
        reverse.addActionListener(e -> {
            textField.setText(BrainBall.REVERSE);
            try {
                textField.commitEdit();
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        });
        // Because the dialog is modal, setVisible blocks until Ok, Cancel or closing the window
        // disposes it, and only then is the result read.
        dialog.setModal(true);
        dialog.setLocationRelativeTo(owner);
        dialog.setVisible(true);
        BrainBall ball = (BrainBall) dialog.getResult();
        // Cancel and closing the window leave the result null, and in that case the consumer is
        // not called.
        if (ball != null) {
            bbCollect.accept(ball);
        }
    }

    public static void main(@NotNull String[] args) throws IOException, FormatException {
        // Arguments 1 and 2 are required; arguments 3 and 4 are optional and start the second,
        // mask-condensing pass.
        if (args.length < 2) {
            System.err.println("Need 2 arguments: directory with brain ball data, and path of condensed file!");
            System.exit(1);
        }
        System.out.println("Condensing late sequences...");
        condense(new File(args[0]), new File(args[1]));
        System.out.println("Ok.");

        if (args.length >= 4) {
            System.out.println("Condensing mask sequences...");
            IntIndexable distribution = binCondenseMasks(new File(args[2]), new File(args[3]));
            System.out.println("Ok.");
            System.out.println("Distribution (seq size -> #)");
            distribution.forEachIntEntry((idx, value) -> System.out.printf("%2d -> %d\n", idx, value));
        }
    }

    /**
     * Mask integer of balls.
     * Bits are set if the corresponding wedge is orange (negative).
     * <br>
     * <code>bit 12..0 ... orange wedges</code>
     *
     * @param bb a brain ball instance
     * @return its mask integer as above
     */
    static int ballMask(@NotNull BrainBallRO bb) {
        // Bit i is set when wedge i has a negative code; for example, negative wedges 0 and 2 give
        // 0b101 = 5.
        int mask = 0;
        IntIndexable codes = bb.codes();
        assert codes.size() == BrainBall.NUM_WEDGES;

        for (int i = 0; i < BrainBall.NUM_WEDGES; i++) {
            if (codes.get(i) < 0) {
                mask |= 1 << i;
            }
        }
        return mask;
    }

    /**
     * A utility class for single-line input.
     */
    static class InputDialog extends JDialog {
        /**
         * This light red background marks text that the formatter cannot parse.
         */
        public static final Color INVALID_EDIT_BG = new Color(255, 224, 224);

        @NotNull
        private final JFormattedTextField textField;
        @NotNull
        private final JButton okButton;
        private final Box buttonBox;
        /**
         * Set by Ok to the field's current value and by Cancel or window closing to null;
         * getResult returns it.
         */
        @Nullable
        Object result;

        public InputDialog(Window owner, @NotNull String title, @NotNull JFormattedTextField textField) {
            super(owner, title);
            this.textField = textField;

            buttonBox = Box.createHorizontalBox();
            buttonBox.add(Box.createHorizontalGlue());
            okButton = new JButton("Ok");
            okButton.addActionListener(ev -> {
                result = textField.getValue();
                dispose();
            });
            okButton.setEnabled(textField.isValid());
            buttonBox.add(okButton);
            JButton cancelButton = new JButton("Cancel");
            cancelButton.addActionListener(ev -> {
                result = null;
                dispose();
            });
            buttonBox.add(cancelButton);

            // The window-closing listener below clears the result before disposing, so closing the
            // window behaves like Cancel.
            setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    result = null;
                    dispose();
                }
            });

            // Caret, key and document events all revalidate the text, so the background and the Ok
            // button follow each edit.
            textField.addCaretListener(ev -> updateBackground());
            textField.addKeyListener(new KeyListener() {
                @Override
                public void keyTyped(KeyEvent e) {
                    updateBackground();
                }

                @Override
                public void keyPressed(KeyEvent e) {
                    updateBackground();
                }

                @Override
                public void keyReleased(KeyEvent e) {
                    updateBackground();
                }
            });
            textField.getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void insertUpdate(DocumentEvent e) {
                    updateBackground();
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    updateBackground();
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    updateBackground();
                }
            });
            // Pressing Enter in the field acts like clicking Ok.
            textField.addActionListener(ev -> okButton.doClick());

            getContentPane().add(textField, BorderLayout.CENTER);
            getContentPane().add(buttonBox, BorderLayout.SOUTH);
            pack();
        }

        @NotNull
        JButton addButton(@NotNull String text) {
            JButton button = new JButton(text);
            buttonBox.add(button, 0);
            return button;
        }

        private void updateBackground() {
            // isEditValid checks the current text against the formatter, even before it has been
            // committed as the value.
            if (textField.isEditValid()) {
                textField.setBackground(Color.white);
                okButton.setEnabled(true);
            } else {
                textField.setBackground(INVALID_EDIT_BG);
                okButton.setEnabled(false);
            }
        }

        @Nullable
        public Object getResult() {
            return result;
        }
    }
}
