package de.torrino.util.print;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.measure.PhysicalLength;

/**
 * Abstract interface for paper formats.
 *
 * @see BasicPaperFormat
 */
public interface PaperFormat {
	/**
	 * Returns the width of the paper.
	 *
	 * @return the width of the paper.
	 */
	@NotNull PhysicalLength getWidth();

	/**
	 * Returns the height of the paper.
	 *
	 * @return the height of the paper.
	 */
	@NotNull PhysicalLength getHeight();

	/**
	 * Returns the left margin of the paper
	 *
	 * @return the left margin of the paper.
	 */
	@NotNull PhysicalLength getLeftMargin();

	/**
	 * Returns the right margin of the paper
	 *
	 * @return the right margin of the paper.
	 */
	@NotNull PhysicalLength getRightMargin();

	/**
	 * Returns the top margin of the paper
	 *
	 * @return the top margin of the paper.
	 */
	@NotNull PhysicalLength getTopMargin();

	/**
	 * Returns the bottom margin of the paper
	 *
	 * @return the bottom margin of the paper.
	 */
	@NotNull PhysicalLength getBottomMargin();

	/**
	 * Returns the name of the paper.
	 *
	 * @return the name of the paper, or {@code null}
	 */
	@Nullable String getName();
}
