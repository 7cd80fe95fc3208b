package de.torrino.brainball;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Indexable;
import de.torrino.generics.IntIndexable;
import de.torrino.generics.Types;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;
import de.torrino.util.swing.SwingHelper;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.text.ParseException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.text.DefaultFormatter;

import static java.lang.Math.PI;
import static java.lang.Math.toDegrees;

/**
 * A GUI element to display a BrainBall.
 */
public class BrainBallDisplay extends JComponent {

    /**
     * Formatter for sequences
     */
    static final JFormattedTextField.AbstractFormatter SEQUENCE_FORMATTER = new DefaultFormatter() {
        public Object stringToValue(@NotNull final String text) throws ParseException {
            if (text.isEmpty()) {
                return Sequence.NOP;
            }
            try {
                return new Sequence(text);
            } catch (FormatException x) {
                throw new ParseException(text, 0);
            }
        }

        public String valueToString(final Object value) {
            if (value == null) return "";
            return ((Sequence) value).code();
        }
    };


    /**
     * Formatter for a BrainBall
     */
    static final JFormattedTextField.AbstractFormatter WEDGES_FORMATTER = new DefaultFormatter() {
        @SuppressWarnings({ "argument.type.incompatible" }) // indexOf
        @Nullable
        public Object stringToValue(@NotNull final String text) throws ParseException {
            if (text.isEmpty()) return null;
            final String[] split = text.split("\\s+");
            if (split.length != BrainBall.NUM_WEDGES) {
                throw new ParseException(text, 0);
            }
            final boolean[] already = new boolean[BrainBall.NUM_WEDGES];
            final int[] numbers = new int[BrainBall.NUM_WEDGES];
            int idx = 0;
            for (final String str : split) {
                try {
                    final int num = Integer.parseInt(str);
                    final int abs = Math.abs(num);
                    if (abs < 1 || abs > BrainBall.NUM_WEDGES) {
                        throw new ParseException(text, text.indexOf(str));
                    }
                    if (already[abs - 1]) {
                        throw new ParseException(text, text.indexOf(str));
                    }
                    already[abs - 1] = true;
                    numbers[idx++] = num;
                } catch (final NumberFormatException x) {
                    throw new ParseException(text, text.indexOf(str));
                }
            }
            return new BrainBall(IntIndexable.viewArray(numbers));
        }

        public String valueToString(final Object value) {
            if (value == null) return "";
            final BrainBall ball = (BrainBall) value;
            return Types.join(" ", ball.view(BrainBall.Wedge::toString));
        }
    };


    /**
     * User interactions that can be allowed or disallowed.
     */
    public enum UserInteractions implements BitFlag {
        Twist(0),
        Rotate(1),
        TurnOver(2),
        Reset(31);

        @NotNull
        public static final Indexable<UserInteractions> VALUES = Indexable.viewArray(UserInteractions.values());

        /**
         * A mask for no interactions.
         */
        @NotNull
        public static final EnumBitMask<UserInteractions> NONE = EnumBitMask.NONE32.cast(UserInteractions.class);

        /**
         * A mask for all interactions.
         */
        @NotNull
        public static final EnumBitMask<UserInteractions> ALL = EnumBitMask.combine(VALUES);

        /**
         * A mask for all interactions except for Reset.
         */
        @NotNull public static final EnumBitMask<UserInteractions> WITHOUT_RESET = ALL.clear(Reset);

        @NotNull private final BitFlag flag;

        UserInteractions(final int i) {
            flag = SimpleBitFlag.get(i);
        }

        @Override
        public boolean isSetIn(@NotNull final BitMask mask) {
            return flag.isSetIn(mask);
        }

        @NotNull
        @Override
        public BitMask setIn(@NotNull final BitMask mask) {
            return flag.setIn(mask);
        }

        @NotNull
        @Override
        public BitMask clearIn(@NotNull final BitMask mask) {
            return flag.clearIn(mask);
        }

        @NotNull
        public static EnumBitMask<UserInteractions> fromInternal(final int internalValue) {
            return EnumBitMask.get32(internalValue, UserInteractions.class);
        }
    }


    private static final double WEDGE_ANGLE = 2 * PI / BrainBall.NUM_WEDGES;

    private static final Color FG = Color.BLACK;
    private static final Color BG = Color.WHITE;
    private static final Color BG2 = Color.ORANGE;
    private static final Color BALL_BLUE = new Color(64, 64, 160);
    private static final Color BALL_BLACK = new Color(32, 32, 32);
    private static final Color INACTIVE_BG = new Color(128, 128, 128, 64);
    private static final Color INACTIVE_FG = Color.YELLOW;

    @NotNull private BrainBallRO initialBall;
    @NotNull private BrainBall ball;

    /**
     * A display listener
     */
    public interface Listener {
        void resetBall(@NotNull final BrainBall initialBall);

        void addedOperation(@NotNull final BrainBall.Operation operation);

        void reappliedOperation(@NotNull final BrainBall.Operation operation);
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Constructor
     *
     * @param bBall the BrainBall to draw
     */
    public BrainBallDisplay(@NotNull final BrainBallRO bBall) {
        this(bBall, UserInteractions.ALL);
    }

    /**
     * Constructor
     *
     * @param bBall               the BrainBall to draw
     * @param allowedInteractions the interaction that are allowed
     */
    public BrainBallDisplay(@NotNull final BrainBallRO bBall, @NotNull final EnumBitMask<UserInteractions> allowedInteractions) {
        initialBall = bBall.getCopy();
        ball = bBall.getCopy();

        // estimate some useful sizes
        final int baseSize = SwingHelper.getUsefulFontSize();

        setPreferredSize(new Dimension(baseSize * 64, baseSize * 64));
        final int minSize = allowedInteractions.isEmpty() ? 6 * baseSize : 24 * baseSize;
        setMinimumSize(new Dimension(minSize, minSize));

        if (!allowedInteractions.isEmpty()) {
            setBackground(BG);

            addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(final MouseEvent e) {
                    if (inactiveMessage != null) return;
                    if (e.getButton() != MouseEvent.BUTTON1) return;

                    Setup setup = getSetup();
                    final Point2D vec = setup.centerVector(e.getX(), e.getY());
                    final float rad = len(vec);
                    if (rad <= setup.innerRadius) {
                        if (e.getClickCount() == 1 && allowedInteractions.isSet(UserInteractions.Twist)) {
                            apply(BrainBall.TWIST);
                        }
                    } else if (rad <= setup.outerRadius) {
                        final double angle = Math.atan2(vec.getY(), vec.getX());
                        final int wedge = (int) Math.round(angle / WEDGE_ANGLE);
                        if (wedge == 0) {
                            // double-click to reset...
                            if (e.getClickCount() == 2 && allowedInteractions.isSet(UserInteractions.Reset)) {
                                setBall(initialBall);
                            }
                        } else {
                            if (e.getClickCount() == 1 && allowedInteractions.isSet(UserInteractions.Rotate)) {
                                apply(BrainBall.Rotation.of(-wedge));
                            }
                        }
                    } else {
                        if (e.getClickCount() == 1 && allowedInteractions.isSet(UserInteractions.TurnOver)) {
                            apply(BrainBall.TURN_OVER);
                        }
                    }
                    repaint();
                }
            });
        }
    }

    /**
     * Sets the (new) current ball.
     *
     * @param ball the new ball
     */
    public void setBall(@NotNull final BrainBallRO ball) {
        initialBall = ball.getCopy();
        this.ball = ball.getCopy();
        repaint();
        fireResetBall();
    }

    /**
     * Adds a listener.
     *
     * @param listener the listener to add
     */
    public void addListener(@NotNull final Listener listener) {
        listeners.add(listener);
    }

    /**
     * Removes a listener.
     *
     * @param listener the listener to remove
     *
     * @return <code>true</code> if the listener has been removed,
     *         <code>false</code> it it hasn't been listed.
     */
    public boolean removeListener(@NotNull final Listener listener) {
        return listeners.remove(listener);
    }

    private void fireResetBall() {
        listeners.forEach(listener -> listener.resetBall(initialBall.getCopy()));
    }

    private void fireAddedOperation(@NotNull final BrainBall.Operation operation) {
        listeners.forEach(listener -> listener.addedOperation(operation));
    }

    private void fireReappliedOperation(@NotNull final BrainBall.Operation operation) {
        listeners.forEach(listener -> listener.reappliedOperation(operation));
    }

    /**
     * @return The initial ball this BrainBallDisplay was re-set to with {@link #setBall(BrainBallRO)},
     *         or the ball given to the constructor if not re-set.
     */
    @NotNull
    public BrainBallRO getInitialBall() {
        return initialBall;
    }

    /**
     * @return The current ball, i.e. the laest ball set with {@link #setBall(BrainBallRO)} and
     *         all operations applied using {@link #apply(BrainBall.Operation)}.
     */
    @NotNull
    public BrainBallRO getBall() {
        return ball;
    }

    /**
     * Applies an operation to the internally managed ball.
     *
     * @param operation the operation
     */
    public void apply(@NotNull final BrainBall.Operation operation) {
        operation.applyTo(ball);
        repaint();
        fireAddedOperation(operation);
    }

    /**
     * Applies an operation from the internally managed sequence to the internally managed ball.
     *
     * @param operation the pre-applied operation
     */
    @SuppressWarnings("WeakerAccess") // leave like normal apply()
    void applyFromHistory(@NotNull final BrainBall.Operation operation) {
        ball = initialBall.getCopy(operation);
        repaint();
        fireReappliedOperation(operation);
    }

    @NotNull
    private Setup getSetup() {
        return new Setup(getWidth(), getHeight());
    }

    public static class Setup {
        final int width;
        final int height;
        final float outerRadius;
        final float innerRadius;
        final float ringThickness;
        final float midRadius;

        final float hintRadius;

        final float centerX;
        final float centerY;

        public Setup(@NotNull final Dimension size) {
            this(size.width, size.height);
        }

        public Setup(final int width, final int height) {
            this.width = width;
            this.height = height;
            outerRadius = Math.min(0.41f * width, 0.44f * height);
            innerRadius = 0.70000005f * outerRadius;
            midRadius = 0.5f * (outerRadius + innerRadius);
            ringThickness = outerRadius - innerRadius;
            hintRadius = 1.07f * outerRadius;
            centerX = 0.5f * width;
            centerY = 0.5f * height;
        }

        @NotNull
        public Point2D centerVector(final int x, final int y) {
            return new Point2D.Float(x - centerX, y - centerY);
        }
    }

    /**
     * Static drawing method that draws <code>ball</code> into <code>g2</code>
     * ia a given <code>setup</code>. If <code>backgroundPaint</code> is
     * not <code>null</code>, a the area is filled before drawing the ball.
     *
     * @param g2        a graphics context (of which the state is modified inside this method)
     * @param ball      the BrainBall
     * @param setup     the setup describing the area to paint into
     * @param backround a optional background paint (<code>null</code> means no background)
     */
    public static void draw(@NotNull final Graphics2D g2, @NotNull final BrainBallRO ball,
                            @NotNull final BrainBallDisplay.Setup setup, @Nullable Paint backround) {
        g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        final float thickBig = 0.033333333f * setup.outerRadius;
        final float thickThin = 0.022222222f * setup.outerRadius;
        if (backround != null) {
            g2.setPaint(backround);
            g2.fillRect(0, 0, setup.width, setup.height);
        }

        final float numberFontSize = setup.ringThickness * 3 / 4;
        final float hintFontSize = setup.outerRadius * 0.07f;

        final Font numberFont = new Font("SansSerif", Font.BOLD, 14).deriveFont(numberFontSize);
        final FontMetrics nFontMetrics = g2.getFontMetrics(numberFont);

        final Font hintFont = new Font("SansSerif", Font.PLAIN, 14).deriveFont(hintFontSize);
        final FontMetrics hFontMetrics = g2.getFontMetrics(hintFont);

        g2.setColor(FG);
        drawInnerBall(g2, setup);

        g2.setFont(numberFont);
        {
            // The first wedge is center-top
            // NB: After first rotate(), things are upside-down because the Y axis points downwards,
            //     thus 0 is up ;-)
            double rot = PI / 2;
            for (BrainBall.Wedge wedge : ball) {
                final Graphics2D bg2 = (Graphics2D) g2.create();
                bg2.setColor(wedge.isOrange() ? BG2 : BG);
                //noinspection SuspiciousNameCombination // diameter == outerRadius + innerRadius
                bg2.setStroke(new BasicStroke(setup.ringThickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND));
                bg2.draw(new Arc2D.Double(setup.centerX - setup.midRadius, setup.centerY - setup.midRadius,
                        2 * setup.midRadius, 2 * setup.midRadius,
                        toDegrees(-rot - PI / 2 + Math.PI - WEDGE_ANGLE / 2),
                        toDegrees(WEDGE_ANGLE), Arc2D.OPEN));

                final String number;
                final Rectangle2D bbox;
                switch (wedge.getNumber()) {
                    case 6:
                        number = "6.";
                        bbox = nFontMetrics.getStringBounds("6", g2);
                        break;
                    case 9:
                        number = "9.";
                        bbox = nFontMetrics.getStringBounds("9", g2);
                        break;
                    default:
                        number = Integer.toString(wedge.getNumber());
                        bbox = nFontMetrics.getStringBounds(number, g2);
                        break;
                }
                //noinspection NumericCastThatLosesPrecision
                final Graphics2D trafoG2 = (Graphics2D) g2.create();
                trafoG2.translate(setup.centerX, setup.centerY);
                trafoG2.rotate(rot);
                trafoG2.drawString(number, (float) -bbox.getCenterX(), (float) (-bbox.getCenterY() - setup.midRadius));
                trafoG2.dispose();
                bg2.dispose();
                rot += WEDGE_ANGLE;
            }
        }

        g2.setFont(hintFont);
        for (int i = -6; i <= 6; i++) {
            final String text;
            final float dx;
            final float dy;
            if (i == 0) {
                text = "Pole";
                final Rectangle2D bbox = hFontMetrics.getStringBounds(text, g2);
                dx = 0;
                dy = (float) bbox.getCenterY();
            } else {
                text = Integer.toString(i);
                final Rectangle2D bbox = hFontMetrics.getStringBounds(text, g2);
                dx = (float) bbox.getCenterX();
                dy = (float) bbox.getCenterY();
            }

            final double angle = -i * WEDGE_ANGLE;
            final float x = (float) Math.cos(angle) * setup.hintRadius + setup.centerX - dx;
            final float y = (float) Math.sin(angle) * setup.hintRadius + setup.centerY - dy;
            g2.drawString(text, x, y);
        }

        g2.setStroke(new BasicStroke(thickBig));
        g2.draw(new Ellipse2D.Float(setup.centerX - setup.outerRadius, setup.centerY - setup.outerRadius,
                2 * setup.outerRadius, 2 * setup.outerRadius));
        g2.draw(new Ellipse2D.Float(setup.centerX - setup.innerRadius, setup.centerY - setup.innerRadius,
                2 * setup.innerRadius, 2 * setup.innerRadius));
        g2.setStroke(new BasicStroke(thickThin));
        for (int i = 0; i < BrainBall.NUM_WEDGES; i++) {
            final double angle = WEDGE_ANGLE * i;
            final double sin = Math.sin(angle);
            final double cos = Math.cos(angle);
            g2.draw(new Line2D.Double(setup.centerX - cos * setup.innerRadius, setup.centerY - sin * setup.innerRadius,
                    setup.centerX - cos * setup.outerRadius, setup.centerY - sin * setup.outerRadius));
        }
    }

    @Override
    public void paintComponent(final Graphics g) {
        final Graphics2D g2 = (Graphics2D) g;
        final Setup setup = getSetup();
        draw(g2, ball, setup, getBackground());

        if (inactiveMessage != null) {
            final float numberFontSize = setup.ringThickness * 3 / 4;
            final Font numberFont = new Font("SansSerif", Font.BOLD, 14).deriveFont(numberFontSize);

            final float msgFontSize = numberFontSize * 2 / 3;

            g2.setColor(INACTIVE_BG);
            g2.fillRect(0, 0, setup.width, setup.height);

            g2.setColor(INACTIVE_FG);
            g2.setFont(numberFont.deriveFont(Font.BOLD | Font.ITALIC).deriveFont(msgFontSize));
            final FontMetrics fontMetrics = g2.getFontMetrics();
            final Rectangle2D bbox = fontMetrics.getStringBounds(inactiveMessage, g2);

            g2.drawString(inactiveMessage, setup.centerX - (float) bbox.getCenterX(),
                    setup.centerY - (float) bbox.getCenterY());
        }
    }

    /**
     * Draws the inner ball with its dark stripe.
     */
    private static void drawInnerBall(@NotNull final Graphics2D g2, @NotNull final Setup setup) {
        final float radius = setup.innerRadius;
        g2.setColor(BALL_BLUE);
        g2.fill(new Ellipse2D.Float(setup.centerX - radius, setup.centerY - radius, 2 * radius, 2 * radius));
        g2.setColor(BALL_BLACK);
        final GeneralPath path = new GeneralPath();
        final double angle1 = 8.5 * WEDGE_ANGLE;
        final double sin1 = Math.sin(angle1);
        final double cos1 = Math.cos(angle1);
        path.moveTo(radius * cos1, radius * sin1);
        path.append(new Arc2D.Double(-radius, -radius, 2 * radius, 2 * radius, toDegrees(angle1),
                toDegrees(3 * WEDGE_ANGLE), Arc2D.OPEN), true);
        final double angle2 = 14.5 * WEDGE_ANGLE;
        final double sin2 = Math.sin(angle2);
        final double cos2 = Math.cos(angle2);
        path.lineTo(radius * cos2, radius * sin2);
        path.append(new Arc2D.Double(-radius, -radius, 2 * radius, 2 * radius, toDegrees(angle2),
                toDegrees(3 * WEDGE_ANGLE), Arc2D.OPEN), true);
        path.closePath();
        final AffineTransform translateInstance = AffineTransform.getTranslateInstance(setup.centerX, setup.centerY);
        g2.fill(translateInstance.createTransformedShape(path));
    }

    /**
     * Creates an Icon with a giben ball painted onto it.
     *
     * @param ball      the ball to paint
     * @param size      the size of the icon
     * @param bgPainter an optional background painter to fill the icon with
     *
     * @return a newly created icon with the given ball painted onto it.
     */
    @NotNull
    public static Icon makeBrainBallIcon(@NotNull final BrainBallRO ball, @NotNull final Dimension size,
                                         @Nullable final Paint bgPainter) {
        return makeBrainBallIcon(ball, size.width, size.height, bgPainter);
    }

    /**
     * Creates an Icon with a givenball painted onto it.
     *
     * @param ball      the ball to paint
     * @param width     the width of the icon
     * @param height    the height of the icon
     * @param bgPainter an optional background painter to fill the icon with
     *
     * @return a newly created icon with the given ball painted onto it.
     */
    @NotNull
    public static Icon makeBrainBallIcon(@NotNull final BrainBallRO ball, final int width, final int height,
                                         @Nullable final Paint bgPainter) {
        return new ImageIcon(makeBrainBallImage(ball, width, height, bgPainter));
    }

    /**
     * Creates an Image with a giben ball painted onto it.
     *
     * @param ball      the ball to paint
     * @param size      the size of the icon
     * @param bgPainter an optional background painter to fill the icon with
     *
     * @return a newly created image with the given ball painted onto it.
     */
    @NotNull
    public static BufferedImage makeBrainBallImage(@NotNull final BrainBallRO ball, @NotNull final Dimension size,
                                                   @Nullable final Paint bgPainter) {
        return makeBrainBallImage(ball, size.width, size.height, bgPainter);
    }

    /**
     * Creates an Image with a giben ball painted onto it.
     *
     * @param ball      the ball to paint
     * @param width     the width of the icon
     * @param height    the height of the icon
     * @param bgPainter an optional background painter to fill the icon with
     *
     * @return a newly created image with the given ball painted onto it.
     */
    @NotNull
    public static BufferedImage makeBrainBallImage(@NotNull final BrainBallRO ball, final int width, final int height,
                                                   @Nullable final Paint bgPainter) {
        final BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g2 = img.createGraphics();
        BrainBallDisplay.draw(g2, ball, new BrainBallDisplay.Setup(width, height), bgPainter);
        g2.dispose();
        return img;
    }

    /**
     * (Approximated) length of vector <code>vec</code>
     *
     * @param vector a vector
     *
     * @return that vector's (approximated) length
     */
    private static float len(@NotNull final Point2D vector) {
        return (float) Math.sqrt(vector.getX() * vector.getX() + vector.getY() * vector.getY());
    }

    /* reactivate / inactivate */

    @Nullable
    private String inactiveMessage = null;

    /**
     * Reactivates the BrainBallDisplay is was inactivated
     * by {@link #inactivate(String)} beforr.
     */
    public void reactivate() {
        if (inactiveMessage != null) {
            inactiveMessage = null;
            setCursor(null);
            repaint();
        }
    }

    /**
     * Inactivates the BrainBallDisplay with a give <code>message</code>.
     *
     * @param message the message to show.
     */
    public void inactivate(@NotNull final String message) {
        if (!message.equals(inactiveMessage)) {
            inactiveMessage = message;
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            repaint();
        }
    }

    /**
     * @return <code>true</code> if the display is active, i.e. not inactivated
     */
    public boolean isActive() {
        return inactiveMessage == null;
    }


    /**
     * Simple main to show a BrainBallDisplay widget
     *
     * @param args array of command line parameters
     */
    @SuppressWarnings({ "AutoBoxing", "AutoUnboxing" })
    public static void main(@NotNull final String[] args) throws FormatException, IOException {
        final JFrame frame = new JFrame("BrainBall Display Test");
        SwingHelper.setupDefaultHiDpi();
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.setSize(2000, 1500);
        final BrainBallDisplay bbd = new BrainBallDisplay(new BrainBall());
        frame.getContentPane().add(bbd, BorderLayout.CENTER);
        final Box buttonBox = Box.createHorizontalBox();
        final JButton setupButton = new JButton("Setup Ball");
        setupButton.addActionListener(ev -> {
            final JFormattedTextField textField = new JFormattedTextField(WEDGES_FORMATTER);
            textField.setColumns(64);
            final ToolBox.InputDialog dialog = new ToolBox.InputDialog(frame, "Input Ball", textField);
            dialog.setModal(true);
            dialog.setLocationRelativeTo(frame);
            dialog.setVisible(true);
            final BrainBall ball = (BrainBall) dialog.getResult();
            if (ball != null) bbd.setBall(ball);
        });
        buttonBox.add(setupButton);
        final JButton sequenceButton = new JButton("Input Sequence");
        sequenceButton.addActionListener(ev -> {
            final JFormattedTextField textField = new JFormattedTextField(SEQUENCE_FORMATTER);
            textField.setColumns(80);
            final ToolBox.InputDialog dialog = new ToolBox.InputDialog(frame, "Input Sequence", textField);
            dialog.setModal(true);
            dialog.setLocationRelativeTo(frame);
            dialog.setVisible(true);
            final Sequence seq = (Sequence) dialog.getResult();
            if (seq != null) {
                bbd.apply(seq);
            }
        });
        buttonBox.add(sequenceButton);
        frame.getContentPane().add(buttonBox, BorderLayout.SOUTH);
        frame.setVisible(true);
    }
}
