package de.torrino.util.measure;

import de.torrino.annotation.NotNull;

import java.io.Serializable;

/**
 * A unit of length, defined by its size in meters.
 */
public class LengthUnit implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The millimeter. */
	@NotNull
	public static final LengthUnit MILLIMETER = new LengthUnit(0.001, "millimeter", "mm");

	private final double meters;
	@NotNull
	private final String name;
	@NotNull
	private final String shortName;

	/**
	 * Create a unit.
	 *
	 * @param meters size of the unit in meters
	 * @param name name of the unit
	 * @param shortName short name (symbol) of the unit
	 */
	public LengthUnit(double meters, @NotNull String name, @NotNull String shortName) {
		this.meters = meters;
		this.name = name;
		this.shortName = shortName;
	}

	/**
	 * Get the size of this unit.
	 *
	 * @return size in meters
	 */
	public double getMeters() {
		return meters;
	}

	@NotNull
	public String getName() {
		return name;
	}

	@NotNull
	public String getShortName() {
		return shortName;
	}

	@Override
	public String toString() {
		return name;
	}
}
