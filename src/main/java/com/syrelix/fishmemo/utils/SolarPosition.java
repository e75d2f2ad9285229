/*
 * Computes the sun's coordinates for a day count by chaining three steps: meanAnomaly, then
 * equationOfCenter, then eclipticLongitude. The resulting longitude is passed to AstronomyMath
 * with a second argument of 0.0 to build the Coordinate.
 */
package com.syrelix.fishmemo.utils;

import com.syrelix.fishmemo.models.Coordinate;

public class SolarPosition {

	/**
	 * Sums three sine harmonics of the mean anomaly and scales the sum by a fixed factor.
	 */
	public static double equationOfCenter(double meanAnomaly) {
		return (
				(1.9148 * Math.sin(meanAnomaly))
						+ (0.0200 * Math.sin(2 * meanAnomaly))
						+ (0.0003 * Math.sin(3 * meanAnomaly))
		) * 0.017453292519943295;
	}

	public static double eclipticLongitude(double meanAnomaly, double eqCenter) {
		return meanAnomaly + eqCenter + 1.796593062783907 + Math.PI;
	}

	/**
	 * Grows linearly with the day count.
	 */
	public static double meanAnomaly(double days) {
		return (357.5291 + (0.98560028 * days)) * 0.017453292519943295;
	}

	public static Coordinate sunCoordinates(double days) {
		final double meanAnomaly = SolarPosition.meanAnomaly(days);
		final double eqCenter = SolarPosition.equationOfCenter(meanAnomaly);
		final double eclipLong = SolarPosition.eclipticLongitude(meanAnomaly, eqCenter);

		return new Coordinate(AstronomyMath.rightAscensionFromEcliptic(eclipLong, 0.0),
				AstronomyMath.eclipticToDeclination(eclipLong, 0.0));
	}
}
