package com.syrelix.fishmemo.weather;

import com.syrelix.fishmemo.MyApp;
import com.syrelix.fishmemo.R;

public class MoonPhase {

	/**
	 * Days before each month, indexed 1 to 12; index 0 is only used for an out-of-range month.
	 * March is 58, so leap years add one day after February.
	 */
	private final static int[] offsets = { -1, -1, 30, 58, 89, 119, 150, 180,
			211, 241, 272, 303, 333 };
	/**
	 * Eight phase names in order from new moon; the index matches the value returned by
	 * calcMoonPhase.
	 */
	private final static String[] moonPhases = { MyApp.getInstance().getString(R.string.moon_new_moon),
			MyApp.getInstance().getString(R.string.moon_waxing_crescent), MyApp.getInstance().getString(R.string.moon_waxing_quarter),
			MyApp.getInstance().getString(R.string.moon_waxing_gibbous), MyApp.getInstance().getString(R.string.moon_full_moon),
			MyApp.getInstance().getString(R.string.moon_waning_gibbous), MyApp.getInstance().getString(R.string.moon_waning_quarter),
			MyApp.getInstance().getString(R.string.moon_waning_crescent) };

	public boolean isLeapYear(int year) {
		// Gregorian rule: 2000 is a leap year, 1900 is not.
		return (((year % 4) == 0) && (((year % 400) == 0) || ((year % 100) != 0)));
	}

	public int[] calcMoonPhase(int year, int month, int day) {
		int fixed_H;
		int Y, C, G, e;

		// Month 0 also passes and reads offset -1, the same as January.
		if (month < 0 || month > 12) {
			month = 0;
		}

		int daysSinceStartOfYear = day + offsets[month];
		if (month > 2 && isLeapYear(year)) {
			daysSinceStartOfYear++;
		}

		Y = year;
		C = Y / 100;
		// Integer division gives 19 for 1999, so one is added.
		C++; // actual value of century (ie. '1999' -> C = 20)
		G = Y % 19; // Golden Number, used for the epact (days since last New Moon)
		G++; // actual value of Golden Number
		e = (((C * 8) + 5) / 25) - 5; // Lunar Correction
		int H = ((C * 3) / 4) - 12; // Sun Correction
		H = (11 * G) + 20 + e - H; // Uncorrected epact
		H = H % 30; // Actual value of epact
		if (H <= 0) {
			H += 30; // to keep epact within the range of 1 to 30
		}
		int daysLeftInY = daysSinceStartOfYear;
		// Epact adjustment for the cases 24, and 25 with a Golden Number above 11.
		if (((H == 25) && (G > 11)) || (H == 24)) {
			H++;
		}

		fixed_H = H;
		daysLeftInY += fixed_H;
		// Scales the day of the lunar cycle into eight phases; the mask keeps the result in 0 to
		// 7.
		daysLeftInY = (((daysLeftInY * 6) + 11) % 177) / 22 & 7;

		// Only the first slot carries the phase; the second is always 0.
		int[] moonPhase = new int[2];
		moonPhase[0] = daysLeftInY;
		moonPhase[1] = 0;
		return moonPhase;
	} 
	
	public String getPhaseName(int phase){
		// Throws for any index outside 0 to 7.
		return moonPhases[phase];
	}
}
