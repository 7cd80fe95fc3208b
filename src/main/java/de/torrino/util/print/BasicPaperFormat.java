package de.torrino.util.print;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.measure.LengthUnit;
import de.torrino.util.measure.PhysicalLength;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.Serializable;

import javax.print.attribute.Size2DSyntax;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;

/**
 * Default PaperFormat implementation, immutable.
 * 
 * @see PaperFormat
 */
public class BasicPaperFormat implements PaperFormat, Serializable {
	private static final long serialVersionUID = -6120534107108996084L;

	/** Paper orientation definition, including {@code toString} implementation. */
	public enum Orientation {
		Portrait(0, "portrait"), Landscape(90, "landscape"), UpsideDown(180, "upside-down"), Seascape(270, "seascape");

		private final int degrees;
		@NotNull private final String name;

		Orientation(int degrees, @NotNull String name) {
			this.degrees = degrees;
			this.name = name;
		}

		public int getDegrees() {
			return degrees;
		}

		@Override
		@NotNull
		public String toString() {
			return name;
		}
	}

	/** Constant for {@code Portrait} orientation. */
	public static final Orientation ORIENTATION_PORTRAIT  = Orientation.Portrait;

	/** Constant for {@code Landscape} orientation. */
	public static final Orientation ORIENTATION_LANDSCAPE = Orientation.Landscape;

	/** Constant for {@code UpsideDown} orientation. */
	public static final Orientation ORIENTATION_UPSIDE_DOWN = Orientation.UpsideDown;

	/** Constant for {@code Seascape} orientation. */
	public static final Orientation ORIENTATION_SEASCAPE = Orientation.Seascape;

	/** Length unit point as used by AWT (Java2D) (1/72 inch). */
	public static final LengthUnit AWT_POINTS = new LengthUnit(0.00035277777777777776, "AWT point", "AWT pt");

	/** Paper margins surrounding by default. */
	public static final PhysicalLength DEFAULT_MARGIN = new PhysicalLength(10, LengthUnit.MILLIMETER);

	/** The {@code BasicPaperFormat} constant for {@code A5} paper, with default margins. */
	public static final BasicPaperFormat A5_PAPER = new BasicPaperFormat("A5", "iso-a5", 148, 210);

	/** The {@code BasicPaperFormat} constant for {@code A4} paper, with default margins. */
	public static final BasicPaperFormat A4_PAPER = new BasicPaperFormat("A4", "iso-a4", 210, 297);

	/** The {@code BasicPaperFormat} constant for {@code A3} paper, with default margins. */
	public static final BasicPaperFormat A3_PAPER = new BasicPaperFormat("A3", "iso-a3", 297, 420);

	/** The {@code BasicPaperFormat} constant for {@code A2} paper, with default margins. */
	public static final BasicPaperFormat A2_PAPER = new BasicPaperFormat("A2", "iso-a2", 420, 595);

	/** The {@code BasicPaperFormat} constant for {@code A1} paper, with default margins. */
	public static final BasicPaperFormat A1_PAPER = new BasicPaperFormat("A1", "iso-a1", 595, 841);

	/** The {@code BasicPaperFormat} constant for {@code A0} paper, with default margins. */
	public static final BasicPaperFormat A0_PAPER = new BasicPaperFormat("A0", "iso-a0", 841, 1189);

	/** The {@code BasicPaperFormat} constant for {@code B5} paper, with default margins. */
	public static final BasicPaperFormat B5_PAPER = new BasicPaperFormat("B5", "iso-b5", 176, 250);

	/** The {@code BasicPaperFormat} constant for {@code B4} paper, with default margins. */
	public static final BasicPaperFormat B4_PAPER = new BasicPaperFormat("B4", "iso-b4", 250, 353);

	/** The {@code BasicPaperFormat} constant for {@code B3} paper, with default margins. */
	public static final BasicPaperFormat B3_PAPER = new BasicPaperFormat("B3", "iso-b3", 353, 500);

	/** The {@code BasicPaperFormat} constant for {@code B2} paper, with default margins. */
	public static final BasicPaperFormat B2_PAPER = new BasicPaperFormat("B2", "iso-b2", 500, 707);

	/** The {@code BasicPaperFormat} constant for {@code B1} paper, with default margins. */
	public static final BasicPaperFormat B1_PAPER = new BasicPaperFormat("B1", "iso-b1", 707, 1000);

	/** The {@code BasicPaperFormat} constant for {@code B0} paper, with default margins. */
	public static final BasicPaperFormat B0_PAPER = new BasicPaperFormat("B0", "iso-b0", 1000, 1414);

	/** The {@code BasicPaperFormat} constant for 'Letter' paper, with default margins (216 x 279 mm). */
	public static final BasicPaperFormat LETTER_PAPER = new BasicPaperFormat("Letter", "na-letter", 216, 279);

	/** The {@code BasicPaperFormat} constant for 'Legal' paper, with default margins (216 x 356 mm). */
	public static final BasicPaperFormat LEGAL_PAPER = new BasicPaperFormat("Legal", "na-legal", 216, 356);

	/** The {@code BasicPaperFormat} constant for 'Executive' paper, with default margins (190 x 254 mm). */
	public static final BasicPaperFormat EXECUTIVE_PAPER = new BasicPaperFormat("Executive", "executive", 190, 254);

	/** The {@code BasicPaperFormat} constant for 'Tabloid' paper, with default margins (279 x 432 mm). */
	public static final BasicPaperFormat TABLOID_PAPER = new BasicPaperFormat("Tabloid", null, 279, 432);

	public static final BasicPaperFormat[] PAPER_FORMATS = {
			A5_PAPER,
			A4_PAPER,
			A3_PAPER,
			A2_PAPER,
			A1_PAPER,
			A0_PAPER,
			B5_PAPER,
			B4_PAPER,
			B3_PAPER,
			B2_PAPER,
			B1_PAPER,
			B0_PAPER,
			LETTER_PAPER,
			LEGAL_PAPER,
			EXECUTIVE_PAPER,
			TABLOID_PAPER,
	};
	
	@NotNull private final PhysicalLength width;
	@NotNull private final PhysicalLength height;
	@NotNull private final PhysicalLength leftMargin;
	@NotNull private final PhysicalLength rightMargin;
	@NotNull private final PhysicalLength topMargin;
	@NotNull private final PhysicalLength bottomMargin;
	@Nullable private String name;
	@Nullable private String isoName;

	protected BasicPaperFormat(@Nullable String name, @Nullable String isoName, double width, double height) {
		this(new PhysicalLength(width, LengthUnit.MILLIMETER), new PhysicalLength(height, LengthUnit.MILLIMETER), DEFAULT_MARGIN);
		this.name = name;
		this.isoName = isoName;
	}

	public BasicPaperFormat(
			@Nullable String name,
			@NotNull PaperFormat basicPaper,
			@NotNull BasicPaperFormat.Orientation rotation) {
		this(name, null, basicPaper, rotation);
	}

	public BasicPaperFormat(
			@Nullable String name,
			@Nullable String isoName,
			@NotNull PaperFormat basicPaper,
			@NotNull BasicPaperFormat.Orientation rotation) {
		switch (rotation) {
			case Portrait :
				width        = basicPaper.getWidth();
				height       = basicPaper.getHeight();
				leftMargin   = basicPaper.getLeftMargin();
				rightMargin  = basicPaper.getRightMargin();
				topMargin    = basicPaper.getTopMargin();
				bottomMargin = basicPaper.getBottomMargin();
				break;
			case Landscape:
				width        = basicPaper.getHeight();
				height       = basicPaper.getWidth();
				leftMargin   = basicPaper.getTopMargin();
				rightMargin  = basicPaper.getBottomMargin();
				topMargin    = basicPaper.getRightMargin();
				bottomMargin = basicPaper.getLeftMargin();
				break;
			case Seascape:
				width        = basicPaper.getHeight();
				height       = basicPaper.getWidth();
				leftMargin   = basicPaper.getBottomMargin();
				rightMargin  = basicPaper.getTopMargin();
				topMargin    = basicPaper.getLeftMargin();
				bottomMargin = basicPaper.getRightMargin();
				break;
			case UpsideDown:
				width        = basicPaper.getWidth();
				height       = basicPaper.getHeight();
				leftMargin   = basicPaper.getRightMargin();
				rightMargin  = basicPaper.getLeftMargin();
				topMargin    = basicPaper.getBottomMargin();
				bottomMargin = basicPaper.getTopMargin();
				break;				
			default:
				throw new IllegalArgumentException("Unknown orientation: " + rotation);
		}
		this.name = name;
		this.isoName = isoName;
	}

	public BasicPaperFormat(
			@NotNull PhysicalLength width,
			@NotNull PhysicalLength height,
			@NotNull PhysicalLength margin) {
		this(width, height, margin, margin, margin, margin);
	}

	public BasicPaperFormat(
			@NotNull PhysicalLength width,
			@NotNull PhysicalLength height,
			@NotNull PhysicalLength leftMargin,
			@NotNull PhysicalLength rightMargin,
			@NotNull PhysicalLength topMargin,
			@NotNull PhysicalLength bottomMargin) {
		this.width        = width;
		this.height       = height;
		this.leftMargin   = leftMargin;
		this.rightMargin  = rightMargin;
		this.topMargin    = topMargin;
		this.bottomMargin = bottomMargin;
		isoName = null;
	}

	public BasicPaperFormat(
			@NotNull PaperFormat pf,
			@NotNull PhysicalLength leftMargin,
			@NotNull PhysicalLength rightMargin,
			@NotNull PhysicalLength topMargin,
			@NotNull PhysicalLength bottomMargin) {
		this(pf.getWidth(), pf.getHeight(), leftMargin, rightMargin, topMargin, bottomMargin);
		if (pf instanceof BasicPaperFormat) {
			name = ((BasicPaperFormat)pf).name;
			isoName = ((BasicPaperFormat)pf).isoName;
		}
	}

	@Override
	@NotNull
	public PhysicalLength getWidth() {
		return width;
	}

	@Override
	@NotNull
	public PhysicalLength getHeight() {
		return height;
	}

	@Override
	@NotNull
	public PhysicalLength getLeftMargin() {
		return leftMargin;
	}

	@Override
	@NotNull
	public PhysicalLength getRightMargin() {
		return rightMargin;
	}

	@Override
	@NotNull
	public PhysicalLength getTopMargin() {
		return topMargin;
	}

	@Override
	@NotNull
	public PhysicalLength getBottomMargin() {
		return bottomMargin;
	}

	@Override
	@Nullable
	public String getName() {
		return name;
	}

	@NotNull
	public static PhysicalLength getInnerWidth(PaperFormat format) {
		return format.getWidth().minus(format.getLeftMargin()).minus(format.getRightMargin());
	}

	@NotNull
	public static PhysicalLength getInnerHeight(PaperFormat format) {
		return format.getHeight().minus(format.getTopMargin()).minus(format.getBottomMargin());
	}

	public @NotNull BasicPaperFormat toLandScape() {
		return new BasicPaperFormat(name + " (" + ORIENTATION_LANDSCAPE + ")", this, ORIENTATION_LANDSCAPE);
	}
	
	public @NotNull BasicPaperFormat toSeaScape() {
		return new BasicPaperFormat(name + " (" + ORIENTATION_SEASCAPE + ")", this, ORIENTATION_SEASCAPE);
	}

	public @NotNull BasicPaperFormat toUpsideDown() {
		return new BasicPaperFormat(name + " (" + ORIENTATION_UPSIDE_DOWN + ")", this, ORIENTATION_UPSIDE_DOWN);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		BasicPaperFormat that = (BasicPaperFormat) o;

		if (!bottomMargin.equals(that.bottomMargin)) return false;
		if (!height.equals(that.height)) return false;
		if (!leftMargin.equals(that.leftMargin)) return false;
		if (name != null ? !name.equals(that.name) : that.name != null) return false;
		if (!rightMargin.equals(that.rightMargin)) return false;
		if (!topMargin.equals(that.topMargin)) return false;
		if (!width.equals(that.width)) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = width.hashCode();
		result = 31 * result + height.hashCode();
		result = 31 * result + leftMargin.hashCode();
		result = 31 * result + rightMargin.hashCode();
		result = 31 * result + topMargin.hashCode();
		result = 31 * result + bottomMargin.hashCode();
		result = 31 * result + (name != null ? name.hashCode() : 0);
		return result;
	}

	public boolean equalSized(@NotNull PaperFormat other) {
		return this.width.equals(other.getWidth())
				&& this.height.equals(other.getHeight())
				&& this.leftMargin.equals(other.getLeftMargin())
				&& this.rightMargin.equals(other.getRightMargin())
				&& this.topMargin.equals(other.getTopMargin())
				&& this.bottomMargin.equals(other.getBottomMargin());
	}

	@NotNull
	public MediaSize getMediaSize() {
		// a media size is given upright, whatever the orientation
		final double widthMm = width.getLength(LengthUnit.MILLIMETER);
		final double heightMm = height.getLength(LengthUnit.MILLIMETER);
		return new MediaSize(
				(float) Math.min(widthMm, heightMm),
				(float) Math.max(widthMm, heightMm),
				Size2DSyntax.MM
		);
	}

	@NotNull
	public MediaPrintableArea getMediaPrintableArea() {
		return new MediaPrintableArea(
				(float) leftMargin.getLength(LengthUnit.MILLIMETER),
				(float) topMargin.getLength(LengthUnit.MILLIMETER),
				(float) width.minus(leftMargin).minus(rightMargin).getLength(LengthUnit.MILLIMETER),
				(float) height.minus(topMargin).minus(bottomMargin).getLength(LengthUnit.MILLIMETER),
				Size2DSyntax.MM
		);
	}

	@Nullable
	public static BasicPaperFormat getPaperFormat(@Nullable String paperName) {
		if (paperName != null) {
			String lowerName = paperName.toLowerCase();
			if (lowerName.startsWith("din")) {
				paperName = paperName.substring(3).trim();
			} else if (lowerName.startsWith("iso-")) {
				paperName = paperName.substring(4);
			} else if (lowerName.startsWith("na-")) {
				paperName = paperName.substring(3);
			}
			for (BasicPaperFormat pf : PAPER_FORMATS) {
				if (paperName.equalsIgnoreCase(pf.getName())) return pf;
			}
		}
		return null;
	}

	/**
	 * Convert a {@link PaperFormat} to {@link Paper page format} used by AWT (Java2D).
	 * Margins are used as imageable area.
	 * @param paperFormat the {@link PaperFormat} to convert
	 * @return a new {@link Paper page format},
	 *         never {@code null}
	 */
	@NotNull
	public static Paper toPaper(@NotNull PaperFormat paperFormat) {
		Paper paper = new Paper();
		paper.setSize(
				paperFormat.getWidth().getLength(AWT_POINTS),
				paperFormat.getHeight().getLength(AWT_POINTS)
		);
		paper.setImageableArea(
				paperFormat.getLeftMargin().getLength(AWT_POINTS),
				paperFormat.getTopMargin().getLength(AWT_POINTS),
				getInnerWidth(paperFormat).getLength(AWT_POINTS),
				getInnerHeight(paperFormat).getLength(AWT_POINTS));
		return paper;
	}

	/**
	 * Convert a {@link Paper page format} used by AWT (Java2D) to a {@link PaperFormat}.
	 * The imageable area is used to generate four margins.
	 * @param paper {@link Paper page format} to convert
	 * @return a new {@link PaperFormat},
	 *         never {@code null}
	 */
	@NotNull
	public static BasicPaperFormat fromPaper(@NotNull Paper paper) {
		return new BasicPaperFormat(
				new PhysicalLength(paper.getWidth(),  AWT_POINTS),
				new PhysicalLength(paper.getHeight(), AWT_POINTS),

				new PhysicalLength(paper.getImageableX(), AWT_POINTS),
				new PhysicalLength(paper.getWidth() - paper.getImageableX() - paper.getImageableWidth(), AWT_POINTS),

				new PhysicalLength(paper.getImageableY(), AWT_POINTS),
				new PhysicalLength(paper.getHeight() - paper.getImageableY() - paper.getImageableHeight(), AWT_POINTS)
		);
	}

	/**
	 * Convert a {@link PageFormat page format} used by AWT (Java2D) to a {@link PaperFormat}.
	 * The imageable area is used to generate four margins.
	 * @param pageFormat {@link PageFormat page format} to convert
	 * @return a new {@link PaperFormat},
	 *         never {@code null}
	 */
	@NotNull
	public static BasicPaperFormat fromPageFormat(@NotNull PageFormat pageFormat) {
		return new BasicPaperFormat(
				new PhysicalLength(pageFormat.getWidth(),  AWT_POINTS),
				new PhysicalLength(pageFormat.getHeight(), AWT_POINTS),

				new PhysicalLength(pageFormat.getImageableX(), AWT_POINTS),
				new PhysicalLength(pageFormat.getWidth() - pageFormat.getImageableX() - pageFormat.getImageableWidth(), AWT_POINTS),

				new PhysicalLength(pageFormat.getImageableY(), AWT_POINTS),
				new PhysicalLength(pageFormat.getHeight() - pageFormat.getImageableY() - pageFormat.getImageableHeight(), AWT_POINTS)
		);
	}

	@Override
	public String toString() {
		return name != null ? name : width + " x " + height;
	}
}
