package de.torrino.util.measure;

import de.torrino.annotation.NotNull;

import java.io.Serializable;

/**
 * An unchangeable physical length.
 * Lengths are equal when they agree to the nanometer, whatever unit they were given in.
 */
public final class PhysicalLength implements Serializable {
	private static final long serialVersionUID = 1L;

	private final double value;
	@NotNull
	private final LengthUnit unit;

	/**
	 * Create a length.
	 *
	 * @param value length in the given unit
	 * @param unit unit of the value
	 */
	public PhysicalLength(double value, @NotNull LengthUnit unit) {
		this.value = value;
		this.unit = unit;
	}

	/**
	 * Get this length in a unit.
	 *
	 * @param targetUnit unit
	 * @return length in the given unit
	 */
	public double getLength(@NotNull LengthUnit targetUnit) {
		return targetUnit == unit ? value : value * unit.getMeters() / targetUnit.getMeters();
	}

	/**
	 * Subtract a length.
	 *
	 * @param other subtracted length
	 * @return difference, in this length's unit
	 */
	@NotNull
	public PhysicalLength minus(@NotNull PhysicalLength other) {
		return new PhysicalLength(value - other.getLength(unit), unit);
	}

	private long nanometers() {
		return Math.round(value * unit.getMeters() * 1e9);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof PhysicalLength && ((PhysicalLength)o).nanometers() == nanometers();
	}

	@Override
	public int hashCode() {
		return Long.hashCode(nanometers());
	}

	@Override
	public String toString() {
		return value + " " + unit.getShortName();
	}
}
