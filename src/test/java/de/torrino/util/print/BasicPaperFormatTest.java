/*
 * Tests BasicPaperFormat in three areas. Formats are looked up by name, and A4 is converted to and
 * from AWT Paper and PageFormat. Media size and printable area are checked in millimetres. The
 * landscape, seascape and upside-down copies must move the margins accordingly.
 */
package de.torrino.util.print;

import de.torrino.util.measure.LengthUnit;
import de.torrino.util.measure.PhysicalLength;
import org.junit.jupiter.api.Test;

import java.awt.print.PageFormat;
import java.awt.print.Paper;

import javax.print.attribute.Size2DSyntax;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BasicPaperFormatTest {
	/**
	 * Reads a length in millimetres, so assertions compare plain numbers.
	 */
	private static double mm(PhysicalLength length) {
		return length.getLength(LengthUnit.MILLIMETER);
	}

	@Test
	void paperNamesAndAwtRoundTrip() {
		// Both print attribute names such as "iso-a4" and common names such as "DIN A4" resolve to
		// the same shared constant.
		assertSame(BasicPaperFormat.A4_PAPER, BasicPaperFormat.getPaperFormat("iso-a4"));
		assertSame(BasicPaperFormat.A4_PAPER, BasicPaperFormat.getPaperFormat("DIN A4"));
		assertSame(BasicPaperFormat.LETTER_PAPER, BasicPaperFormat.getPaperFormat("na-letter"));
		assertSame(BasicPaperFormat.LETTER_PAPER, BasicPaperFormat.getPaperFormat("Letter"));
		assertNull(BasicPaperFormat.getPaperFormat("A9"));
		assertNull(BasicPaperFormat.getPaperFormat(null));

		final Paper paper = BasicPaperFormat.toPaper(BasicPaperFormat.A4_PAPER);
		// Paper measures in points of 1/72 inch: 210 mm / 25.4 × 72 ≈ 595.3, and a 10 mm left
		// margin gives ≈ 28.35.
		assertEquals(595.3, paper.getWidth(), 0.1);
		assertEquals(28.35, paper.getImageableX(), 0.01);
		final BasicPaperFormat back = BasicPaperFormat.fromPaper(paper);
		assertTrue(back.equalSized(BasicPaperFormat.A4_PAPER));
		final PageFormat page = new PageFormat();
		page.setPaper(paper);
		assertTrue(BasicPaperFormat.fromPageFormat(page).equalSized(BasicPaperFormat.A4_PAPER));
		// 210 mm minus 10 mm on each side leaves 190 mm.
		assertEquals(190, mm(BasicPaperFormat.getInnerWidth(BasicPaperFormat.A4_PAPER)), 1e-9);
		assertEquals(210, BasicPaperFormat.A4_PAPER.getMediaSize().getX(Size2DSyntax.MM), 1e-3);
		// 297 mm minus 20 mm of top and bottom margins gives 277 mm.
		assertEquals(277, BasicPaperFormat.A4_PAPER.getMediaPrintableArea().getHeight(Size2DSyntax.MM), 1e-3);
	}

	@Test
	void orientationsMoveTheMargins() {
		final PhysicalLength one = new PhysicalLength(1, LengthUnit.MILLIMETER);
		final PhysicalLength two = new PhysicalLength(2, LengthUnit.MILLIMETER);
		final PhysicalLength three = new PhysicalLength(3, LengthUnit.MILLIMETER);
		final PhysicalLength four = new PhysicalLength(4, LengthUnit.MILLIMETER);
		// From the assertions below, the margins are left 1, right 2, top 3 and bottom 4 mm.
		final BasicPaperFormat paper = new BasicPaperFormat(BasicPaperFormat.A5_PAPER, one, two, three, four);
		// Landscape makes width 210 and moves old top to left, right to top, bottom to right and
		// left to bottom.
		final BasicPaperFormat landscape = paper.toLandScape();
		assertEquals("A5 (landscape)", landscape.getName());
		assertEquals(210, mm(landscape.getWidth()), 1e-9);
		assertEquals(210, landscape.getMediaSize().getY(Size2DSyntax.MM), 1e-3);
		assertEquals(3, mm(landscape.getLeftMargin()));
		assertEquals(4, mm(landscape.getRightMargin()));
		assertEquals(2, mm(landscape.getTopMargin()));
		assertEquals(1, mm(landscape.getBottomMargin()));
		// Seascape turns the other way: old bottom becomes left, and old left becomes top.
		final BasicPaperFormat seascape = paper.toSeaScape();
		assertEquals(4, mm(seascape.getLeftMargin()));
		assertEquals(1, mm(seascape.getTopMargin()));
		// Upside down keeps width 148 and swaps left with right and top with bottom.
		final BasicPaperFormat upsideDown = paper.toUpsideDown();
		assertEquals(148, mm(upsideDown.getWidth()), 1e-9);
		assertEquals(2, mm(upsideDown.getLeftMargin()));
		assertEquals(3, mm(upsideDown.getBottomMargin()));
		// Equal conversions give equal objects with equal hash codes.
		assertEquals(paper.toLandScape(), landscape);
		assertEquals(paper.toLandScape().hashCode(), landscape.hashCode());
		// Neither equals nor equalSized treats the upside-down copy as the original.
		assertTrue(!paper.equals(upsideDown) && !paper.equalSized(upsideDown));
	}
}
